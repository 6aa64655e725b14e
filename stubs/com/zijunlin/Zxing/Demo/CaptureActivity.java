// Stand-in for the QR scanner screen that the app took from elsewhere
// (com.zijunlin.Zxing.Demo.CaptureActivity): not that code. It shows the camera preview and
// decodes its frames with com.google.zxing:core; on a decoded text it returns RESULT_OK with the
// text in the extra "serianumber" and finishes. Without a camera (or its permission) it stays
// open with a message.
package com.zijunlin.Zxing.Demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dalbetra.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";
	private static final int REQUEST_CAMERA = 1;

	private SurfaceHolder holder;
	private TextView tvMessage;
	private Camera camera;
	private boolean hasSurface;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		tvMessage = (TextView) findViewById(R.id.capture_message);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			tvMessage.setText(R.string.capture_no_permission);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		if (Camera.getNumberOfCameras() == 0) {
			tvMessage.setText(R.string.capture_no_camera);
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot open the camera", e);
		}
		if (camera == null) {
			tvMessage.setText(R.string.capture_no_camera);
			return;
		}
		tvMessage.setText(R.string.capture_hint);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "cannot start the preview", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		onFrame(data, size.width, size.height);
	}

	/**
	 * Decodes one preview frame (NV21 or any format whose first width * height bytes are the
	 * luminance plane). On a decoded text it returns it to the caller and finishes.
	 * Returns whether a code was found.
	 */
	public boolean onFrame(byte[] yuv, int width, int height) {
		if (isFinishing()) {
			return false;
		}
		Result result;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return false;
		} finally {
			reader.reset();
		}
		closeCamera();
		Intent data = new Intent();
		data.putExtra("serianumber", result.getText());
		setResult(RESULT_OK, data);
		finish();
		return true;
	}
}
