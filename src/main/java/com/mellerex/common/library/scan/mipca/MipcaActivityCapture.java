/*
 * Scans barcodes from the camera preview and returns the decoded text as "result". The camera is
 * opened in onResume and released in onPause, and preview starts once both a camera and a surface
 * exist. One frame at a time is handed to a background decode thread. A failed decode requests one
 * more frame, and a success finishes with RESULT_OK.
 */
package com.mellerex.common.library.scan.mipca;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.mellerex.common.library.R;

import java.io.IOException;

/**
 * 扫描条码/二维码，以startActivityForResult启动，识别结果以"result"返回。
 * 相机预览帧交给解码线程(zxing)识别，识别不出则取下一帧。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * Tracks whether the preview surface exists, because it can appear after the camera opens or
	 * before it.
	 */
	private boolean hasSurface;
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/**
	 * Runs on the UI thread and receives decode outcomes posted by the decode thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				setResult(RESULT_OK, new Intent().putExtra("result", (String) msg.obj));
				finish();
			} else if (msg.what == R.id.decode_failed && camera != null) {
				// The camera != null check skips the retry after onPause has already released the
				// camera.
				camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_capture);
		// The decode thread lives from onCreate to onDestroy, so decoding never blocks the UI
		// thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface that survived onPause starts preview right away; otherwise surfaceCreated
		// starts it later.
		if (hasSurface) {
			startPreview(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Callbacks are cleared before release so that no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// Without a preview display there is nothing to scan, so the screen closes.
			finish();
			return;
		}
		camera.startPreview();
		// A one-shot callback delivers a single frame, so frames never queue up behind a slow
		// decode.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The preview size is passed in arg1/arg2 because the decoder needs it to read the raw
		// bytes.
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/** 在解码线程识别一帧(YUV)，结果交回界面线程 */
	private void decode(byte[] data, int width, int height) {
		// The whole frame is used as the crop, and only its luminance plane is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessage(R.id.decode_failed);
		} finally {
			// Resetting clears the reader state, so each frame is decoded independently.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Preview starts only if onResume has already opened the camera.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
