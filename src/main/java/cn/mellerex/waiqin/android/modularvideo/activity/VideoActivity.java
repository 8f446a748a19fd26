/*
 * Collects a video feedback form (a theme, one recorded video, a remark and the current location)
 * and hands it off for background upload. Loading the theme list and submitting the form each run
 * on a worker thread. Each thread posts a Message to the shared handler, which picks the branch by
 * arg1 and treats what == 1000 as success. Submission creates the record on the server, saves a
 * FileItemList and caches a VideoDto, then starts QiLiuHttpUploadFileService and finishes. The
 * theme, sign, theme list and location are saved and restored across recreation, and sign decides
 * in onResume whether location is refreshed.
 */
package cn.mellerex.waiqin.android.modularvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SaveDataUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.videoview.PublicVideoView;
import cn.mellerex.common.library.widget.videoview.VideoInfo;
import cn.mellerex.waiqin.android.modularphoto.activity.ThemeLayoutActivity;
import cn.mellerex.waiqin.android.modularphoto.dto.PFTreeDto;
import cn.mellerex.waiqin.android.modularvideo.biz.IVideoBiz;
import cn.mellerex.waiqin.android.modularvideo.biz.impl.VideoBizImpl;
import cn.mellerex.waiqin.android.modularvideo.dto.VideoDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频反馈主页
 */
public class VideoActivity extends ImageTitleActivity implements View.OnLayoutChangeListener {

	private static final String TAG = "VideoActivity";
	private Context mContext;
	private Logger logger = Logger.getLogger();

	// 主题显示
	private static int FLAG_PHOTO_SKIP = 10086;
	/**
	 * Theme tree, fetched lazily by getPhotoTheme on a worker thread and read on the UI thread. It
	 * is passed as a Serializable extra to the theme picker and the record screen.
	 */
	private List<PFTreeDto> alllists = new ArrayList<PFTreeDto>();
	/**
	 * Id of the chosen theme. 0 means nothing is chosen, and judge() refuses to submit in that
	 * case.
	 */
	private Long themeTitleId = 0L;
	/**
	 * Set when a theme control is tapped while the list is empty, so the handler opens the picker
	 * once the fetch finishes. Each successful fetch clears it, so the fetch started from onResume
	 * never opens the picker on its own.
	 */
	private boolean themeSign = false;
	/**
	 * THEME_HANDLER and UPLOAD_HANDLER go in msg.arg1 to tell the handler which worker posted the
	 * message. msg.what carries the result code.
	 */
	private final int THEME_HANDLER = 10001;
	private final int UPLOAD_HANDLER = 10002;
	private IVideoBiz iVideoBiz;
	/** 主题选择页面返回的结果码 */
	private static int FLAG_THEME_ACTIVITY_SKIP = 10000;
	/** 为1时表示从子页面返回，已有定位时不重新定位 */
	private int sign = 2;

	// 系统录像的请求码
	private final int videoRecordRequestCode = 0x1999;

	/** 用于监听键盘弹出和收起的布局 **/
	@ViewInject(R.id.rl_fullscreen)
	private RelativeLayout rl_fullscreen;
	/** 底部提交按钮 */
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	/** 键盘顶部确认栏 **/
	@ViewInject(R.id.btn_commit_fullscreen)
	private Button btn_commit_fullscreen;
	/** 记录键盘高度，用于判断键盘弹出和收起 */
	private int keyHeight;

	@ViewInject(R.id.tv_photo_theme)
	private TextView tv_photo_theme;
	@ViewInject(R.id.iv_photo_theme)
	private ImageView iv_photo_theme;

	// 视频
	@ViewInject(R.id.pub_layout)
	private PublicVideoView pubLayout;

	@ViewInject(R.id.et_photo_description)
	private EditText et_photo_description;

	/**
	 * Taken from the title bar in init(). Tapping it opens VideoRecordActivity.
	 */
	private ImageView rightImageView;

	/**
	 * Shared by submission and pubLayout, which receives it in init(). uploadfrom dismisses it
	 * from its finally block.
	 */
	private LoadingDialog loadingDialog;

	@ViewInject(R.id.location_layout)
	private LocationControl location_layout;

	/** 提交重复性判断 */
	private boolean loading = false;

