/*
 * Shows a list of units on a Baidu map in one of two modes chosen by `sign`. In mode 1 each unit
 * gets a numbered marker beside the reference position, and a marker tap or a broadcast changes
 * which unit is highlighted and described. In mode 2 the user drags the map to pick a new spot for
 * the first unit, the map centre is reverse-geocoded into an address, and a label request is sent.
 * If the map was dragged, the request first runs `baidu_to_real` on a worker thread, which posts
 * BAIDU_TO_REAL and then calls `setCustomerLabel`; the CUSTOMER_LABEL reply hands the address and
 * coordinates back to the host activity. The fields latitude, longitude, address, index and
 * customerList are shared by the receiver, the listeners, the workers and the saved-state code,
 * and the main-thread `handler` does every map redraw.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.AMapUtil;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LatitudeAndLongitudeCalculation;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.OverlayManager;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.IUnitBiz;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.impl.UnitBizImpl;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The class also has a constructor with parameters, but the system recreates fragments through the
 * empty one. State set by the parameterised constructor is therefore lost on recreation and is
 * read back from the Bundle in onCreate.
 */
@SuppressLint("ValidFragment")
public class NearbyMapUnitFragment extends Fragment implements IBaseMethod, OnGetGeoCoderResultListener {

	/**
	 * Root view inflated in onCreateView; injectView looks up every child from it, so it must not
	 * run before onCreateView.
	 */
	private View mView;

	/**
	 * 地图控件
	 */
	private MapView mMapView;

	/**
	 * 百度地图对象
	 */
	private BaiduMap mBaiduMap;
	/**
	 * 右侧灰色箭头
	 */
	private ImageView iv_gray_right;

	/**
	 * 选择到的客户
	 */
	private TextView tv_near_customer_name;
	/**
	 * 客户地址
	 */
	private TextView tv_near_customer_address;
	/**
	 * 标注按钮
	 */
	private Button btn_again;
	/**
	 * 导航按钮
	 */
	private ImageView iv_navigation;
	// 地图上当前位置图标
	private ImageView iv_map_center;
	/**
	 * 公共业务对象，用于坐标转换
	 */
	private ICommonBiz iCommonBiz;

	// 上下文
	private Context mContext;

	// 设置两种模式的标识，1代表显示，2代表标记
	private int sign = 1;

	// 客户列表
	private List<UnitDto> customerList;

	/**
	 * In label mode this is replaced by each reverse-geocoding result, then sent to labelUnit and
	 * returned in the result intent.
	 */
	private String address;

	// 纬度
	private Double latitude;

	// 经度
	private Double longitude;

	// 地址显示客户的标号
	private int index = 0;

	//广播接收者
	private CustomerReceiver customerReceiver;

