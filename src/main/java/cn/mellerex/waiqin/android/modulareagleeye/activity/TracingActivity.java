/*
 * Screen that starts and stops trace collection through the shared BaiduTracingUtils client and,
 * while gathering runs, polls the current position every packInterval seconds. A button click
 * calls startTrace or stopTrace; traceListener's callbacks then start or stop gathering, and a
 * successful gather start launches the polling runnable on realTimeHandler. Each poll reports
 * through entityListener and trackListener, which show the fix and forward it to
 * IntervalTracingService. The started, gathering and receiver flags live on the BaiduTracingUtils
 * singleton and in its trackConf preferences, so they outlive this activity. While tracing, a
 * receiver holds a partial wake lock when the screen is off and records the GPS status that tags
 * each forwarded point.
 */
package cn.mellerex.waiqin.android.modulareagleeye.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.service.IntervalTracingService;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.MapUtil;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.WorkAssistApplication;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduTracingUtils;
import cn.mellerex.waiqin.android.workassistcommon.utils.CommonUtil;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.fence.FenceAlarmPushInfo;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;

import java.util.List;

public class TracingActivity extends ImageTitleActivity implements
		View.OnClickListener {
	private Context mContext;
	private WorkAssistApplication trackApp = null;

	private Button traceBtn = null;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private MapUtil mapUtil;
	private BaiduTracingUtils baiduTracingUtils;

	private NotificationManager notificationManager = null;
	private TrackReceiver trackReceiver = null;

	private OnTraceListener traceListener = null;
	private OnTrackListener trackListener = null;
	private OnEntityListener entityListener = null;

	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * constructs the activity; the polling runnable runs there and updates views directly.
	 */
	private RealTimeHandler realTimeHandler = new RealTimeHandler();
	private RealTimeLocRunnable realTimeLocRunnable = null;

	/**
	 * RealTimeLocRunnable checks this before every poll and before reposting itself, so clearing
	 * it ends the loop even when a run is already queued; onStart restarts polling when it is
	 * still true.
	 */
	private boolean isRealTimeRunning = false;

	/**
	 * Post-incremented for every fence alarm, so each notification gets a new id instead of
	 * replacing the previous one.
	 */
	private int notifyId = 0;

	/**
	 * Seconds between polls: 30 by default, replaced in init by the stored interval, and reset to
	 * 30 when that value is 0.
	 */
	public int packInterval = 30;
	private TextView tv_coordlng, tv_coordlat, tv_tips, tv_time;

	private ProgressBar pbar_maploading;
	private ImageView iv_maploading;
	/**
	 * Set to 1 or 2 by startGPS (provider enabled or disabled) and later overwritten by the GPS
	 * status broadcast; 0 tags forwarded points as type 1, any other value as type 0.
	 */
	private int gps_status;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// The layout must be set before init, because init looks up its views with findViewById.
		setContentLayout(R.layout.upload_egaleeye);
		mContext = this;
		setTitle("鹰眼轨迹上报");
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void init() {
		// Listeners are created first so they exist before any trace call or click can use them.
		initListener();
		trackApp = (WorkAssistApplication) getApplicationContext();
		mapUtil = MapUtil.getInstance();

		baiduTracingUtils = BaiduTracingUtils.getInstance(this);
		powerManager = (PowerManager) trackApp
				.getSystemService(Context.POWER_SERVICE);

		// For example, a stored "60" gives 60-second polls, while an empty or missing value keeps
		// 30; a non-numeric value makes parseInt throw.
		String interString = LoginInfo.getInterval(this);
		if (interString != null && !interString.equals("")) {
			packInterval = Integer.parseInt(interString);
		}
		if (packInterval == 0) {
			packInterval = 30;
		}

		traceBtn = (Button) findViewById(R.id.btn_startgps);
		traceBtn.setOnClickListener(this);
		tv_coordlng = (TextView) findViewById(R.id.coordlng);
		tv_coordlat = (TextView) findViewById(R.id.coordlat);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		pbar_maploading = (ProgressBar) findViewById(R.id.pbar_maploading);
		tv_time = (TextView) findViewById(R.id.time);
		iv_maploading = (ImageView) findViewById(R.id.iv_maploading);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String tv_times = LoginInfo.getTvTime(this);
		if (!TextUtils.isEmpty(tv_times))
			tv_time.setText(tv_times);
		String tv_coords = LoginInfo.getTvcoord(this);
		if (!TextUtils.isEmpty(tv_coords)) {
			// stopRealTimeLoc saves the coordinates as latitude and longitude joined by two
			// spaces, so splitting on two spaces recovers them in that order.
			String[] coordParts = tv_coords.split("  ");
			if (coordParts.length > 0) {
				tv_tips.setText("上次定位经纬度");
				tv_coordlat.setText(coordParts[0]);
				tv_coordlng.setText(coordParts[1]);
			}

		}
		// The started flag lives on the singleton, so a trace still running from an earlier visit
		// shows the pause state here; registerReceiver returns early if the receiver is already
		// registered.
		if (baiduTracingUtils.isTraceStarted) {
			pbar_maploading.setVisibility(View.VISIBLE);
			iv_maploading.setVisibility(View.GONE);
			traceBtn.setBackgroundResource(R.drawable.btn_pause_n);
			registerReceiver();
		}
		// 启动GPS
		startGPS();
	}

	@Override
	public void onClick(View v) {
		// Neither branch changes the flags itself: the outcome arrives in traceListener's
		// callbacks, and the button text shows the pending state until a callback replaces it.
		switch (v.getId()) {
		case R.id.btn_startgps:
			// 开启或停止轨迹服务
			if (baiduTracingUtils.isTraceStarted) {
				stopRealTimeLoc();
				baiduTracingUtils.mClient.stopGather(traceListener);
				baiduTracingUtils.mClient
						.stopTrace(baiduTracingUtils.mTrace, traceListener);
				traceBtn.setText("正在停止");
			} else {
				baiduTracingUtils.mClient.startTrace(baiduTracingUtils.mTrace,
						traceListener);
				// Clears any leftover polling; polling restarts only from onStartGatherCallback
				// once gathering succeeds.
				stopRealTimeLoc();
				traceBtn.setText("正在启动");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开启实时定位
	 *
	 * @param packInterval
	 *            间隔周期
	 */
	public void startRealTimeLoc(int packInterval) {
		// The flag is set before posting, so the first run sees it true and keeps rescheduling.
		isRealTimeRunning = true;
		// Removing the previous runnable keeps two polling loops from running at once.
		if (realTimeLocRunnable != null) {
			realTimeHandler.removeCallbacks(realTimeLocRunnable);
		}
		// 开启实时定位
		realTimeLocRunnable = new RealTimeLocRunnable(packInterval);
		realTimeHandler.post(realTimeLocRunnable);
	}

	/**
	 * 停止实时定位
	 */
	public void stopRealTimeLoc() {
		// Cleared first, so a runnable that is already executing will not post itself again.
		isRealTimeRunning = false;
		// 停止实时定位
		if (realTimeHandler != null && realTimeLocRunnable != null) {
			realTimeHandler.removeCallbacks(realTimeLocRunnable);
		}
		baiduTracingUtils.mClient.stopRealTimeLoc();

		// Saves the displayed coordinates in the two-space format init parses, along with the time
		// text and the running flag, which is always "false" here.
		if (!StringUtils.isEmpty(tv_coordlat.getText().toString())
				|| !StringUtils.isEmpty(tv_coordlng.getText().toString())) {
			LoginInfo.setValue(this, "tv_coord", tv_coordlat.getText()
					.toString() + "  " + tv_coordlng.getText().toString());
		}
		LoginInfo.setValue(this, "tv_time", tv_time.getText()
				.toString());
		LoginInfo.setValue(this, "isRunning", isRealTimeRunning + "");
	}

	private void initListener() {
		trackListener = new OnTrackListener() {

			// 获取实时位置
			@Override
			public void onLatestPointCallback(LatestPointResponse response) {
				LatestPoint point = null;
                Log.e("TracingActivity", "onLatestPointCallback:"+response.getMessage());
				// A nonzero status means the query failed, so the response is ignored;
				// zero-coordinate points are also dropped.
				if (response.getStatus() != 0) {
					return;
				}
				point = response.getLatestPoint();
				if (point == null
						|| CommonUtil.isZeroPoint(point.getLocation()
								.getLatitude(), point.getLocation()
								.getLongitude())) {
					return;
				}

				// The converted coordinates are used only for display; the intent below carries
				// the raw coordinates from point.getLocation().
				LatLng currentLatLng = MapUtil.convertTrace2Map(point
						.getLocation());

				if (null == currentLatLng) {
					return;
				}

				tv_tips.setText("当前经纬度");
				tv_coordlat.setText(currentLatLng.latitude + "");
				tv_coordlng.setText(currentLatLng.longitude + "");

				// The time shown and sent is the device's current time, not the point's own time.
				long time = System.currentTimeMillis();
				tv_time.setText("最后通联时间： " + DateUtils.toTime(time));
				traceBtn.setText("停止上报");
				Intent intent = new Intent(TracingActivity.this,
						IntervalTracingService.class);
				intent.putExtra("longitude", point.getLocation().getLongitude());
				intent.putExtra("latitude", point.getLocation().getLatitude());
				intent.putExtra("speed", point.getSpeed());
				intent.putExtra("altitude", point.getHeight());
				intent.putExtra("time", time);
				if (gps_status == 0) {// 无信号（室内）
					intent.putExtra("type", 1);
				} else {
					intent.putExtra("type", 0);
				}
				startService(intent);
			};
		};

		// Handles the other poll result; unlike trackListener, it forwards the converted
		// coordinates and the location's own time, turned into a timestamp by
		// CommonUtil.toTimeStamp.
		entityListener = new OnEntityListener() {
			@Override
			public void onReceiveLocation(TraceLocation location) {
				Log.e("TracingActivity", "OnEntityListener:"+location.getMessage());
				if (location.getStatus() != 0) {
					return;
				}

				if (CommonUtil.isZeroPoint(location.getLatitude(),
						location.getLongitude())) {
					return;
				}

				LatLng currentLatLng = MapUtil
						.convertTraceLocation2Map(location);

				if (null == currentLatLng) {
					return;
				}

				tv_tips.setText("当前经纬度");
				tv_coordlat.setText(currentLatLng.latitude + "");
				tv_coordlng.setText(currentLatLng.longitude + "");
				tv_time.setText("最后通联时间： " + location.getTime());
				traceBtn.setText("停止上报");
				Intent intent = new Intent(TracingActivity.this,
						IntervalTracingService.class);
				intent.putExtra("longitude", currentLatLng.longitude);
				intent.putExtra("latitude", currentLatLng.latitude);
				intent.putExtra("speed", location.getSpeed());
				intent.putExtra("altitude", location.getAltitude());
				intent.putExtra("time",
						CommonUtil.toTimeStamp(location.getTime()));
				if (gps_status == 0) {// 无信号（室内）
					intent.putExtra("type", 1);
				} else {
					intent.putExtra("type", 0);
				}
				startService(intent);
			}
		};

		traceListener = new OnTraceListener() {

			@Override
			public void onBindServiceCallback(int errorNo, String message) {
				// Success is judged by message equalling "0", not by errorNo; on success gathering
				// is toggled according to the singleton flag.
				if ("0".equals(message)) {
					Log.e("TracingActivity", "绑定成功");
					if (baiduTracingUtils.isGatherStarted) {
						baiduTracingUtils.mClient.stopGather(traceListener);
					} else {
						baiduTracingUtils.mClient.startGather(traceListener);
					}
				} else {
					Log.e("TracingActivity", "绑定失败");
				}
			}

			@Override
			public void onStartTraceCallback(int status, String message) {
				// Status 0 or any status of 10003 and above counts as started: the flag is
				// persisted, the receiver registered, and gathering then toggled by the same rule
				// used after binding.
				if (status == 0 || 10003 <= status) {
					baiduTracingUtils.isTraceStarted = true;
					SharedPreferences.Editor editor = baiduTracingUtils.trackConf.edit();
					editor.putBoolean("is_trace_started", true);
					editor.apply();
					registerReceiver();
					if (baiduTracingUtils.isGatherStarted) {
						baiduTracingUtils.mClient.stopGather(traceListener);
					} else {
						baiduTracingUtils.mClient.startGather(traceListener);
					}

				}

				String texts = String.format("onStartTraceCallback, errorNo:%d, message:%s ", status, message);

				Log.e("TracingActivity.this",texts);
			}

			@Override
			public void onStopTraceCallback(int status, String message) {
				// Status 0 or 11004 counts as stopped; both flags and both preference keys are
				// cleared, and the screen-state receiver is unregistered.
				if (status == 0 || 11004 == status) {
					baiduTracingUtils.isTraceStarted = false;
					baiduTracingUtils.isGatherStarted = false;
					SharedPreferences.Editor editor = baiduTracingUtils.trackConf.edit();
					editor.remove("is_trace_started");
					editor.remove("is_gather_started");
					editor.apply();
					traceBtn.setText("开始上报");
					unregisterPowerReceiver();
				}
				String texts = String.format("onStopTraceCallback, errorNo:%d, message:%s ", status, message);
				Log.e("TracingActivity.this",texts);
			}

			@Override
			public void onStartGatherCallback(int status, String message) {
				// A successful gather start is the only place in this class that starts polling,
				// at packInterval seconds.
				if (status == 0 || 12003 == status) {
					baiduTracingUtils.isGatherStarted = true;
					SharedPreferences.Editor editor = baiduTracingUtils.trackConf.edit();
					editor.putBoolean("is_gather_started", true);
					editor.apply();
					startRealTimeLoc(packInterval);
				}
				String texts = String.format("onStartGatherCallback, errorNo:%d, message:%s ", status, message);
				Log.e("TracingActivity.this",texts);
			}

			@Override
			public void onStopGatherCallback(int status, String message) {
				// Status 0 or 13003 counts as stopped gathering; polling is not stopped here,
				// because onClick has already stopped it.
				if (status == 0 || 13003 == status) {
					baiduTracingUtils.isGatherStarted = false;
					SharedPreferences.Editor editor = baiduTracingUtils.trackConf.edit();
					editor.remove("is_gather_started");
					editor.apply();
					traceBtn.setText("开始上报");
				}
				String texts = String.format("onStopGatherCallback, errorNo:%d, message:%s ", status, message);
				Log.e("TracingActivity.this",texts);
			}

			@Override
			public void onPushCallback(byte messageType,
					PushMessage pushMessage) {
				// Only message types 0x03 and 0x04 are handled as fence alarms; 0x03 gets the
				// cloud label and 0x04 the local one, while other types are only logged.
				if (messageType >= 0x03 && messageType <= 0x04) {
					FenceAlarmPushInfo alarmPushInfo = pushMessage
							.getFenceAlarmPushInfo();
					if (null == alarmPushInfo) {
						String texts = String.format("onPushCallback, " +
								"messageType:%d, messageContent:%s ", messageType, pushMessage);
						Log.e("TracingActivity.this",texts);
						return;
					}
					StringBuffer alarmInfo = new StringBuffer();
					// The location time is multiplied by 1000L, turning seconds into milliseconds
					// for getHMS with a long product.
					alarmInfo.append("您于")
							.append(CommonUtil.getHMS(alarmPushInfo
									.getCurrentPoint().getLocTime() * 1000L))
							.append(alarmPushInfo.getMonitoredAction() == MonitoredAction.enter ? "进入"
									: "离开")
							.append(messageType == 0x03 ? "云端" : "本地")
							.append("围栏：")
							.append(alarmPushInfo.getFenceName());
					// On SDK 16 and below no notification is built, so the alarm text is dropped.
					if (Build.VERSION.SDK_INT > 16) {
						Notification notification = new Notification.Builder(
								trackApp)
								.setContentTitle("鹰眼报警推送")
								.setContentText(alarmInfo.toString())
								.setSmallIcon(R.drawable.tzllogo_launcher)
								.setWhen(System.currentTimeMillis()).build();
						notificationManager.notify(notifyId++, notification);
					}
				} else {
					Log.e("TracingActivity.this",pushMessage.getMessage());
				}
			}

			@Override
			public void onInitBOSCallback(int errorNo, String message) {
				String texts = String.format("onInitBOSCallback, errorNo:%d, message:%s ", errorNo, message);
				Log.e("TracingActivity.this",texts);
			}
		};

	}

	/**
	 * 注册息屏唤醒时发送的广播
	 */
	private void registerReceiver() {
		// Guarded by the singleton flag, so the calls from init and onStartTraceCallback register
		// the receiver at most once while it stays registered.
		if (baiduTracingUtils.isRegisterReceiver) {
			return;
		}
		// The wake lock and receiver are created once and reused across registrations; onDestroy
		// releases the lock if it is held.
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"track upload");
		}
		if (trackReceiver == null) {
			trackReceiver = new TrackReceiver(wakeLock);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("com.baidu.trace.action.GPS_STATUS");
		// Registered on the application context, so the receiver can outlive this activity until
		// onStopTraceCallback or onDestroy unregisters it.
		trackApp.registerReceiver(trackReceiver, filter);
		baiduTracingUtils.isRegisterReceiver = true;
	}

	/**
	 * 解除注册息屏唤醒时发送的广播
	 */
	private void unregisterPowerReceiver() {
		if (!baiduTracingUtils.isRegisterReceiver) {
			return;
		}
		if (null != trackReceiver) {
			trackApp.unregisterReceiver(trackReceiver);
		}
		baiduTracingUtils.isRegisterReceiver = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts polling only if it was running; on first creation the flag is false, so polling
		// waits for onStartGatherCallback.
		if (isRealTimeRunning) {
			startRealTimeLoc(packInterval);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 鹰眼SDK正常运行，须关闭电池优化，保证息屏或后台常驻
		if (Build.VERSION.SDK_INT >= 23) {
			String packageName = trackApp.getPackageName();
			boolean isIgnoring = powerManager
					.isIgnoringBatteryOptimizations(packageName);
			if (!isIgnoring) {
				Intent intent = new Intent(
						Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops polling, saves the displayed values, unregisters the receiver and releases any
		// held wake lock; the trace started through the singleton client is not stopped here.
		stopRealTimeLoc();
		unregisterPowerReceiver();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * 息屏唤醒时发送的广播接收器
	 */
	class TrackReceiver extends BroadcastReceiver {

		private PowerManager.WakeLock wakeLock = null;

		public TrackReceiver(PowerManager.WakeLock wakeLock) {
			this.wakeLock = wakeLock;
		}

		@SuppressLint("Wakelock")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Screen off acquires the lock with no timeout; screen on or user present releases it,
			// so the lock is held only while the screen is off.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (null != wakeLock && !wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)
					|| Intent.ACTION_USER_PRESENT.equals(action)) {
				if (null != wakeLock && wakeLock.isHeld()) {
					wakeLock.release();
				}
			} else if ("com.baidu.trace.action.GPS_STATUS".equals(action)) {
				// A missing statusCode yields 0, which tags later forwarded points as type 1.
				gps_status = intent.getIntExtra("statusCode", 0);
				String statusMessage = intent.getStringExtra("statusMessage");
				System.out.println(String.format("GPS status, statusCode:%d, "
						+ "statusMessage:%s", gps_status, statusMessage));
			}
		}
	}

	/**
	 * Adds no message handling; it is only used to post and remove the polling runnable.
	 */
	static class RealTimeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
		}
	}

	/**
	 * 实时定位任务
	 *
	 */
	class RealTimeLocRunnable implements Runnable {

		private int interval = 0;

		public RealTimeLocRunnable(int interval) {
			this.interval = interval;
		}

		@Override
		public void run() {

			// Each run requests the current location through both listeners and then reposts
			// itself; for example, an interval of 30 gives a 30000 ms delay.
			if (isRealTimeRunning) {
				baiduTracingUtils.getCurrentLocation(entityListener,
						trackListener);
				realTimeHandler.postDelayed(this, interval * 1000);
			}
		}

	}
	public boolean hasGPSDevice(LocationManager locationManager) {
		// Reports whether the device lists a GPS provider at all, regardless of whether it is
		// enabled.
		List<String> providers = locationManager.getAllProviders();
		if (providers == null) {
			return false;
		}
		return providers.contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 启动GPS
	 */
	protected void startGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A device with GPS gets gps_status 1 or 2 depending on whether the provider is enabled;
		// without GPS only a notice appears and gps_status is left unchanged.
		if (hasGPSDevice(locationManager)) {
			boolean enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!enabled) {
				gps_status = 2;
				buildAlertMessageNoGps();
			} else {
				gps_status = 1; // GPS可用
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("此手机设备没有gps定位功能，将使用其他定位方式进行定位！")
					.setTitle(getString(R.string.str_tishi))
					.setCancelable(false)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// GPS未开启提示
	private void buildAlertMessageNoGps() {
		// Yes opens the system location settings and No cancels; gps_status stays 2 after the user
		// enables GPS until a status broadcast overwrites it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gps_hasnot_open))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.titleYes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(getString(R.string.titleNo),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