	// 监听handler绑定
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on arg1, not what. After the switch, every message, success or failure,
			// is also handed to CommonUtils.dealCommonException.
			switch (msg.arg1) {
			// 获取视频主题信息
			case THEME_HANDLER:
				// Dismissed for every theme result, including the fetch that onResume starts.
				loadingDialog.dismiss();
				if (msg.what == 1000) {
					if (alllists != null && alllists.size() != 0) {
						// The picker opens only when a tap asked for it. A background refresh just
						// fills the list.
						if (themeSign) {
							Intent intent = new Intent(mContext, ThemeLayoutActivity.class);
							intent.putExtra("photo_theme", (Serializable) alllists);
							startActivityForResult(intent, FLAG_PHOTO_SKIP);
						}
					} else {
						// Shown on any successful fetch that returns an empty list, whether or not
						// the user tapped.
						ToastUtils.showMsgShort(mContext, "视频主题为空，请稍候再试");
					}
					themeSign = false;
				}
				break;
			// 上传视频信息
			case UPLOAD_HANDLER:
				if (msg.what == 1000) {
					// 开启后台服务上传数据
					Intent sIntent = new Intent(mContext, QiLiuHttpUploadFileService.class);
					// On success, uploadfrom fills this Bundle with the FileItemList under
					// "parameter" and the VideoDto under "newVideoDto".
					Bundle bundle = (Bundle) msg.obj;
					FileItemList parameter = (FileItemList) bundle.getSerializable("parameter");
					sIntent.putExtra("parcel", parameter);
					sIntent.putExtra("isCutToken", true);
					VideoDto newVideoDto = (VideoDto) bundle.getSerializable("newVideoDto");
					// 将上传的视频保存到缓存
					String forms = LoginInfo.getFormCache(mContext);
					@SuppressWarnings("unchecked")
					Map<String, Object> uploadMap = JsonUtils.getMapFromJson(forms);
					// The form cache is a JSON map from server record id to that record's video
					// list. If parsing gives null, a new map is started; existing entries are
					// kept, and the same id overwrites its entry.
					if (uploadMap == null) {
						uploadMap = new HashMap<String, Object>();
					}
					uploadMap.put(newVideoDto.getId(), newVideoDto.getVideos());
					LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(uploadMap));
					ToastUtils.showMsgLong(mContext, "视频在后台上传...");
					// The service starts only after the cache is written, and finish() then closes
					// the form.
					startService(sIntent);
					finish();
				} else {
					// A failed submit clears the flag, so the next tap on the commit button sends
					// the form again.
					loading = false;
				}
				break;
			}
			CommonUtils.dealCommonException(VideoActivity.this, msg, true);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before injectView() binds the @ViewInject fields,
		// init() uses those views, and setListener() needs the rightImageView that init() assigns.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_video_layout);
		logger.setTag(TAG);
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		setTitle(R.string.modular_video);
		mContext = this;
		// The threshold is a third of the screen height, e.g. a 1920 px screen gives 640, which
		// onLayoutChange compares against.
		keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.photo_record);
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		setDialog(true);
		iVideoBiz = new VideoBizImpl();

		// The stored photo type is parsed as an int; a non-numeric value throws
		// NumberFormatException here.
		pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
		// pubLayout launches the recorder with this request code, and onActivityResult uses the
		// same code to recognise the result.
		pubLayout.setSystemVideoRecord(videoRecordRequestCode);
		// 设置时间为1分钟
		pubLayout.setVideoMaxDuration(60000);
		pubLayout.setLoadingDialog(loadingDialog);
		// 判断GPS是否开启
		if (!NetworkUitls.isOpenGps(mContext)) {
			NetworkUitls.buildAlertMessageNoGps(mContext);
		}
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	/**
	 * 获取视频主题
	 */
	private void getPhotoTheme() {
		// The session id is copied into the static URLs.jsessionId before the request thread
		// starts.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = THEME_HANDLER;
				try {
					// The server is queried only when the list is empty. Otherwise the cached list
					// is reported as a success, so the handler still runs and can open the picker.
					if (alllists == null || alllists.size() <= 0) {
						alllists = iVideoBiz.getPFTreeNode();
					}
					msg.what = 1000;
				} catch (CommonException e) {
					msg.obj = e;
					// The exception status becomes msg.what, so the handler skips its success
					// branch.
					msg.what = e.getStatus();
					// 获取主题失败
					logger.debug("e.getStatus()==" + e.getStatus());
				}
				handler.sendMessage(msg);

			}
		}).start();
	}

	@Override
	public void setListener() {

		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sign = 1 makes the next onResume keep the current location instead of locating
				// again.
				sign = 1;
				Intent intent = new Intent(mContext, VideoRecordActivity.class);
				intent.putExtra("photo_theme", (Serializable) alllists);
				startActivity(intent);
			}
		});

		tv_photo_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "video_main_theme_btn1", "视频反馈-主页-主题按钮1");
				// Both theme controls behave the same way. With no list, they fetch and let the
				// handler open the picker; with a list, they open the picker at once.
				if (alllists == null || alllists.size() == 0) {
					themeSign = true;
					getPhotoTheme();
				} else {
					sign = 1;
					Intent intent = new Intent(mContext, ThemeLayoutActivity.class);
					intent.putExtra("photo_theme", (Serializable) alllists);
					startActivityForResult(intent, FLAG_PHOTO_SKIP);
				}
			}
		});

		iv_photo_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "video_main_theme_btn2", "视频反馈-主页-主题按钮2");
				if (alllists == null || alllists.size() == 0) {
					themeSign = true;
					getPhotoTheme();
				} else {
					sign = 1;
					Intent intent = new Intent(mContext, ThemeLayoutActivity.class);
					intent.putExtra("photo_theme", (Serializable) alllists);
					startActivityForResult(intent, FLAG_PHOTO_SKIP);
				}
			}
		});

		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "video_main_submit_btn", "视频反馈-主页-提交按钮");
				judge();
			}
		});

		btn_commit_fullscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "video_main_submit_btn", "视频反馈-主页-提交按钮");
				judge();
			}
		});
	}

	/**
	 * 组装提交的数据
	 * 
	 * @return
	 */
	private Map<String, Object> uploadData() {
		// 描述信息
		String remark = et_photo_description.getText().toString();
		// Only the first video is sent, as "alias|time|size", and videoNum is fixed at "1".
		// judge() has already checked that the list is not empty.
		Map<String, Object> maps = new HashMap<String, Object>();
		// 经纬度
		maps.put("longitude", "" + location_layout.getLongitude());
		maps.put("latitude", "" + location_layout.getLatitude());
		// 视频路径
		VideoInfo info = pubLayout.getVideoInfoList().get(0);
		maps.put("videos", info.getFileAliasName() + "|" + info.getTime() + "|" + info.getVideoSize());
		// 主题
		maps.put("titleId", themeTitleId + "");
		maps.put("title", tv_photo_theme.getText());
		// 视频数量
		maps.put("videoNum", "1");
		if (!location_layout.getAddress().equals("定位失败") && location_layout.getLongitude() == 0) {
		}
		// 位置
		maps.put("address", location_layout.getAddress());
		// 视频备注
		maps.put("remark", remark);
		return maps;

	}

	/**
	 * 提交的前提判断|获取地址信息
	 */
	private void judge() {
		// Checks run in this order: submission in progress, theme, video, location state, network.
		// For example, themeTitleId 0 becomes "0" and stops submission with the theme prompt.
		if (!loading) {
			if ((themeTitleId + "").equals("0")) {
				ToastUtils.toastStyle(mContext, "请选择主题", Toast.LENGTH_SHORT, getTitleView().getHeight());
				return;
			} else if (pubLayout.getVideoInfoList().size() == 0) {
				ToastUtils.toastStyle(mContext, "请选择视频", Toast.LENGTH_SHORT, getTitleView().getHeight());
				return;
			} else {
				final String addressString = location_layout.getAddress();
				// A location still being resolved blocks submission. A failed location ("定位失败") is
				// allowed through.
				if (addressString.equals("定位中...")) {
					ToastUtils.toastStyle(mContext, "正在定位，请稍候提交", Toast.LENGTH_LONG, getTitleView().getHeight());
					return;
				} else {
					if (!addressString.equals("定位失败") && location_layout.getLongitude() == 0) {
					}
					if (!NetworkUitls.isConnected(mContext)) {
						ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", Toast.LENGTH_SHORT,
								getTitleView().getHeight());
						return;
					} else {
						loadingDialog.setContent("正在提交信息...");
						loadingDialog.show();
						// loading is set before the worker starts, so a second tap cannot send a
						// duplicate request.
						loading = true;
						uploadfrom(uploadData());
					}
				}
			}
		} else {
			// While a submission is running, further taps only show the dialog again; no new
			// request is sent.
			loadingDialog.setContent("正在提交信息…");
			loadingDialog.show();
			loading = true;
		}
	}

	/**
	 * 提交信息
	 * 
	 * @param commitData
	 */
	private void uploadfrom(final Map<String, Object> commitData) {
		new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				android.os.Message msg = handler.obtainMessage();
				msg.arg1 = UPLOAD_HANDLER;
				try {
					// Creates the record on the server first. The local save and the upload only
					// happen when the returned id is non-empty; otherwise what = 1001.
					Map<String, Object> resultMap = iVideoBiz.createNewVideoReback(commitData);
					Log.e(TAG, "resultMap = " + resultMap);
					String id = null;
					String token = null;
					String videoName = null;
					String createTime = null;
					if (resultMap.containsKey("id")) {
						id = resultMap.get("id").toString();
					}
					if (resultMap.containsKey("uploadTime")) {
						createTime = resultMap.get("uploadTime").toString();
						// The server upload time is written back into commitData as createTime, so
						// the saved form data carries it.
						commitData.put("createTime", createTime);
					}
					if (StringUtils.isNotEmpty(id)) {
						// Only the first videoNames entry is used. If the key is missing,
						// videoName and token stay null.
						if (resultMap.containsKey("videoNames")) {
							List<Map<String, String>> videoNames = (List<Map<String, String>>) resultMap
									.get("videoNames");
							videoName = videoNames.get(0).get("name");
							token = videoNames.get(0).get("token");
							Log.e(TAG, "videoName=" + videoName);
						}
						FileItemList fileItemList = new FileItemList();
						Set<FileItemInfo> fileItemInfos = new HashSet<FileItemInfo>();
						FileItemInfo info = new FileItemInfo();
						info.setFileName(videoName);
						// The path is the first entry of pubLayout's path list, the same single
						// video described in uploadData().
						info.setFilePath(pubLayout.getVideoPathList().get(0));
						fileItemInfos.add(info);
						fileItemList.setTicketFile(fileItemInfos);
						fileItemList.setCreateTime(createTime);
						fileItemList.setFileLists(pubLayout.getVideoPathList());
						fileItemList.setCacheId(id);
						fileItemList.setRecordId(id);
						fileItemList.setUrlFileString(token);
						fileItemList.setFormdata(commitData);
						fileItemList.setModular("视频反馈");
						fileItemList.setResourcesId("52");
						fileItemList.setCodeTable("priv/video/save");
						// 添键值对用来存储
						VideoDto videoDto = new VideoDto();
						videoDto.setId(id);
						videoDto.setAddress(commitData.get("address").toString());
						videoDto.setHasUploadForm("true");
						videoDto.setDownloadStatus(2);
						videoDto.setRemark(commitData.get("remark").toString());
						videoDto.setTitle(commitData.get("title").toString());
						videoDto.setUploadStatus(1);
						videoDto.setUploadTime(createTime);
						videoDto.setVideos(pubLayout.getVideoInfoList());

						Bundle bundle = new Bundle();
						bundle.putSerializable("parameter", fileItemList);
						bundle.putSerializable("newVideoDto", videoDto);

						msg.obj = bundle;

						SaveDataUtils saveDataUtils = new SaveDataUtils();
						// Success is reported only if save2 stores the FileItemList; otherwise a
						// failure code makes the handler reset loading.
						if (saveDataUtils.save2(fileItemList, mContext)) {
							msg.what = 1000;
						} else {
							msg.what = 8008;
						}
					} else {
						msg.what = 1001;
					}

				} catch (CommonException e) {
					e.printStackTrace();
					msg.obj = e;
					msg.what = 8008;
				} finally {
					// Runs on every path, including the CommonException path, so the dialog is
					// dismissed and the handler always receives a message.
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.debug("requestCode=" + requestCode);
		sign = 1;
		// A recorder result is passed to pubLayout while the shared loading dialog is shown.
		if (requestCode == videoRecordRequestCode && resultCode == Activity.RESULT_OK) {
			loadingDialog.show();

			Log.e(TAG, "loadingDialog.show()=" + loadingDialog.isShowing());
			pubLayout.setActivityResult(data);
		} else if (resultCode == FLAG_THEME_ACTIVITY_SKIP) {
			String parentTitle = data.getStringExtra("parentTitle");
			themeTitleId = data.getLongExtra("themeTitleId", 0);
			String themeTitle = data.getStringExtra("themeTitle");
			// The label reads "parent/child", or the child title alone when the parent is null or
			// empty.
			if (parentTitle == null || parentTitle.equals("")) {
				tv_photo_theme.setText(themeTitle);
			} else {
				tv_photo_theme.setText(parentTitle + "/" + themeTitle);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		location_layout.stopRefreshViewAnimation();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		location_layout.stopRefreshViewAnimation();
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
		Log.e("onPause", "onPause");
	}

	@Override
	protected void onResume() {
		Log.e("onResume", "onResume");
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		// Themes are requested on each resume. A non-empty cached list returns straight away.
		getPhotoTheme();
		// sign == 1 means returning from a child screen or restored state; then location restarts
		// only if the address is empty. sign is reset to 2, so a later plain resume locates again.
		if (sign != 1) {
			location_layout.startLocation();
		} else {
			// 选择主题/返回,如果没有重新页面销毁,则不刷新定位
			if (location_layout.getAddress() == null || location_layout.getAddress().equals("")) {
				location_layout.startLocation();
			}
		}
		sign = 2;
		super.onResume();
		rl_fullscreen.addOnLayoutChangeListener(this);
	}

	/**
	 * 恢复被系统回收前保存的状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys mirror onSaveInstanceState. A missing themeTitleId reads back as 0, which again
		// means no theme.
		tv_photo_theme.setText(savedInstanceState.getString("tv_photo_theme"));
		themeTitleId = savedInstanceState.getLong("themeTitleId");
		sign = savedInstanceState.getInt("sign");
		Log.e("onRestoreInstanceState", sign + "=sign");
		// 恢复对应位置信息
		if (location_layout != null) {
			Map<String, String> map = new HashMap<String, String>();
			// A saved "定位中..." is replaced with "定位失败". The address is then non-empty, so onResume
			// (sign 1) does not relocate, and judge() would otherwise wait on a location that
			// never resolves.
			if (!"定位中...".equals((savedInstanceState.getString("address")))) {
				map.put("address", savedInstanceState.getString("address"));
			} else {
				map.put("address", "定位失败");
			}
			map.put("latitude", savedInstanceState.getString("latitude"));
			map.put("longitude", savedInstanceState.getString("longitude"));
			map.put("bdlongitude", savedInstanceState.getString("bdlongitude"));
			map.put("bdlatitude", savedInstanceState.getString("bdlatitude"));
			location_layout.setLocationMsg(map);
		}
		if (savedInstanceState.getSerializable("alllists") != null) {
			alllists = (List<PFTreeDto>) savedInstanceState.getSerializable("alllists");
		}
		if (pubLayout != null && savedInstanceState.getStringArrayList("bimpDrr") != null
				&& savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
			Log.e("onRestoreInstanceState",
					"pubLayout.getBimpDrr().size()="
							+ savedInstanceState.getStringArrayList("bimpDrr").size());
			// PhotoBimp.drr is a static list; its contents are replaced with the saved paths.
			PhotoBimp.drr.clear();
			PhotoBimp.drr.addAll(savedInstanceState.getStringArrayList("bimpDrr"));
		}
		Log.e("onRestoreInstanceState", "onRestoreInstanceState");
	}

	/**
	 * 系统回收时调用
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存主题
		if (tv_photo_theme.getText() != null && !"".equals(tv_photo_theme.getText().toString())) {
			outState.putString("tv_photo_theme", tv_photo_theme.getText().toString());
			outState.putLong("themeTitleId", themeTitleId);

		}
		// 保存图片数据
		if (PhotoBimp.drr != null && PhotoBimp.drr.size() != 0) {
			// The cast requires PhotoBimp.drr to be an ArrayList at runtime.
			outState.putStringArrayList("bimpDrr", (ArrayList<String>) PhotoBimp.drr);
		}
		// 判断跳出位置
		outState.putInt("sign", 1);
		Log.e("onSaveInstanceState", sign + "=sign");
		// 保存对应位置信息
		if (StringUtils.isNotEmpty(location_layout.getAddress())) {
			Map<String, String> map = location_layout.getLocationMsg();
			outState.putString("address", map.get("address"));
			outState.putString("latitude", map.get("latitude"));
			outState.putString("longitude", map.get("longitude"));
			outState.putString("bdlongitude", map.get("bdlongitude"));
			outState.putString("bdlatitude", map.get("bdlatitude"));
		}
		if (alllists != null && alllists.size() > 0) {
			outState.putSerializable("alllists", (Serializable) alllists);
		}
		Log.e("onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	// 判断键盘的弹起和收起的监听器
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// A zero bottom means the first layout and is skipped. For example, with oldBottom 1800,
		// bottom 1000 and keyHeight 640, the drop of 800 means the keyboard opened, so the button
		// above the keyboard replaces the bottom one. The change is posted so it runs after the
		// current layout pass.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			rl_fullscreen.post(new Runnable() {
				@Override
				public void run() {
					btn_commit_fullscreen.setVisibility(View.VISIBLE);
					btn_commit.setVisibility(View.GONE);
				}
			});
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			rl_fullscreen.post(new Runnable() {
				@Override
				public void run() {
					btn_commit_fullscreen.setVisibility(View.GONE);
					btn_commit.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
