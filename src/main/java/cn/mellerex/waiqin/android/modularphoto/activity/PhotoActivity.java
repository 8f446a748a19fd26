/*
 * Runs the photo feedback screen: the user picks a theme from a tree, adds photos through
 * PublishedLayout, gets a location from LocationControl and types a description, then submits
 * everything to an upload service. The theme tree loads on a worker thread and comes back through
 * handler, and alllists caches it for later taps and for saved state. On submit, judge validates
 * the input and posts UPLOAD_HANDLER; handler then builds a FileItemList and starts the service,
 * and onReceiveResult gets the outcome through mFormReceiver. sign tells onResume whether the user
 * is returning from a screen this activity opened, in which case the current location is kept.
 * onLayoutChange swaps the two submit buttons when the keyboard opens or closes.
 */
package cn.mellerex.waiqin.android.modularphoto.activity;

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

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularphoto.biz.IPhotoBiz;
import cn.mellerex.waiqin.android.modularphoto.biz.impl.PhotoBizImpl;
import cn.mellerex.waiqin.android.modularphoto.dto.PFTreeDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import io.cloudins.wedjat.UmsAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 拍照反馈 **/
public class PhotoActivity extends ImageTitleActivity implements FormResultReceiver.Receiver,View.OnLayoutChangeListener{
	private static final String TAG = "PhotoActivity";
	@ViewInject(R.id.tv_photo_theme)
	private TextView tv_photo_theme;
	@ViewInject(R.id.iv_photo_theme)
	private ImageView iv_photo_theme;
	@ViewInject(R.id.et_photo_description)
	private EditText et_photo_description;// 描述
	@ViewInject(R.id.pub_layout)
	private PublishedLayout pubLayout;
	@ViewInject(R.id.location_layout)
	private LocationControl location_layout;// 图标 + 位置
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	@ViewInject(R.id.btn_commit_fullscreen)
	private Button btn_commit_fullscreen;
	@ViewInject(R.id.rl_fullscreen)
	private RelativeLayout rl_fullscreen;
	private ImageView rightImageView;

	/**
	 * Request code for the theme screen. onActivityResult does not check it and matches the theme
	 * result by FLAG_THEME_ACTIVITY_SKIP as a resultCode instead.
	 */
	private static int FLAG_PHOTO_SKIP = 10086;
	private static int FLAG_THEME_ACTIVITY_SKIP = 10000;

	private FormResultReceiver mFormReceiver;
	private LoadingDialog loadingDialog;// 加载对话框
	private Context mContext;
	private Logger logger = Logger.getLogger();
	
