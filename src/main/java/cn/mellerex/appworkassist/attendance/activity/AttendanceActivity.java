/*
 * Runs an attendance check-in screen whose mode comes from the stored card flag: location only,
 * NFC only, or location with an NFC alternative picked from the title drop-down. Location
 * broadcasts put a marker on the Baidu map. Once the attendance zones, fetched on a worker thread,
 * have been converted to Baidu coordinates, the nearest zone whose range contains the user is
 * drawn. Submitting checks location, photo and zone state, then posts the form on a worker thread;
 * on success it saves the photo job and starts an upload service. Worker threads post Messages to
 * the shared handler, where arg1 picks the branch and what usually carries the result code, with
 * 1000 meaning success.
 */
package cn.mellerex.appworkassist.attendance.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.attendance.biz.IAttendanceBiz;
import cn.mellerex.appworkassist.attendance.biz.impl.AttendanceBizImpl;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LatitudeAndLongitudeCalculation;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SaveDataUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.RippleView;
import cn.mellerex.common.library.widget.attendance.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.attendance.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCChooseActivity;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttZone;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttendanceZone;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AttendanceActivity extends ImageTitleActivity
{
	/**
	 * These constants go in Message.arg1 and choose the branch taken in handler.
	 */
	private final int UPLOAD_HANDLER = 10002;
	private final int TRANSLATE_HANDLER = 10003;
	private final int ZONE_HANDLER = 10004;
	private final int SHOWDIALOG_HANDLER = 10005;
	private final int COMPAREZONE_HANDLER = 10006;
	private final int UPDATE_FORM = 10007;
	private final int SET_NFC_BACK = 10008;
	@ViewInject(R.id.tv_err_tips)
	private TextView tv_err_tips;
	private NfcAdapter nfcAdapter;
	@ViewInject(R.id.location_layout)
	private LocationControl location_layout;
	@ViewInject(R.id.pub_layout)
	private PublishedLayout pubLayout;
	@ViewInject(R.id.et_photo_description)
	private EditText et_photo_description;
	@ViewInject(R.id.iv_commit)
	private ImageButton iv_commit;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowTitle;
	private Context mContext;
	private IAttendanceBiz iAttendanceBiz;
	private AttZone currentAttZone;// 当前区域
	private AttendanceZone attZone;// 全部区域
	private BaiduMap mBaiduMap;
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	/**
	 * Recycled in onDestroy, but only when the screen is not in NFC-only mode.
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.common_location_paopao);
	private LocationReceiver locationReceiver;
	/**
	 * Screen height in pixels, set in setGPSTrack. PopupWindows uses it to detect taps above its
	 * panel. It stays 0 in NFC-only mode.
	 */
	private int height;
	/**
	 * Follows the radio buttons: 1 daily, 2 travel, 3 field sign-in. Only 1 requires a matched
	 * zone before upload.
	 */
	private int attType = 1;
	private ImageView rightImageView;
	private TextView titleText;
	@ViewInject(R.id.rb_daily_attendance)
	private RadioButton rb_daily_attendance;
	@ViewInject(R.id.rb_travel_signin)
	private RadioButton rb_travel_signin;
	@ViewInject(R.id.rb_waiqin_qiandao)
	private RadioButton rb_waiqin_qiandao;
	@ViewInject(R.id.rg_attachment)
	private RadioGroup rg_attachment;
	@ViewInject(R.id.ly_location_att)
	private LinearLayout ly_location_att;
	@ViewInject(R.id.ly_nfc_att)
	private LinearLayout ly_nfc_att;
	@ViewInject(R.id.tv_nfc_tips)
	private TextView tv_nfc_tips;
	@ViewInject(R.id.rv_commit)
	private RippleView rv_commit;
	@ViewInject(R.id.img_in_rvcommot)
	private ImageView img_in_rvcommot;
	@ViewInject(R.id.sv_attendance)
	private ScrollView sv_attendance;
	/**
	 * 1 means the screen is returning from the camera or from restored state, so onResume keeps
	 * the existing location. Any other value forces a new location request. onResume resets it to
	 * 2.
	 */
	private int sign = 2;
	private LoadingDialog loadingDialog;
	/**
	 * Set only when the zone load succeeded with a non-empty list and every zone has been
	 * converted to Baidu coordinates.
	 */
	private volatile boolean bZone = false;
	/**
	 * Set once ZONE_HANDLER has handled the zone load result, whether or not it succeeded.
	 */
	private volatile boolean bZoneLoaded = false;
	/**
	 * Filled by uploadForm and handed to the upload service as the parcel extra.
	 */
	private FileItemList parameter = new FileItemList();
	/**
	 * Baidu coordinates copied from location_layout by LocationReceiver. TRANSLATE_HANDLER uses
	 * them for the marker and COMPAREZONE_HANDLER for distances.
	 */
	private Double lat, lng;
	private String user_name, idString, create_date;
	private String nfcCardFlag;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_attendance);
		// Only "0", "1" and "2" are accepted. Null or any other value falls back to "0", location
		// only. NFCChooseActivity.type is set to 1 only for a valid flag and reset to 0 in
		// onDestroy.
		nfcCardFlag = LoginInfo.getNfcCardFlag(this);
		if ((nfcCardFlag != null) && (nfcCardFlag.equals("0") || nfcCardFlag.equals("1") || nfcCardFlag.equals("2"))) {
			NFCChooseActivity.type = 1;
		} else {
			nfcCardFlag = "0";
		}
		// Injection must run before init, because init reads the injected views.
		injectView();
		init();
		// Must follow init: setListener attaches listeners only to views init left enabled, so a
		// view enabled later gets no listener.
		setListener();
	}

	@Override
	public void init()
	{
		mContext = this;
		//初始化Title Bar的右边按钮ActionBar样式,可根据需求改变
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.photo_record);
		titleText = getTitleTextView();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		setDialog(true);
		iAttendanceBiz = new AttendanceBizImpl();
		// Mode "0" never shows the title drop-down; all location controls stay active.
		if ("0".equals(nfcCardFlag)) {
			titleText.setEnabled(false);
			rightImageView.setEnabled(true);
			rg_attachment.setEnabled(true);
			iv_commit.setEnabled(true);
			mMapView.setEnabled(true);
			setGPSTrack();
		} else if ("1".equals(nfcCardFlag)) {
			//终端只支持 NFC
			setOnlyNFC();
		} else if ("2".equals(nfcCardFlag)) {
			//2-定位+卡GPS，GPS为主，卡为辅
			if (nfcAdapter != null) {
				titleText.setEnabled(true);
				Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				titleText.setCompoundDrawables(null, null, d, null);
			} else {
				titleText.setEnabled(false);
				rightImageView.setEnabled(true);
				rg_attachment.setEnabled(true);
				iv_commit.setEnabled(true);
				mMapView.setEnabled(true);
			}
			setGPSTrack();
		}
	}

	/**
	 * NFC-only mode disables the radio group, submit button and map, so setListener skips them,
	 * and shows the NFC panel. setGPSTrack never runs here, so locationReceiver and mBaiduMap stay
	 * null; this is why onPause and onDestroy skip the location cleanup for flag "1". Without NFC
	 * hardware the activity closes.
	 */
	private void setOnlyNFC()
	{
		if (nfcAdapter != null) {
			titleText.setEnabled(false);
			rightImageView.setEnabled(true);
			rg_attachment.setEnabled(false);
			iv_commit.setEnabled(false);
			mMapView.setEnabled(false);
			hideOrShowNFCTips(1);
		} else {
			ToastUtils.showMsgLong(mContext, "该设备不支持NFC功能");
			finish();
		}
	}

	/**
	 * Prepares location punching. It listens for the exact action string "loationBroadcast", sets
	 * map zoom 16 with its controls hidden, starts the zone load, records the screen height and
	 * shows the location panel.
	 */
	private void setGPSTrack()
	{
		locationReceiver = new AttendanceActivity.LocationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("loationBroadcast");
		registerReceiver(locationReceiver, filter);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		if (!NetworkUitls.isOpenGps(mContext)) {
			// Only prompts the user to enable GPS. Loading continues either way.
			NetworkUitls.buildAlertMessageNoGps(mContext);
		}
		getZone();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels; // 屏幕高度（像素）
		hideOrShowNFCTips(0);
	}

	@Override
	public void injectView()
	{
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener()
	{
		// Each listener below is attached only if init left its view enabled.
		if (titleText.isEnabled()) {
			titleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Drawable d = getResources().getDrawable(R.drawable.notice_retract);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					titleText.setCompoundDrawables(null, null, d, null);
					showTitlePopView(v);
				}
			});
		}
		//设置ActionBar右边按钮单击事件
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showPopView(rightImageView);
			}
		});
		if (rg_attachment.isEnabled()) {
			//设置考勤类型
			rg_attachment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					switch (checkedId) {
						case R.id.rb_daily_attendance:
							attType = 1;
							break;
						case R.id.rb_travel_signin:
							attType = 2;
							break;
						case R.id.rb_waiqin_qiandao:
							attType = 3;
							break;
					}
				}
			});
		}
		if (iv_commit.isEnabled()) {
			//提交
			iv_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					startAnim();
					uploadAtt();
				}
			});
		}
		if (mMapView.isEnabled()) {
			// Child 0 of the MapView receives the map's touches. While a finger is down the
			// ScrollView is told not to intercept, so drags pan the map. On ACTION_UP scrolling is
			// handed back. Returning false lets the map still handle the event.
			View v = mMapView.getChildAt(0);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP) {
						sv_attendance.requestDisallowInterceptTouchEvent(false);
					} else {
						sv_attendance.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});
		}
	}

	private void startAnim()
	{
		rv_commit.startAnim(img_in_rvcommot);
	}

	private void getZone()
	{
		// The dialog shown here is dismissed both by the worker and by handler after ZONE_HANDLER.
		loadingDialog.show();
		URLs.jsessionId = LoginInfo.getSessionId(this);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					// Success posts what 1000. A CommonException posts its status code instead,
					// and handler then marks the load as finished without zones.
					attZone = iAttendanceBiz.getAttendanceRecord();
					sendMsg(1000, ZONE_HANDLER, -1, null);
				} catch (CommonException e) {
					sendMsg(e.getStatus(), ZONE_HANDLER, -1, e);
				}
				loadingDialog.dismiss();
			}
		}).start();
	}

	/**
	 * Runs the checks in order, and the first one that fails shows a message and stops the upload:
	 * still locating, location failed, latitude 0, missing mandatory photo, unmatched daily zone,
	 * no network. For example, daily attendance with two loaded zones of 500 m range, with the
	 * user 800 m from each, leaves currentAttZone null and opens the PopupWindows dialog instead
	 * of uploading.
	 */
	private void uploadAtt()
	{
		String addressString = location_layout.getAddress();
		if (addressString.equals("定位中...")) {
			ToastUtils.toastStyle(mContext, "正在定位，请稍候提交", 0, getTitleView().getHeight());
			return;
		}
		if (addressString.equals("定位失败")) {
			ToastUtils.toastStyle(mContext, "定位失败，请刷新定位", 0, getTitleView().getHeight());
			return;
		}
		if (location_layout.getLatitude() == 0) {
			ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
			return;
		}
		if (attZone != null) {
			Log.e("attZone.photoFlag",
				  attZone.photoFlag + "=attZone.photoFlag");
			Log.e("attZone.photoFlag",
				  pubLayout.getBimpDrr().size() + "=pubLayout.getBimpDrr().size()");
		}
		// A photoFlag of 1 makes at least one photo mandatory.
		if (attZone != null && attZone.photoFlag == 1 && pubLayout.getBimpDrr().size() == 0) {
			ToastUtils.toastStyle(mContext, "请选择拍照", 0, getTitleView().getHeight());
			return;
		}
		// Travel and field sign-in skip the zone requirement. So does daily attendance when no
		// zones were loaded.
		if ((attType == 1) && (attZone != null) && (attZone.zone != null) && (attZone.zone.size() != 0)
			&& currentAttZone == null) {
			new PopupWindows(mContext, new View(mContext));
			return;
		}
		if (!NetworkUitls.isConnected(mContext)) {
			ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", 0, getTitleView().getHeight());
			return;
		}
		uploadForm();
	}

	/**
	 * Posts the form on a worker thread and reports through UPDATE_FORM. what is 1000 when the
	 * server returned an upload token and the photo job was saved locally, and 1001 when no token
	 * came back. It is 8008 for a null response, a failed save or any exception.
	 */
	private void uploadForm()
	{
		loadingDialog.setContent("正在提交信息...");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				Message msg = new Message();
				msg.arg1 = UPDATE_FORM;
				try {
					URLs.jsessionId = LoginInfo.getSessionId(mContext);
					Map<String, Object> ticketList = iAttendanceBiz.uploadAttendance(uploadData());
					if (ticketList != null) {
						// A missing id, user_name or create_date throws, and the catch turns that
						// into 8008.
						idString = ticketList.get("id").toString();
						user_name = ticketList.get("user_name").toString();
						create_date = ticketList.get("create_date").toString();
						if (ticketList.containsKey("token")) {
							String token = ticketList.get("token").toString();
							// Names are matched to photos by position: the i-th name goes with the
							// i-th photo path. Fewer names than photos throws, which also ends in
							// 8008.
							List<String> names = (List<String>) ticketList.get("names");
							Set<FileItemInfo> fiInfos = new HashSet();
							for (int i = 0; i < pubLayout.getBimpDrr().size(); i++) {
								FileItemInfo fi = new FileItemInfo();
								fi.setFileName(names.get(i));
								fi.setFilePath(pubLayout.getBimpDrr().get(i));
								fi.setUploadFile(false);
								fi.setReturn(false);
								fiInfos.add(fi);
							}
							parameter.setCacheId(idString);
							parameter.setRecordId(idString);
							parameter.setUrlFileString(token);
							parameter.setTicketFile(fiInfos);
							parameter.setFileLists(pubLayout.getBimpDrr());
							// uploadData is called again here, so mobileTime is read again and can
							// differ by a minute from the submitted form.
							parameter.setFormdata(uploadData());
							parameter.setResourcesId("3");
							parameter.setModular("考勤打卡");
							parameter.setCodeTable("6010100");
							SaveDataUtils saveDataUtils = new SaveDataUtils();
							if (saveDataUtils.save2(parameter, mContext)) {
								msg.what = 1000;
							} else {
								msg.what = 8008;
							}
						} else {
							msg.what = 1001;
						}
					} else {
						msg.what = 8008;
					}
				} catch (Exception e) {
					msg.what = 8008;
				}
				loadingDialog.dismiss();
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds the form sent to the server. Coordinates, the photo count and the time are strings,
	 * and attType is an Integer. For example, two photos give photoNumber "2".
	 */
	private Map<String, Object> uploadData()
	{
		String remark = et_photo_description.getText().toString();
		Map maps = new HashMap();
		maps.put("longitude", location_layout.getLongitude() + "");
		maps.put("latitude", location_layout.getLatitude() + "");
		maps.put("attType", attType);
		maps.put("photoNumber", pubLayout.getBimpDrr().size() + "");
		// Minute precision in device local time, e.g. "2024-01-05 08:59" style text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		maps.put("mobileTime", sdf.format(new Date()));
		maps.put("address", location_layout.getAddress());
		maps.put("rem", remark);
		return maps;
	}

	/**
	 * Builds the overflow menu under the title bar's right button, with attendance record and
	 * settings entries. Each entry logs an analytics event, closes the menu and opens its
	 * activity. Every call creates a new PopupWindow and replaces the field.
	 */
	private void showPopView(View parent)
	{
		View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.modular_attendance_more, null);
		TextView tv_kaoqingjilu = (TextView) popupView.findViewById(R.id.tv_kaoqingjilu);
		TextView tv_tixingshezhi = (TextView) popupView.findViewById(R.id.tv_tixingshezhi);
		// 考情记录
		tv_kaoqingjilu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				MobclickAgent.onEvent(mContext, "attendance_schedule", "考勤管理-考勤记录");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(mContext, AttendanceRecordActivity.class);
				startActivity(intent);
			}
		});
		// 考勤设置
		tv_tixingshezhi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				MobclickAgent.onEvent(mContext, "attendance_setting", "考勤管理-考勤设置");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(mContext, AttendanceSettingActivity.class);
				startActivity(intent);
			}
		});
		// -2 is WRAP_CONTENT. The empty background drawable together with outside-touchable lets a
		// tap outside close the menu.
		popupWindow = new PopupWindow(popupView, -2, -2);
		popupWindow.setSoftInputMode(32);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 1, 15);
	}

	/**
	 * Reuses the notice drop-down layout. Two of its entries are hidden and the other two are
	 * relabelled as location punch and NFC punch. The entry for the current att_flag gets the
	 * check mark.
	 */
	@SuppressWarnings("deprecation")
	private void showTitlePopView(View parent)
	{
		View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.modular_notice_more, null);
		popupView.findViewById(R.id.tv_weidu)
				 .setVisibility(View.GONE);
		popupView.findViewById(R.id.tv_shoucang)
				 .setVisibility(View.GONE);
		TextView tv_quanbu = (TextView) popupView.findViewById(R.id.tv_quanbu);
		tv_quanbu.setText("定位打卡");
		TextView tv_yidu = (TextView) popupView.findViewById(R.id.tv_yidu);
		tv_yidu.setText("NFC打卡");
		Drawable dialog = getResources().getDrawable(R.drawable.xuanzhong);
		dialog.setBounds(0, 0, dialog.getMinimumWidth(), dialog.getMinimumHeight());
		Drawable kongbai = getResources().getDrawable(R.drawable.xuanzhong_kongbai);
		kongbai.setBounds(0, 0, kongbai.getMinimumWidth(), kongbai.getMinimumHeight());
		if (att_flag == 1) {
			tv_quanbu.setCompoundDrawables(dialog, null, kongbai, null);
		} else if (att_flag == 2) {
			tv_yidu.setCompoundDrawables(dialog, null, kongbai, null);
		}
		tv_quanbu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Selecting location does nothing if it is already active. Otherwise
				// hideOrShowNFCTips(0) switches panels and sets att_flag to 1.
				if (att_flag != 1) {
					MobclickAgent.onEvent(mContext, "attendance_setting", "考勤管理-定位打卡");
					setTitleText();
					hideOrShowNFCTips(0);
				}
				popupWindowTitle.dismiss();
			}
		});
		tv_yidu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if (att_flag != 2) {
					// att_flag moves to 2 before the adapter check. If NFC is off, the settings
					// prompt appears, and its handler callback (arg1 255) in mode "2" switches
					// back to location because att_flag is already 2.
					att_flag = 2;
					setTitleText();
					if (nfcAdapter.isEnabled()) {
						// sign 2 makes the next onResume run its NFC check path without the camera
						// exception.
						sign = 2;
						MobclickAgent.onEvent(mContext, "attendance_setting", "考勤管理—NFC打卡");
						hideOrShowNFCTips(1);
					} else {
						NetworkUitls.buildAlertMessageNoNfc(mContext, handler, nfcCardFlag);
					}
				}
				popupWindowTitle.dismiss();
			}
		});
		popupWindowTitle = new PopupWindow(popupView, -2, -2);
		popupWindowTitle.setSoftInputMode(32);
		popupWindowTitle.setFocusable(true);
		// Outside touches are not forwarded, but the interceptor resets the arrow on any touch
		// inside the popup. Returning false lets the popup still handle the touch.
		popupWindowTitle.setOutsideTouchable(false);
		popupWindowTitle.setBackgroundDrawable(new BitmapDrawable());
		popupWindowTitle.showAsDropDown(parent, 0, -20);
		popupWindowTitle.setTouchable(true);
		popupWindowTitle.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				titleText.setCompoundDrawables(null, null, d, null);
				return false;
			}
		});
	}

	/**
	 * Resets the title arrow to pull-down and closes the title popup if one exists.
	 */
	@SuppressWarnings("deprecation")
	private void setTitleText()
	{
		Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, d, null);
		if (popupWindowTitle != null) {
			popupWindowTitle.dismiss();
		}
	}

	/**
	 * 1 means the location panel is shown, 2 the NFC panel. It changes only in hideOrShowNFCTips
	 * and in the NFC entry's click handler.
	 */
	private int att_flag = 1;

	/**
	 * 0 shows the location panel and 1 the NFC panel. Other values change nothing.
	 */
	private void hideOrShowNFCTips(int showOrHide)
	{
		switch (showOrHide) {
			case 0:
				att_flag = 1;
				// The generic title is kept when there is no NFC alternative to tell apart.
				if ("0".equals(nfcCardFlag) || nfcAdapter == null) {
					setTitle(R.string.modular_attendance);
				} else {
					setTitle("定位打卡");
				}
				ly_location_att.setVisibility(View.VISIBLE);
				ly_nfc_att.setVisibility(View.GONE);
				tv_err_tips.setVisibility(View.INVISIBLE);
				break;
			case 1:
				att_flag = 2;
				setTitle("NFC打卡");
				ly_location_att.setVisibility(View.GONE);
				ly_nfc_att.setVisibility(View.VISIBLE);
				// The network is checked only at the moment of switching; the tip is not updated
				// later.
				if (!NetworkUitls.isConnected(mContext)) {
					tv_err_tips.setText("当前网络不可用，请检查你的网络设置");
					tv_err_tips.setVisibility(View.VISIBLE);
				} else {
					tv_err_tips.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}

	/**
	 * -1 means leave that field at its default. For example, sendMsg(-1, SET_NFC_BACK, -1, null)
	 * gives what 0 and arg1 10008. The Message comes from the handler's pool.
	 */
	private void sendMsg(int what, int arg1, int ary2, Object object)
	{
		Message msg = handler.obtainMessage();
		if (what != -1) {
			msg.what = what;
		}
		if (arg1 != -1) {
			msg.arg1 = arg1;
		}
		if (ary2 != -1) {
			msg.arg2 = ary2;
		}
		if (object != null) {
			msg.obj = object;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created together with the activity, so it runs on the main thread. All view work from worker
	 * threads goes through it. After every branch, including ones unrelated to loading, the
	 * loading dialog is dismissed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.arg1) {
				case 255:
					// NFC未开启提示框的回调
					if ("2".equals(nfcCardFlag)) {
						if (att_flag == 2) {
							hideOrShowNFCTips(0);
						}
					} else if ("1".equals(nfcCardFlag)) {
						finish();
					}
					break;
				case TRANSLATE_HANDLER:
					if (msg.what == 1000) {
						// Clearing removes the previous marker, circle and info window. thread()
						// is then started for every fix, so the zone circle is redrawn after each
						// location update.
						mBaiduMap.clear();
						LatLng ll1 = new LatLng(lat, lng);
						Marker marker = (Marker) mBaiduMap.addOverlay(
							new MarkerOptions()
								.position(ll1)
								.icon(markerIcon));
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
							ll1));
						thread();
					} else {
						ToastUtils.showMsgShort(mContext, "定位失败，请稍候再试");
					}
					break;
				case ZONE_HANDLER:
					// Zone coordinates are overwritten in place with their Baidu form so they
					// match lat and lng. bZone is set only afterwards, so a comparison never sees
					// a mix of raw and converted values.
					if ((msg.what == 1000) && (attZone.zone != null)
						&& (attZone.zone.size() != 0)) {
						for (int i = 0; i < attZone.zone.size(); i++) {
							AttZone zone = attZone.zone.get(i);
							LatLng lls = CommonUtils.GpsToBaidu(Double.parseDouble(
								zone.zoneLatitude),
																Double.parseDouble(
																	zone.zoneLongitude));
							attZone.zone.get(i)
										.zoneLatitude = (lls.latitude + "");
							attZone.zone.get(i)
										.zoneLongitude = (lls.longitude + "");
						}
						bZone = true;
					}
					// Set on failure too, so polling threads started by thread() can end.
					bZoneLoaded = true;
					break;
				case COMPAREZONE_HANDLER:
					if (attZone != null && attZone.zone != null
						&& attZone.zone.size() != 0) {
						// Keyed by distance in whole metres, so a zone at the same rounded
						// distance as an earlier one replaces it. Only zones whose zoneRange is at
						// least the distance are kept.
						Map<Integer, Object> maps = new TreeMap();
						for (int i = 0; i < attZone.zone.size(); i++) {
							AttZone zone = attZone.zone.get(i);
							// getDistance receives longitude before latitude, first for the zone
							// and then for the user.
							int m = (int) LatitudeAndLongitudeCalculation.getDistance(Double.parseDouble(
								zone.zoneLongitude),
																					  Double.parseDouble(
																						  zone.zoneLatitude),
																					  lng,
																					  lat);
							System.out.println((new StringBuilder("m=")).append(m)
																						  .append(
																							  ",zone.zoneName=")
																						  .append(
																							  zone.zoneName)
																						  .toString());
							// For example, at 120 m a zone with range "200" is kept and one with
							// range "100" is dropped.
							if (m <= Double.parseDouble(zone.zoneRange)) {
								maps.put(Integer.valueOf(m), zone);
							}
						}
						List<Map.Entry<Integer, Object>> list = new ArrayList<Map.Entry<Integer, Object>>(
							maps.entrySet());
						// Sorted by descending distance, so the last entry is the nearest zone.
						// Keys 150 and 40 sort to [150, 40], and the zone at 40 m is chosen.
						Collections.sort(list, new Comparator<Map.Entry<Integer, Object>>() {
							@Override
							public int compare(Map.Entry<Integer, Object> o1,
											   Map.Entry<Integer, Object> o2)
							{
								return o2.getKey() - o1.getKey();
							}
						});
						if (list.size() != 0) {
							Map.Entry<Integer, Object> ens = list.get(list.size() -
								1);
							// Once set, the zone is not cleared by later fixes that match no zone,
							// and uploadAtt then treats daily attendance as matched.
							currentAttZone = ((AttZone) ens.getValue());
							LatLng lls = new LatLng(Double.parseDouble(
								currentAttZone.zoneLatitude),
													Double.parseDouble(
														currentAttZone.zoneLongitude));
							// The circle's radius is the zone's range in metres, centred on the
							// zone's converted coordinates.
							OverlayOptions ooCircle = (new CircleOptions()).fillColor(
								Color.parseColor("#351aa7e6"))
								.center(lls)
								.stroke(new Stroke(2,
												   getResources()
													   .getColor(R.color.notice_person_number)))
								.radius(Integer.parseInt(
									currentAttZone.zoneRange));
							mBaiduMap.addOverlay(ooCircle);
							Button button = new Button(getApplicationContext());
							button.setBackgroundResource(R.drawable.attendance_pop);
							button.setText(
								(new StringBuilder("当前区域:")).append(currentAttZone.zoneName)
															.toString());
							button.setTextSize(14.0F);
							button.setTextColor(getResources().getColor(
								R.color.attendance_dqwz));
							// Shows the "current zone" label as an info window at the zone centre
							// with no vertical offset.
							InfoWindow mInfoWindow = new InfoWindow(
								BitmapDescriptorFactory.fromView(
									button), lls, 0, null);
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
					}
					break;
				case SHOWDIALOG_HANDLER:
					new PopupWindows(mContext, new View(mContext));
					break;
				case UPDATE_FORM:
					// On 1000 the saved photo job is handed to the upload service after the
					// success message. 1001 shows the same message without starting the service.
					// Html.fromHtml turns the <br> tags into line breaks.
					if (msg.what == 1000) {
						finish();
						ToastUtils.showMsgShort(mContext,
												Html.fromHtml(
													"打卡成功<br>" + user_name +
														"<br>" + create_date)
													.toString());
						Intent service = new Intent(mContext,
													QiLiuHttpUploadFileService.class);
						service.putExtra("parcel", parameter);
						startService(service);
					} else if (msg.what == 8008) {
						ToastUtils.showMsgShort(mContext,
												"信息上传失败");
					} else if (msg.what == 1001) {
						ToastUtils.showMsgShort(mContext,
												Html.fromHtml(
													"打卡成功<br>" + user_name +
														"<br>" + create_date)
													.toString());
						finish();
					}
					break;
				// Sent by onResume in NFC mode. With NFC enabled the NFC panel is shown. In mode
				// "2" with the NFC panel visible, or in mode "1", the error tip and the settings
				// prompt appear.
				case SET_NFC_BACK:
					if (nfcAdapter != null && nfcAdapter.isEnabled()) {
						hideOrShowNFCTips(1);
					} else if ("2".equals(nfcCardFlag)) {
						if (att_flag == 1) {
							hideOrShowNFCTips(0);
						} else if (att_flag == 2) {
							if (!ly_location_att.isShown()) {
								buildAlertMessageNoNfc();
							}
						}
					} else if ("1".equals(nfcCardFlag)) {
						buildAlertMessageNoNfc();
					}
					break;
			}
			loadingDialog.dismiss();
		}
	};

	/**
	 * Shows the tip on screen and opens the NFC settings prompt, whose result comes back to
	 * handler.
	 */
	private void buildAlertMessageNoNfc()
	{
		tv_err_tips.setText("请在设置中打开NFC功能");
		tv_err_tips.setVisibility(View.VISIBLE);
		NetworkUitls.buildAlertMessageNoNfc(mContext, handler, nfcCardFlag);
	}

	/**
	 * Ignores fixes with a null or zero Baidu latitude. Otherwise it copies the coordinates and
	 * posts TRANSLATE_HANDLER, which moves the marker and starts a zone comparison.
	 */
	private class LocationReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction()
					  .equals("loationBroadcast")) {
				Double bdlatitude = location_layout.getBdLatitude();
				Double bdlongitude = location_layout.getBdLongitude();
				if (bdlatitude == null || bdlatitude == 0) {
					return;
				}
				AttendanceActivity.this.lat = location_layout.getBdLatitude();
				AttendanceActivity.this.lng = location_layout.getBdLongitude();
				sendMsg(1000, TRANSLATE_HANDLER, -1, null);
			}
		}
	}

	/**
	 * Polls every 500 ms until the zone load has been handled, then asks the handler to
	 * compare distances if the zones were loaded and converted. The loop ends either way.
	 */
	private void thread()
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					do {
						Thread.sleep(500);
					}
					while (!bZoneLoaded);
					if (attZone != null && bZone) {
						sendMsg(1000, COMPAREZONE_HANDLER, -1, null);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Any result sets sign to 1, so returning from the camera keeps the current location instead
	 * of requesting a new one. Only the two photo request codes are forwarded to pubLayout.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		sign = 1;
		if (requestCode == pubLayout.TAKE_PICTURE
			|| requestCode == pubLayout.TAKE_PHOTO) {
			pubLayout.handleActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause()
	{
		if (!"1".equals(nfcCardFlag)) {
			location_layout.stopRefreshViewAnimation();
			mMapView.onPause();
			// The Bundle filled here is not kept afterwards.
			onSaveInstanceState(new Bundle());
		}
		super.onPause();
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
	}

	@Override
	protected void onResume() {
		// MapView is resumed and destroyed in every mode, although it is paused only when the flag
		// is not "1".
		mMapView.onResume();
		super.onResume();
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		// Location mode requests a new location unless returning from the camera with an address
		// already shown. For example, sign 1 with an empty address still requests one. sign is
		// then reset to 2.
		if (att_flag == 1) {
			if (sign != 1) {
				Log.e("onResume", sign + "=sign");
				location_layout.startLocation();
			} else if (location_layout.getAddress() == null || location_layout.getAddress()
																			 .equals("")) {
				Log.e("onResume", sign + "=sign");
				location_layout.startLocation();
			}
			sign = 2;
		}
		// NFC mode polls the adapter up to 7 times at 300 ms, about 2.1 s, giving the user time to
		// come back from the NFC settings. SET_NFC_BACK is posted as soon as NFC is enabled, or
		// after the last poll.
		if (att_flag == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < 7; i++) {
                            Thread.sleep(300);
                            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                                sendMsg(-1, SET_NFC_BACK, -1, null);
                                return;
                            }
                        }
                        sendMsg(-1, SET_NFC_BACK, -1, null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
	}

	@Override
	public void onDestroy()
	{
		// This cleanup applies only to modes that ran setGPSTrack. The map and
		// NFCChooseActivity.type are handled in every mode.
		if (!"1".equals(nfcCardFlag)) {
			if (locationReceiver != null) {
				unregisterReceiver(locationReceiver);
				locationReceiver = null;
			}
			location_layout.stopRefreshViewAnimation();
			markerIcon.recycle();
			pubLayout.delDate();
		}
		mMapView.onDestroy();
		NFCChooseActivity.type = 0;
		super.onDestroy();
	}

	/**
	 * Bottom sheet that fills the screen and shows itself from its constructor. It offers submit
	 * anyway, take photo and cancel. With no photos and photoFlag 2 the submit button is hidden;
	 * with photos the photo button is hidden.
	 */
	public class PopupWindows extends PopupWindow
	{
		public PopupWindows(Context context, View parent)
		{
			super(context);
			System.out.println("popup");
			View view = View.inflate(context,
									 R.layout.modular_attendance_dialog, null);
			final LinearLayout ll1_popup = (LinearLayout) view.findViewById(
				R.id.llll_layout);
			ll1_popup.startAnimation(
					 AnimationUtils.loadAnimation(context,
												  R.anim.push_bottom_in));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button btn_commit = (Button) view.findViewById(R.id.btn_commit);
			Button btn_bcpz = (Button) view.findViewById(R.id.btn_bcpz);
			Button btn_qxdk = (Button) view.findViewById(R.id.btn_qxdk);
			if (pubLayout
					.getBimpDrr()
					.size() == 0) {
				if (attZone != null && attZone.photoFlag == 2) {
					btn_commit.setVisibility(View.GONE);
				}
			} else {
				btn_bcpz.setVisibility(View.GONE);
			}
			btn_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dismiss();
					if (!NetworkUitls.isConnected(mContext)) {
						ToastUtils.toastStyle(mContext,
											  "当前是无网络状态，请先连接网络", 0, getTitleView().getHeight());
						return;
					}
					// The no-zone check is skipped here, so this path uploads without a matched
					// zone.
					uploadForm();
				}
			});
			btn_bcpz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					pubLayout.photo();
					dismiss();
				}
			});
			btn_qxdk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
			// A touch above the panel's top edge minus 50 px closes the sheet, and every touch is
			// consumed. For example, height 1920 and a 600 px panel close on y below 1270.
			view.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							int y = (int) event.getY();
							if (isShowing() && y < height - (ll1_popup.getHeight() + 50)) {
								dismiss();
							}
							break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * The raw Comparator method reports every pair as equal. The double overload orders naturally
	 * (-1, 0, 1) but is a separate method that Comparator callers never reach.
	 */
	public class MyComparator implements Comparator
	{
		public int compare(double o1, double o2)
		{
			if (o1 > o2) {
				return 1;
			} else {
				if (o1 == o2) {
					return 0;
				} else {
					return -1;
				}
			}
		}

		@Override
		public int compare(Object lhs, Object rhs)
		{
			return 0;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Always stores sign 1, so a restored screen keeps its saved location instead of
		// requesting a new one.
		outState.putInt("sign", 1);
		if (pubLayout.getBimpDrr() != null && pubLayout.getBimpDrr()
													   .size() != 0) {
			// Photo paths are taken from the static PhotoBimp.drr list rather than from pubLayout.
			outState.putStringArrayList("bimpDrr", (ArrayList) PhotoBimp.drr);
		}
		if (StringUtils.isNotEmpty(location_layout.getAddress())) {
			Map<String, String> map = location_layout.getLocationMsg();
			// A pending "locating" address is saved as "location failed", so after a restore
			// uploadAtt asks for a refresh instead of waiting forever.
			if (!"定位中...".equals(location_layout.getAddress())) {
				map.put("address", location_layout.getAddress());
			} else {
				map.put("address", "定位失败");
			}
			outState.putString("address", map.get("address"));
			outState.putString("latitude", map.get("latitude"));
			outState.putString("longitude", map.get("longitude"));
			outState.putString("bdlongitude", map.get("bdlongitude"));
			outState.putString("bdlatitude", map.get("bdlatitude"));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Locations are restored even when the keys were never saved, in which case the map holds
		// nulls. Photos replace PhotoBimp.drr only if the saved list is non-empty.
		sign = savedInstanceState.getInt("sign");
		if (location_layout != null) {
			Map<String, String> map = new HashMap();
			map.put("address", savedInstanceState.getString("address"));
			map.put("latitude", savedInstanceState.getString("latitude"));
			map.put("longitude", savedInstanceState.getString("longitude"));
			map.put("bdlongitude", savedInstanceState.getString("bdlongitude"));
			map.put("bdlatitude", savedInstanceState.getString("bdlatitude"));
			location_layout.setLocationMsg(map);
		}
		if (pubLayout != null && savedInstanceState.getStringArrayList(
			"bimpDrr") != null
			&& savedInstanceState.getStringArrayList("bimpDrr")
								 .size() > 0) {
			PhotoBimp.drr.clear();
			PhotoBimp.drr.addAll(
				savedInstanceState.getStringArrayList("bimpDrr"));
		}
	}
}
