package com.dalbetra;

import android.content.res.Configuration;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalbetra.entity.Config;
import com.dalbetra.entity.PlayLayout;
import com.dalbetra.entity.VideoCanvas;
import com.dalbetra.fragment.FgLive;
import com.dalbetra.ui.AcMain;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends AppDriver {

	@Test
	public void liveViewOfAFourChannelRecorder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account("lena", "secret1");
		addDevice("lena", "secret1", NVR);
		ActivityController<AcMain> main = mainScreen("lena", "secret1", false);
		AcMain screen = main.get();

		// The channel list: tick the recorder (all four channels) and play them.
		VideoCanvas[] windows = playDevice(main);
		PlayLayout layout = screen.findViewById(R.id.play_layout);
		for (int i = 0; i < 4; i++) {
			final VideoCanvas w = windows[i];
			waitFor("a frame in window " + i, () -> frame(w) != null);
		}
		assertNull(frame(windows[4]));

		// Stop and play the selected window, then all of them.
		tap(screen, R.id.btn_play);
		waitFor("window 0 stopped", () -> !windows[0].isPlayed());
		assertTrue(windows[1].isPlayed());
		tap(screen, R.id.btn_play);
		waitFor("window 0 again", () -> windows[0].isPlayed());
		tap(screen, R.id.btn_pause_all);
		waitFor("all stopped", () -> !windows[0].isPlayed() && !windows[3].isPlayed());
		tap(screen, R.id.btn_pause_all);
		waitFor("all again", () -> windows[0].isPlayed() && windows[3].isPlayed());

		// 1, 9 and 16 windows a page; with one a page the pages turn through the windows.
		tap(screen, R.id.ib_view_num1);
		assertEquals(16, layout.getAdapter().getCount());
		layout.setCurrentItem(2);
		assertEquals("3/16", ((TextView) screen.findViewById(R.id.tv_views16)).getText().toString());
		tap(screen, R.id.ib_view_num9);
		assertEquals(2, layout.getAdapter().getCount());
		tap(screen, R.id.ib_view_num16);
		assertEquals(1, layout.getAdapter().getCount());

		// Window 2 was selected by the page turn: from the SD stream to HD, sound, snapshot, record.
		assertEquals(320, frame(windows[2]).getWidth());
		tap(screen, R.id.btn_stream);
		tap(screen, R.id.tv_hd);
		waitFor("an HD frame", () -> frame(windows[2]).getWidth() == 640);
		tap(screen, R.id.btn_voice);
		assertTrue(windows[2].IsAudio());
		tap(screen, R.id.btn_capture);
		waitFor("a snapshot", () -> files(Config.UserImageDir, ".jpg").size() == 1);
		String userDir = new File(Config.UserImageDir).getParent();
		tap(screen, R.id.btn_record);
		waitFor("recorded frames", () -> clipBytes(userDir) > 1000);
		tap(screen, R.id.btn_record);
		List<String> clips = files(userDir, ".mp4");
		assertEquals(1, clips.size());
		assertTrue(lastToast().endsWith(new File(clips.get(0)).getParent() + "/"));

		// Talk while the button is held.
		View talk = screen.findViewById(R.id.btn_talk);
		touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
		waitFor("talk audio sent", () -> windows[2].player.GetPPTDataCount() > 0);
		touch(talk, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(windows[2].IsPPt());
		// A press the system cancels ends talk as a release does.
		touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
		waitFor("talk again", () -> windows[2].IsPPt());
		touch(talk, MotionEvent.ACTION_CANCEL, 1, 1);
		assertFalse(windows[2].IsPPt());
		// A microphone that fails while talking is freed, and talk ends.
		AudioRecord[] mic = {null};
		ShadowAudioRecord.setSourceProvider(record -> {
			mic[0] = record;
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
					throw new IllegalStateException("microphone lost");
				}
			};
		});
		touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
		waitFor("the microphone freed", () -> mic[0] != null && mic[0].getState() == AudioRecord.STATE_UNINITIALIZED);
		assertFalse(windows[2].IsPPt());
		touch(talk, MotionEvent.ACTION_UP, 1, 1);
		ShadowAudioRecord.clearSource();

		// Turned sideways: the selected window alone, full screen, without the bars; and back.
		Configuration turned = new Configuration(screen.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.configurationChange(turned);
		assertEquals(16, layout.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		main.configurationChange(turned);
		assertEquals(1, layout.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom).getVisibility());

		// Leaving the screen stops every window a moment later.
		main.pause().stop().destroy();
		waitFor("all stopped on leaving", () -> !windows[0].isPlayed() && !windows[2].isPlayed());
		FgLive.childList.clear();
	}
}
