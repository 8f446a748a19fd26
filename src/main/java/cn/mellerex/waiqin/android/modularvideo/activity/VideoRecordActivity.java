/*
 * Shows a pull-to-refresh list of video feedback records that merges locally cached forms with
 * pages fetched from the server, and lets the user download, play and re-upload entries. Worker
 * threads read the cache database or call IVideoBiz and post Messages to one main-thread handler,
 * where arg1 picks the action, arg2 carries the record_type the request was made for or a row
 * position, and what 1000 marks success. The handler rebuilds videoListAll, which the adapter
 * shares, as cached rows followed by server rows. Download results come back through
 * DownLoadReceiver and upload progress through the ListReceiver broadcast, and both update rows in
 * that same list by id. record_type 1 lists the user's own records with cache, while 0 lists
 * subordinate feedback and enables the filter page.
 */
package cn.mellerex.waiqin.android.modularvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FileLoadIntentService;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.common.library.widget.videoview.VideoInfo;
import cn.mellerex.common.library.widget.videoview.VideoUtils;
import cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordFilterActivity;
import cn.mellerex.waiqin.android.modularvideo.adapter.VideoAdapter;
import cn.mellerex.waiqin.android.modularvideo.biz.IVideoBiz;
import cn.mellerex.waiqin.android.modularvideo.biz.impl.VideoBizImpl;
import cn.mellerex.waiqin.android.modularvideo.dto.VideoDto;
import cn.mellerex.waiqin.android.modularvideo.dto.VideoItemDto;
import cn.mellerex.waiqin.android.modularvideo.dto.VideosListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频反馈记录列表
 */
public class VideoRecordActivity extends XListViewActivity {

	private final String TAG = VideoRecordActivity.class.getSimpleName();
	
	/************** 控件 ************/
	//视频列表
	private VideoAdapter adapter;
	
	/**
	 * Hint state handed to setHintDisplay by showNullTip when the list is empty; getData writes 0
	 * after rows arrive, 1 after an empty page and 4 after a CommonException.
	 */
	private int network_data;
	
	private Context mContext;
	
	//自定义对话框
	private CustomDialog alertDialog;
	
	private ICacheBiz iCacheBiz;
	// 点击视频筛选
	private TextView rightTextView;
	// 更多按钮
	private PopupWindow popupWindow;
	// 标题
	private TextView titleText;
	
	/************** 接口 ************/
	private IVideoBiz iVideoBiz;
	
	/** 接收广播对象 */
	private ListReceiver listReceiver;
	/**
	 * Receives results from FileLoadIntentService on the main thread.
	 */
	private DownLoadReceiver downLoadReceiver;
	
	//返回视频列表
	private List<VideoDto> videoLists = new ArrayList<VideoDto>();
	/**
	 * Rows the adapter displays; the adapter keeps this same instance, so every change is followed
	 * by notifyDataSetChanged rather than a new adapter. Positions carried by DOWNLOAD and 10004
	 * messages index into this list.
	 */
	private List<VideoDto> videoListAll = new ArrayList<VideoDto>();
	//视频缓存列表
	private List<VideoDto> videoCacheLists = new ArrayList<VideoDto>();

	/******************************* 常量 ******************************/
	public static final int SEARCH_RECORD = 4099;
	//下载视频
	public static final int DOWNLOAD = 4100;
	/**
	 * Handler arg1 codes; SHOW_DIALOG also arrives as a DownLoadReceiver result code and is
	 * forwarded to the handler under the same value.
	 */
	public static final int SHOW_DIALOG = 4101;
	public static final int PLAY_VIDEO = 4102;
	/**
	 * Page size passed to getVideoRecords for every initial, refresh and load-more request.
	 */
	private int max = 5;
	/**
	 * Busy flag: set to 1 when a load starts and reset to 0 by the handler on every message, so
	 * pull-to-refresh and load-more are refused while a request is pending.
	 */
	private int sign = 0;
	private Logger logger = Logger.getLogger();
	//标题构造对话
	private CustomDialog.Builder builder;
	
	/**
	 * A value of "1" gives the title a drop-down arrow and opens the mode popup on tap; see init
	 * and the title click listener.
	 */
	private String subordinateFlag;
	

	public VideoRecordActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setListener must run after init, because it attaches listeners to titleText and
		// rightTextView, which init fetches.
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		setTitle(R.string.modular_video_record);
		mContext = VideoRecordActivity.this;

		// The session id is copied into the shared URLs holder before any request; getData repeats
		// this before each fetch.
		URLs.jsessionId = LoginInfo.getSessionId(this);

