/*
 * A compound view that shows the current location as text beside a refresh button, and keeps the
 * last result for callers. A start request is handed to BaiduLocation, which answers through
 * gotLocation. That callback either reverse-geocodes Baidu coordinates with GeoCoder (converting
 * GPS coordinates first when the type is not 2), or, when the Baidu map is switched off, asks
 * CommonBizImpl on a worker thread to turn longitude and latitude into an address. Each outcome is
 * posted as a what-code to the Handler, which updates the label, stops the button animation and,
 * on success, sends a broadcast. tiMsg is the shared result read by the handler, the callbacks and
 * every getter.
 */
package cn.mellerex.common.library.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.BaiduLocation;
import cn.mellerex.common.library.utils.LatitudeAndLongitudeCalculation;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取定位控件
 *
 */
@SuppressLint("NewApi")
public class LocationControl extends LinearLayout implements BaiduLocation.LocationResult, OnGetGeoCoderResultListener {

	/**
	 * 当前上下文
	 */
	private Context mContext;
	/**
	 * 控件本身
	 */
	private View contentView;
	/**
	 * 定位文本框
	 */
	private TextView tvLocation;
	/**
	 * Set only by the "1" and "6" layouts and stays null for the others, which is why setTvdw
	 * checks it.
	 */
	private TextView tvdw;
	/**
	 * 刷新按钮
	 */
	private ImageView btnLocations_refresh;
	/**
	 * 定位传递封装信息
	 */
	private TimingLocationMsg tiMsg;
	/**
	 * 是否是Baidu定位
	 */
	private boolean isBaidu = false;
	/**
	 * 定位类
	 */
	BaiduLocation myLocation;
	/**
	 * 状态变量
	 */
	private final int LOCATING = 30;
	/**
	 * Handler what-codes. Success ends in either TRANS_SUSSCESS (Baidu path) or GET_TUBA_LOCATE
	 * (non-Baidu path), and any failure ends in LOCATE_FAILED.
	 */
	private final int LOCATE_FAILED = 31;
	private final int GET_LOCATION_SUCCESS = 32;
	private final int TRANS_SUSSCESS = 33;
	private final int TRUE_BAIDU = 34;
	private final int GET_TUBA_LOCATE = 35;
	/**
	 * 定位类型，默认auto
	 */
	private String mLocationType = "auto";
	/**
	 * 是否使用GPS定位
	 */
	private boolean mboolean = false;
	/**
	 * 服务器地址
	 */
	private String IP = "";
	/**
	 * 服务器端口
	 */
	private int PORT = 0;
	/**
	 * Ni模式
	 */
	private String mobileString = "";
	/**
	 * Geo对象
	 */
	private GeoCoder mSearch = null;

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the view. That lets
	 * the worker thread and the SDK callbacks post here and touch the views safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOCATING:
				tvLocation.setText("定位中...");
				break;

			case LOCATE_FAILED:
				tvLocation.setText("定位失败");
				// A failure before any result still creates tiMsg, so the getters then read real
				// zeros instead of falling back to their defaults.
				if (tiMsg == null) {
					tiMsg = new TimingLocationMsg();
				}
				// Only the four coordinates are zeroed. Type and address keep whatever the
				// previous result set.
				tiMsg.setLatitude(0);
				tiMsg.setLongitude(0);
				tiMsg.setBdlatitude(0);
				tiMsg.setBdlongitude(0);
				btnLocations_refresh.clearAnimation();
				break;

			case GET_LOCATION_SUCCESS:
			{
				// Reverse-geocodes the Baidu coordinates; the answer arrives asynchronously in
				// onGetReverseGeoCodeResult.
				LatLng ll = new LatLng(tiMsg.getBdlatitude(),tiMsg.getBdlongitude());
            	mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				break;
			}
			case TRANS_SUSSCESS:
				tvLocation.setText(tiMsg.getAddress());
				btnLocations_refresh.clearAnimation();
				// 发送广播
				Intent intents = new Intent();
				// The action string is used exactly as written; receivers must register this same
				// spelling.
				intents.setAction("loationBroadcast");
				mContext.sendBroadcast(intents);
				break;

