package com.dalbetra.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetra.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a clip of the phone's video folder ("fileName" extra): its name, time and size, and plays
 * the frames of a clip that the player recorded. The player has no playback of local files; its
 * clip file is the ASCII bytes "MJPG", then for each frame the frame's time in milliseconds (8
 * bytes), the JPEG's length (4 bytes) and the JPEG, which this screen shows at the recorded pace.
 */
public class AcVideoPlayback extends Activity {

	private ImageView ivFrame;
	private Handler handler = new Handler();
	private volatile boolean isPlaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_video_playback);
		ivFrame = (ImageView) findViewById(R.id.iv_video_frame);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String fileName = getIntent().getStringExtra("fileName");
		File file = fileName == null ? null : new File(fileName);
		TextView tvInfo = (TextView) findViewById(R.id.tv_video_info);
		if (file == null || !file.isFile()) {
			tvInfo.setText(R.string.video_playback_missing);
			return;
		}
		((TextView) findViewById(R.id.tv_video_name)).setText(file.getName());
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
		tvInfo.setText(getString(R.string.video_playback_info, file.getName(), time, file.length() / 1024));

		isPlaying = true;
		new PlayThread(file).start();
	}

	@Override
	protected void onDestroy() {
		isPlaying = false;
		super.onDestroy();
	}

	class PlayThread extends Thread {
		private File file;

		PlayThread(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			DataInputStream in = null;
			try {
				in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				byte[] magic = new byte[4];
				in.readFully(magic);
				if (!"MJPG".equals(new String(magic, "US-ASCII"))) {
					return;
				}
				long first = -1;
				long start = SystemClock.uptimeMillis();
				while (isPlaying) {
					long frameTime = in.readLong();
					int length = in.readInt();
					if (length < 0) {
						break;
					}
					byte[] jpeg = new byte[length];
					in.readFully(jpeg);
					if (first < 0) {
						first = frameTime;
					}
					long wait = (frameTime - first) - (SystemClock.uptimeMillis() - start);
					if (wait > 0) {
						Thread.sleep(wait);
					}
					final Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isPlaying && bmp != null) {
								ivFrame.setImageBitmap(bmp);
							}
						}
					});
				}
			} catch (EOFException e) {
				// end of the clip
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