	/**
	 * Handles two actions. The update action replaces the list and the reference position, and the
	 * selection action changes only the highlighted index; both then refresh the name and address
	 * and request a redraw.
	 */
	private class CustomerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals("customer_update_list_action") || action.equals("customer_list_to_map_action")) {
				// Missing coordinate extras default to 0.0, so an update without a position places
				// the reference point at 0,0.
				if (action.equals("customer_update_list_action")) {
					// 获取客户列表信息
					List<UnitDto> cusList = (List<UnitDto>) intent.getSerializableExtra("unitListAll");
					customerList = cusList;

					// 纬度
					latitude = intent.getDoubleExtra("latitude", 0.0);

					// 经度
					longitude = intent.getDoubleExtra("longitude", 0.0);

					// 地址
					address = intent.getStringExtra("address");
				}

				// 点击客户列表发过来
				if (action.equals("customer_list_to_map_action")) {
					// 当前选择到的客户索引
					index = intent.getIntExtra("index", 0);
				}

				// The index can be left over from an earlier, longer list, so it is reset to 0 to
				// keep get() in range; for example index 5 with a new list of 3 becomes 0.
				if (customerList != null && customerList.size() != 0) {
					if (index < 0 || index >= customerList.size()) {
						index = 0;
					}
					UnitDto info = customerList.get(index);
					tv_near_customer_name.setText(info.getName());
					tv_near_customer_address.setText(info.getLocation());
				}

				// The redraw goes through the handler, so it runs after onReceive returns, and
				// `sign` decides which map builder is used.
				handler.sendEmptyMessage(INITMAP_HANDLER);
			}
		}
	}

	/**
	 * 空构造函数
	 */
	public NearbyMapUnitFragment() {

	}

	/**
	 * 有参的构造函数
	 * 
	 * @param mActivity 上下文
	 * @param customerListAll 单位列表
	 * @param mSign 标示，1表示显示，2表示标记
	 * @param lat 纬度
	 * @param lng 经度
	 * @param mAddress 地址
	 */
	public NearbyMapUnitFragment(FragmentActivity mActivity, List<UnitDto> customerListAll, int mSign, Double lat, Double lng, String mAddress) {
		// A non-null mContext later tells onCreate that this constructor was used, so onCreate
		// ignores the saved Bundle.
		this.mContext = mActivity;
		this.customerList = customerListAll;
		this.sign = mSign;
		this.longitude = lng;
		this.latitude = lat;
		this.address = mAddress;
		// Screen height in pixels, used by the popup's tap-outside test; it is also saved in the
		// Bundle because recreation skips this constructor.
		height = mActivity.getResources().getDisplayMetrics().heightPixels; // 屏幕的高度
	}

	// 标记地图上所有点
	private List<OverlayOptions> mOverlayOptions;

	// 地图覆盖物管理类
	private MyOverlayManager overlay;
	/**
	 * Kept in a field because MyOverlayManager replaces the map's marker listener and forwards
	 * every marker click here.
	 */
	private BaiduMap.OnMarkerClickListener markerClickListener;

	// 定位图标，单位为当前位置，点击的个人客户地址
	private BitmapDescriptor bdCurrent = BitmapDescriptorFactory.fromResource(R.drawable.ziji_dagnqian_location);
	/**
	 * bdClick marks the already-labelled position in label mode, and bdCurrent marks the reference
	 * position in display mode.
	 */
	private BitmapDescriptor bdClick = BitmapDescriptorFactory.fromResource(R.drawable.common_location_paopao);

	// 初始化地图标志
	private final int INITMAP_HANDLER = 23;

	// 标注单位地址
	private final int CUSTOMER_LABEL = 24;

	// 逆地址搜索
	private final int REVERSE_LOCATION_SUCCESS = 25;

	// 查询真实坐标成功
	private final int BAIDU_TO_REAL = 26;

	// 逆地址操作对象
	private GeoCoder mSearch = null;

	// 地图是否被拖动过，决定标注前是否先转换坐标
	private boolean flag = false;

	/**
	 * Blocks repeated taps on the label button. It is set on the tap and cleared only when
	 * BAIDU_TO_REAL fails or a CUSTOMER_LABEL reply arrives.
	 */
	private boolean loading = false;

	private int height;

	/**
	 * Full-screen bottom sheet that offers two navigation apps. The constructor shows it at once,
	 * so callers need not keep the reference.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context context, View parent) {
			super(context);

			// Reuses a generic three-button dialog layout, hiding its title and divider and
			// relabelling the buttons.
			View view = View.inflate(context, R.layout.modular_attendance_dialog, null);
			final LinearLayout ll1_popup = (LinearLayout) view.findViewById(R.id.llll_layout);
			ll1_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// PopupWindow needs a non-null background for outside touches and dismissal to work on
			// older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			view.findViewById(R.id.tv_poptitle).setVisibility(View.GONE);
			view.findViewById(R.id.view_line).setVisibility(View.GONE);

			Button btn_commit = (Button) view.findViewById(R.id.btn_commit);
			btn_commit.setText("百度地图");
			Button btn_bcpz = (Button) view.findViewById(R.id.btn_bcpz);
			btn_bcpz.setText("高德地图");
			Button btn_qxdk = (Button) view.findViewById(R.id.btn_qxdk);
			btn_qxdk.setText("取消");

			// 设置按钮事件
			btn_commit.setOnClickListener(new View.OnClickListener() {
				// Both navigation choices target the first unit, the same one that label mode
				// works on.
				public void onClick(View v) {
					UnitDto empTrajectoryDto = customerList.get(0);
					baiduNavigation(empTrajectoryDto.getLatitude(), empTrajectoryDto.getLongitude());
					dismiss();
				}
			});

			btn_bcpz.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UnitDto empTrajectoryDto = customerList.get(0);
					gaoDeNavigation(empTrajectoryDto.getLatitude(), empTrajectoryDto.getLongitude());
					dismiss();
				}
			});

			btn_qxdk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			// Because the window fills the screen, taps outside the panel reach this root view. A
			// down event above the panel top, less a 50 px margin, closes the sheet; with height
			// 1920 and a 400 px panel, a tap at y < 1470 dismisses it. Returning true consumes
			// every touch.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is null only after the empty constructor, which is the system-recreation path;
		// only then is the context taken from the activity and the fields restored.
		if (mContext == null) {
			mContext = getActivity();
			if (savedInstanceState != null) {
				sign = savedInstanceState.getInt("sign", sign);
				index = savedInstanceState.getInt("index", index);
				height = savedInstanceState.getInt("height", height);
				// customerList stays null if none was saved, because onSaveInstanceState skips a
				// null list.
				customerList = (List<UnitDto>) savedInstanceState.getSerializable("customerList");
				// The coordinates are stored as Serializable, so a null Double comes back as null
				// instead of a default number.
				latitude = (Double) savedInstanceState.getSerializable("latitude");
				longitude = (Double) savedInstanceState.getSerializable("longitude");
				address = savedInstanceState.getString("address");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sign", sign);
		outState.putInt("index", index);
		outState.putInt("height", height);
		if (customerList != null) {
			// Copied into an ArrayList because the field's declared type, List, is not itself
			// Serializable.
			outState.putSerializable("customerList", new ArrayList<UnitDto>(customerList));
		}
		outState.putSerializable("latitude", latitude);
		outState.putSerializable("longitude", longitude);
		outState.putString("address", address);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.modular_customer_nearbymap_location, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: init uses the views found by injectView, and setListener needs the
		// mBaiduMap created in init.
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		tv_near_customer_name = (TextView) mView.findViewById(R.id.tv_near_customer_name);
		tv_near_customer_address = (TextView) mView.findViewById(R.id.tv_near_customer_address);
		iv_gray_right = (ImageView) mView.findViewById(R.id.iv_gray_right);
		btn_again = (Button) mView.findViewById(R.id.btn_again);
		mMapView = (MapView) mView.findViewById(R.id.bmapView);
		iv_map_center = (ImageView) mView.findViewById(R.id.iv_map_center);
		iv_navigation = (ImageView) mView.findViewById(R.id.iv_navigation);
	}

	@Override
	public void init() {
		// Zoom 18 is the starting level; in display mode zoomToSpan later replaces it to fit the
		// markers.
		mBaiduMap = mMapView.getMap();
		// MapStatusUpdate可以根据经纬度，缩放级别，地图中心偏移量，地图旋转角度，俯视角度，2D地图可视范围，地图四角的经纬度坐标等变量建立更新地图状态的描述
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18f);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		// Reverse-geocoding results from this GeoCoder arrive in onGetReverseGeoCodeResult on this
		// fragment.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// Both business objects are created here, before any tap can start a worker thread that
		// uses them.
		iUnitBizImpl = new UnitBizImpl();
		iCommonBiz = new CommonBizImpl();

		// 两种模式的状态
		if (sign == 1) {
			iv_gray_right.setVisibility(View.VISIBLE);
			btn_again.setVisibility(View.GONE);
			iv_navigation.setVisibility(View.GONE);

		} else if (sign == 2) {
			iv_navigation.setVisibility(View.VISIBLE);
			iv_gray_right.setVisibility(View.GONE);
			btn_again.setVisibility(View.VISIBLE);
			// A first unit whose isLabel is null or "0" counts as not yet labelled and gets the
			// first-label background; any other value gets the label-again one.
			if ((customerList.get(0).getIsLabel() == null) || (customerList.get(0).getIsLabel().equals("0"))) {
				btn_again.setBackgroundResource(R.drawable.sure_label);
			} else {
				// 已标注
				btn_again.setBackgroundResource(R.drawable.again_label);
			}
		}

		customerReceiver = new CustomerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("customer_update_list_action");
		filter.addAction("customer_list_to_map_action");
		// From Android 13 a runtime-registered receiver must state whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. The receiver is registered on
		// mContext, and onDestroy unregisters it there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(customerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(customerReceiver, filter);
		}

		// 初始化客户地址信息
		if (customerList != null && customerList.size() != 0) {
			// Uses the current index, which may have been restored from the Bundle.
			UnitDto info = customerList.get(index);
			tv_near_customer_name.setText(info.getName());
			// With no location text, a placeholder is shown and navigation is hidden, since there
			// is nothing to navigate to.
			if ((info.getLocation() != null) && (!"".equals(info.getLocation()))) {
				tv_near_customer_address.setText(info.getLocation());
			} else {
				tv_near_customer_address.setText("暂无位置");
				iv_navigation.setVisibility(View.GONE);
			}
		} else {
			tv_near_customer_name.setText("暂无单位");
		}

		// Posted rather than called directly, so the first draw runs after onActivityCreated
		// returns, once setListener has installed the map listeners.
		handler.sendEmptyMessage(INITMAP_HANDLER);
	}

	@Override
	public void setListener() {
		// 个人信息Activity
		tv_near_customer_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only display mode opens the unit's detail screen, for the unit at the current
				// index.
				if (sign == 1) {
					// 单位信息
					if (customerList != null && customerList.size() != 0) {
						UnitDto customersDto = customerList.get(index);
						Intent intent = new Intent(mContext, UnitMessageActivity.class);
						intent.putExtra("unitId", customersDto.getId());
						startActivity(intent);
					}
				}
			}
		});

		btn_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!loading) {
					loading = true;

					// flag is true after a drag, when the coordinates came from the map centre;
					// they are converted by baidu_to_real before labelling. Otherwise the stored
					// coordinates are labelled as they are.
					if (flag) {
						// 百度经纬度转真实经纬度
						baidu_to_real();
					} else {
						// 标记位置
						setCustomerLabel();
					}
				}
			}
		});

		// Once the map has loaded, fits the camera to the markers again; overlay is only created
		// in display mode, so label mode skips this.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			public void onMapLoaded() {
				if (overlay != null) {
					overlay.zoomToSpan();
				}
			}
		});

		markerClickListener = new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				// 在两种模式下显示
				if (sign == 1 && arg0.getTitle() != null && !"".equals(arg0.getTitle())) {

					// Marker titles are the 1-based numbers set in initMap, so subtracting 1 gives
					// the list position: title "3" gives index 2. The untitled current-position
					// marker is ignored.
					index = Integer.parseInt(arg0.getTitle());
					index = index - 1;

					// The unit comes from the Bundle stored on the marker, not from customerList.
					UnitDto info = (UnitDto) arg0.getExtraInfo().get("info");
					tv_near_customer_name.setText(info.getName());
					tv_near_customer_address.setText(info.getLocation());

					handler.sendEmptyMessage(INITMAP_HANDLER);
				}
				// Every marker click is consumed, whether or not it changed the selection.
				return true;
			}
		};
		// Replaced once showSearchResultInBaiduMap installs the overlay manager, which forwards
		// clicks back to this listener.
		mBaiduMap.setOnMarkerClickListener(markerClickListener);

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Only label mode follows the camera: the new centre becomes the candidate
				// position and an address lookup is queued.
				if (sign == 2) {
					// 百度地图Api接口，获取经纬度和缩放级别和其他新信息
					flag = true; // 标识可以标记客户位置信息
					// Locale.US keeps '.' as the decimal separator so parseDouble accepts the
					// text; values are rounded to six places, so 31.2345678 becomes 31.234568.
					DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
					LatLng ll = arg0.target;
					latitude = Double.parseDouble(df.format(ll.latitude));
					longitude = Double.parseDouble(df.format(ll.longitude));

					// 底部真实地址的显示
					handler.sendEmptyMessage(REVERSE_LOCATION_SUCCESS);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});

		iv_navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation always targets the first unit; the button is only shown in label
				// mode.
				final UnitDto empTrajectoryDto = customerList.get(0);

				// If both map apps are installed, a chooser popup opens; if only one is, it is
				// started directly; if neither is, a toast explains that one must be installed.
				if (AMapUtil.isInstallByRead("com.autonavi.minimap") && AMapUtil.isInstallByRead("com.baidu.BaiduMap")) {
					// 两个地图都有，弹popup出来选择
					PopupWindows popConfig = new PopupWindows(mContext, new View(mContext));
				} else if (AMapUtil.isInstallByRead("com.autonavi.minimap") && !AMapUtil.isInstallByRead("com.baidu.BaiduMap")) {
					// 高德地图导航
					gaoDeNavigation(empTrajectoryDto.getLatitude(), empTrajectoryDto.getLongitude());
				} else if (!AMapUtil.isInstallByRead("com.autonavi.minimap") && AMapUtil.isInstallByRead("com.baidu.BaiduMap")) {
					// 百度地图导航
					baiduNavigation(empTrajectoryDto.getLatitude(), empTrajectoryDto.getLongitude());
				} else if (!AMapUtil.isInstallByRead("com.autonavi.minimap") && !AMapUtil.isInstallByRead("com.baidu.BaiduMap")) {
					// 没安装高德或者百度地图，无法使用导航
					ToastUtils.showMsgLong(mContext, "您没有安装高德或百度地图应用，请下载安装再试！");
				}

			}
		});

	}

	/**
	 * 加载地图资源
	 */
	private void initMap() {
		// clear() removes every overlay, so each redraw rebuilds all markers from customerList and
		// index.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}

		CoordinateConverter converter = new CoordinateConverter();
		// All stored coordinates are treated as GPS and converted into the map's system. One
		// converter is reused by setting a new coord before each convert call.
		converter.from(CoordinateConverter.CoordType.GPS);

		// 转换地图坐标
		LatLng lls = new LatLng(latitude, longitude);
		converter.coord(lls);

		LatLng newDesLatLng = converter.convert();
		// 在地图上标上当前位置
		OverlayOptions newOverlayOptions = new MarkerOptions().position(newDesLatLng).icon(bdCurrent).zIndex(5);
		mBaiduMap.addOverlay(newOverlayOptions);

		// 标记地图上客户位置Marker的图表标
		mOverlayOptions = new ArrayList<OverlayOptions>();

		// 如果有客户点
		if (customerList != null && customerList.size() != 0) {
			
			// Bounding box in converted coordinates; 999 is above any valid latitude or longitude,
			// so the first unit always sets both minimums.
			double minLatitude = 999;
			double minLongitude = 999;
			double maxLatitude = 0.1;
			double maxLongitude = 0.1;
			for (int i = 0; i < customerList.size(); i++) {
				UnitDto empTrajectoryDto = customerList.get(i);
				// Unit coordinates are strings; a non-numeric value makes parseDouble throw
				// NumberFormatException.
				LatLng ll = new LatLng(Double.parseDouble(empTrajectoryDto.getLatitude()), Double.parseDouble(empTrajectoryDto.getLongitude()));
				converter.coord(ll);
				LatLng desLatLng = converter.convert();
				// 在单位地址存储相应的客户对象
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", empTrajectoryDto);

				OverlayOptions overlayOptions;
				// The selected unit gets the highlight background and the others the plain bubble;
				// each title is the unit's 1-based number, which the click listener turns back
				// into an index.
				if (i == index) {
					overlayOptions = new MarkerOptions().position(desLatLng).icon(getViewBitmap(i + 1 + "", R.drawable.location_click_index)).zIndex(5).title(i + 1 + "").extraInfo(bundle);
				} else {
					overlayOptions = new MarkerOptions().position(desLatLng).icon(getViewBitmap(i + 1 + "", R.drawable.bubble)).zIndex(5).title(i + 1 + "").extraInfo(bundle);
				}
				
				mOverlayOptions.add(overlayOptions);
				if(desLatLng.latitude < minLatitude){
					minLatitude = desLatLng.latitude;
				}
				if(desLatLng.longitude < minLongitude){
					minLongitude = desLatLng.longitude;
				}
				if(desLatLng.latitude > maxLatitude){
					maxLatitude = desLatLng.latitude;
				}
				if(desLatLng.longitude > maxLongitude){
					maxLongitude = desLatLng.longitude;
				}
			}
			
			// The camera centres on the box midpoint: units at (30.0,120.0) and (30.2,120.4) give
			// (30.1,120.2). zoomToSpan then adjusts the view.
			LatLng centreLatLng = new LatLng((minLatitude+maxLatitude)/2,(minLongitude+maxLongitude)/2);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(centreLatLng));
		} else {
			// 将镜头放在当初位置上
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(newDesLatLng));
		}

		// With no units the list is empty, so the overlay manager adds nothing and the camera
		// stays on the reference position.
		showSearchResultInBaiduMap(mOverlayOptions);
	}
	/**
	 * 将返回的结果在百度地图上进行标记
	 * @param overlayOptions 
	 */
	private void showSearchResultInBaiduMap(List<OverlayOptions> overlayOptions) {
		// A new manager is built on each redraw and becomes the map's marker listener, forwarding
		// clicks to markerClickListener.
		overlay = new MyOverlayManager(mBaiduMap, overlayOptions);
		mBaiduMap.setOnMarkerClickListener(overlay);
		overlay.addToMap();
		// Fits the camera to the unit markers only; the current-position marker is not in this
		// list.
		overlay.zoomToSpan();
	}

	/**
	 * 加载地图资源
	 */
	private void initMapCustomerLabel() {
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}

		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);

		// 如果已标注，显示已标注的位置
		UnitDto empTrajectoryDto = customerList.get(0);
		if ("1".equals(empTrajectoryDto.getIsLabel())) {
			LatLng ll = new LatLng(Double.parseDouble(empTrajectoryDto.getLatitude()), Double.parseDouble(empTrajectoryDto.getLongitude()));
			converter.coord(ll);
			LatLng desLatLng = converter.convert();
			// 在客户地址存储相应的客户对象
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", empTrajectoryDto);
			OverlayOptions overlayOptions = new MarkerOptions().position(desLatLng).icon(bdClick).zIndex(5).title("1").extraInfo(bundle);

			mBaiduMap.addOverlay(overlayOptions);
		}

		// The handler calls this for any sign other than 1, but the centre pin and the drag hint
		// appear only when sign is 2.
		if (sign == 2) {
			iv_map_center.setVisibility(View.VISIBLE);
			ToastUtils.showMsgLong(mContext, "可拖动地图改变当前位置");
		}

		// 设置镜头位置
		LatLng lls = new LatLng(latitude, longitude);
		converter.coord(lls);

		LatLng newDesLatLng = converter.convert();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(newDesLatLng));
	}

	@SuppressWarnings("unused")
	private BitmapDescriptor getBitMap(String text, int drawables) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawables).copy(Bitmap.Config.ARGB_8888, true);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(bitmap);

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(15.0F);
		textPaint.setColor(Color.RED);
		textPaint.setFakeBoldText(true);

		canvas.drawText(text, 5, 18, textPaint);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	private BitmapDescriptor getViewBitmap(String text, int drawables) {
		// Renders the numbered layout off-screen: it is measured with UNSPECIFIED to get its
		// natural size, laid out at that size, and its drawing cache becomes the marker bitmap.
		View addViewContent = getActivity().getLayoutInflater().inflate(R.layout.modular_customer_nearby_map_pop, null);
		LinearLayout ly_nearby_map_number = (LinearLayout) addViewContent.findViewById(R.id.ly_nearby_map_number);
		TextView tv_nearby_map_number = (TextView) addViewContent.findViewById(R.id.tv_nearby_map_number);
		ly_nearby_map_number.setBackgroundResource(drawables);
		tv_nearby_map_number.setText(text);
		addViewContent.setDrawingCacheEnabled(true);

		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// 按测量出的尺寸布局，再生成绘图缓存
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());

		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		return BitmapDescriptorFactory.fromBitmap(bitmap);

	}

	/**
	 * Created at field initialisation on the main thread, so messages from workers and the
	 * receiver are handled on the main looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 初始化地图
				case INITMAP_HANDLER:
					if (sign == 1) {
						initMap();
					} else {
						initMapCustomerLabel();
					}
					break;

				// 百度真实经纬度转换
				case BAIDU_TO_REAL:
					// arg1 1 is the worker's failure default. Any other value means converted
					// coordinates are already stored, so flag is cleared (a retry will not convert
					// again) and labelling starts while loading stays true.
					if (msg.arg1 == 1) {
						ToastUtils.showMsgShort(mContext, "标注失败");
						loading = false;
					} else {
						flag = false;
						// 标注位置
						setCustomerLabel();
					}
					break;

				// 标注客户显示
				case CUSTOMER_LABEL:
					// loading is cleared first so that either outcome allows another tap.
					loading = false;
					if (msg.arg1 == 1) {
						ToastUtils.showMsgShort(mContext, "标注成功");

						// On success the address, isLabel "1" and the coordinates go back to the
						// calling activity, which is then finished; getActivity is checked because
						// the fragment may be detached when the worker replies.
						Intent intent = new Intent();
						intent.putExtra("address", address);
						intent.putExtra("isLabel", "1");
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						if (getActivity() != null) {
							getActivity().setResult(getActivity().RESULT_OK, intent);
							getActivity().finish();
						}
					} else {
						ToastUtils.showMsgShort(mContext, "标注失败");
					}
					break;

				// 逆地址搜索
				case REVERSE_LOCATION_SUCCESS:
					// 标记客户地址
					final LatLng ll = new LatLng(latitude, longitude);
					// Looks up the current centre; the answer arrives in
					// onGetReverseGeoCodeResult.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

					break;
				default:
					break;
			}
		}
	};

	// 单位业务对象
	private IUnitBiz iUnitBizImpl;

	/**
	 * 百度转真实经纬度
	 */
	private void baidu_to_real() {
		// The current session id is copied into the shared static before the worker starts, so the
		// request uses the current login.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = BAIDU_TO_REAL;
				// Starts as failure; only a result that contains "longitude" changes it to 2.
				msg.arg1 = 1;
				Map<String, Object> result = null;

				// Up to three attempts, with a 1 s sleep before the second and third. A swallowed
				// exception leaves result null, which triggers the next attempt.
				for (int i = 0; result == null && i < 3; i++) {
					if (i > 0) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
						}
					}

					try {
						// Longitude is passed before latitude, both as strings.
						result = iCommonBiz.baidu_to_real("" + String.valueOf(longitude), "" + String.valueOf(latitude));
						if ((("".equals(result)) || (result == null)) && i < 4) {
							result = null;
						}
					} catch (CommonException e) {
					} catch (Exception e) {
					}
				}

				// Only the "longitude" key is checked before both values are parsed; the shared
				// fields are written on this worker thread before the message is posted.
				if (result != null && result.containsKey("longitude")) {
					longitude = Double.parseDouble(result.get("longitude").toString());
					latitude = Double.parseDouble(result.get("latitude").toString());
					msg.arg1 = 2;
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 设置客户位置标注
	 */
	private void setCustomerLabel() {
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = CUSTOMER_LABEL;

				// A CommonException leaves b false, so the reply reports failure with arg1 2.
				boolean b = false;
				try {
					// Sends the first unit's id, then longitude before latitude as strings, and
					// the reverse-geocoded address.
					b = iUnitBizImpl.labelUnit(customerList.get(0).getId(),"" + String.valueOf(longitude), "" + String.valueOf(latitude), address);
				} catch (CommonException e) {
					msg.obj = e;
				}

				if (b) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 2;
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered on the same mContext it was registered on in init; nulling the field
		// prevents a second unregister.
		if (customerReceiver != null) {
			mContext.unregisterReceiver(customerReceiver);
			customerReceiver = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Forwards destruction to the MapView and drops both references, since a recreated view
		// gets a new map in init.
		mMapView.onDestroy();
		mBaiduMap = null;
		mMapView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// The MapView's pause and resume are forwarded to it, together with analytics page
		// tracking.
		mMapView.onPause();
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
	 * Gives the shared OverlayManager the unit marker list, which it adds to the map and fits the
	 * camera to; marker clicks are forwarded to markerClickListener.
	 */
	private class MyOverlayManager extends OverlayManager {

		private List<OverlayOptions> mOverlayOptions;

		public MyOverlayManager(BaiduMap arg0) {
			super(arg0);
		}

		public MyOverlayManager(BaiduMap arg0,List<OverlayOptions> overlayOptions){
			super(arg0);
			mOverlayOptions = overlayOptions;
		}
		
		@Override
		public boolean onMarkerClick(Marker arg0) {
			// Returns false if the listener is not set yet, leaving the click to the map.
			return markerClickListener != null && markerClickListener.onMarkerClick(arg0);
		}

		@Override
		public List<OverlayOptions> getOverlayOptions() {
			return mOverlayOptions;
		}

		@Override
		public boolean onPolylineClick(Polyline arg0) {
			// No polylines are drawn here, so their clicks are not handled.
			return false;
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Picks the POI nearest the current centre; with distances of 120, 45 and 80 metres the
		// second is chosen. The address becomes the geocoded address plus that POI's name and a
		// "nearby" suffix, is shown at the bottom, and is later sent by setCustomerLabel.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			int minn = 0;
			PoiInfo poiInfo = null;
			List<PoiInfo> poiInfos = result.getPoiList();
			if (poiInfos != null) {
				for (int i = 0; i < poiInfos.size(); i++) {
					PoiInfo pInfo = poiInfos.get(i);
					// getDistance takes longitude before latitude for both points; the result is
					// truncated to int before comparing.
					int m = (int) LatitudeAndLongitudeCalculation.getDistance(longitude, latitude, pInfo.location.longitude, pInfo.location.latitude);
					if (i == 0) {
						minn = m;
						poiInfo = pInfo;
					} else {
						if (m < minn) {
							minn = m;
							poiInfo = pInfo;
						}
					}
				}
			}

			if (poiInfo != null) {
				address = result.getAddress() + "," + poiInfo.name + "附近";
			} else {
				address = result.getAddress();
			}
			tv_near_customer_address.setText(address);

		} else {
			ToastUtils.showMsgLong(mContext, "地址获取失败");
		}
	}

	// 调用高德地图进行导航
	private void gaoDeNavigation(String lat, String lon) {
		// The app with package com.autonavi.minimap receives the stored latitude and longitude
		// strings without conversion.
		if (AMapUtil.isInstallByRead("com.autonavi.minimap")) {
			AMapUtil.goToNaviActivity(mContext, "外勤助手", lat, lon, "1");
		}
	}

	// 调用百度地图进行导航
	private void baiduNavigation(String lat, String lon) {
		// For the Baidu app the stored GPS coordinates are converted first and passed as one
		// "lat,lng" string.
		if (AMapUtil.isInstallByRead("com.baidu.BaiduMap")) {
			// 处理经纬度
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);

			// 转换地图坐标
			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
			converter.coord(ll);
			LatLng desLatLng = converter.convert();

			AMapUtil.goToNaviActivity(mContext, desLatLng.latitude + "," + desLatLng.longitude, "物流基地|外勤助手");
		}
	}
}
