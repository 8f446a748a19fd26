/*
 * A compound view that lets the user record one short video, then shows its thumbnail, length and
 * size, and lets them play or delete it. Taps on the thumbnail or play icon start the recorder
 * while no video is held, and the caller must pass the Activity result to setActivityResult. That
 * method resolves the file path, has the media scanner index it, and builds a VideoInfo with a
 * thumbnail on a worker thread. The handler then stores it in videoInfo and calls frash on the
 * view's own thread. The videoInfo field is the single shared state: null means empty, and init
 * returns every control to that state.
 */
package cn.mellerex.common.library.widget.videoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PublicVideoView extends LinearLayout {
	
	private final String TAG = "PublicVideoView";

	/**
	 * 标识，由使用者自己定义（默认2）
	 */
	private int sign = 2;
	/**
	 * 上下文对象
	 */
	private Activity mContext;
	/**
	 * 视图对象
	 */
	private View view_layout;
	/**
	 * 显示视频的标题、时间和大小
	 */
	private TextView tv_video_time, tv_video, tv_video_size;
	/**
	 * 视频信息
	 */
	private VideoInfo videoInfo;
	/**
	 * 视频播放提示按钮
	 */
	private ImageView iv_play;
	/**
	 * 视频显示缩略图
	 */
	private ImageView iv_video;
	/**
	 * 删除视频按钮
	 */
	private ImageButton btn_selected;

	/**
	 * 调用视频录制界面的请求码
	 */
	private int TAKE_VIDEO = 0x1111;

	/**
	 * 默认最大长度10s
	 */
	private int duration = 10000;

	/**
	 * 获取缩略图
	 */
	private final int GET_THUM = 4370;

	/**
	 * 没有视频时显示的拍摄入口View
	 */
	private View startView;

	/**
	 * 进度条提示
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Preference store named "VideoUri"; setActivityResult reads its "uri" key as the recorded
	 * path when the result Intent is null.
	 */
	private SharePreferenceUtils utils;
	
	
	/**
	 * Every constructor funnels into initLayout, so the context must be an Activity in all three.
	 */
	public PublicVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context, attrs);
	}

	/**
	 * With null attributes initLayout skips the styled-attribute read and keeps the resource
	 * defaults for title colour, size and text.
	 */
	public PublicVideoView(Context context) {
		super(context);
		initLayout(context, null);
	}
	
	public PublicVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context, attrs);
	}
	
	/**布局初始化*/
	public void initLayout(Context context, AttributeSet attribute) {
		// Throws ClassCastException for a non-Activity context; the Activity is later handed to
		// the recorder and player helpers.
		mContext = (Activity)context;
		utils=new SharePreferenceUtils(mContext,"VideoUri");
		//自定义属性
		int titleColor = getResources().getColor(R.color.notice_person_number);
		String titleString = null;
		int titleSize = getResources().getDimensionPixelSize(R.dimen.videoview_title_defaultsize);
		Drawable titleImg = null;
		// Each styled value falls back to the same default resource as above when the XML leaves
		// it unset.
		if (attribute != null) {  //自定义属性的获取
			TypedArray typedArray = context.obtainStyledAttributes(attribute, R.styleable.PublicVideoView);
			titleColor = typedArray.getColor(R.styleable.PublicVideoView_titleColor, getResources().getColor(R.color.notice_person_number));
			titleString = typedArray.getString(R.styleable.PublicVideoView_titleText);
			titleSize = typedArray.getDimensionPixelSize(R.styleable.PublicVideoView_titleTextSize, getResources().getDimensionPixelSize(R.dimen.videoview_title_defaultsize));
			titleImg = typedArray.getDrawable(R.styleable.PublicVideoView_titleImg);
			typedArray.recycle();  //获得这个数组是一个共享的资源，必须被回收。
		}

		// Covers both a missing attribute and one set to an empty string.
		if (StringUtils.isEmpty(titleString)) {
			titleString = getResources().getString(R.string.video_view_title);
		}	
		// Inflating with this as root attaches the layout and returns the root, so view_layout is
		// this widget; hiding it hides the whole control.
		view_layout = LayoutInflater.from(mContext).inflate(R.layout.common_videoview, this);
		tv_video = (TextView) view_layout.findViewById(R.id.tv_video);
		tv_video_time = (TextView) view_layout.findViewById(R.id.tv_video_time);
		tv_video_size = (TextView) view_layout.findViewById(R.id.tv_size);
		btn_selected = (ImageButton) view_layout.findViewById(R.id.btn_selected);
		iv_video = (ImageView) view_layout.findViewById(R.id.iv_video);
		iv_play = (ImageView) view_layout.findViewById(R.id.iv_play);

		// videoInfo is always null during construction, so the play icon, duration, size and
		// delete button always start hidden.
		if (videoInfo == null) {
			iv_play.setVisibility(View.GONE);  //不显示播放按钮
			tv_video_time.setVisibility(View.GONE);
			btn_selected.setVisibility(View.GONE);
			tv_video_size.setVisibility(View.GONE);
		}

		tv_video.setTextColor(titleColor);
		tv_video.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		tv_video.setText(titleString);
		if (titleImg != null) {
			// setCompoundDrawables draws nothing for a drawable without bounds, so they are taken
			// from its minimum size here.
			titleImg.setBounds(0, 0, titleImg.getMinimumWidth(), titleImg.getMinimumHeight());
		}
		tv_video.setCompoundDrawables(titleImg, null, null, null);  //左侧图片
		
		btn_selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  //删除视频
				// Deletes the recorded file from disk, then init clears the state and shows the
				// capture entry again.
				if (videoInfo != null) {
					File file = new File(videoInfo.getFileLocatePath());
					if (file.exists()) {
						file.delete();
					}
					init();
				}
			}
		});
		
		iv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The thumbnail has two roles: with a recorded path it plays the file, or resets
				// the view if the file is gone; without one it opens the recorder with the current
				// request code and maximum duration.
				if (videoInfo != null && !StringUtils.isEmpty(videoInfo.getFileLocatePath())) {
					if (new File(videoInfo.getFileLocatePath()).exists()) {
						VideoUtils.playVideo(videoInfo.getFileLocatePath(), mContext);
					} else {
						ToastUtils.showMsgLong(mContext, "该视频不存在");
						if (videoInfo != null) {
							init();
						}
					}
				} else {
					VideoUtils.openCustomVideo(mContext, TAKE_VIDEO, duration);
				}
			}
		});
		
		// Same logic as the thumbnail, so either control can play, reset or start recording.
		iv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoInfo != null && !StringUtils.isEmpty(videoInfo.getFileLocatePath())) {
					if (new File(videoInfo.getFileLocatePath()).exists()) {
						VideoUtils.playVideo(videoInfo.getFileLocatePath(), mContext);
					} else {
						ToastUtils.showMsgLong(mContext, "该视频不存在");
						if (videoInfo != null) {
							init();
						}
					}
				} else {
					VideoUtils.openCustomVideo(mContext, TAKE_VIDEO, duration);
				}
			}
		});
	}
	
	/**
	 * 设置标识，并没有在view中进行判断
	 * 由使用者自己定义
	 * @param sign
	 */
	public void setSign(int sign) {
		this.sign = sign;
	}
	
	/**
	 * 获取标识
	 * @return
	 */
	public int getSign() {
		return sign;
	}
	
	/**
	 * 获取选中的视频信息
	 * @return
	 */
	public List<VideoInfo> getVideoInfoList() {
		// A fresh list on each call, holding zero or one entry since only one video is kept.
		List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
		
		if (videoInfo != null) {
			videoInfoList.add(videoInfo);
		}
			
		return videoInfoList;
	}
	
	/**
	 * 获取视频的path
	 * @return
	 */
	public List<String> getVideoPathList() {
		// Mirrors getVideoInfoList, returning the file path instead of the info object.
		List<String> videoInfoList = new ArrayList<String>();
		if (videoInfo != null) {
			videoInfoList.add(videoInfo.getFileLocatePath());
		}
			
		return videoInfoList;
	}
	
	/**
	 * 设置调用录像界面的请求码
	 * @param TAKE_VIDEO
	 */
	public void setSystemVideoRecord(int TAKE_VIDEO) {
		// Read when a click opens the recorder, so a change applies to the next recording; the
		// caller must match this code when forwarding the result.
		this.TAKE_VIDEO = TAKE_VIDEO;
	}
	
	/**
	 * 设置视频最大的录制时长
	 * @param duration
	 */
	public void setVideoMaxDuration(int duration) {
		// In milliseconds, like the 10000 default (10 s); read at click time.
		this.duration = duration;
	}
	
	/**
	 * 设置拍摄按钮所处的View页容器
	 * @param startVideo
	 */
	public void setStartVideoView(View startVideo) {
		startView = startVideo;
		// While a start view is set, the whole widget stays hidden until frash loads a video, and
		// init swaps them back.
		if (startView != null) {
			startView.setVisibility(View.VISIBLE);
			view_layout.setVisibility(View.GONE);
			startView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoUtils.openCustomVideo(mContext, TAKE_VIDEO, duration);
				}
			});
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void init() {
		// Returns to the empty state without touching the file on disk.
		videoInfo = null;
		btn_selected.setVisibility(View.GONE);
		tv_video_size.setVisibility(View.GONE);
		iv_video.setImageBitmap(null);
		tv_video_time.setText(" ");
		tv_video_size.setText("");
		tv_video_time.setVisibility(View.GONE);
		iv_play.setVisibility(View.GONE);
		
		if (startView != null) {
			startView.setVisibility(View.VISIBLE);
			view_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 重新加载界面
	 */
	private void frash(VideoInfo vo) {
		// Controls change only when the thumbnail file exists; the loading dialog is dismissed in
		// both cases.
		if(vo.getThumbnailFileName() != null && new File(vo.getThumbnailFileName()).exists()){
			tv_video_time.setVisibility(View.VISIBLE);
			tv_video_size.setVisibility(View.VISIBLE);
			tv_video_size.setText(vo.getVideoSize());
			tv_video_time.setText(vo.getTime());
			
			iv_video.setTag(vo.getThumbnailFileName());
			ImageLoader.getInstance().displayImage("file:///" + vo.getThumbnailFileName(), iv_video,
					ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
				
			iv_play.setVisibility(View.VISIBLE);
			btn_selected.setVisibility(View.VISIBLE);
			view_layout.setVisibility(View.VISIBLE);  
			if (startView != null) {
				startView.setVisibility(View.GONE); 
			}
		}
		if (loadingDialog != null) {
			Log.e(TAG, "loadingDialog != null");
            loadingDialog.dismiss();  //结束加载
		}
	}
	
	/**
	 * 设置进度条
	 */
	public void setLoadingDialog(LoadingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
		// The dialog must not be null, since its text is set at once.
		loadingDialog.setContent("正在压缩视频...");
	}
	
	/**
	 * 处理Activity返回的录制视频结果
	 * @param data
	 */
	public void setActivityResult(Intent data) {
		String path = null;
		// A non-null Intent supplies the path from its data URI, which may still be null; only a
		// null Intent falls back to the stored preference.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				path = uri.getPath();
			}
		}else{
			path =  utils.loadStringSharedPreference("uri");
		}
		
		Log.e(TAG, "path=" + path);
		// The scan must finish before the lookup, because getVideoInfoFromPath is given the path
		// the scanner reports back.
		MediaScannerConnection.scanFile(mContext, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {  
			@Override
            public void onScanCompleted(final String path, Uri uri) {  //线程中取得缩略图
                new Thread(new Runnable() {
                    @Override
                    public void run() {
						 // Looper.prepare gives this worker thread a Looper for calls that need
						 // one. The Looper is quit before Looper.loop, so the loop returns and the
						 // thread ends after the message is sent.
						 Looper.prepare();
						VideoInfo vo = VideoUtils.getVideoInfoFromPath(mContext, path);
						Log.e(TAG, "scanFile.path=" + path);
						// Obtaining the message from handler targets it at that handler, so
						// sendMessage delivers it to the view's thread.
						Message msg = handler.obtainMessage();
						msg.what = GET_THUM;
						// msg.obj is left null when no info is found or the thumbnail file is
						// missing. The handler then reports the failure and resets the view.
						if(vo != null) {
							vo.setSelecte(true);
							vo.setThumbnailFileName(VideoUtils.asyncSetThumnail(mContext, vo.getId()));
							if (vo.getThumbnailFileName() != null && new File(vo.getThumbnailFileName()).exists()) {
								msg.obj = vo;
							}
						}
						handler.sendMessage(msg);
						Looper.myLooper().quit();
						Looper.loop();
                    }
                }).start();
			}
		});
	}

	/**
	 * Runs the same lookup as the worker thread in setActivityResult, but delivers the result
	 * through onPostExecute instead of the handler.
	 */
	private class ThumnailAsyc extends AsyncTask<String, Integer, VideoInfo> {

		@Override
		protected VideoInfo doInBackground(String... params) {
				// Returns the info only when a thumbnail file was produced and exists; any other
				// outcome yields null.
				VideoInfo vo = VideoUtils.getVideoInfoFromPath(mContext, params[0]);
				Log.e(TAG, "scanFile.path=" + params[0]);
				if(vo != null) {
					vo.setSelecte(true);
					vo.setThumbnailFileName(VideoUtils.asyncSetThumnail(mContext, vo.getId()));
					if (vo.getThumbnailFileName() != null && new File(vo.getThumbnailFileName()).exists()) {
						return vo;
					}
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(VideoInfo vo) {
			super.onPostExecute(vo);
			// A null result leaves the view and the loading dialog as they are.
			if (vo != null) {
				videoInfo = vo;
				// Rechecks the thumbnail file before drawing; if it is missing, shows a failure
				// toast and clears the controls, like init.
				if(vo.getThumbnailFileName() != null && new File(vo.getThumbnailFileName()).exists()){
					frash(vo);
				}else {
					ToastUtils.showMsgShort(mContext, "拍摄失败！");
					videoInfo = null;
					tv_video_time.setText(" ");
					tv_video_time.setVisibility(View.GONE);
					// 缩略图
					iv_video.setImageBitmap(null);
					// 播放
					iv_play.setVisibility(View.GONE);
					// 删除
					btn_selected.setVisibility(View.GONE);
					if(startView != null){
						startView.setVisibility(View.VISIBLE);
						view_layout.setVisibility(View.GONE);
					}
						if(loadingDialog != null){
							loadingDialog.dismiss();
						}
				}
		}
		}
		
	}
	
	/**
	 * Built in a field initializer, so it binds to the Looper of the thread constructing the view,
	 * and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_THUM:
				VideoInfo vo = (VideoInfo) msg.obj;
				{
					// Set before the check, so the failure branch below must clear videoInfo
					// again.
					videoInfo = vo;
					if(vo != null && vo.getThumbnailFileName() != null && new File(vo.getThumbnailFileName()).exists()){
						frash(vo);
					}else {
						// Covers both a null msg.obj from the worker thread and a thumbnail file
						// removed since; it resets the controls like init and also dismisses the
						// dialog, which frash does on success.
						ToastUtils.showMsgShort(mContext, "拍摄失败！");
						videoInfo = null;
						tv_video_time.setText(" ");
						tv_video_time.setVisibility(View.GONE);
						// 缩略图
						iv_video.setImageBitmap(null);
						// 播放
						iv_play.setVisibility(View.GONE);
						// 删除
						btn_selected.setVisibility(View.GONE);
						if(startView != null){
							startView.setVisibility(View.VISIBLE);
							view_layout.setVisibility(View.GONE);
						}
							if(loadingDialog != null){
								loadingDialog.dismiss();
							}
					}
				}
					
				break;

			default:
				break;
			}
		};
	};
	
}