		titleText = getTitleTextView();
		rightTextView = getRightTextView();
		// The filter button starts hidden because record_type starts at 1; setTitleText shows it
		// only in mode 0.
		setRigthTextView("筛选");
		hideRightTextView();
		// The Handler passed here is created on the main thread, so onReceiveResult runs there and
		// can touch the adapter directly.
		downLoadReceiver = new DownLoadReceiver(new Handler());
		// 判断当前是否有下属
		subordinateFlag = LoginInfo.getSubordinateFlag(this);
		// The pull-down arrow is shown when the subordinate flag is "1" or, failing that, when the
		// current contact user value is "true"; the title click listener repeats the same test
		// before opening the popup.
		if (subordinateFlag != null && !subordinateFlag.equals("") && subordinateFlag.equals("1")) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.notice_pull_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			titleText.setCompoundDrawables(null, null, drawable, null);
		} else {
			// 判断当前用户是否线索管理者
			String departmentManager = LoginInfo
					.getCurrentContactUser(getApplicationContext());
			if (departmentManager != null && !departmentManager.equals("")
					&& departmentManager.equals("true")) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.notice_pull_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				titleText.setCompoundDrawables(null, null, drawable, null);
			}
		}
		iVideoBiz = new VideoBizImpl();
		iCacheBiz = new CacheBizImpl();
		// 注册接收
		listReceiver = new ListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mellerex.uploadfile");
		// Upload broadcasts are received from here until onDestroy unregisters this receiver.
		registerReceiver(listReceiver, filter);
		
		// A record handed over by the caller; getCacheRecord keeps it at the top of the list only
		// while its id is still a key in the stored formCache map.
		newVideoDto = (VideoDto) getIntent().getSerializableExtra("newVideoDto");
		// The handler must exist before getCacheRecord starts, since its worker thread posts the
		// result to it.
		initHandler();
		// First load: read the cache, then the 10000 message with arg2 10001 makes the handler
		// start threadInitData.
		getCacheRecord(10001);

		builder = new CustomDialog.Builder(mContext);
	}

	@Override
	public void injectView() {
	}

	@Override
	public void setListener() {
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				//sign=0未点击刷新或者加载，sign=1已经点了刷新或加载
				if (sign == 0) {
					logger.debug("重新加载刷新列表 sign = " + sign);
					// A refresh re-reads the cache first; arg2 10003 makes the handler continue
					// with threadRefresh instead of a full init.
					getCacheRecord(10003);
				} else {
					logger.debug("没有加载刷新列表 sign = " + sign);
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					// The header is closed right away; the load already running still delivers its
					// own result to the handler.
					xlistview.stopRefresh(true);
				}
			}

			@Override
			public void onLoadMore() {
				if (sign == 0) {
					logger.debug("重新加载更多列表 sign = " + sign);
					// Load-more skips the cache and asks the server for the page after the last
					// server row.
					threadLoadMore();
				} else {
					logger.debug("没有加载更多列表 sign = " + sign);
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopLoadMore();
				}
			}
		});
		
		// 弹出下拉框
		titleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same eligibility test as in init; users who fail it get no popup and the arrow
				// stays unchanged.
				if (subordinateFlag != null && !subordinateFlag.equals("") && subordinateFlag.equals("1")) {
					Drawable drawable = getResources().getDrawable(R.drawable.notice_retract);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					titleText.setCompoundDrawables(null, null, drawable, null);
					showPopView(v);
				} else {
					String departmentManager = LoginInfo.getCurrentContactUser(getApplicationContext());
					if (departmentManager != null && !departmentManager.equals("") && departmentManager.equals("true")) {
						Drawable drawable = getResources().getDrawable(R.drawable.notice_retract);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						titleText.setCompoundDrawables(null, null, drawable, null);
						showPopView(v);
					}
				}
			}
		});
		
		/// 进入筛选页面
		rightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoRecordFilterActivity.class);
				// visitInfoDto starts as an empty filter object, so the filter page normally
				// receives the current criteria.
				if (visitInfoDto != null) {
					intent.putExtra("visitRecord", visitInfoDto);
				}
				intent.putExtra("titleString", "视频");
				// photo_theme is forwarded unchanged from the intent that started this activity.
				intent.putExtra("photo_theme", getIntent().getSerializableExtra("photo_theme"));
				// The chosen filter comes back through onActivityResult under SEARCH_RECORD.
				startActivityForResult(intent, SEARCH_RECORD);
			}
		});
	}

	/******************************* 下拉框 ******************************/
	private void showPopView(View v) {
		// 作为基本操作，首先得到上下文
		LayoutInflater inflater = (LayoutInflater) getSystemService(VideoRecordActivity.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.modular_notice_more, null);
		// 设置按钮的点击事件
		TextView tv_quanbu = (TextView) view.findViewById(R.id.tv_quanbu);
		// The notice layout is reused: two of its four entries are hidden and the remaining two
		// relabelled as the two list modes.
		TextView tv_weidu = (TextView) view.findViewById(R.id.tv_weidu);
		view.findViewById(R.id.tv_yidu).setVisibility(View.GONE);
		view.findViewById(R.id.tv_shoucang).setVisibility(View.GONE);
		tv_quanbu.setText("视频记录");
		tv_weidu.setText("下属反馈");
		
		Drawable drawable = getResources().getDrawable(R.drawable.xuanzhong);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		Drawable drawable_kongbai = getResources().getDrawable(R.drawable.xuanzhong_kongbai);
		drawable_kongbai.setBounds(0, 0, drawable_kongbai.getMinimumWidth(), drawable_kongbai.getMinimumHeight());
		// The check mark goes on the entry matching the current mode: the first entry for 1, the
		// second for 0.
		if (record_type == 1) {
			tv_quanbu.setCompoundDrawables(drawable, null, drawable_kongbai, null);
		} else if (record_type == 0) {
			tv_weidu.setCompoundDrawables(drawable, null, drawable_kongbai, null);
		}
		
		tv_quanbu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the mode already shown does nothing; setTitleText, which closes the
				// popup and reloads, runs only on a real switch.
				if (record_type != 1) {
					record_type = 1;
					setTitle(R.string.modular_video_record);
					MobclickAgent.onEvent(mContext, "video_record","视频反馈-视频记录");
					setTitleText();
				}
			}
		});

		tv_weidu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (record_type != 0) {
					record_type = 0;
					setTitle(R.string.modular_photo_xiashu);
					MobclickAgent.onEvent(mContext, "video_xiashu","视频反馈-下属反馈");
					setTitleText();					
				}
				
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shown just below the title, raised by 20 pixels.
		popupWindow.showAsDropDown(v, 0, -20);

		popupWindow.setTouchable(true);
		// Any touch on the popup resets the title arrow to pull-down; returning false lets the
		// popup still handle the touch.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable = getResources().getDrawable(R.drawable.notice_pull_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				titleText.setCompoundDrawables(null, null, drawable, null);
				return false;
			}
		});
	}
	
	/**
	 * Applies the current record_type after a popup choice: resets the arrow and closes the popup,
	 * then mode 0 shows the filter button, empties both row lists and fetches subordinate rows
	 * directly with no cached rows, while mode 1 hides the filter and goes through getCacheRecord
	 * so cached forms are listed first.
	 */
	private void setTitleText() {
		Drawable drawable = getResources().getDrawable(R.drawable.notice_pull_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, drawable, null);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		
		if (record_type == 0) {
			showRightTextView();
			videoCacheLists.clear();
			videoLists.clear();
			getData(10001);
			setHintDisplay(0);
		} else if (record_type == 1) {
			hideRightTextView();
			getCacheRecord(10001);
		}
	}
	
	/**
	 * Rebuilds videoCacheLists on a worker thread and posts arg1 10000 with arg2 set to msg_arg2,
	 * which tells the handler whether to continue with an init (10001) or a refresh (10003). If
	 * the cache read throws CommonException, arg2 stays 0 and the handler starts no server load.
	 */
	private void getCacheRecord(final int msg_arg2){
		// The busy flag is set before the thread starts so a second pull is refused at once.
		sign=1;
		if(msg_arg2==10001){
			setHintDisplay(0);	
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10000;
				try {
					videoCacheLists.clear();
					String forms = LoginInfo.getFormCache(mContext);
					Map<String, Object> uploadMap = JsonUtils.getMapFromJson(forms);
					// The record is kept only while its id is a key in the JSON map stored under
					// formCache; otherwise the field is cleared so later reloads skip it.
					if(newVideoDto!=null&&record_type==1){//全部列表才添加缓存
						if(uploadMap!=null&&uploadMap.containsKey(newVideoDto.getId())){
							videoCacheLists.add(0, newVideoDto);
						}else{
							newVideoDto=null;
						}
					}
					
					// "52" is the module id of these forms; ListReceiver filters upload broadcasts
					// by the same value.
					List<FormCache> fCaches = iCacheBiz.getModularFormCacheList(
				                  "52", mContext);
					// 检查表单是否等于null
					if (record_type == 1 && fCaches != null && fCaches.size() != 0) {
						for (int i = 0; i < fCaches.size(); i++) {
							FormCache formCache = fCaches.get(i);
							VideoDto videoDto = new VideoDto();
							VideoItemDto videoItemDto = new VideoItemDto();
							// 取到表单数据
							videoItemDto = JsonUtils.getObjectFromJson(formCache.getFormData(),
										 VideoItemDto.class);
								videoDto.setTitle(videoItemDto.getTitle());
								videoDto.setAddress(videoItemDto.getAddress());
								videoDto.setRemark(videoItemDto.getRemark());
								videoDto.setVideos(videoItemDto.getVideos());
								videoDto.setId(formCache.getCacheId());
							videoDto.setUploadTime(formCache.getUpdateTime());
							List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
							List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(
									         formCache.getCacheId(),mContext);
							// Upload status per cached form: 0 by default, 1 if any of its files
							// is still marked uploading, and 2 when it has no file caches.
							// Download status is 2 because the files are already on the device.
							videoDto.setUploadStatus(0);
							//未下载=0 下载中=1 下载完成=2
							videoDto.setDownloadStatus(2);
							if (fileCaches != null && fileCaches.size() != 0) {
								for (int j = 0; j < fileCaches.size(); j++) {
									FileCache fileCache = fileCaches.get(j);
									// Each file cache's local path becomes a VideoInfo, and this
									// list replaces the videos copied from the form data above.
									VideoInfo videoInfo = VideoUtils.getVideoInfoFromPath(mContext,
											fileCache.getFileUrl());
									if (fileCache.isUploading()) {
										videoDto.setUploadStatus(1);
									} 
									videoInfos.add(videoInfo);
								}
							} else {
								videoDto.setUploadStatus(2);
							}
							videoDto.setHasUploadForm("true");
							videoDto.setVideos(videoInfos);
							videoCacheLists.add(videoDto);
						}
					}
					Log.e(TAG, "videoCacheLists="+videoCacheLists.toString());
					msg.what = 1000;
					msg.arg2 = msg_arg2;
				} catch (CommonException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 得到缓存详情
	 * @param cacheId
	 */
	private void getCacheDetail(final String cacheId) {
		// Re-uploads a cached form: on a worker thread it loads the form, collects each file that
		// is not yet uploaded or not yet returned and is not already uploading, marks those as
		// uploading in the cache, and packs the form data and file list into parameter. The
		// handler's 10005 case then hands parameter to QiLiuHttpUploadFileService when what is
		// 1000; a missing form gives what 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10005;
				try {
					// 得到视频记录
					currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId,mContext);
					//判断当前缓存是否等于null
					if(currentFCache != null) {
						parameter = new FileItemList();
						// 得到文件列表
						List<String> fileDrrList = new ArrayList<String>();
						if(currentFCache.isHasFiles()) {
							// 得到详细视频记录之下的 文件
							Set<FileItemInfo> fileItemInfos = new HashSet<FileItemInfo>();
							List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId,mContext);
							if(fileCaches != null && fileCaches.size() != 0) {
								for (int i = 0; i < fileCaches.size(); i++) {
									FileCache fileCache = fileCaches.get(i);
									// 判断关联的文件是否上传成功
									if(!fileCache.isHasUploadFile()
													|| !fileCache.isReturn()) {// 如果发现没有上传文件则重新上传
										if (!fileCache.isUploading()) {
											// The flag is saved before the upload starts, so a
											// second tap on the same record does not queue the
											// same file again.
											fileCache.setUploading(true);
											iCacheBiz.saveFileCache(fileCache,mContext);
											FileItemInfo fileItemInfo = new FileItemInfo();
											fileItemInfo.setFileName(fileCache.getFileName());
											fileItemInfo.setFilePath(fileCache.getFileUrl());
											fileItemInfos.add(fileItemInfo);
											fileDrrList.add(fileCache.getFileUrl());
										}
									}
									if (fileCache.getTicket() != null
											&& !fileCache.getTicket().equals("")) {
										// If several files carry a ticket, the last non-empty one
										// is kept.
										parameter.setUrlFileString(fileCache.getTicket());
									}
								}
								parameter.setRecordId(currentFCache.getCacheId());
								parameter.setTicketFile(fileItemInfos);
							}
						}
						parameter.setFileLists(fileDrrList);
						parameter.setFormdata(JsonUtils
									 .getMapFromJson(currentFCache.getFormData()));
						parameter.setCacheId(currentFCache.getCacheId());
						parameter.setResourcesId(currentFCache.getModelId());
						parameter.setModular(currentFCache.getModelName());
						parameter.setCodeTable(currentFCache.getCodeTable());
						// The id is added to the stored formCache map, which getCacheRecord checks
						// before keeping newVideoDto.
						addMapFormId(cacheId);
						msg.what = 1000;
					}else{
						msg.what = 1;
					}
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = 1;
				}catch (Exception e) {
					// Any other exception leaves what at 0, so the 10005 case starts no upload.
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	/*********************** 初始化handler ****************************/
	private void initHandler(){
		// Created on the main thread; all changes to videoListAll and all adapter calls happen in
		// this handler or in callbacks that also run on the main thread.
		handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message clears the busy flag, including download and dialog messages that are
			// unrelated to list loading.
			sign=0;
			switch (msg.arg1) {
			case DOWNLOAD:
				//点击下载视频 相关视频信息
				int downloadPosition=msg.arg2;
				// arg2 is the tapped row's position in videoListAll; only the first video of the
				// record is downloaded, with doCaver false here and true only after the user
				// confirms in the SHOW_DIALOG dialog.
				VideoDto downloaddto=videoListAll.get(downloadPosition);
				downloaddto.setDownloadStatus(1);
				List<VideoInfo> downloadList=downloaddto.getVideos();
				//取第一个值
				VideoInfo downloadinfo=downloadList.get(0);
				loadVideo(downloadinfo.getFilePath(),downloadinfo.getFileAliasName(),downloaddto.getId(),false);
				adapter.setmRecord_type(record_type);
				adapter.notifyDataSetChanged();
				break;
			case SHOW_DIALOG:
				if (alertDialog != null && alertDialog.isShowing()){
					alertDialog.dismiss();
				}
				if (builder == null) {
				builder = new CustomDialog.Builder(mContext);
				}
				// 取得显示值
				final Bundle resultData = (Bundle) msg.obj;
				// 下载文件的网络地址
				final String url = resultData.getString("url");
				// 文件的名字
				final String fileName = resultData.getString("fileName");
				// 下载对应的缓存id
				final String cacheId = resultData.getString("cacheId");
				builder.setCancelable(false);
				// 弹出对话框
				builder.setMessage("已存在视频" + fileName + ",是否覆盖？");
				// The negative button carries the confirm label: it marks the row downloading (1)
				// and restarts the download with doCaver true.
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
									for (VideoDto videoDto : videoListAll) {
										if (videoDto.getId().equals(cacheId)){
											//downloadStatus
											videoDto.setDownloadStatus(1);
											adapter.setmRecord_type(record_type);
											adapter.notifyDataSetChanged();
											break;
										}
									}
									loadVideo(url,fileName,cacheId,true);
									dialog.dismiss();
							}
				});
				// 弹出对话框按钮
				builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
									for (VideoDto videoDto : videoListAll) {
											if (videoDto.getId().equals(cacheId)) {
												videoDto.setDownloadStatus(2);
												adapter.setmRecord_type(record_type);
												adapter.notifyDataSetChanged();
											break;
										}
									}
								dialog.dismiss();
							}
				});
				// A new dialog is built each time and any earlier one was dismissed above, so at
				// most one is on screen.
				alertDialog = builder.create();
				// 判断是否初始化
				if (!alertDialog.isShowing()) {
					alertDialog.show();
				}
				break;
			case PLAY_VIDEO:
				String urlString = msg.obj.toString();
				VideoUtils.playVideo(urlString, mContext);
				break;
			case 10000:
				// arg2 chooses the next step after the cache read: 10001 runs threadInitData and
				// 10003 runs threadRefresh. The return skips showNullTip, because the list has not
				// been rebuilt yet.
				if (msg.arg2 == 10001) {
					threadInitData();
				}else if(msg.arg2 == 10003) {
					threadRefresh();
				}
				return;
			case 10001:
				setHintDisplay(2);
				// Responses requested under another record_type are dropped. Example: a request
				// made in mode 1 whose reply arrives after the user switched to 0 carries arg2 1,
				// which differs from 0, so its rows are ignored.
				if (msg.arg2 == record_type) {
					videoListAll.clear();
					Log.e(TAG, "WorkAssistConstant.LIST_INIT.videoCacheLists="+videoCacheLists.toString());
					applyRows(msg);
					// Cached rows always come before server rows; in mode 0 videoCacheLists is
					// empty, so only server rows appear.
					videoListAll.addAll(videoCacheLists);
					videoListAll.addAll(videoLists);
					
					if(adapter==null){
						adapter = new VideoAdapter(mContext,
				 				videoListAll, record_type,handler);
						xlistview.setAdapter(adapter);
					}else{
						adapter.setmRecord_type(record_type);
						adapter.notifyDataSetChanged();	
					}
				}
				break;
			case 10002:
				logger.debug("数据返回回来了.....");
				if (msg.arg2 == record_type) {
					if (msg.what == 1000) {
						applyRows(msg);
						// Load-more appends only the new page; applyRows replaced videoLists with
						// it, so videoLists holds the latest page, whose last id getData uses as
						// the cursor.
						videoListAll.addAll(videoLists);
						if(adapter==null){
							adapter = new VideoAdapter(mContext,
					 				videoListAll, record_type,handler);
							xlistview.setAdapter(adapter);
						}else{
							adapter.setmRecord_type(record_type);
							adapter.notifyDataSetChanged();
						}
					}				
				}
				// Any result other than 1000, including the empty-page code 1001, is passed to
				// CommonUtils.dealCommonException.
				if (msg.what != 1000) {
					CommonUtils.dealCommonException(VideoRecordActivity.this, msg, true);
				}
				xlistview.stopLoadMore();
				break;
			case 10003:
				logger.debug("数据返回回来了.....");
				if (msg.arg2 == record_type) {
					videoListAll.clear();
					Log.e(TAG, "WorkAssistConstant.LIST_REFRESH.videoCacheLists="+videoCacheLists.toString());
					applyRows(msg);
					videoListAll.addAll(videoCacheLists);
					videoListAll.addAll(videoLists);
					if(adapter==null){
						adapter = new VideoAdapter(mContext,
				 				videoListAll, record_type,handler);
						xlistview.setAdapter(adapter);
					}else{
						adapter.setmRecord_type(record_type);
						adapter.notifyDataSetChanged();
					}
				}
				// The refresh header is closed with true only when the server returned rows.
				if (msg.what == 1000) {
					xlistview.stopRefresh(true);
				}else {
					xlistview.stopRefresh(false);
				}
				break;
				//点击视频信息
			case 10004:
				// arg2 is the tapped row's position; its id is used as the cache id of the record
				// to re-upload.
				VideoDto clickedDto=videoListAll.get(msg.arg2);
				System.out.println(clickedDto.getAddress());
				getCacheDetail(clickedDto.getId());
				break;
			case 10005:
				if(msg.what == 1000) {
					Intent intent = new Intent(mContext,
							QiLiuHttpUploadFileService.class);
					intent.putExtra("parcel", parameter);
					intent.putExtra("isCutToken", true);
					startService(intent);
				}
				break;
			default:
				break;
			}
			// After every case except 10000, the empty-state hint is updated from videoListAll and
			// network_data.
			showNullTip();
			}			
		};
	}

	/** 初始化列表 */
	public void threadInitData() {
		// videoLists is emptied so an init never keeps server rows from an earlier load;
		// videoCacheLists is left as getCacheRecord or setTitleText set it.
		sign=1;
		setHintDisplay(0);
		videoLists.clear();
		getData(10001);
	}
	
	/** 加载更多 */
	public void threadLoadMore() {
		sign=1;
		getData(10002);
	}
	
	/** 刷新数据 */
	public void threadRefresh() {
		sign=1;
		logger.debug("进入刷新列表 sign = " + sign);
		getData(10003);
	}
	
	/** 视频查询条件 */
	private VisitRecordFilterDto visitInfoDto = new VisitRecordFilterDto();
	private int record_type = 1;
	private VideoDto newVideoDto;
	
	/** 获取列表 */
	private void getData(final int msg_arg1) {
		// record_type is captured now and sent back as arg2, so the handler can tell whether the
		// mode changed while the request ran.
		final int type = record_type;
		Log.e(TAG, "record_type="+record_type);
		URLs.jsessionId = LoginInfo.getSessionId(this);
		new Thread(new Runnable() {
			public void run() {
				logger.debug("重新拿列表数据啦");
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				try {
					String lastId = "";
					// Only load-more sends a cursor: the id of the last row of the latest page.
					// Example: with max 5 and a page with ids a to e, the next request passes e as
					// lastId; init and refresh pass an empty lastId.
					if (msg_arg1 == 10002 && videoLists.size() > 0) {
						lastId = videoLists.get(videoLists.size() - 1).getId();
					}
					VideosListDto vld;
					// Mode 1 sends empty filter fields; mode 0 sends the follow id, type id and
					// date range chosen on the filter page.
					if (type == 1) {
						vld = iVideoBiz.getVideoRecords(max, record_type + "", lastId, "", "", "", "");
					} else {
						vld = iVideoBiz.getVideoRecords(max, record_type + "", lastId, 
						                  visitInfoDto.getFollowId(),visitInfoDto.getTypeId(),visitInfoDto.getCreateDate(),visitInfoDto.getEndDate());
					}
					if (vld.getPhotoFeedbacks() != null&& vld.getPhotoFeedbacks().size() > 0) {
						Log.e(TAG, "vld.getPhotoFeedbacks()="+vld.getPhotoFeedbacks().toString());
						List<VideoDto> rows = new ArrayList<VideoDto>(vld.getPhotoFeedbacks());
						// Runs on the worker thread because it checks files and may build
						// thumbnails.
						checkVideoListFormSdcard(rows);
						for(VideoDto dto:rows){
							// Rows from the server are already uploaded, so each gets upload
							// status 2.
							dto.setUploadStatus(2);
						}
						// Rows travel in msg.obj and are copied into videoLists by applyRows on
						// the main thread.
						msg.obj = rows;
						msg.what = 1000;
						network_data=0;
					} else {
						msg.what = 1001;
						network_data=1;
					}
					msg.arg2 = type;
				} catch (CommonException e) {
					// On failure arg2 stays 0 and msg.obj carries the exception for
					// CommonUtils.dealCommonException.
					msg.what = e.getStatus();
					msg.obj = e;
					network_data=4;
				}finally{
					// The finally block sends a message for every request, so the busy flag is
					// reset even after a failure.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * 查看视频列表中的视频有没有保存到sdcard中 并给出结果 下载状态(downloadstatus) 未下载=0 下载中=1 下载完成=2
	 * @param listVideoDtos
	 */
	private void checkVideoListFormSdcard(List<VideoDto> listVideoDtos){
		// Only the first video of each record is checked; it is looked up by alias name in
		// WorkAssistConstant.TAKE_VIDEO, the same directory loadVideo downloads into.
		for(VideoDto videoDto:listVideoDtos){
			VideoInfo info=videoDto.getVideos().get(0);
			//判断本地有没存在
			Log.e(TAG, "info ="+info.toString());
			String fileName=info.getFileAliasName();
			String pathString=WorkAssistConstant.TAKE_VIDEO+fileName;
			File file = new File(pathString);
			Log.e(TAG, "info ="+1);
			if(file.exists()&&file.isFile()){
				Log.e(TAG, "info ="+2);
				videoDto.setDownloadStatus(2);
				info.setFileLocatePath(file.getAbsolutePath());
				try {
					// A thumbnail failure is only logged; the record stays marked downloaded.
					getThumbnailLocateFileName(info);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "getThumbnailLocateFileName was failed");
				}
			}else{
				videoDto.setDownloadStatus(0);				
			}
		}
	}
	
	private void showNullTip(){
		Log.e(TAG, "showNullTip="+ (videoListAll==null || videoListAll.size() == 0));
		// With rows present the hint goes to state 2, as the handler sets on list results;
		// otherwise network_data picks the hint, and the reload action repeats what setTitleText
		// does for the current mode.
		if (videoListAll==null || videoListAll.size() == 0) {
			if(network_data==1){
				setTextClickTip("暂无视频记录");				
			}
			setHintDisplay(network_data);
			Log.e(TAG, "network_data="+network_data);
			// After an error the reload action goes on the retry button; for an empty result it
			// goes on linearTop instead. The listener is set again on each call, replacing the
			// previous one.
			if(network_data==4){
				btn_again_load
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (record_type == 0) {
							videoCacheLists.clear();
							videoLists.clear();
							getData(10001);
							setHintDisplay(0);
						} else if (record_type == 1) {
							getCacheRecord(10001);
						}
					}
				});
			}else{
				linearTop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (record_type == 0) {
								videoCacheLists.clear();
								videoLists.clear();
								getData(10001);
								setHintDisplay(0);
							} else if (record_type == 1) {
								getCacheRecord(10001);
							}
						}
				});	
			}
		} else {
			setHintDisplay(2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 筛选返回
		case SEARCH_RECORD:
			if (data != null) {
				if (resultCode == RESULT_OK) {
					// A confirmed filter replaces visitInfoDto and reloads from the first page; a
					// cancelled result or missing data keeps the old filter.
					visitInfoDto = (VisitRecordFilterDto) data.getSerializableExtra("visitRecord");
					Log.e(TAG, "onActivityResult.SEARCH_RECORD.visitInfoDto="+visitInfoDto.toString());
					threadInitData();
				}
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init.
		if (listReceiver != null) {
			unregisterReceiver(listReceiver);
		}
	}
	
	/**
	 * Receives FileLoadIntentService results for downloads started by loadVideo and updates the
	 * matching row in videoListAll by cacheId.
	 */
	class DownLoadReceiver extends ResultReceiver {

		public DownLoadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// 文件的下载路径
			String url = resultData.getString("url");
			// 文件的名字
			final String fileName = resultData.getString("fileName");
			// 缓存的id
			final String cacheId = resultData.getString("cacheId");
			// 文件存放路径
			String downPath = resultData.getString("downPath");
			switch (resultCode) {
			// Result code 11 means the download finished, 12 means it failed and 4101 (SHOW_DIALOG)
			// that the file is already there. These must match what FileLoadIntentService sends.
			case 11:
				//下载成功
				for (VideoDto todo : videoListAll) {
					// Rows are matched by id against the cacheId the download was started with;
					// the success toast is still shown when no row matches, for example after the
					// list was reloaded.
					if (!todo.getId().equals(cacheId)) {
						continue;
					}
					final VideoDto videoDto=todo;
					VideoInfo info=videoDto.getVideos().get(0);
					// The url value from the result is stored as the local path of the record's
					// first video.
					info.setFileLocatePath(url);
					info.setFileLocatePath(url);
					String thumbnailLocateFileName = resultData.getString("thumbnailLocateFileName");
					if (StringUtils.isNotEmpty(thumbnailLocateFileName)) {
						info.setThumbnailLocateFileName(thumbnailLocateFileName);
					}
					videoDto.setDownloadStatus(2);
					adapter.setmRecord_type(record_type);
					adapter.notifyDataSetChanged();
					// 扫描目录后再生成缩略图
					MediaScannerConnection.scanFile(mContext, new String[] { VideoUtils.getDirPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							ThumnailAsyc thumnailAsyc=new ThumnailAsyc();
							thumnailAsyc.execute(videoDto);
						}
					});
					break;
				}
				ToastUtils.showMsgShort(mContext, "视频" + fileName + "下载完毕");
				break;
			case SHOW_DIALOG:
				// Forwarded with arg1 SHOW_DIALOG and the Bundle in obj, so the overwrite dialog
				// is built by the handler.
				handler.obtainMessage(0, SHOW_DIALOG, 0, resultData).sendToTarget();
				break;
			case 12:
				for (VideoDto videoDto : videoListAll) {
					if (videoDto.getId().equals(cacheId)){
						//downloadStatus
						videoDto.setDownloadStatus(0);
						adapter.setmRecord_type(record_type);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				// A failed download sets the row back to not downloaded (0) so it can be started
				// again.
				ToastUtils.showMsgShort(mContext, "视频下载失败");
				break;
			default:
				break;
			}
		}
	}
	
	//创建线程生成缩略图
	private class ThumnailAsyc extends AsyncTask<VideoDto, Integer, VideoDto>{

		@Override
		protected VideoDto doInBackground(VideoDto... videoDto) {
			VideoDto dto=null;
			// Works on the first video's local path; returns null when no VideoInfo is found for
			// it, and onPostExecute then skips the refresh.
			VideoInfo info=VideoUtils.getVideoInfoFromPath(mContext, videoDto[0].getVideos().get(0).getFileLocatePath());
			if(info!=null){
				videoDto[0].getVideos().get(0)
						.setThumbnailLocateFileName(VideoUtils.asyncSetThumnail(mContext,info.getId()));
				Log.e(TAG, "scanFile.path="+videoDto[0].getVideos().get(0));
				dto = videoDto[0];
			}
			return dto;
		}
		
		@Override
		protected void onPostExecute(VideoDto info) {
			super.onPostExecute(info);
			if(info!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class ListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles upload broadcasts only for module "52": a formId with formCache "true" marks
			// that row uploaded (2) and any other value failed (0), then flush with itemId marks
			// that row uploading (1). Both checks can apply to one broadcast, in that order.
			if (intent.getAction().equals("cn.mellerex.uploadfile")) {
				String resourcesId=intent.getStringExtra("resourcesId");
				String isSucess=intent.getStringExtra("formCache");
				String formId=intent.getStringExtra("formId");
				boolean isFlush=intent.getBooleanExtra("flush", false);
				Log.e(TAG, "ListReceiver.resourcesId="+resourcesId);
				Log.e(TAG, "ListReceiver.isSucess="+isSucess);
				Log.e(TAG, "ListReceiver.formId="+formId);
				Log.e(TAG, "ListReceiver.isFlush="+isFlush);
				if(resourcesId!=null&&!resourcesId.equals("")
						   	&&resourcesId.equals("52")){
					if (StringUtils.isNotEmpty(formId)) {
						for (VideoDto dto : videoListAll) {
							if (dto.getId().equals(formId)) {
								if ("true".equals(isSucess)) {
									// 上传成功
									dto.setUploadStatus(2);
								}else {
									// 上传失败
									dto.setUploadStatus(0);
								}
								adapter.setmRecord_type(record_type);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					// 判断是否正在上传
					if (isFlush) {
						String id = intent.getStringExtra("itemId");
						for (VideoDto dto : videoListAll) {
							if (dto.getId().equals(id)) {
								// 正在上传
								dto.setUploadStatus(1);
								adapter.setmRecord_type(record_type);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds id mapped to "true" to the JSON map stored under formCache, starting an empty map when
	 * none can be read; a repeated id just overwrites the same key.
	 */
	private void addMapFormId(String id){
		String forms = LoginInfo.getFormCache(mContext);
		Map<String, Object> uploadMap = JsonUtils.getMapFromJson(forms);
		if(uploadMap==null){
			uploadMap=new HashMap<String,Object>();
		}
		uploadMap.put(id, "true");
		LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(uploadMap));
	}

	
	/**
	 * Copies the rows carried by a successful list message into videoLists on the main thread.
	 */
	@SuppressWarnings("unchecked")
	private void applyRows(Message msg) {
		// Only a successful message carrying a row list replaces videoLists; any other result
		// leaves its current contents in place.
		if (msg.what == 1000 && msg.obj instanceof List) {
			videoLists.clear();
			videoLists.addAll((List<VideoDto>) msg.obj);
		}
	}

	/**
	 * parameter and currentFCache are written by the getCacheDetail worker and read by the
	 * handler's 10005 case; parameter is replaced with a new FileItemList each time a form is
	 * found.
	 */
	private FileItemList parameter = new FileItemList();
	private FormCache currentFCache;// 根据选定的缓存

	/**
	 * Looks up media info for the local file and stores the thumbnail name returned by
	 * asyncSetThumnail for its id; the caller catches any exception thrown here.
	 */
	private void getThumbnailLocateFileName(final VideoInfo videoInfo){
			VideoInfo info = VideoUtils.getVideoInfoFromPath(mContext,videoInfo.getFileLocatePath());
			String thumnailString=VideoUtils.asyncSetThumnail(mContext,info.getId());
			videoInfo.setThumbnailLocateFileName(thumnailString);
	}
	
	/** 下载视频文件 */
	private void loadVideo(String url, String fileName, String Id,boolean doCaver) {
		// Starts FileLoadIntentService with the row id, source url, file name and doCaver flag;
		// results come back through downLoadReceiver with the same cacheId, and files go under
		// WorkAssistConstant.TAKE_VIDEO, the directory checkVideoListFormSdcard looks in.
		Intent intent = new Intent(mContext, FileLoadIntentService.class);
		// 把要下载的对象传到服务里
		intent.putExtra("cacheId", Id);
		intent.putExtra("url", url);
		intent.putExtra("fileName", fileName);
		intent.putExtra("doCaver", doCaver);
		intent.putExtra("receiver", downLoadReceiver);
		intent.putExtra("downPath", WorkAssistConstant.TAKE_VIDEO);
		// 启动服务
		mContext.startService(intent);
	}
}
