/*
 * Shows a map centred on the user's position with a list of water-source records next to it, and
 * works in two modes held in `type`. Mode 1 lists stored records of the chosen layer within a
 * chosen range. Mode 2 lists nearby POIs from reverse geocoding so a new record can be collected.
 * A position from the location broadcast or from the end of a map pan posts TRANSLATE_HANDLER: the
 * handler recentres the map, reloads records in mode 1, then chains a reverse geocode. Worker
 * threads in getData and getLayerTheme report through the same handler. In those messages arg1
 * 1000 means data, 1001 means empty and anything else means failure.
 */
package cn.mellerex.waiqin.android.modularwatermanagement.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularwatermanagement.adapter.WaterListAdapter;
import cn.mellerex.waiqin.android.modularwatermanagement.biz.IWaterBiz;
import cn.mellerex.waiqin.android.modularwatermanagement.biz.impl.WaterBizImpl;
import cn.mellerex.waiqin.android.modularwatermanagement.dto.WaterInfoDto;
import cn.mellerex.waiqin.android.modularwatermanagement.dto.WaterListDto;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WaterCollectionActivity extends ImageTitleActivity implements OnGetGeoCoderResultListener {

	/**
	 * TRANSLATE_HANDLER, REVERSE_LOCATION_SUCCESS and LAYOUT_HANDLER are handler message codes.
	 * DISTANCE_HANDLER and ADD_WATER_HEADER are request codes for startActivityForResult. List
	 * results use the literal code 10001 instead.
	 */
	private final int TRANSLATE_HANDLER = 2000;
	private final int REVERSE_LOCATION_SUCCESS = 2001;
	private final int DISTANCE_HANDLER = 2002;
	private final int ADD_WATER_HEADER = 2003;
	private final int LAYOUT_HANDLER = 2004;

	private WaterListAdapter waterListAdapter; // 附近水源adapter
	private CustomerReceiver customerReceiver;

	private Context mContext;

	@ViewInject(R.id.ly_nearby_list)
	private ListView ly_nearby_list; // 附近水源列表ListView

	@ViewInject(R.id.tv_nodata_tip)
	private TextView tv_nodata_tip;
	@ViewInject(R.id.btn_check_network)
	private Button btn_check_network;
	@ViewInject(R.id.btn_again_load)
	private Button btn_again_load;
	@ViewInject(R.id.ly_click_tip)
	private LinearLayout ly_click_tip;

	private ImageView rightImageView;
	private TextView titleText;

	// -----------------------http接口调用start---------------------------
	private IWaterBiz iWaterBiz;
	private ICommonBiz iCommonBiz;

	// 水源列表
	private List<WaterInfoDto> waterListAlls = new ArrayList<WaterInfoDto>();

	// -----------------------百度地图相关代码----------------------------------
	@ViewInject(R.id.bmapViews)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Current map centre. It is written by the location broadcast, by a finished map pan and by a
	 * list click, and it is read by getData, the reverse geocode and the commit button.
	 */
	private double mLatitude; // 纬度
	private double mLongitude; // 经度

	// 定位相关
	@ViewInject(R.id.location_layout)
	private LocationControl location_layout; // 自定义控件，显示定位信息

	private LoadingDialog loadingDialog;
	/**
	 * Fetched once by getLayerTheme and reused afterwards; getLayerTheme only calls the server
	 * again while it is null or empty.
	 */
	private CustomerLevelListDto layerList; // 图层类型列表
	/**
	 * Must be set before getData runs, because the query sends its id. It defaults to the first
	 * layer in the handler.
	 */
	private CustomerLevelListDto.CustomerLevelDto clDto; // 当前图层类型
	/**
	 * id holds the range in metres as a string, e.g. "1000" for the default 1 km. It is replaced
	 * by the range picker's result.
	 */
	private CustomerLevelListDto.CustomerLevelDto distanceDto; // 范围距离

	/**
	 * Icons for the tip panel: drawable1 and drawable2 for the empty case, drawable3 for network
	 * failure. Their bounds are set in init because setCompoundDrawables draws nothing without
	 * bounds.
	 */
	private Drawable drawable1;
	private Drawable drawable2;
	private Drawable drawable3;

	@ViewInject(R.id.btn_distance_range)
	private Button btn_distance_range; // 范围距离
	/**
	 * Every handler and UI branch reads this flag. Mode 2 is entered from the right title button
	 * and left again through finish().
	 */
	private int type = 1; // 显示样式 1为查看任务，2为采集任务
	private Button commitBtn;
	private TextView tvwd;
	/**
	 * When false, the reverse-geocoded address overwrites the location text. A position from the
	 * location control leaves that text alone.
	 */
	private boolean locating = true; // true 表示位置来自定位，false 表示位置来自地图移动

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_water_look);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void init() {
		mContext = this;

		iWaterBiz = new WaterBizImpl();
		iCommonBiz = new CommonBizImpl();

		mBaiduMap = mMapView.getMap();
		// Fixed street-level zoom applied before any centring.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f); // 18.0 地图显示范围大小
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);

		// 初始化地理编码查询实例
		mSearch = GeoCoder.newInstance();
		// Routes reverse geocode results to onGetReverseGeoCodeResult, which
		// REVERSE_LOCATION_SUCCESS depends on.
		mSearch.setOnGetGeoCodeResultListener(this);

		customerReceiver = new CustomerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("loationBroadcast"); // 地址定位广播过滤器
		// The receiver is unregistered in onDestroy. Without that it would outlive the activity.
		registerReceiver(customerReceiver, filter);

		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");

		drawable1 = getResources().getDrawable(R.drawable.emp_nocontact);
		drawable2 = getResources().getDrawable(R.drawable.refreshinondata1);
		drawable3 = getResources().getDrawable(R.drawable.no_network);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());

		// Default range of 1 km, matching the second choice the range picker offers.
		distanceDto = new CustomerLevelListDto.CustomerLevelDto();
		distanceDto.id = "1000"; // 米数
		distanceDto.name = "1公里";

		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.add_member);

		showRightImageView();

		// The commit button sits in the bottom layout, which stays hidden until mode 2 shows it.
		commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn).findViewById(R.id.btn_commit_fullscreen);
		tvwd = (TextView) location_layout.getView().findViewById(R.id.tvLocation);

		setTitle("水源标注列表");

		showRightImageView();

		btn_distance_range.setVisibility(View.VISIBLE);
		setVisibilityBottomLayout(View.GONE);

		titleText = getTitleTextView();
		Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);// 收缩
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, d, null);
		// Starts locating. CustomerReceiver takes the position from the control once its broadcast
		// arrives.
		location_layout.startLocation();

		// type is still 1 at this point, so the layer list is always requested at startup.
		if (type == 1) {
			getLayerTheme();// 获取图层列表
		}
	}

	@Override
	public void setListener() {

		titleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing a layer is allowed only in list mode. If no layer is loaded yet, the
				// click retries the fetch instead of opening the popup.
				if (type == 1) { // 如果type=2表示采集列表，不能选择图层类型
					if (clDto != null) {
						Drawable d = getResources().getDrawable(R.drawable.notice_retract);// 扩展
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						// Swaps the arrow to its expanded form. Touching the popup or picking a
						// layer swaps it back.
						titleText.setCompoundDrawables(null, null, d, null);

						showPopView(v);
					} else {
						getLayerTheme();
					}
				}
			}
		});

		ly_nearby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Highlights the tapped row before the empty-list guard, so the highlight still
				// updates when no data is backing the row.
				waterListAdapter.setType(type);
				waterListAdapter.setSelectedPosition(position);
				waterListAdapter.notifyDataSetInvalidated();
				if (waterListAlls == null || waterListAlls.size() == 0) {
					return;
				}
				WaterInfoDto waterInfoDto = waterListAlls.get(position);
				// Stored records carry GPS coordinates and are converted to Baidu coordinates for
				// the map. POIs in mode 2 already come from the Baidu geocoder and are used as
				// they are.
				if (type == 1) {
					// 将GPS设备采集的原始GPS坐标转换成百度坐标
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					LatLng ll = new LatLng(Double.parseDouble(waterInfoDto.getLatitude()),
							Double.parseDouble(waterInfoDto.getLongitude()));
					converter.coord(ll);
					LatLng desLatLng = converter.convert();
					mLatitude = desLatLng.latitude;
					mLongitude = desLatLng.longitude;
				} else {
					mLatitude = Double.parseDouble(waterInfoDto.getLatitude());
					mLongitude = Double.parseDouble(waterInfoDto.getLongitude());
				}

				tvwd.setText(waterInfoDto.getPlace());
				// Recentres the map on the tapped item, and its place text replaces the shown
				// address.
				initMapCustomerLabel();

			}
		});
		// 提交 水源信息采集
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addressString = location_layout.getAddress();
				// Submission waits for a usable fix. A longitude of exactly 0 is treated as a
				// failed location even when the text looks valid.
				if (addressString.equals("定位中...")) {
					ToastUtils.showMsgShort(mContext, "正在定位，请稍候");
				} else if (addressString.equals("定位失败") || location_layout.getLongitude() == 0d) {
					ToastUtils.showMsgShort(mContext, "定位失败，请刷新定位");
				} else {
					Intent intent = new Intent(mContext, AddWaterActivity.class);
					intent.putExtra("address", tvwd.getText().toString());
					intent.putExtra("latitude", mLatitude + "");
					intent.putExtra("longitude", mLongitude + "");
					intent.putExtra("cldto", clDto);
					// A RESULT_OK reply calls finish(). In mode 2 that returns to list mode rather
					// than closing the activity.
					startActivityForResult(intent, ADD_WATER_HEADER);
				}
			}
		});
		// 右上角按钮点击事件
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collection needs a layer, because its name goes into the title and the layer is
				// passed to AddWaterActivity as "cldto".
				if (clDto == null) {
					ToastUtils.showMsgShort(mContext, "未获取到图层信息，请稍候");
					return;
				}
				type = 2;
				setTitle(clDto.name + "标注采集");
				hideRightImageView();
				titleText.setCompoundDrawables(null, null, null, null);

				btn_distance_range.setVisibility(View.GONE);
				setVisibilityBottomLayout(View.VISIBLE);

				// Clears the stored records so that only POIs fill the list in mode 2.
				waterListAlls.clear();
				if (waterListAdapter != null) {
					waterListAdapter.setType(type);
					waterListAdapter.notifyDataSetChanged();
				}
				// Relocating sends the broadcast, then TRANSLATE_HANDLER, then the reverse
				// geocode, which fills the list with nearby POIs.
				location_layout.startLocation();
			}
		});

		btn_distance_range.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<CustomerLevelListDto.CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
				CustomerLevelListDto.CustomerLevelDto svlLevelDto = new CustomerLevelListDto.CustomerLevelDto();
				// Each option's id is the radius in metres, e.g. "5000" for 5 km.
				// SelectedListActivity returns the chosen option under "customerLevel".
				svlLevelDto.id = "500"; // 米数
				svlLevelDto.name = "500米";
				taskTypeList.add(svlLevelDto);

				CustomerLevelListDto.CustomerLevelDto svlLevelDto1 = new CustomerLevelListDto.CustomerLevelDto();
				svlLevelDto1.id = "1000"; // 米数
				svlLevelDto1.name = "1公里";
				taskTypeList.add(svlLevelDto1);

				CustomerLevelListDto.CustomerLevelDto svlLevelDto2 = new CustomerLevelListDto.CustomerLevelDto();
				svlLevelDto2.id = "2000";
				svlLevelDto2.name = "2公里";
				taskTypeList.add(svlLevelDto2);

				CustomerLevelListDto.CustomerLevelDto svlLevelDto3 = new CustomerLevelListDto.CustomerLevelDto();
				svlLevelDto3.id = "5000";
				svlLevelDto3.name = "5公里";
				taskTypeList.add(svlLevelDto3);

				CustomerLevelListDto.CustomerLevelDto svlLevelDto4 = new CustomerLevelListDto.CustomerLevelDto();
				svlLevelDto4.id = "10000";
				svlLevelDto4.name = "10公里";
				taskTypeList.add(svlLevelDto4);
				Intent intent = new Intent(mContext, SelectedListActivity.class);
				intent.putExtra("title", "查看范围");
				intent.putExtra("customerLevelList", (Serializable) taskTypeList);
				startActivityForResult(intent, DISTANCE_HANDLER);
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			// 地图改变完成后调用
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {

				// A pan means the user chose the position, so the geocoded address will replace
				// the location text.
				locating = false;
				// Locale.US forces '.' as the decimal separator so that parseDouble can read the
				// result. Coordinates round to six places, e.g. 39.9154321 becomes 39.915432.
				DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));// 格式化小数
				LatLng ll = arg0.target;
				System.out.println("map change sts ch fs:" + ll.latitude + "," + ll.longitude);
				mLatitude = Double.parseDouble(df.format(ll.latitude));
				mLongitude = Double.parseDouble(df.format(ll.longitude));
				// Sends the panned centre through the same path as a located position, so records
				// and address refresh.
				handler.sendEmptyMessage(TRANSLATE_HANDLER);

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		// 设置网络
		btn_check_network.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Newer platforms open wireless settings by action. Older ones name the settings
				// component explicitly.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		// 重新加载
		btn_again_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_click_tip.setVisibility(View.GONE);
				ly_nearby_list.setVisibility(View.VISIBLE);
				// Retry repeats whichever step failed: the layer fetch if no layer is chosen,
				// otherwise the record query.
				if (clDto == null) {
					getLayerTheme();
				} else {
					getData();
				}
			}
		});
		tv_nodata_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_click_tip.setVisibility(View.GONE);
				ly_nearby_list.setVisibility(View.VISIBLE);
				// Same retry rule as the reload button, triggered by tapping the tip text.
				if (clDto == null) {
					getLayerTheme();
				} else {
					getData();
				}
			}
		});
	}

	/***
	 * 获取水源信息
	 */
	private void getData() {
		// The session id is copied into the shared URL holder before each request so the call is
		// authenticated with the current login.
		URLs.jsessionId = LoginInfo.getSessionId(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Code 10001 is the list-result message that the handler shares with the mode-2
				// POI path.
				msg.what = 10001;
				try {
					// The map centre is passed through baidu_to_real, and the longitude and
					// latitude it returns are what the record query uses. A result without a
					// "longitude" key counts as no data.
					Map<String, Object> result = iCommonBiz.baidu_to_real(mLongitude + "", mLatitude + "");
					if (result != null && result.containsKey("longitude")) {
						String longitude = result.get("longitude").toString();
						String latitude = result.get("latitude").toString();
						// Requires clDto to be non-null. Each caller reaches this only after a
						// layer has been chosen.
						WaterListDto pld = iWaterBiz.getWaterRecords(longitude, latitude, distanceDto.id, clDto.id);
						if (pld.getWatersList() == null || pld.getWatersList().size() == 0) {
							msg.arg1 = 1001; // 没有数据
						} else {
							msg.obj = pld.getWatersList();
							msg.arg1 = 1000; // 成功获取数据
						}
					} else {
						msg.arg1 = 1001;
					}
				} catch (CommonException e) {
					// Every failure maps to 4003, which falls into the handler's network-error
					// branch.
					msg.arg1 = 4003; // 网络异常
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 4003;
				}
				// Posts to the handler so that the UI is updated on the main thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/*---------------------------------------处理百度地图相关代码------------------------------------------------------*/

	// 地址定位广播接收器(重新定位位置后，应该初始化显示地图位置)
	private class CustomerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the control's Baidu coordinates. A null or zero latitude means no fix and is
			// ignored.
			if (intent.getAction().equals("loationBroadcast")) {
				Double latitude = location_layout.getBdLatitude();
				if (latitude != null && latitude != 0d) {
					// Marks the position as located, so the reverse geocode will not overwrite the
					// control's own address text.
					locating = true;
					mLatitude = location_layout.getBdLatitude();
					mLongitude = location_layout.getBdLongitude();
					handler.sendEmptyMessage(TRANSLATE_HANDLER);
				}
			}
		}
	}

	/**
	 * 初始化界面数据，标注显示、地图中心显示
	 */
	private void initMapCustomerLabel() {
		if (mBaiduMap != null) {
			// Removes any overlays before centring. Only the map centre is then set.
			mBaiduMap.clear();
		}

		LatLng lls = new LatLng(mLatitude, mLongitude);

		// 显示一个GeoPoint处于地图中央。
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(lls));
	}

	/**
	 * 处理Activity 返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new range reloads records only when a fix is ready and layers exist. Otherwise the
		// range is stored and used on the next load.
		if (requestCode == DISTANCE_HANDLER && resultCode == RESULT_OK) { // 标签中跳转回来，重新获取列表信息
			if (data != null) {
				distanceDto = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");

				String addressString = location_layout.getAddress();
				if (addressString.equals("定位中...")) {
					ToastUtils.showMsgShort(mContext, "正在定位，请稍候");
				} else if (addressString.equals("定位失败")) {
					ToastUtils.showMsgShort(mContext, "定位失败，请刷新定位");
				} else if (layerList == null || layerList.layerTypeList.size() <= 0) {// 图层类型列表为空
				} else {
					getData();
					// Closes the layer popup if it is still open after the reload starts.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			}
		} else if (requestCode == ADD_WATER_HEADER && resultCode == RESULT_OK) {
			// Goes through the overridden finish(), so after a save in mode 2 the screen returns
			// to list mode with fresh data.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		if (customerReceiver != null) {
			// Nulled after unregistering, so a second onDestroy call cannot unregister it twice.
			unregisterReceiver(customerReceiver);
			customerReceiver = null;
		}
		mMapView.onDestroy();
		location_layout.stopRefreshViewAnimation();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		location_layout.stopRefreshViewAnimation();
		UmengAnalyticsUtils.onPauseActivityAnalytics(mContext, getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		UmengAnalyticsUtils.onResumeActivityAnalytics(mContext, getClass().getName());
		super.onResume();
	}

	/**
	 * Created in init and used by the REVERSE_LOCATION_SUCCESS branch.
	 */
	private GeoCoder mSearch = null;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Any error or null result only shows a toast. The list is left as it was.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> poiInfos = result.getPoiList();
			if (!locating) {
				tvwd.setText(result.getAddress());
			}

			// In mode 2 the POIs around the centre become the list. Each POI's place falls back to
			// its name when its address is empty.
			if (type == 2) {
				Message msg = new Message();
				msg.what = 10001;

				if (poiInfos == null || poiInfos.size() == 0) {
					msg.arg1 = 1001; // 没有数据
				} else {
					List<WaterInfoDto> lists = new ArrayList<WaterInfoDto>();
					for (int i = 0; i < poiInfos.size(); i++) {
						PoiInfo pInfo = poiInfos.get(i);
						WaterInfoDto wInfoDto = new WaterInfoDto();
						wInfoDto.setName(pInfo.name);
						wInfoDto.setPlace(StringUtils.isNotEmpty(pInfo.address) ? pInfo.address : pInfo.name);
						wInfoDto.setLongitude(pInfo.location.longitude + "");
						wInfoDto.setLatitude(pInfo.location.latitude + "");
						lists.add(wInfoDto);
					}
					msg.obj = lists;
					msg.arg1 = 1000; // 成功获取数据
				}
				// Calls the handler directly, so the list updates synchronously within this
				// callback instead of being queued.
				handler.handleMessage(msg);
			}
		} else {
			ToastUtils.showMsgLong(mContext, "地址获取失败");
		}
	}

	@Override
	public void finish() {
		// In mode 1 the activity closes. In mode 2 the list-mode title, button and range control
		// are restored and stored records are reloaded.
		if (type == 1) {
			super.finish();
		} else if (type == 2) {
			Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);// 收缩
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			titleText.setCompoundDrawables(null, null, d, null);
			setTitle(clDto.name + "标注列表");

			showRightImageView();
			btn_distance_range.setVisibility(View.VISIBLE);
			setVisibilityBottomLayout(View.GONE);
			type = 1;
			getData();
		}
	}

	private PopupWindow popupWindow;

	/**
	 * Builds one row per layer. The current layer's row gets the check icon on its left, and each
	 * row keeps a blank icon on its right to align the text. clDto must be non-null, because each
	 * row compares its id with clDto.id.
	 */
	private void showPopView(View parent) {
		TextView tv;
		Drawable dialog = getResources().getDrawable(R.drawable.xuanzhong);
		dialog.setBounds(0, 0, dialog.getMinimumWidth(), dialog.getMinimumHeight());
		Drawable kongbai = getResources().getDrawable(R.drawable.xuanzhong_kongbai);
		kongbai.setBounds(0, 0, kongbai.getMinimumWidth(), kongbai.getMinimumHeight());

		LinearLayout popupView = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupView.setLayoutParams(layoutParams);
		popupView.setOrientation(LinearLayout.VERTICAL);
		popupView.setBackgroundResource(R.drawable.notice_paopao_bg);

		for (int i = 0; i < layerList.layerTypeList.size(); i++) {
			final CustomerLevelListDto.CustomerLevelDto cl = layerList.layerTypeList.get(i);
			tv = new TextView(mContext);
			tv.setTag(cl.id);
			tv.setText(cl.name);
			tv.setTextSize(16);
			tv.setPadding(16, 16, 0, 16);
			tv.setGravity(Gravity.RIGHT);
			tv.setTextColor(getResources().getColor(R.color.duanhei));
			tv.setCompoundDrawables(null, null, kongbai, null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
			popupView.addView(tv, layoutParams);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting a row makes it the current layer. setTitleText then closes the
					// popup and reloads records for that layer.
					clDto = cl;
					setTitle(clDto.name + "标注列表");
					setTitleText();
				}
			});
			if (clDto.id.equals(cl.id)) {
				tv.setCompoundDrawables(dialog, null, kongbai, null);
			}
		}

		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops the popup below the title, shifted 20 pixels up.
		popupWindow.showAsDropDown(parent, 0, -20);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);// 收缩
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				titleText.setCompoundDrawables(null, null, d, null);
				// Restores the collapsed arrow on any touch. Returning false lets the popup handle
				// the touch as usual.
				return false;
			}
		});
	}

	/**
	 * 点击标题前面的收缩图标
	 */
	private void setTitleText() {
		Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);// 收缩
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, d, null);

		// Closes the layer popup if it exists, then reloads records for the current layer.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		getData();
	}

	private void getLayerTheme() {
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		loadingDialog.setContent("正在获取信息...");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = LAYOUT_HANDLER;

				try {
					// Uses the cached list when it is non-empty and calls the server only
					// otherwise.
					if (layerList == null || layerList.layerTypeList.size() <= 0) {
						layerList = iWaterBiz.getLayerType();
					}
					if (layerList != null && layerList.layerTypeList.size() > 0) {
						msg.arg1 = 1000;
					} else {
						msg.arg1 = 1001;
					}
				} catch (CommonException e) {
					msg.obj = e;
					// The exception's status becomes arg1 and is read by the same 1000/1001/other
					// switch in the handler.
					msg.arg1 = e.getStatus();
				} finally {
					// The finally block makes sure the dialog is closed and the handler is told,
					// even when an exception escapes.
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TRANSLATE_HANDLER:
				initMapCustomerLabel();

				// In list mode each new position reloads records. The first layer is chosen as
				// default if none is set yet.
				if (type == 1) {
					if (layerList != null && layerList.layerTypeList != null && layerList.layerTypeList.size() != 0) {
						if (clDto == null) { // 没有图层类型，默认去第一项
							clDto = layerList.layerTypeList.get(0);
						}

						setTitle(clDto.name + "标注列表");

						getData();

						// Builds the layer popup and closes it at once, so nothing is shown here.
						showPopView(titleText);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				}
				// Both modes chain into the reverse geocode, which updates the address and, in
				// mode 2, the list.
				handler.sendEmptyMessage(REVERSE_LOCATION_SUCCESS);
				break;
			case REVERSE_LOCATION_SUCCESS:
				// 反向地理经纬度坐标
				LatLng ll = new LatLng(mLatitude, mLongitude);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				break;

			case 10001:

				// The list is cleared on every result, so empty and failed loads also leave it
				// empty.
				waterListAlls.clear();
				ly_nearby_list.setVisibility(View.VISIBLE);
				ly_click_tip.setVisibility(View.GONE);

				if (msg.arg1 == 1000) {
					List<WaterInfoDto> lists = (List<WaterInfoDto>) msg.obj;
					waterListAlls.addAll(lists);
				} else if (msg.arg1 == 1001) { // 没有数据
					// Mode 1 shows the tip panel in place of the list. Mode 2 only shows a toast.
					if (type == 1) {
						tv_nodata_tip.setText("暂无" + clDto.name + "标注");
						tv_nodata_tip.setCompoundDrawables(null, drawable1, null, drawable2);
						ly_click_tip.setVisibility(View.VISIBLE);

						btn_check_network.setVisibility(View.GONE);
						btn_again_load.setVisibility(View.GONE);
						ly_nearby_list.setVisibility(View.GONE);
					} else {
						ToastUtils.showMsgShort(mContext, "附近暂无" + clDto.name);
					}
				} else { // 网络异常
					if (type == 1) {
						tv_nodata_tip.setText("网络不给力");
						tv_nodata_tip.setCompoundDrawables(null, drawable3, null, null);
						ly_click_tip.setVisibility(View.VISIBLE);
						ly_nearby_list.setVisibility(View.GONE);

						btn_check_network.setVisibility(View.VISIBLE);
						btn_again_load.setVisibility(View.VISIBLE);
					} else {
						ToastUtils.showMsgShort(mContext, "附近暂无" + clDto.name);
					}
				}
				// The adapter shares waterListAlls, so later clear and addAll calls appear after
				// notifyDataSetChanged.
				if (waterListAdapter == null) {
					waterListAdapter = new WaterListAdapter(mContext, waterListAlls, type);
					ly_nearby_list.setAdapter(waterListAdapter);
				} else {
					waterListAdapter.setType(type);
					waterListAdapter.notifyDataSetChanged();
				}
				break;
			case LAYOUT_HANDLER: // 图层主题类型
				if (msg.arg1 == 1000) {
					// Records are loaded only after a fix. While locating it waits for the
					// broadcast path, and after a failure it restarts location.
					String addressString = location_layout.getAddress();
					if (!addressString.equals("定位中...") && !addressString.equals("定位失败")) {
						// Always resets the current layer to the first one when layers arrive.
						clDto = layerList.layerTypeList.get(0);
						setTitle(clDto.name + "标注列表");

						getData();

						showPopView(titleText);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					} else if (addressString.equals("定位失败")) {
						location_layout.startLocation();
					}
				} else if (msg.arg1 == 1001) {
					// The server returned no layers: the panel shows the empty tip, and both
					// buttons are hidden because retrying would not help.
					tv_nodata_tip.setText("暂无数据");
					tv_nodata_tip.setCompoundDrawables(null, drawable1, null, drawable2);
					ly_click_tip.setVisibility(View.VISIBLE);
					btn_check_network.setVisibility(View.GONE);
					btn_again_load.setVisibility(View.GONE);
					ly_nearby_list.setVisibility(View.GONE);
				} else {
					tv_nodata_tip.setText("网络不给力");
					tv_nodata_tip.setCompoundDrawables(null, drawable3, null, null);
					ly_click_tip.setVisibility(View.VISIBLE);
					btn_check_network.setVisibility(View.VISIBLE);
					btn_again_load.setVisibility(View.VISIBLE);
					ly_nearby_list.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
}