	private IPhotoBiz iPhotoBiz; // 相片业务接口
	private List<PFTreeDto> alllists = new ArrayList<PFTreeDto>();// 列表
	/**
	 * 0 means no theme is chosen yet. judge tests for this by comparing the string form with "0".
	 */
	private Long themeTitleId = 0l; // 主题ID
	/**
	 * Set in init to one third of the display height, for example 640 on a 1920-pixel display.
	 */
	private int keyHeight;// 判断键盘弹出/收起的高度阈值
	/**
	 * True only while a theme load started by a tap on the theme controls is running. Theme loads
	 * started by onResume therefore do not open the theme screen.
	 */
	private boolean themeSign = false;
	/** 拍照主题Handler 常量 */
	private final int THEME_HANDLER = 10001;
	/** 上传信息 Handler 常量 */
	private final int UPLOAD_HANDLER = 10002;
	/**
	 * 1 means a screen opened from here (or a restore) is returning, and 2 means a normal resume.
	 * onResume reads it and then resets it to 2.
	 */
	private int sign = 2;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. It
	 * dispatches on arg1 because what carries the load status.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case THEME_HANDLER:
				loadingDialog.dismiss();
				// 1000 is the success marker set in getPhotoTheme. Otherwise what holds the
				// exception status and obj holds the exception.
				if (msg.what == 1000) {
					if (alllists != null && alllists.size() != 0) {
						if(themeSign) {
							Intent intent = new Intent(mContext, ThemeLayoutActivity.class);
							intent.putExtra("photo_theme", (Serializable) alllists);
							startActivityForResult(intent, FLAG_PHOTO_SKIP);
						}
					} else {
						ToastUtils.showMsgShort(mContext, "拍照主题为空，请稍候再试");
					}
					// Cleared so that later background loads only refresh the cache.
					themeSign = false;
				}
				break;
			case UPLOAD_HANDLER:
				// 上传信息
				Intent sIntent = new Intent(mContext,CopyOfFormHttpUploadService.class);
				FileItemList parcel = new FileItemList();
				// uploadData reads view contents, which is one reason the upload is built here on
				// the UI thread.
				parcel.setFormdata(uploadData());// 设置文本域参数
				parcel.setFileLists(pubLayout.getBimpDrr());
				parcel.setResourcesId("1");
				parcel.setModular("拍照反馈");
				parcel.setCodeTable("1010300");
				sIntent.putExtra("parcel", parcel);
				sIntent.putExtra("receiver", mFormReceiver);
				startService(sIntent);
			}
			
			// Runs after both cases, and for failed theme loads it receives the CommonException in
			// msg.obj.
			CommonUtils.dealCommonException(PhotoActivity.this, msg, true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_photo);
		logger.setTag(TAG);

		injectView();
		init();

		setListener();
	}

	/**
	 * 初始化
	 */
	public void init() {
		setTitle(R.string.modular_photo);
		mContext = this;
		keyHeight = getWindowManager().getDefaultDisplay().getHeight()/3; 
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.photo_record);
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		setDialog(true);

		iPhotoBiz = new PhotoBizImpl();		
					
		//相册相关设置
		pubLayout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
		pubLayout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext)); // 是否可选择原图

		// 新建上传数据Receiver,并设置回调Receiver
		mFormReceiver = new FormResultReceiver(new Handler());
		mFormReceiver.setReceiver(this);
		
		// 检查是否开启 GPS定位
		if (!NetworkUitls.isOpenGps(mContext)) {
			NetworkUitls.buildAlertMessageNoGps(mContext);
		}

	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	/**
	 * 获取拍照主题数据
	 */
	private void getPhotoTheme() {
		// 重置session
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		
		// Fetches only when the cache is empty, so repeated calls from onResume reuse the list
		// already loaded. Every run posts exactly one THEME_HANDLER message.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = THEME_HANDLER;
				try {
					if (alllists == null || alllists.size() <= 0) {
						alllists = iPhotoBiz.getPFTreeNode();
					}
					msg.what = 1000;
				} catch (CommonException e) {
					msg.obj = e;
					// A non-1000 what value makes the THEME case skip navigation and leave the
					// status to the common exception handler.
					msg.what = e.getStatus();
					logger.debug("e.getStatus()=="+e.getStatus());
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void setListener() {
		// 右键跳转到拍照记录界面
		rightImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks a trip to another screen so the next onResume keeps the current location.
				sign = 1;
				Intent intent = new Intent(mContext, PhotoRecordActivity.class);
				intent.putExtra("photo_theme", (Serializable) alllists);
				startActivity(intent);
			}
		});

		// 跳转主题树形结构页面
		tv_photo_theme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "photo_main_theme_btn1", "拍照反馈-主页-主题按钮1");
				UmsAgent.onEvent(mContext, "photo_main_theme_btn1", "拍照反馈-主页-主题按钮1", 1);
				// If themes are cached, the theme screen opens at once. Otherwise themeSign is
				// set, and handler opens the screen when the load succeeds with a non-empty list.
				if (alllists != null && alllists.size() != 0) {
					sign = 1;
					Intent intent = new Intent(mContext, ThemeLayoutActivity.class);
					intent.putExtra("photo_theme", (Serializable) alllists);
					startActivityForResult(intent, FLAG_PHOTO_SKIP);
				} else {
					themeSign = true ;
					getPhotoTheme();
				}
			}
		});

		// Second tap target with the same behaviour as tv_photo_theme, reported under its own
		// event id.
		iv_photo_theme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "photo_main_theme_btn2", "拍照反馈-主页-主题按钮2");
				UmsAgent.onEvent(mContext, "photo_main_theme_btn2", "拍照反馈-主页-主题按钮2", 1);
				if (alllists != null && alllists.size() != 0) {
					sign = 1;
					Intent intent = new Intent(mContext, ThemeLayoutActivity.class);
					intent.putExtra("photo_theme", (Serializable) alllists);
					startActivityForResult(intent, FLAG_PHOTO_SKIP);
				} else {
					themeSign = true ;
					getPhotoTheme();
				}
			}
		});

		// 提交上传按钮 
		btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "photo_main_submit_btn", "拍照反馈-主页-提交按钮");
				UmsAgent.onEvent(mContext, "photo_main_submit_btn", "拍照反馈-主页-提交按钮", 1);
				// Both submit buttons call judge, and onLayoutChange keeps only one of them
				// visible at a time.
				judge();
			}
		});
		
		// 提交上传按钮 
		btn_commit_fullscreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "photo_main_submit_btn", "拍照反馈-主页-提交按钮");
				UmsAgent.onEvent(mContext, "photo_main_submit_btn", "拍照反馈-主页-提交按钮", 1);
				judge();
			}
		});
	}
	
	/**
	 * 上传数据
	 * @return Map<String, Object>
	 */
	private Map<String, Object> uploadData() {
		String remark = et_photo_description.getText().toString();
		// 构造需要上传的String参数
		Map<String, Object> maps = new HashMap<String, Object>();
		// Numbers are turned into strings with + "". A missing fix reaches the form as "0.0" when
		// the control reports 0.0 for it.
		maps.put("longitude", location_layout.getLongitude() + ""); // 经度
		maps.put("latitude", location_layout.getLatitude() + ""); // 纬度
		maps.put("picType", "jpg"); // 拍照类型
		maps.put("photoTitleId", themeTitleId + ""); // 拍照主题ID
		// Counts the photos in the current list, so three photos give "3".
		maps.put("photoNum", pubLayout.getBimpDrr().size() + ""); // 照片个数
		maps.put("address", location_layout.getAddress()); // 位置信息
		maps.put("remark", remark); // 描述
		maps.put("title", tv_photo_theme.getText().toString()); // 主题
		return maps;
	}
	
	/**
	 * 判断相关
	 */
	private void judge() {
		// A Long of 0 concatenates to "0", which is the no-theme value.
		if (((themeTitleId + "")).equals("0")) { // 检查主题是否为空
			ToastUtils.toastStyle(mContext, "请选择主题", 0, getTitleView().getHeight());
			return;
		} else if (pubLayout.getBimpDrr().size() == 0) {// 检查照片是否为空
			ToastUtils.toastStyle(mContext, "请选择拍照", 0, getTitleView().getHeight());
			return;
		} 
		// 检查是否定位成功
		String addressString = location_layout.getAddress();
		// Matches the placeholder text LocationControl shows while locating. Any other text,
		// including a failure text, lets submission continue.
		if (addressString.equals("定位中...")) {
			ToastUtils
					.toastStyle(mContext, "正在定位，请稍候提交", 1,
							getTitleView().getHeight());
			return;
		} else {
			if (!addressString.equals("定位失败")&& location_layout.getLongitude() == 0) {
			}
		}
		// 检查是否联网
		if (!NetworkUitls.isConnected(mContext)) {
			ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", 0,
					getTitleView().getHeight());
			return;
		}
		loadingDialog.setContent("正在提交信息...");
		loadingDialog.show();
		// The dialog shown here stays up until onReceiveResult dismisses it on success or failure.
		Message msg = new Message();
		msg.arg1 = UPLOAD_HANDLER;
		handler.sendMessage(msg);
	}
	
	// 点击拍照按钮，打开相机和相册回调函数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.debug("requestCode="+requestCode);
		// Any result means the user returned from another screen, so onResume will keep the
		// location.
		sign = 1;
		// 显示拍照图片
		if (requestCode == pubLayout.TAKE_PICTURE || requestCode == pubLayout.TAKE_PHOTO) {
			logger.debug("requestCode="+requestCode);
			pubLayout.handleActivityResult(this, requestCode, resultCode, data);
		} else if (resultCode == FLAG_THEME_ACTIVITY_SKIP) {
			String parentTitle = data.getStringExtra("parentTitle");
			themeTitleId = data.getLongExtra("themeTitleId", 0);
			String themeTitle = data.getStringExtra("themeTitle");
			if (parentTitle != null && !parentTitle.equals("")) {
				tv_photo_theme.setText(parentTitle + "/" + themeTitle);
			} else {
				tv_photo_theme.setText(themeTitle);
			}
		}

	}
	
	@Override
	public void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		location_layout.stopRefreshViewAnimation();
		pubLayout.delDate();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		location_layout.stopRefreshViewAnimation();
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
		UmsAgent.onPause(this);
		Log.e("onPause", "onPause");
	}

	@Override
	protected void onResume() {
		Log.e("onResume", "onResume");
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		// Called on every resume. Because themeSign is false here, it normally only fills the
		// cache; the handler still calls dismiss on loadingDialog.
		getPhotoTheme();
		// 从其他页面返回时保留已有定位，否则重新定位
		if(sign != 1){
			location_layout.startLocation();			
		} else {
			if(location_layout.getAddress() == null || location_layout.getAddress().equals("")){
				location_layout.startLocation();	
			}
		}
		sign = 2;
		super.onResume();
		UmsAgent.onResume(this);
		rl_fullscreen.addOnLayoutChangeListener(this); 
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getLong returns 0 when the key is absent, which happens when the theme text was empty at
		// save time, so no theme counts as chosen.
		tv_photo_theme.setText(savedInstanceState.getString("tv_photo_theme"));
		themeTitleId = savedInstanceState.getLong("themeTitleId");
		sign = savedInstanceState.getInt("sign");
		Log.e("onRestoreInstanceState", sign+"=sign");
		// 恢复上传的地址、经纬度
		if(location_layout != null){
			Map<String,String> map = new HashMap<String,String>();
			// A state saved while locating is restored as the failure text, so judge does not
			// block on the locating placeholder.
			if(!"定位中...".equals(savedInstanceState.getString("address"))){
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
		// 展示主题列表
		if(savedInstanceState.getSerializable("alllists") != null){
			alllists = (List<PFTreeDto>) savedInstanceState.getSerializable("alllists");
		}
		// 展示拍照的图片
		if(pubLayout != null && savedInstanceState.getStringArrayList("bimpDrr") != null 
				&& savedInstanceState.getStringArrayList("bimpDrr").size() > 0){
			Log.e("onRestoreInstanceState", "pubLayout.getBimpDrr().size()="+savedInstanceState.getStringArrayList("bimpDrr").size());
			// PhotoBimp.drr is a static list that also backs the photo layout, and the saved paths
			// replace its contents.
			PhotoBimp.drr.clear();
			PhotoBimp.drr.addAll(savedInstanceState.getStringArrayList("bimpDrr"));
		}
		Log.e("onRestoreInstanceState", "onRestoreInstanceState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("onSaveInstanceState", "onSaveInstanceState.start");
		super.onSaveInstanceState(outState);
		// 保存主题编号、主题
		if (tv_photo_theme.getText() != null && !"".equals(tv_photo_theme.getText().toString())) {
			outState.putString("tv_photo_theme", tv_photo_theme.getText().toString());
			outState.putLong("themeTitleId", themeTitleId);
		}
		// 保存照片
		if(PhotoBimp.drr != null && PhotoBimp.drr.size() != 0){
			Log.e("onSaveInstanceState", "pubLayout.getBimpDrr().size()="+pubLayout.getBimpDrr().size());
			// The cast requires PhotoBimp.drr to be an ArrayList at runtime, or a
			// ClassCastException is thrown.
			outState.putStringArrayList("bimpDrr", (ArrayList<String>) PhotoBimp.drr);
		}
		// Always stores 1, so after recreation onResume keeps the restored location rather than
		// starting a new one when the address is non-empty.
		outState.putInt("sign", 1);
		Log.e("onSaveInstanceState", sign+"=sign");
		// 保存上传的地址、经纬度
		if(StringUtils.isNotEmpty(location_layout.getAddress())){
			Map<String,String> map = location_layout.getLocationMsg();
			outState.putString("address", map.get("address"));
			outState.putString("latitude", map.get("latitude"));
			outState.putString("longitude", map.get("longitude"));
			outState.putString("bdlongitude", map.get("bdlongitude"));	
			outState.putString("bdlatitude", map.get("bdlatitude"));
		}
		if(alllists != null && alllists.size() > 0){
			outState.putSerializable("alllists", (Serializable) alllists);
		}
		Log.e("onSaveInstanceState", "onSaveInstanceState.end");
	}
	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Result codes come from the upload service through mFormReceiver. Success closes the
		// screen, and the toast varies by whether the photo list is empty at that moment.
		switch (resultCode) {
		case 20004: // 上传成功的处理
			loadingDialog.dismiss();
			if (pubLayout.getBimpDrr().size() == 0) {
				ToastUtils.showMsgShort(mContext, "信息上传成功");
			} else {
				ToastUtils.showMsgShort(mContext, "信息上传成功，图片在后台上传"); // 有图片的情况
			}
			finish();
			break;
		case 20005: // 上传失败的处理
			loadingDialog.dismiss();
			ToastUtils.showMsgShort(mContext, "信息上传失败");
			break;
		default:
			break;
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// With keyHeight 640, a bottom edge moving from 1800 to 1000 (a drop of 800) counts as the
		// keyboard opening and shows the fullscreen button. Zero bottoms, which appear on first
		// layout, are ignored, and post defers the change until the current layout pass ends.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight){  
		       rl_fullscreen.post(new Runnable() {
	               @Override
	               public void run() {
	               	btn_commit_fullscreen.setVisibility(View.VISIBLE);
	           		btn_commit.setVisibility(View.GONE);
	               }
	            });
		}else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight){  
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