			/*
			 * 定位成功、启用百度地图且坐标不是百度坐标时，先转换为百度坐标
			 */
			case TRUE_BAIDU:
				GpsToBaidu(tiMsg.getLatitude(), tiMsg.getLongitude());// 这个方法中调用GET_LOCATION_SUCCESS，执行反地址编译码
				break;
			// Same finish as TRANS_SUSSCESS, but the address here came from the worker thread in
			// gotLocation.
			case GET_TUBA_LOCATE:
				tvLocation.setText(tiMsg.getAddress());
				btnLocations_refresh.clearAnimation();
				// 发送广播
				Intent intents_tuba = new Intent();
				intents_tuba.setAction("loationBroadcast");
				mContext.sendBroadcast(intents_tuba);
				break;
			default:
				break;
			}
		}
	};

	public LocationControl(Context context) {
		super(context);
		myLocation = new BaiduLocation();
		mContext = context;
		setisBaidu();
	}

	@SuppressLint("ResourceAsColor")
	public LocationControl(final Context context, AttributeSet attribute) {
		super(context, attribute);
		myLocation = new BaiduLocation();
		mContext = context;

		TypedArray typedArray = context.obtainStyledAttributes(attribute,
				R.styleable.LocationControl);
		// The style attribute picks the layout. "1" and "6" also bind tvdw, "2" and "3" use the
		// white layout with "3" hiding ry_location, and "4" uses the nearby layout.
		String String = typedArray.getString(R.styleable.LocationControl_text);
		typedArray.recycle();
		
		System.out.println("String=" + String);
		setisBaidu();

		// Only this constructor creates the GeoCoder and registers this view as its result
		// listener.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = null;
		if (String.equals("1")) {
			view = inflater.inflate(R.layout.common_locationcontrol, this);
			tvdw = (TextView) view.findViewById(R.id.tvdw);

		} else if (String.equals("2")) {/** 白色款的 */
			view = inflater
					.inflate(R.layout.commonwhite_locationcontrol, this);
		} else if (String.equals("3")) {
			view = inflater
					.inflate(R.layout.commonwhite_locationcontrol, this);
			view.findViewById(R.id.ry_location).setVisibility(View.GONE);

		} else if (String.equals("4")) {
			view = inflater.inflate(R.layout.common_customer_nearby_location,
					this);
		} else if (String.equals("6")) {
			view = inflater.inflate(R.layout.common_locationcontrol2, this);
			tvdw = (TextView) view.findViewById(R.id.tvdw);
		}

		contentView = view;
		tvLocation = (TextView) contentView.findViewById(R.id.tvLocation);
		// Looked up on this view, because each layout is inflated with this view as its parent.
		btnLocations_refresh = (ImageView) findViewById(R.id.btnLocations_refresh);
		tvLocation.setHint("点击右侧按钮开始定位");
		tvLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// ***************************************刷新按钮的事件**************************************
		btnLocations_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text doubles as a busy flag, so a tap during "定位中..." only shows a
				// toast and does not start a second request.
				if (!tvLocation.getText().toString().equals("定位中...")) {

					if (!NetworkUitls.isConnected(context)) {
						ToastUtils.showMsgShort(context, "当前无网络，请稍候再试");
						tvLocation.setText("定位失败");
						if (tiMsg == null) {
							tiMsg = new TimingLocationMsg();
						}
						tiMsg.setLatitude(0);
						tiMsg.setLongitude(0);
						tiMsg.setBdlatitude(0);
						tiMsg.setBdlongitude(0);
					} else {
						// startLocation checks the network again and replays the parameters stored
						// by the last call.
						tvLocation.setText("定位中...");
						startLocation(mLocationType, mboolean, mobileString,
								IP, PORT);
					}

				} else {
					ToastUtils.showMsgShort(context, "正在定位，请稍候");
				}
			}
		});

	}

	public LocationControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myLocation = new BaiduLocation();
		mContext = context;
		setisBaidu();
	}

	/**
	 * 设置是否启用百度地图
	 */
	public void setisBaidu() {
		// 是否启用百度地图 2代表 不启用 其他的启用
		if ("2".equals(LoginInfo.getUseBaiduOrMapbar(mContext
				.getApplicationContext()))) {
			// Only the value "2" disables the Baidu path; any other value, including none, enables
			// it.
			isBaidu = false;
		} else {
			isBaidu = true;
		}
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		// The shorter overloads reuse the last stored parameters. Before any full call these are
		// "auto", false, "", "" and 0.
		startLocation(mLocationType);
	}

	/**
	 * 开始定位
	 */
	public void startLocation(String locationType) {
		startLocation(locationType, mboolean, mobileString, IP, PORT);
	}

	/**
	 * 开始定位
	 */
	public void startLocation(boolean b, String mobile, String ip, int port) {
		startLocation(mLocationType, b, mobile, ip, port);
	}

	/**
	 * 开始定位
	 * @param locationType
	 *            定位类型
	 * @param b
	 *            是否使用GPS定位
	 * @param mobile
	 *            Ni模式
	 * @param ip
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 */
	public void startLocation(String locationType, boolean b,
			String mobile, String ip, int port) {

		/* 参数传递 */
		mLocationType = locationType;
		// Stored first, so later refresh taps and the shorter overloads repeat this exact request.
		mboolean = b;
		mobileString = mobile;
		IP = ip;
		PORT = port;

		if (!NetworkUitls.isConnected(mContext)) {
			ToastUtils.showMsgShort(mContext, "当前无网络，请稍候再试");
			tvLocation.setText("定位失败");
			if (tiMsg == null) {
				tiMsg = new TimingLocationMsg();
			}
			tiMsg.setLatitude(0);
			tiMsg.setLongitude(0);
			tiMsg.setBdlatitude(0);
			tiMsg.setBdlongitude(0);
		} else {
			// The spin keeps going until a handler outcome or stopRefreshViewAnimation clears it.
			// The offline branch never starts it.
			btnLocations_refresh.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.location_refresh_anim)); // 加载动画
			myLocation.getLocation(mContext.getApplicationContext(), this,
					locationType, mboolean, mobile, ip, port);
			Message msg = new Message();
			msg.what = LOCATING;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 停止刷新的动画
	 */
	public void stopRefreshViewAnimation() {
		if (btnLocations_refresh != null) {
			btnLocations_refresh.clearAnimation();
		}
	}

	/**
	 * 设置是否显示刷新按钮
	 */
	public void setButtonDisplayStatus(int status) {
		// status is a View visibility constant such as View.VISIBLE or View.GONE.
		btnLocations_refresh.setVisibility(status);
	}

	/**
	 * 获取地址（相对经纬度，地址封装）
	 */
	public String getAddress() {

		// Read from the label, so before any result this is the empty text, and after a failure it
		// is "定位失败".
		return tvLocation.getText().toString();
	}

	/**
	 * 获取纬度
	 */
	public Double getLatitude() {
		return (tiMsg != null) ? tiMsg.getLatitude() : 0;
	}

	/**
	 * 获取经度
	 */
	public Double getLongitude() {
		return (tiMsg != null) ? tiMsg.getLongitude() : 0;
	}

	/**
	 * 获取定位类型
	 */
	public int getType() {
		// With no result the default is 2, the same type value gotLocation treats as coordinates
		// that are already Baidu.
		return (tiMsg != null) ? tiMsg.getType() : 2;
	}

	/**
	 * 获取控件视图
	 * 
	 */
	public View getView() {
		return contentView;
	}

	/**
	 * 获取百度经度
	 */
	public Double getBdLongitude() {
		return (tiMsg != null) ? tiMsg.getBdlongitude() : 0;
	}

	/**
	 * 获取百度纬度
	 */
	public Double getBdLatitude() {
		return (tiMsg != null) ? tiMsg.getBdlatitude() : 0;
	}

	/**
	 * 获取当前对象中封装的信息
	 */
	public Map<String, String> getLocationMsg() {
		// Each value is turned into text with + "". The keys match setLocationMsg, so a saved map
		// can restore the control.
		Map<String, String> mapsMap = new HashMap<String, String>();
		mapsMap.put("address", getAddress() + "");
		mapsMap.put("latitude", getLatitude() + "");
		mapsMap.put("longitude", getLongitude() + "");
		mapsMap.put("bdlongitude", getBdLongitude() + "");
		mapsMap.put("bdlatitude", getBdLatitude() + "");
		mapsMap.put("type", getType() + "");

		return mapsMap;
	}

	/**
	 * 设置定位信息
	 * 
	 * @param map
	 */
	public void setLocationMsg(Map<String, String> map) {
		// Keys that are missing keep their previous values. Values that are present must parse, or
		// parseDouble or parseInt throws NumberFormatException.
		tvLocation.setText(map.get("address"));
		if (tiMsg == null) {
			tiMsg = new TimingLocationMsg();
		}
		if (map.get("latitude") != null) {
			tiMsg.setLatitude(Double.parseDouble(map.get("latitude")));
		}
		if (map.get("longitude") != null) {
			tiMsg.setLongitude(Double.parseDouble(map.get("longitude")));
		}
		if (map.get("bdlatitude") != null) {
			tiMsg.setBdlatitude(Double.parseDouble(map.get("bdlatitude")));
		}
		if (map.get("bdlongitude") != null) {
			tiMsg.setBdlongitude(Double.parseDouble(map.get("bdlongitude")));
		}

		if (map.get("type") != null) {
			tiMsg.setType(Integer.parseInt(map.get("type")));
		}
	}

	@Override
	public void gotLocation(final TimingLocationMsg tmsg) {
		if (tmsg != null) {
			// A longitude of exactly 0 is treated as a failed fix.
			if (tmsg.getLongitude() != 0) {
				// Stored before branching, because the handler cases and GpsToBaidu read and write
				// tiMsg rather than tmsg.
				tiMsg = tmsg;
				// 如果此定位获得的信息为百度经纬度，直接调用反解析得到地址
				if (isBaidu) {
					if (tmsg.getType() == 2) {// 已是百度坐标，直接反解析地址
						SendHandlerMessage(GET_LOCATION_SUCCESS);

					} else {
						// 将gps的经纬度转换成百度的经纬度
						SendHandlerMessage(TRUE_BAIDU);

					}
				} else {
					// 如果是图吧
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// 经纬度转地址
								System.out.println("tmsg.getLongitude()="
										+ String.valueOf(tmsg.getLongitude()));
								System.out.println("tmsg.getLatitude()="
										+ String.valueOf(tmsg.getLatitude()));
								// A blocking network lookup, so it runs off the handler thread.
								// Only CommonException is caught and turned into LOCATE_FAILED.
								Map<String, Object> map = new CommonBizImpl()
										.lnglat_to_address(
												String.valueOf(tmsg
														.getLongitude()),
												String.valueOf(tmsg
														.getLatitude()));
								tmsg.setAddress(map.get("address").toString());
								// The address is written onto tmsg, which is the same object as
								// tiMsg, and then shown through the handler thread.
								SendHandlerMessage(GET_TUBA_LOCATE);

							} catch (CommonException e) {
								e.printStackTrace();
								SendHandlerMessage(LOCATE_FAILED);
							}
						}
					}).start();
				}
			} else {
				/* 根据定位结果改变处理结果 */
				SendHandlerMessage(LOCATE_FAILED);
			}
		} else {
			/* 根据定位结果改变处理结果 */
			SendHandlerMessage(LOCATE_FAILED);
		}

	}

	/*
	 * 将GPS坐标转换为百度坐标
	 */
	private void GpsToBaidu(double dbLatitude, double dbLongitude) {
		// Converts from GPS coordinates and writes only the Baidu fields; the raw latitude and
		// longitude stay as received.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		// sourceLatLng待转换坐标
		LatLng ll = new LatLng(dbLatitude, dbLongitude);
		converter.coord(ll);
		LatLng desLatLng = converter.convert();

		tiMsg.setBdlongitude(desLatLng.longitude);
		tiMsg.setBdlatitude(desLatLng.latitude);

		SendHandlerMessage(GET_LOCATION_SUCCESS);

	}

	/**
	 * A fresh Message per call, because a Message must not be reused after it has been sent.
	 */
	private void SendHandlerMessage(int i) {
		Message msg = new Message();
		msg.what = i;
		handler.sendMessage(msg);
	}

	// ************************百度地图API****************************************

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		Message msg = new Message();
		// Any SDK error code, or a null result, ends in LOCATE_FAILED and leaves the address
		// unchanged.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

				double lats = tiMsg.getBdlatitude();
				double lons = tiMsg.getBdlongitude();

				int minn = 0;
				PoiInfo poiInfo = null;
				List<PoiInfo> poiInfos = result.getPoiList();
				if (poiInfos != null) {
					// Picks the POI nearest the Baidu coordinates. For example, distances 120, 45
					// and 80 select the second POI, giving "address,name附近". Each distance is cut
					// down to an int before the comparison.
					for (int i = 0; i < poiInfos.size(); i++) {
						PoiInfo pInfo = poiInfos.get(i);
						int m = (int) LatitudeAndLongitudeCalculation
								.getDistance(lons, lats, pInfo.location.longitude,
										pInfo.location.latitude);

						// The first POI seeds the minimum, and later ones replace it only when
						// strictly closer, so a tie keeps the earlier one.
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

				if (null != poiInfo) {
					tiMsg.setAddress(result.getAddress() + ","
							+ poiInfo.name + "附近");

				} else {
					// Used when the POI list is null or empty.
					tiMsg.setAddress(result.getAddress());
				}
			msg.what = TRANS_SUSSCESS;

		} else {
			msg.what = LOCATE_FAILED;
		}
		handler.sendMessage(msg);

	}

	/**
	 * Replaces the tvdw label, sets its colour and removes its drawables. Nothing happens for
	 * layouts that have no tvdw.
	 */
	public void setTvdw(String title) {
		if (tvdw != null) {
			tvdw.setText(title);
			tvdw.setTextColor(mContext.getResources().getColor(R.color.duanhei));
			tvdw.setCompoundDrawables(null, null, null, null);
		}
	}



}
