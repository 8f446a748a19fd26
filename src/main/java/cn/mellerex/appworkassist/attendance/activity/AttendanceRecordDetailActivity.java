/*
 * Shows the attendance punches of one day, chosen by the "date" intent extra. onCreate injects the
 * annotated views, then init sets up the Baidu map and calls getDetail. getDetail loads an
 * AttDetailDto on a worker thread and hands the outcome to the main-thread handler in a message
 * tagged DETAIL_HANDLER. The handler fills the schedule line and the holiday row, centres the map
 * on the first punch through update, and adds one row per punch through setDataView. Tapping a
 * punch row calls update again, which redraws the map and the location bar for that punch from the
 * shared attDetailDto, mBaiduMap and tvdw.
 */
package cn.mellerex.appworkassist.attendance.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.attendance.biz.IAttendanceBiz;
import cn.mellerex.appworkassist.attendance.biz.impl.AttendanceBizImpl;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttDetailDto;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttZone;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttendanceDto;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AttendanceRecordDetailActivity extends ImageTitleActivity {

	/**
	 * Value put in Message.arg1 so handleMessage can tell which request answered; getDetail is the
	 * only sender.
	 */
	private static final int DETAIL_HANDLER = 1;
	private Context mContext;
	private IAttendanceBiz iAttendanceBiz;
	/**
	 * Written by the worker thread in getDetail and read on the main thread only after the success
	 * message arrives, so it stays null until then.
	 */
	private AttDetailDto attDetailDto;
	@ViewInject(R.id.location_layout)
	private LocationControl location_layout;

	@ViewInject(R.id.bmapViews)
	private MapView mMapView;
	@ViewInject(R.id.tv_kqdktx_title)
	private TextView tv_kqdktx_title;
	@ViewInject(R.id.ly_kaoqinjilu)
	private LinearLayout ly_kaoqinjilu;
	@ViewInject(R.id.scroll_in_modular_attendance_record_detail)
	private ScrollView mScrollView;
	private BaiduMap mBaiduMap;

	@ViewInject(R.id.et_photo_description)
	private EditText et_photo_description; // 提示

	@ViewInject(R.id.tv_paibanshijian)
	private TextView tv_paibanshijian; // 排班信息

	@ViewInject(R.id.tv_dayInfo)
	private TextView tv_dayInfo; // 假期信息

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentLayout(R.layout.modular_attendance_record_detail);
		// injectView must run before init, which reads mMapView and location_layout. init must run
		// before setListener, whose map toggle reads tvdw, which init sets.
		injectView();
		init();
		setListener();
	}

	private LoadingDialog loadingDialog;

	@Override
	public void init() {
		setTitle(R.string.modular_attendance_record_detail);
		mContext = this;
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		iAttendanceBiz = new AttendanceBizImpl();
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);// 百度地图少一个伸缩条
		mMapView.showScaleControl(false);// 去掉比例尺
		// tvdw is the address text inside the location bar; update writes to it and the map toggle
		// checks it.
		tvdw = (TextView) location_layout.getView().findViewById(
				R.id.tvLocation);

		String dateString = getIntent().getStringExtra("date");
		getDetail(dateString);
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener() {
		tv_kqdktx_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable img;
				// Showing the map shows the location bar only if update left an address in tvdw;
				// hiding the map always hides the bar as well.
				if (mMapView.getVisibility() == View.GONE) {// 隐藏
					mMapView.setVisibility(View.VISIBLE);
					if (tvdw.getText().equals("")) {// 打卡未定位，即没有当前位置时隐藏 定位信息
						location_layout.setVisibility(View.GONE);
					} else {
						location_layout.setVisibility(View.VISIBLE);
					}
					tv_kqdktx_title.setText("点击收起地图");
					img = getResources().getDrawable(R.drawable.gray_up);
				} else {
					mMapView.setVisibility(View.GONE);
					location_layout.setVisibility(View.GONE);
					tv_kqdktx_title.setText("点击展开地图");
					img = getResources().getDrawable(R.drawable.gray_down);
				}
				// setCompoundDrawables draws nothing without bounds, so the arrow is sized to its
				// minimum size before it is placed above the title text.
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_kqdktx_title.setCompoundDrawables(null, img, null, null);
			}
		});

		// 百度地图阻止 scrollview拦截
		View v = mMapView.getChildAt(0);
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch action except ACTION_UP stops the scroll view from taking the
				// gesture, so the map can be panned; lifting the finger hands scrolling back.
				// Returning false lets the map still handle the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.requestDisallowInterceptTouchEvent(false);

				} else {
					mScrollView.requestDisallowInterceptTouchEvent(true);

				}
				return false;
			}
		});

	}

	/** 数据显示 **/
	private void setDataView() {
		// Adds one inflated row per punch to ly_kaoqinjilu in list order; rows are only ever
		// added, so a second call would duplicate them.
		for (int i = 0; i < attDetailDto.attInfoList.size(); i++) {
			final AttendanceDto attendanceDto = attDetailDto.attInfoList.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.modular_attendance_record_detail_item, null);
			RelativeLayout ry_title = (RelativeLayout) view
					.findViewById(R.id.ry_title);
			final TextView tv_shijian_title = (TextView) view
					.findViewById(R.id.tv_shijian_title);
			final TextView tv_quyufanwei_title = (TextView) view
					.findViewById(R.id.tv_quyufanwei_title);
			final ImageView iv_quyufanwei = (ImageView) view
					.findViewById(R.id.iv_quyufanwei);
			final LinearLayout ly_kaoqinjiluxq = (LinearLayout) view
					.findViewById(R.id.ly_kaoqinjiluxq);
			GridView attgv_photo = (GridView) view
					.findViewById(R.id.attgv_photo);// 照片
			TextView tv_beizhu = (TextView) view.findViewById(R.id.tv_beizhu);
			// Parsing and then formatting with the same pattern trims the time to minutes, because
			// parse stops after the minutes and ignores trailing seconds. If parsing fails, the
			// title keeps its layout text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				String dateString = attendanceDto.attTime;
				tv_shijian_title.setText(sdf.format(sdf.parse(dateString)));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (attendanceDto.zone != null) {
				tv_quyufanwei_title.setText(attendanceDto.zone.zoneName);
			} else {
				tv_quyufanwei_title.setText("");
			}
			// A punch with no photos and no remark gets no expand arrow, but tapping its title
			// still redraws the map for it. Any other punch gets both the arrow and the title tap.
			if (attendanceDto.photoNumber == 0
					&& (attendanceDto.rem == null || attendanceDto.rem
							.equals(""))) { // 无说明，无照片
				ry_title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						update(attendanceDto);
					}
				});
				iv_quyufanwei.setVisibility(View.INVISIBLE);
			} else {// 有说明
				iv_quyufanwei.setVisibility(View.VISIBLE);
				tv_beizhu.setText(attendanceDto.rem);
				ImageAdapter adapters = new ImageAdapter(mContext,
						attendanceDto.photos);
				// Five thumbnails share the screen width less 16 px, e.g. a 1080 px screen gives
				// 1064 / 5 = 212 px squares; the integer division already truncates, so Math.round
				// changes nothing.
				int width = ActivityUtils.getWidth(mContext) - 16;
				int widths = Math.round(width / 5);
				adapters.setWidHig(widths, widths);
				attgv_photo.setAdapter(adapters);
				ry_title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						update(attendanceDto);
					}
				});
				iv_quyufanwei.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ly_kaoqinjiluxq.getVisibility() == View.GONE) {
							ly_kaoqinjiluxq.setVisibility(View.VISIBLE);
							iv_quyufanwei
									.setBackgroundResource(R.drawable.gray_up);
							view.findViewById(R.id.viewline).setVisibility(
									View.GONE);
							// Scrolling waits 100 ms so the expanded panel has been laid out and
							// view.getBottom() includes it; the row then ends 50 px above the
							// scroll position.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mScrollView.scrollTo(0,
											view.getBottom() - 50);
								}
							}, 100);
						} else {
							ly_kaoqinjiluxq.setVisibility(View.GONE);
							iv_quyufanwei
									.setBackgroundResource(R.drawable.gray_down);
							view.findViewById(R.id.viewline).setVisibility(
									View.VISIBLE);
						}
					}
				});
			}
			ly_kaoqinjilu.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Marker icon reused for every punch drawn by update; onDestroy recycles it.
	 */
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.common_location_paopao);

	private TextView tvdw;

	/** 地点更新 **/
	private void update(AttendanceDto attDto) {
		// The punch address is shown first; the NFC branch may replace it, while the GPS branch
		// only toggles the bar's visibility.
		tvdw.setText(attDto.address);
		if (mBaiduMap != null) {
			// Clearing removes the previous punch's marker, zone circle and info window, so only
			// the selected punch is shown.
			mBaiduMap.clear();
		}
		// A NFC flag that is present and not "0" means an NFC punch. No marker is drawn then. Only
		// flag "1" shows the zone's NFC card address; a punch with no zone has none, so the bar is
		// hidden. Any other nonzero flag leaves location_layout unchanged.
		if (attDto.nfcCardFlag != null && !attDto.nfcCardFlag.equals("")
				&& !attDto.nfcCardFlag.equals("0")) { // nfc打卡
			if (attDto.nfcCardFlag.equals("1")) {
				if (attDto.zone != null && StringUtils.isNotEmpty(attDto.zone.nfcCardAdress)) {
					tvdw.setText(attDto.zone.nfcCardAdress);
					location_layout.setVisibility(View.VISIBLE);
				} else {
					location_layout.setVisibility(View.GONE);
				}
			}

		} else {
			if (attDto.latitude != null && !attDto.latitude.equals("")) {
				location_layout.setVisibility(View.VISIBLE);
				Double lat = Double.parseDouble(attDto.latitude);
				// The code assumes longitude is numeric whenever latitude is set; otherwise
				// parseDouble throws on the main thread.
				Double lng = Double.parseDouble(attDto.longitude);
				// Stored coordinates are GPS values and go through CommonUtils.GpsToBaidu before
				// they are placed on the Baidu map.
				LatLng ll = CommonUtils.GpsToBaidu(lat, lng);
				// 添加打卡图层
				mBaiduMap
						.addOverlay(new MarkerOptions().position(ll).icon(bdA));

				// 百度坐标 默认移动中心
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			} else {
				location_layout.setVisibility(View.GONE);
			}
		}

		if (attDto.zone != null) {
			// 添加覆盖物
			AttZone attzone = attDto.zone;
			// The zone's latitude, longitude and range must parse as numbers, or the exception
			// escapes on the main thread; the range must be an integer for parseInt.
			Double zoneLat = Double.parseDouble(attzone.zoneLatitude);
			Double zoneLng = Double.parseDouble(attzone.zoneLongitude);

			LatLng zoneLL = CommonUtils.GpsToBaidu(zoneLat, zoneLng);
			// The zone is drawn as a circle of radius zoneRange around its converted centre, with
			// a translucent fill whose alpha byte is 35 in the ARGB string.
			OverlayOptions ooCircle = new CircleOptions()
					.fillColor(Color.parseColor("#351aa7e6")).center(zoneLL)
					.stroke(new Stroke(2, getResources().getColor(R.color.notice_person_number)))
					.radius(Integer.parseInt(attzone.zoneRange));
			mBaiduMap.addOverlay(ooCircle);

			// 创建InfoWindow展示的view
			Button button = new Button(getApplicationContext());
			button.setBackgroundResource(R.drawable.attendance_pop);
			button.setText("当前区域:" + attzone.zoneName);
			button.setTextSize(14f);
			button.setTextColor(getResources().getColor(R.color.attendance_dqwz));
			// create InfoWindow
			InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory
					.fromView(button), zoneLL, 0, null);
			// 显示InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	private void getDetail(final String date) {
		loadingDialog.show();
		// The session id is copied into the shared static URLs.jsessionId before the worker
		// starts, so the request can use the current login.
		URLs.jsessionId = LoginInfo.getSessionId(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = DETAIL_HANDLER;
				try {
					attDetailDto = iAttendanceBiz.getAttDetail(date);
					Log.e("dtat", date);
					// 1000 marks success; on failure what carries the CommonException status and
					// obj carries the exception.
					msg.what = 1000;
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				// The handler was created on the main thread, so this hands the result back to the
				// UI thread.
				handler.sendMessage(msg);

			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			// The switch is on arg1, which tells which request answered. what carries either the
			// success code 1000 or the status from CommonException. The dialog is dismissed after
			// the switch whatever the outcome. An answer that comes after the user has left touches
			// neither the destroyed map nor the dialog, whose window may be gone with the screen.
			switch (msg.arg1) {
			case DETAIL_HANDLER:
				if (msg.what == 1000) {
					if (attDetailDto.calendarTimes == null
							|| attDetailDto.calendarTimes.size() == 0) {
						tv_paibanshijian.setVisibility(View.GONE);
					} else {
						List<AttDetailDto.CalendarTime> caTime = attDetailDto.calendarTimes;
						StringBuilder text = new StringBuilder();// 按时间拼接成字符串
						List<Integer> lists = new ArrayList<Integer>();// 用于定位每个*的位置，以便标成红色
						// Each segment appends "start—end  " with a star before any time whose
						// type is 1, and records the index just after that star. E.g. "08:00" type
						// 1 and "12:00" type 0 give "*08:00—12:00  " and index 1. A second segment
						// "13:00" type 0 and "17:30" type 1 appends "13:00—*17:30  ", recording
						// 21.
						for (int i = 0; i < caTime.size(); i++) {
							AttDetailDto.CalendarTime caTimes = caTime.get(i);
							if (caTimes.startType == 1) {
								text.append("*");
								lists.add(text.length());// 得到*的index
								text.append(caTimes.startTime + "—");
							} else {
								text.append(caTimes.startTime + "—");
							}
							if (caTimes.endType == 1) {
								text.append("*");
								lists.add(text.length());// 得到*的index
								text.append(caTimes.endTime + "  ");
							} else {
								text.append(caTimes.endTime + "  ");
							}
						}
						int len = text.length();
						// With more than one segment the legend goes on its own line; a single
						// segment keeps it on the same line.
						if (caTime.size() > 1) {
							text.append("\n(*表示必须打卡)");
						} else {
							text.append("(*表示必须打卡)");
						}
						int len2 = text.length();
						ColorStateList redColors1 = ColorStateList
								.valueOf(getResources().getColor(
										R.color.notice_person_number));
						ColorStateList redColors2 = ColorStateList
								.valueOf(getResources().getColor(
										R.color.modular_location_gray));
						// 利用SpannableString属性设置排班信息字体颜色
						SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
								text);
						// Each recorded index i colours just the one character from i - 1 to i,
						// which is the star.
						for (int i = 0; i < lists.size(); i++) {
							spanBuilder.setSpan(new TextAppearanceSpan(null, 0,
									0, redColors1, null), lists.get(i) - 1,
									lists.get(i), 0);
						}
						// The legend from len to len2 is grey.
						spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0,
								redColors2, null), len, len2, 0);
						tv_paibanshijian.setText(spanBuilder);
					}
					// A day value of 0 hides the whole holiday row; any other value shows dayInfo.
					if (attDetailDto.day == 0) {
						findViewById(R.id.ry_dayInfo).setVisibility(View.GONE);
					} else {
						tv_dayInfo.setText(attDetailDto.dayInfo);
					}
					if (attDetailDto.attInfoList == null
							|| attDetailDto.attInfoList.size() == 0) {// 无打卡
						location_layout.setVisibility(View.GONE);
					} else {
						// The map starts on the first punch; the other punches are shown only when
						// their row is tapped.
						update(attDetailDto.attInfoList.get(0));// 地图定位其中一次定位
						setDataView();
					}

				} else {
					ToastUtils.showMsgShort(mContext, "信息获取失败，请稍候再试");
				}
				break;
			}
			loadingDialog.dismiss();
		}
	};

	/*
	 * 友盟统计记录界面
	 */
	@Override
	protected void onPause() {
		// MapView needs the activity's pause and resume passed on to it; the analytics calls
		// record the screen by class name.
		mMapView.onPause();
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The map is destroyed before the shared marker bitmap bdA is recycled; update must not
		// run after this.
		mMapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		bdA.recycle();
	}

}
