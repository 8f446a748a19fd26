/*
 * Shows customers on a map inside a fragment in one of two modes chosen by sign. In mode 1 it
 * draws a numbered marker for each customer plus the current location and highlights the selected
 * customer; marker taps and broadcasts change the selection and redraw the map. In mode 2 it
 * centres on the current location of the first customer and lets the user drag the map to pick a
 * point, which is reverse-geocoded into an address and submitted as the customer's label. Redraws
 * and background results all pass through the handler on the main thread. The handler, UI
 * callbacks and worker threads share latitude, longitude, address, index, flag and loading. The
 * lifecycle calls injectView, init and setListener in that order, because setListener needs the
 * mBaiduMap that init sets.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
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
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 类  说明 : 百度地图显示客户地点 
 */

@SuppressLint("ValidFragment")
public class NearbyMapCustomerFragment extends Fragment implements
		IBaseMethod, OnGetGeoCoderResultListener {
	/**
	 * Mode switch: 1 lists customers with numbered markers, 2 labels the first customer; the
	 * handler sends every value other than 1 to initMapCustomerLabel.
	 */
	private int sign = 1;
	/**
	 * Screen height in pixels, set in the constructor and kept across recreation; the popup's
	 * touch handler uses it to tell whether a tap fell above the button panel.
	 */
	private int height;
	private View mView;
	private Button btn_again;
	/**
	 * Zero-based position in customerList of the highlighted customer; the marker titles are index
	 * + 1.
	 */
	private int index = 0;
	private TextView tv_near_customer_name;
	private TextView tv_near_customer_address;
	private ImageView iv_gray_right;
	private ImageView iv_navigation;
	private ImageView iv_map_center;
	/**
	 * Icon for the current-location marker; bdClick is the icon for the labelled customer in mode
	 * 2.
	 */
	private BitmapDescriptor bdCurrent = BitmapDescriptorFactory.fromResource(R.drawable.ziji_dagnqian_location);
	private BitmapDescriptor bdClick = BitmapDescriptorFactory.fromResource(R.drawable.common_location_paopao);
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Built by showSearchResultInBaiduMap in mode 1 only; onMapLoaded uses it to fit the markers
	 * on screen, and it stays null in mode 2.
	 */
	private MyOverlayManager overlay;
	private List<OverlayOptions> overlayOption;
	private OnMarkerClickListener markerClickListener;
	private CustomerReceiver customerReceiver;
	/**
	 * What codes for the handler; each one selects one branch of handleMessage.
	 */
	private final int INITMAP_HANDLER = 23;
	private final int CUSTOMER_LABEL = 24;
	private final int REVERSE_LOCATION_SUCCESS = 25;
	private final int BAIDU_TO_REAL = 26;

	private Context mContext;
	private List<CustomersDto> customerList;
	private GeoCoder mSearch = null;

	/**
	 * Current position, converted from GPS before drawing; in mode 2 a drag replaces it with the
	 * map centre rounded to six decimals, and baidu_to_real may replace it again.
	 */
	private Double longitude;
	private Double latitude;
	private String address;
	/**
	 * True once the map has been dragged in mode 2, so the coordinates must be converted by
	 * baidu_to_real before labelling; cleared when that conversion succeeds.
	 */
	private boolean flag = false;
	private ICustomerBiz iCustomerBiz;
	private ICommonBiz iCommonBiz;
	/**
	 * Blocks a second submit from btn_again; set on click and cleared by the handler after a label
	 * result or a failed conversion.
	 */
	private boolean loading = false;

	/**
	 * Used when the framework recreates the fragment; mContext then stays null, so onCreate
	 * restores the fields from the saved bundle.
	 */
	public NearbyMapCustomerFragment() {
	}

	public NearbyMapCustomerFragment(FragmentActivity mActivity,
			List<CustomersDto> customerListAll, int mSign, Double lat,
			Double lng, String mAddress) {
		mContext = mActivity;
		customerList = customerListAll;
		sign = mSign;
		this.longitude = lng;
		this.latitude = lat;
		this.address = mAddress;

		// Reads the display size from the activity's window manager; only the height is kept.
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels; // 屏幕的高度
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null mContext means the no-argument constructor ran; when the other constructor ran,
		// the fields are already set and the bundle is ignored.
		if (mContext == null) {
			mContext = getActivity();
			if (savedInstanceState != null) {
				sign = savedInstanceState.getInt("sign", sign);
				index = savedInstanceState.getInt("index", index);
				height = savedInstanceState.getInt("height", height);
				// Unchecked cast; onSaveInstanceState stores an ArrayList under this key, or
				// nothing when the list was null.
				customerList = (List<CustomersDto>) savedInstanceState.getSerializable("customerList");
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
			// Wrapped in an ArrayList because putSerializable needs a Serializable value and the
			// declared type is only List.
			outState.putSerializable("customerList", new ArrayList<CustomersDto>(customerList));
		}
		// Stored as boxed Doubles, so null coordinates survive the round trip.
		outState.putSerializable("latitude", latitude);
		outState.putSerializable("longitude", longitude);
		outState.putString("address", address);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the fragment manager attaches the returned view.
		mView = inflater.inflate(R.layout.modular_customer_nearbymap_location,
				null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
		iv_navigation=(ImageView) mView.findViewById(R.id.iv_navigation);
	}

	@Override
	public void init() {
		mBaiduMap = mMapView.getMap();
		// 设置缩放比例,缩放级别 ,取值 3 - 19
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.setMapStatus(msu); // 在适当的时候为mBaiduMap对象设定地理范围
		mMapView.showZoomControls(false);
		// Reverse-geocode results come back to onGetReverseGeoCodeResult on this fragment.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		iCustomerBiz = new CustomerBizImpl();
		iCommonBiz = new CommonBizImpl();

		// Mode 1 shows the detail arrow only; mode 2 shows the label button and navigation
		// instead.
		if (sign == 1) {
			iv_gray_right.setVisibility(View.VISIBLE);
			btn_again.setVisibility(View.GONE);
			iv_navigation.setVisibility(View.GONE);
		} else if (sign == 2) {
			iv_navigation.setVisibility(View.VISIBLE);
			iv_gray_right.setVisibility(View.GONE);
			btn_again.setVisibility(View.VISIBLE);
			// A null isLabel or "0" means the customer has not been labelled yet, which selects
			// the first-label background; any other value selects the relabel background.
			if(customerList.get(0).getIsLabel() == null || (customerList.get(0).getIsLabel() != null && customerList.get(0).getIsLabel().equals("0"))){
				btn_again.setBackgroundResource(R.drawable.sure_label);
			}else{
				btn_again.setBackgroundResource(R.drawable.again_label);
			}
		}

		customerReceiver = new CustomerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("customer_update_list_action");
		filter.addAction("customer_list_to_map_action");
		// On API 33 and above the receiver is registered as not exported, so it only gets
		// broadcasts from this app; onDestroy unregisters it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(customerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(customerReceiver, filter);
		}

		//更新当前客户显示信息
		if (customerList != null && customerList.size() != 0) {
			// index may be nonzero here after a restore, and it must lie within the list.
			CustomersDto info=customerList.get(index);
			tv_near_customer_name.setText(info.getCusName());
			if (info.getAddress() != null && !info.getAddress().equals("")) {
				tv_near_customer_address.setText(info.getAddress());
			} else {
				tv_near_customer_address.setText("暂无位置");
				// With no address there is nothing to navigate to, so the navigation button is
				// hidden.
				iv_navigation.setVisibility(View.GONE);
			}
		} else {
			tv_near_customer_name.setText("暂无客户");
		}
		// Queued rather than called directly, so the map is drawn after onActivityCreated
		// finishes, once setListener has installed the click listeners.
		handler.sendEmptyMessage(INITMAP_HANDLER);
	}


	@Override
	public void setListener() {
		// 客户点击查看详情
		tv_near_customer_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Details open only in list mode; in mode 2 the name is display only.
				if (sign == 1) {
					if (customerList != null && customerList.size() != 0) {
						CustomersDto customersDto = customerList.get(index);
						Intent intent = new Intent(mContext,
								CustomerDetailActivity.class);
						intent.putExtra("customerId",
								customersDto.getCustomerId());
						startActivity(intent);
					}
				}
			}
		});

		// 客户标注
		btn_again.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					loading = true;
					// After a drag the centre coordinates go through baidu_to_real first, and the
					// handler then chains to setCustomerLabel; without a drag the current
					// coordinates are sent as they are.
					if (flag) {						
						baidu_to_real();					
					} else {
						setCustomerLabel();
					}
				}
			}
		});

		// 放大地图显示全屏
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// Fits the latest set of markers once the map has loaded.
				if (overlay != null) {
					overlay.zoomToSpan();
				}
			}
		});
		// 标注点击事件
		markerClickListener = new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only list mode reacts. Titles are one-based numbers, e.g. title "3" gives index
				// 2. Returning true consumes the click.
				if (sign == 1) {
					if (marker.getTitle() != null 
							&& !marker.getTitle().equals("")) {
						index = Integer.parseInt(marker.getTitle());
						index = index-1;				
						CustomersDto info=(CustomersDto) marker.getExtraInfo().get("info");
						tv_near_customer_name.setText(info.getCusName());
						tv_near_customer_address.setText(info.getAddress());
						handler.sendEmptyMessage(INITMAP_HANDLER);
					}
				}

				return true;
			}
		};
		mBaiduMap.setOnMarkerClickListener(markerClickListener);

		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Only label mode tracks drags; the centre shown by iv_map_center becomes the
				// candidate position.
				if (sign == 2) {
					flag = true;
					// Locale.US keeps a dot as the decimal separator so parseDouble accepts the
					// text; e.g. 31.2304167 formats to 31.230417.
					DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
					LatLng ll = arg0.target;
					System.out.println("map change sts ch fs:" + ll.latitude
							+ "," + ll.longitude);
					latitude = Double.parseDouble(df.format(ll.latitude));
					longitude = Double.parseDouble(df.format(ll.longitude));
					// Starts a reverse geocode of the new centre, whose result updates address.
					handler.sendEmptyMessage(REVERSE_LOCATION_SUCCESS);

				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		
		iv_navigation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Navigation always targets the first customer. The popup opens when both map apps
				// are installed, one app is launched directly when only it is installed, and a
				// toast shows when neither is.
				CustomersDto empTrajectoryDto=customerList.get(0);
				if(AMapUtil.isInstallByRead("com.autonavi.minimap")&&AMapUtil.isInstallByRead("com.baidu.BaiduMap")){
					new PopupWindows(mContext, v);
				}else if(AMapUtil.isInstallByRead("com.autonavi.minimap")&&!AMapUtil.isInstallByRead("com.baidu.BaiduMap")){
					gaoDeNavigation(empTrajectoryDto.getLatitude(),empTrajectoryDto.getLongitude());
				}else if(!AMapUtil.isInstallByRead("com.autonavi.minimap")&&AMapUtil.isInstallByRead("com.baidu.BaiduMap")){
					baiduNavigation(empTrajectoryDto.getLatitude(),empTrajectoryDto.getLongitude());
				}else if(!AMapUtil.isInstallByRead("com.autonavi.minimap")&&!AMapUtil.isInstallByRead("com.baidu.BaiduMap")){
					ToastUtils.showMsgLong(mContext, "您没有安装高德或百度地图应用，请下载安装再试！");
				}			
			}
		});
	}

	private void initMap() {
		if (mBaiduMap != null) {
			// Removes earlier markers so each redraw starts from an empty map.
			mBaiduMap.clear();
		}
		// One converter set for GPS input serves every point below; each coord call replaces the
		// point to convert.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		LatLng lls = new LatLng(latitude, longitude);
		converter.coord(lls);
		LatLng newDesLatLng = converter.convert();
		// 当前位置标记
		OverlayOptions newOverlayOptions = new MarkerOptions().position(newDesLatLng).icon(bdCurrent).zIndex(5);
		mBaiduMap.addOverlay(newOverlayOptions);

		// 客户位置标记
		overlayOption = new ArrayList<OverlayOptions>();
		// Bounding box of the converted customer positions, widened marker by marker.
		double minLatitude = 999;
		double minLongitude = 999;
		double maxLatitude = 0.1;
		double maxLongitude = 0.1;
		if (customerList != null && customerList.size() != 0) {
			for (int i = 0; i < customerList.size(); i++) {
				OverlayOptions overlayOptions;
				CustomersDto empTrajectoryDto = customerList.get(i);
				// parseDouble throws when a customer has a null or non-numeric coordinate.
				LatLng ll = new LatLng(Double.parseDouble(empTrajectoryDto
						.getLatitude()), Double.parseDouble(empTrajectoryDto
						.getLongitude()));
				converter.coord(ll);
				LatLng desLatLng = converter.convert();

				Bundle bundle=new Bundle();
				bundle.putSerializable("info", empTrajectoryDto);

				// The selected customer gets the highlighted bubble; the others get the plain one.
				// Each marker carries its DTO in extraInfo for the click handler.
				if (i == index) {
					//当前点击图标
					overlayOptions = new MarkerOptions().position(desLatLng)
							.icon(getViewBitmap((i + 1) + "",R.drawable.location_click_index)).zIndex(5)
							.title((i + 1) + "").extraInfo(bundle);
				} else {
					//未点击图标
					overlayOptions = new MarkerOptions().position(desLatLng)
							.icon(getViewBitmap((i + 1) + "", R.drawable.bubble)).zIndex(5)
							.title((i + 1) + "").extraInfo(bundle);
				}			
				overlayOption.add(overlayOptions);

				// 找出经纬度的最大值，最小值
				if (desLatLng.latitude < minLatitude) {
					minLatitude = desLatLng.latitude;
				}
				if (desLatLng.longitude < minLongitude) {
					minLongitude = desLatLng.longitude;
				}
				if (desLatLng.latitude > maxLatitude) {
					maxLatitude = desLatLng.latitude;
				}
				if (desLatLng.longitude > maxLongitude) {
					maxLongitude = desLatLng.longitude;
				}
			}
			// 计算中心点经纬度
			LatLng centreLatLng = new LatLng((minLatitude + maxLatitude) / 2,
					(minLongitude + maxLongitude) / 2);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(centreLatLng));

		} else {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(newDesLatLng));
		}
		// With no customers the list is empty, and the map stays centred on the current position.
		showSearchResultInBaiduMap(overlayOption);

	}

	/** 显示多个标记 */
	private void showSearchResultInBaiduMap(List<OverlayOptions> overlayOptions) {
		// This replaces the marker click listener on the map, but MyOverlayManager forwards clicks
		// to markerClickListener, so tap handling still works.
		overlay = new MyOverlayManager(mBaiduMap, overlayOptions);
		mBaiduMap.setOnMarkerClickListener(overlay);
		overlay.addToMap();
		overlay.zoomToSpan();

	}	
	
	/**
	 * Label-mode drawing: the customer's saved position when already labelled, and the map centred
	 * on the current position.
	 */
	private void initMapCustomerLabel() {
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		//		标注时使用客户经纬度
		CustomersDto empTrajectoryDto=customerList.get(0);
		// Only a labelled customer ("1") has coordinates worth drawing.
		if("1".equals(empTrajectoryDto.getIsLabel())){
			LatLng ll = new LatLng(Double.parseDouble(empTrajectoryDto.getLatitude()),Double.parseDouble(empTrajectoryDto.getLongitude()));
			converter.coord(ll);
			LatLng desLatLng = converter.convert();
			// 客户位置标记
			Bundle bundle=new Bundle();
			bundle.putSerializable("info", empTrajectoryDto);
			OverlayOptions overlayOptions = new MarkerOptions().position(desLatLng).icon(bdClick).zIndex(5).title("1").extraInfo(bundle);					
			mBaiduMap.addOverlay(overlayOptions);	
		}

		// 客户标注
		if(sign == 2){
			iv_map_center.setVisibility(View.VISIBLE);
			ToastUtils.showMsgLong(mContext, "可拖动地图改变当前位置");
		}					

		//		当前位置标注
		LatLng lls = new LatLng(latitude, longitude);
		converter.coord(lls);
		LatLng newDesLatLng = converter.convert();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(newDesLatLng));
	}

	/**在图片上写入文字**/
	private BitmapDescriptor getBitMap(String text,int drawables) {
		// copy with isMutable true is needed, because a Canvas can only draw on a mutable bitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawables).copy(Bitmap.Config.ARGB_8888, true);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
		Canvas canvas = new Canvas(bitmap);
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(15);
		textPaint.setColor(Color.RED);
		textPaint.setFakeBoldText(true);
		canvas.drawText(text, 5, 18, textPaint);
		BitmapDescriptor des= BitmapDescriptorFactory.fromBitmap(bitmap);
		return des;
	}

	/**将文字包含在布局里面变成图片**/
	private BitmapDescriptor getViewBitmap(String text,int drawables) {  
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View addViewContent = inflater.inflate(R.layout.modular_customer_nearby_map_pop,
				null);
		LinearLayout ly_nearby_map_number = (LinearLayout) addViewContent.findViewById(R.id.ly_nearby_map_number);
		TextView tv_nearby_map_number = (TextView) addViewContent.findViewById(R.id.tv_nearby_map_number);
		ly_nearby_map_number.setBackgroundResource(drawables);
		tv_nearby_map_number.setText(text);
		addViewContent.setDrawingCacheEnabled(true);  
		// Measured with UNSPECIFIED so the view takes its natural size; layout must follow, or the
		// drawing cache has no size.
		addViewContent.measure(  
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
		// 布局位置  
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),  
				addViewContent.getMeasuredHeight());  
		// 模拟成图片  
		addViewContent.buildDrawingCache();  
		Bitmap cacheBitmap = addViewContent.getDrawingCache();  
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
		return BitmapDescriptorFactory.fromBitmap(bitmap);  
	}  

	// 百度地图转真实地图经纬度
	private void baidu_to_real() {		
		// The session id is refreshed before the network call that uses it.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = BAIDU_TO_REAL;
				msg.arg1 = 1;
				Map<String, Object> result = null;
				// Stops at the first non-null result or after three attempts; exceptions leave
				// result null, so the next attempt runs.
				for (int i = 0; result == null && i < 3; i++) {
					if (i > 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					try {
						result = iCommonBiz.baidu_to_real(longitude + "",latitude + "");
						if ("".equals(result) || result == null) {
							if (i > 3)
								break;
							result = null;
						}
					} catch (CommonException e) {
					} catch (Exception e) {
					}
				}
				if (result != null) {
					// A result without a "longitude" key counts as a failure and leaves the
					// coordinates unchanged.
					if (result.containsKey("longitude")) {
						longitude = Double.parseDouble(result.get("longitude").toString());
						latitude = Double.parseDouble(result.get("latitude").toString());
						msg.arg1 = 2;
					}				
				}
				// Posted to the handler because only the main thread may touch views.
				handler.sendMessage(msg);					
			};
		}.start();
	}

	// 标注客户
	private void setCustomerLabel() {
		// Sends the first customer's id, the current coordinates and the address on a worker
		// thread; arg1 is 1 on success and 2 otherwise, and any CommonException goes in obj.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean b = false;
				Message msg = new Message();
				msg.what = CUSTOMER_LABEL;
				try {
					// Coordinates are sent as strings by concatenation, e.g. 31.230417 becomes
					// "31.230417".
					b = iCustomerBiz.labelCustomer(customerList.get(0).getCustomerId(),longitude + "", latitude + "", address);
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

	// 地图刷新、标注结果、逆地理编码处理
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INITMAP_HANDLER:
				if (sign == 1) {
					initMap();
				} else {
					initMapCustomerLabel();
				}
				break;

			case CUSTOMER_LABEL:
				// Unblocks the button whatever the result.
				loading = false;
				if (msg.arg1 == 1) {
					ToastUtils.showMsgShort(mContext, "标注成功");
					// Returns the new label data to the caller as RESULT_OK, then closes the host
					// activity; nothing happens if the fragment is already detached.
					Intent intent = new Intent();
					intent.putExtra("address", address);
					intent.putExtra("isLabel", "1");
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				} else {
					ToastUtils.showMsgShort(mContext, "标注失败");
				}
				break;

				// 逆地理编码
			case REVERSE_LOCATION_SUCCESS:
				// Uses the latest drag coordinates set in onMapStatusChangeFinish.
				LatLng ll = new LatLng(latitude, longitude);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				break;

			case BAIDU_TO_REAL:
				if(msg.arg1==1){
					ToastUtils.showMsgShort(mContext, "标注失败");
					loading = false;					
				}else{
					// Conversion succeeded, so the label is submitted with the new coordinates;
					// loading stays true until CUSTOMER_LABEL arrives.
					flag = false;
					setCustomerLabel();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after unregistering so the receiver is never unregistered twice.
		if (customerReceiver != null) {
			mContext.unregisterReceiver(customerReceiver);
			customerReceiver = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Forwards the view's destruction to the MapView; the fields are then nulled, so nothing
		// may touch the map after this.
		mMapView.onDestroy();
		mBaiduMap = null;
		mMapView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		// Analytics pause hook, paired with the resume call in onResume.
		UmengAnalyticsUtils.onPauseActivityAnalytics(mContext, this.getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		UmengAnalyticsUtils.onResumeActivityAnalytics(mContext, this.getClass().getName());
		super.onResume();
	}

	// ---------百度地图事件

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	/***
	 * 如果想自定义门楼地址显示给予返回门楼经纬度，自己弄个adapter listview显示地址列表
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Picks the POI nearest the current coordinates, with distances cut to int. The first POI
		// seeds the minimum, and on a tie the earlier POI is kept.
		if (result != null
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {
			int minn = 0;
			PoiInfo poiInfo = null;
			List<PoiInfo> poiInfos = result.getPoiList();
			if (poiInfos != null) {
				for (int i = 0; i < poiInfos.size(); i++) {
					PoiInfo pInfo = poiInfos.get(i);
					int m = (int) LatitudeAndLongitudeCalculation.getDistance(
							longitude, latitude, pInfo.location.longitude,
							pInfo.location.latitude);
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
			// 当前位置
			if (poiInfo != null) {
				// e.g. address "X Road" and nearest POI "Y" give "X Road,Y附近"; this text is also
				// what setCustomerLabel sends.
				address = result.getAddress() + "," + poiInfo.name + "附近";
			} else {
				address = result.getAddress();
			}
			tv_near_customer_address.setText(address);
		} else {
			ToastUtils.showMsgLong(mContext, "地址获取失败");
		}
	}	
	
	/**
	 * Bottom sheet offering the two map apps and a cancel button; it shows itself from the
	 * constructor.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context context, View parent) {
			super(context);
			View view = View.inflate(context,R.layout.modular_attendance_dialog, null);
			final LinearLayout ll1_popup = (LinearLayout) view.findViewById(R.id.llll_layout);
			ll1_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set together with focusable and outside-touchable so that
			// taps outside can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			// Reuses a dialog layout, hiding its title and divider and giving its three buttons
			// new labels.
			view.findViewById(R.id.tv_poptitle).setVisibility(View.GONE);
			view.findViewById(R.id.view_line).setVisibility(View.GONE );
			Button btn_commit = (Button) view.findViewById(R.id.btn_commit);
			btn_commit.setText("百度地图");
			Button btn_bcpz = (Button) view.findViewById(R.id.btn_bcpz);
			btn_bcpz.setText("高德地图");
			Button btn_qxdk = (Button) view.findViewById(R.id.btn_qxdk);
			btn_qxdk.setText("取消");

			btn_commit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {	
					CustomersDto empTrajectoryDto=customerList.get(0);
					baiduNavigation(empTrajectoryDto.getLatitude(),empTrajectoryDto.getLongitude());
					dismiss();

				}
			});

			btn_bcpz.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {	
					CustomersDto empTrajectoryDto=customerList.get(0);
					gaoDeNavigation(empTrajectoryDto.getLatitude(),empTrajectoryDto.getLongitude());
					dismiss();
				}
			});

			btn_qxdk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			// 在dialog外Touch
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						int y = (int) event.getY();
						// Dismisses on a tap above the panel plus a 50-pixel margin; e.g. height
						// 1920 and panel height 400 dismiss taps with y < 1470. Every touch is
						// consumed.
						if (isShowing() && y < height - (ll1_popup.getHeight() + 50)) {			
							dismiss();
						}	
						break;
					default:
						break;
					} 
					return true;
				}
			});
		}
	}	
	
	/**高德导航*/
	private void gaoDeNavigation(String lat,String lon){
		// Passes the raw coordinate strings without conversion, since this app is given GPS values
		// as they are.
		if(AMapUtil.isInstallByRead("com.autonavi.minimap")){
			AMapUtil.goToNaviActivity(mContext,"外勤助手", lat,lon, "1");
		}
	}

	/**百度导航*/
	private void baiduNavigation(String lat,String lon){
		if(AMapUtil.isInstallByRead("com.baidu.BaiduMap")){
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordType.GPS);
			LatLng ll = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
			converter.coord(ll);
			LatLng desLatLng = converter.convert();
			AMapUtil.goToNaviActivity(mContext,desLatLng.latitude+","+desLatLng.longitude,"物流基地|外勤助手");		
		}
	}
	
	/** 广播接收 */
	private class CustomerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (sign == 1 && (action.equals("customer_update_list_action")
					||action.equals("customer_list_to_map_action"))) {
				if(action.equals("customer_update_list_action")){
					List<CustomersDto> cusList = (List<CustomersDto>) intent
					.getSerializableExtra("customerListAll");
					customerList = cusList;
					latitude =intent.getDoubleExtra("latitude", 0.000000);
					longitude =intent.getDoubleExtra("longitude", 0.000000);
					address =intent.getStringExtra("address");
				}				
				if(action.equals("customer_list_to_map_action")){
					// The broadcast index must fit the current list, since get(index) follows.
					index =intent.getIntExtra("index", 0);
				}
				if (customerList != null && customerList.size() != 0) {
					CustomersDto info=customerList.get(index);
					tv_near_customer_name.setText(info.getCusName());
					tv_near_customer_address.setText(info.getAddress());
				}
				handler.sendEmptyMessage(INITMAP_HANDLER);
			}
		}
	}

	/**
	 * Supplies the stored marker options to OverlayManager and sends marker clicks to the
	 * fragment's listener.
	 */
	private class MyOverlayManager extends OverlayManager {
		private List<OverlayOptions> mOverlayOptions;

		public MyOverlayManager(BaiduMap baiduMap) {
			super(baiduMap);
		}

		public MyOverlayManager(BaiduMap baiduMap,
				List<OverlayOptions> overlayOptions) {
			super(baiduMap);
			this.mOverlayOptions = overlayOptions;
		}

		@Override
		public boolean onMarkerClick(Marker arg0) {
			System.out.println("MyOverlayManager=onMarkerClick");
			// Returns false, leaving the click unconsumed, when no listener has been set yet.
			return markerClickListener != null && markerClickListener.onMarkerClick(arg0);
		}

		@Override
		public List<OverlayOptions> getOverlayOptions() {
			return mOverlayOptions;
		}

		@Override
		public boolean onPolylineClick(Polyline arg0) {
			// Polyline clicks are never consumed; only markers are drawn here.
			return false;
		}

	}

}
