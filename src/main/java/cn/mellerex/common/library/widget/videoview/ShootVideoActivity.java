/*
 * Records a video from the camera into a file and returns its Uri to the caller. onCreate binds
 * the views, picks the best available CamcorderProfile and sizes the surface; surfaceChanged then
 * opens the camera and starts the preview. Taps on the record button move recordStatus from 0 to 1
 * (startRecord) and from 1 to 2 (stopRecord), and the main-thread handler redraws the buttons and
 * the progress bar. A background thread adds 100 ms to progress every 100 ms and ends the
 * recording once it passes how_long. In state 2, sure returns the file Uri with RESULT_OK, and
 * cancel deletes the file and returns RESULT_CANCELED.
 */
package cn.mellerex.common.library.widget.videoview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ShootVideoActivity extends NoImageTitleActivity implements SurfaceHolder.Callback,
		MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
	private String TAG = "ShootVideoActivity";
	private Context mContext;
	private Handler handler;
	private SurfaceView sView;
	private ImageView record_btn;
	private Button sure_btn;
	private Button cancel_btn;
	private FrameLayout flayout;
	private SurfaceHolder surfaceHolder;
	private File videoFile;
	private Uri videoUri;
	private boolean isFocus = true;
	private MediaRecorder mRecorder;
	private Camera camera;
	private ProgressBar progressBar;
	private int progress = 0;
	/**
	 * Maximum recording length in milliseconds; it also becomes the progress bar maximum, so the
	 * bar and the auto-stop share one scale.
	 */
	private int how_long = 60000;
	/**
	 * Loop flag for the progress thread; stopRecord, finish and a failed startRecord clear it.
	 */
	private boolean progressStatus = false;
	private CamcorderProfile profile;
	private SharePreferenceUtils utils;
	//录制状态：0默认按钮、1录像中、2录像完成
	private int recordStatus = 0;
	/**
	 * Message codes for the handler; START_RECORD and STOP_RECORD are also compared numerically
	 * against recordStatus in setListener.
	 */
	private final int START_RECORD = 1;
	private final int STOP_RECORD = 2;
	private final int SURE = 3;
	private final int CANCEL = 4;
	private final int UPDATE_PROGRESS = 5;

	private void initHandler() {
		// Created without a Looper argument, so it binds to the thread that runs onCreate; the
		// progress thread posts here because it may not touch views itself.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case START_RECORD:
					Log.e("handler.START_RECORD", "START_RECORD");
					switchViewStatus();
					startUpdateProgress();
					break;
				case STOP_RECORD:
					switchViewStatus();
					break;
				case UPDATE_PROGRESS:
					// With how_long 60000, the last message arrives at progress 60100, so the bar
					// is pinned at 60000 and the recording is stopped.
					if (progress <= how_long) {
						Log.e("UPDATE_PROGRESS", "progress=" + progress);
						progressBar.setProgress(progress);
					} else {
						progressBar.setProgress(how_long);
						stopRecord();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// injectView must run first because init reads progressBar, sView and flayout;
		// switchViewStatus at the end draws state 0, with only the record button visible.
		injectView();
		init();
		setListener();
		initHandler();
		switchViewStatus();
	}

	@Override
	public void injectView() {
		setContentView(R.layout.shootvideolayout);
		mContext = this;
		sView = (SurfaceView) findViewById(R.id.sView);
		progressBar = (ProgressBar) findViewById(R.id.video_progressBar);
		record_btn = (ImageView) findViewById(R.id.record);
		sure_btn = (Button) findViewById(R.id.sure);
		cancel_btn = (Button) findViewById(R.id.cancel);
		flayout = (FrameLayout) findViewById(R.id.flayout);
	}

	@Override
	public void init() {
		utils = new SharePreferenceUtils(mContext, "VideoUri");
		Intent intent = getIntent();
		// Falls back to 60000 ms when the caller passes no "customHowLong" extra.
		how_long = intent.getIntExtra("customHowLong", 60000);
		progressBar.setMax(how_long);
		surfaceHolder = sView.getHolder();
		surfaceHolder.addCallback(this);
		sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Posted so that it runs after layout, when flayout.getHeight() is measured. Example: a
		// 1080×1920 screen with a 1600 px high layout gives ratio 1.2, a scaled width of 900 and
		// 90 px of padding on each side.
		flayout.post(new Runnable() {
			@Override
			public void run() {
				try {
					float w = ActivityUtils.getWidth(mContext);
					float h = ActivityUtils.getHeigth(mContext);
					float ratio = h / flayout.getHeight();
					float pading = (w - (w / ratio)) / 2;

					int paddingValue = Math.round(pading);
					flayout.setPadding(paddingValue, 0, paddingValue, 0);
				} catch (Exception e) {
				}
			}
		});
		// Without any usable profile the activity closes before the surface is sized.
		if (!setProfile(CamcorderProfile.QUALITY_1080P)) {
			finish();
		} else {
			setSurfaceView();
		}
	}

	/**
	 * 依次尝试 1080P、720P、480P
	 */
	private boolean setProfile(int qua) {
		boolean result = true;
		// Any exception while fetching or logging the profile drops to the next lower quality;
		// only when 480P also fails does it show a toast and return false.
		try {
			profile = CamcorderProfile.get(qua);
			Log.e(TAG, "profile.videoFrameHeight=" + profile.videoFrameHeight + "///profile.videoFrameWidth="
					+ profile.videoFrameWidth);
		} catch (Exception e) {
			if (qua == CamcorderProfile.QUALITY_1080P) {
				result = setProfile(CamcorderProfile.QUALITY_720P);
			} else if (qua == CamcorderProfile.QUALITY_720P) {
				result = setProfile(CamcorderProfile.QUALITY_480P);
			} else {
				ToastUtils.showMsgShort(mContext, "该手机不支持系统所要求的分辨率");
				result = false;
			}
		}
		return result;
	}

	private void setSurfaceView() {
		// Fixes the surface buffer at the profile frame size; surfaceChanged uses that width and
		// height as the preview size and compares the width with the profile widths to choose a
		// fallback.
		sView.getHolder().setFixedSize(profile.videoFrameWidth, profile.videoFrameHeight);
		sView.getHolder().setKeepScreenOn(true);
	}

	@Override
	public void setListener() {
		record_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only states 0 and 1 (below STOP_RECORD, 2) react, so taps after a recording is
				// finished are ignored.
				if (recordStatus < STOP_RECORD) {
					switchRecordStatus();
				}
			}
		});
		sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sure();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void sure() {
		// videoFile was assigned when recording began; the sure button is only shown in state 2.
		videoUri = Uri.fromFile(videoFile);
		setResult(RESULT_OK, new Intent().setData(videoUri));
		finish();
	}

	private void cancel() {
		// The file exists only if a recording was started.
		if (videoFile != null && videoFile.exists()) {
			videoFile.delete();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 开始更新录像进度
	 **/
	private void startUpdateProgress() {
		progressStatus = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When progress reaches how_long, the flag is cleared, but this pass still adds
				// 100 and posts once more; that last message sees progress above how_long and
				// calls stopRecord.
				while (progressStatus) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (progress >= how_long) {
						Log.e("startUpdateProgress", "progress=" + progress);
						progressStatus = false;
					}
					progress += 100;
					handler.sendEmptyMessage(UPDATE_PROGRESS);
				}
			}
		}).start();
	}

	private void switchRecordStatus() {
		switch (recordStatus) {
		case 0:
			// A new file is created for each recording, and its absolute path is saved under the
			// key "uri" before recording starts.
			videoFile = VideoUtils.getVideoFile(mContext);
			utils.saveSharedPreferences("uri", videoFile.getAbsolutePath());
			startRecord();
			break;
		case 1:
			stopRecord();
			break;
		default:
			break;
		}
	}

	private void stopRecord() {
		// Stops only an active recording, but STOP_RECORD is always sent, so a call in state 0
		// just redraws the views.
		if (recordStatus == 1) {
			recordStatus = 2;
			progressStatus = false;
			if (mRecorder != null) {
				// Detaches the error listener and preview before stop; stop can throw a
				// RuntimeException when no valid data was recorded, which is caught so that
				// release still runs.
				mRecorder.setOnErrorListener(null);
				mRecorder.setPreviewDisplay(null);
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mRecorder.release();
				// Releases the camera and reopens the back camera for later use.
				freeCameraResource();
				mRecorder = null;
			}
		}
		handler.sendEmptyMessage(STOP_RECORD);
	}

	private void startRecord() {
		try {
			// Reuses an existing recorder after reset instead of allocating a new one.
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
			} else {
				mRecorder.reset();
			}
			// The preview must be stopped and the camera unlocked before MediaRecorder.setCamera
			// can take it over.
			camera.stopPreview();
			camera.unlock();

			mRecorder.setCamera(camera);

			// MediaRecorder requires this order: sources, then output format, then encoders, size
			// and output file, then prepare, then start; any other order raises
			// IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setPreviewDisplay(surfaceHolder.getSurface());

			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
			Log.e(TAG, "profile.videoFrameWidth=" + profile.videoFrameWidth + "///profile.videoFrameHeight="
					+ profile.videoFrameHeight);
			// 1024 * 1024 = 1048576 bits per second.
			mRecorder.setVideoEncodingBitRate(1024 * 1024);
			// Marks the file as rotated 90°, matching the portrait display orientation set in
			// surfaceChanged.
			mRecorder.setOrientationHint(90);
			mRecorder.setOutputFile(videoFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			// The status changes only after start succeeds; on an exception it stays 0, so the
			// user can tap again.
			recordStatus = 1;
			handler.sendEmptyMessage(START_RECORD);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			progressStatus = false;
		} catch (IOException e) {
			e.printStackTrace();
			progressStatus = false;
		}
	}

	/**
	 * 录制时，是否显示或隐藏按钮
	 */
	private void switchViewStatus() {
		Log.e("handler.START_RECORD", "recordStatus=" + recordStatus);
		// Maps recordStatus to visibility: 0 shows only the record button, 1 adds the progress bar
		// with the button selected, and 2 hides both and shows sure and cancel.
		switch (recordStatus) {
		case 0:
			record_btn.setVisibility(View.VISIBLE);
			record_btn.setSelected(false);
			progressBar.setVisibility(View.INVISIBLE);
			sure_btn.setVisibility(View.INVISIBLE);
			cancel_btn.setVisibility(View.INVISIBLE);
			break;
		case 1:
			record_btn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			record_btn.setSelected(true);
			sure_btn.setVisibility(View.INVISIBLE);
			cancel_btn.setVisibility(View.INVISIBLE);
			break;
		case 2:
			record_btn.setSelected(true);
			record_btn.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			sure_btn.setVisibility(View.VISIBLE);
			cancel_btn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 释放相机后重新打开后置摄像头
	 */
	private void freeCameraResource() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
			// lock followed by unlock leaves the reopened camera unlocked.
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			camera.lock();
			camera.unlock();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is gone, so the view, holder and recorder references are dropped.
		sView = null;
		surfaceHolder = null;
		mRecorder = null;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Each surfaceChanged opens the camera again, so an earlier instance is released first.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();

			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous picture focus is set only when the device lists it.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			parameters.setPreviewSize(w, h);
			List<Camera.Size> vSizeList = parameters.getSupportedPictureSizes();
			Camera.Size size = null;
			for (int num = 0; num < vSizeList.size(); num++) {
				size = vSizeList.get(num);
			}
			// In any orientation other than landscape, the preview is rotated 90°.
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				parameters.set("orientation", "portrait");
				camera.setDisplayOrientation(90);
			} else {
				parameters.set("orientation", "landscape");
				camera.setDisplayOrientation(0);
			}
			try {
				camera.setParameters(parameters);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				camera.cancelAutoFocus();
			} catch (Exception e) {
				CamcorderProfile profile1080p = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
				CamcorderProfile profile720p = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
				CamcorderProfile profile480p = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);

				if (w == profile1080p.videoFrameWidth) {
					e.printStackTrace();
					Log.e(TAG, "CamcorderProfile.QUALITY_1080P.Camera.open().Exception=" + e.getMessage());
					profile = profile720p;
					surfaceChanged(holder, format, profile.videoFrameWidth, profile.videoFrameHeight);
				} else if (w == profile720p.videoFrameWidth) {
					e.printStackTrace();
					Log.e(TAG, "CamcorderProfile.QUALITY_720P.Camera.open().Exception=" + e.getMessage());
					profile = profile480p;
					surfaceChanged(holder, format, profile.videoFrameWidth, profile.videoFrameHeight);
				} else {
					camera.release();
					camera = null;
					e.printStackTrace();
					ToastUtils.showMsgLong(mContext, "该手机不支持系统所要求的分辨率");
					Log.e(TAG, "CamcorderProfile.QUALITY_480P.Camera.open().Exception=" + e.getMessage());
					cancel();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Camera.open().Exception=" + e.getMessage());
			if (camera != null) {
				camera.release();
				camera = null;
			}
			e.printStackTrace();
			ToastUtils.showMsgLong(mContext, "该手机不支持系统所要求的分辨率");
			cancel();
		}
	}

	@Override
	protected void onPause() {
		// Stops an active recording so the file is finished before the activity leaves the
		// foreground.
		stopRecord();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Releases the camera while it is not visible; surfaceChanged opens it again.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		super.onStop();
	}

	@Override
	public void finish() {
		// During a recording, finish stops the recording and keeps the activity open in state 2
		// for sure or cancel; in any other state it closes the activity.
		if (recordStatus == 1) {
			recordStatus = 2;
			progressStatus = false;
			if (mRecorder != null) {
				mRecorder.setOnErrorListener(null);
				mRecorder.setPreviewDisplay(null);
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mRecorder.release();
				freeCameraResource();
				mRecorder = null;
			}
		}else {
			super.finish();
		}
		// init() may call finish() before the handler exists
		if (handler != null) {
			handler.sendEmptyMessage(STOP_RECORD);
		}
	}

}
