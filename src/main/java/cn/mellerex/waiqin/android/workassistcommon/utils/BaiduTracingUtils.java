/*
 * Process-wide holder for the Baidu trace client, the trace, and the flags that decide how the
 * current location is fetched. initBaiduTrace must run before getCurrentLocation, because the
 * client is null until then. The started and gathering flags default to false and are public; this
 * class never sets them to true. getCurrentLocation asks for the latest trace point when the
 * network is up and both flags are true, and a real-time fix otherwise.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.OnTrackListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 百度鹰眼轨迹服务（单例）：轨迹客户端、轨迹服务状态及当前位置查询
 */
public class BaiduTracingUtils {

	/** 鹰眼轨迹服务ID（百度鹰眼控制台创建的服务），代码中未给出实际值 */
	private static final long SERVICE_ID = 0;

	/**
	 * There is a single instance per process, created lazily on first use.
	 */
	private static BaiduTracingUtils instance;

	private Context mContext;

	/** 轨迹客户端 */
	public LBSTraceClient mClient;
	/** 轨迹服务 */
	public Trace mTrace;
	/** 轨迹服务状态（is_trace_started、is_gather_started） */
	public SharedPreferences trackConf;

	/** 是否已开启轨迹服务 */
	public boolean isTraceStarted = false;
	/** 是否已开启采集 */
	public boolean isGatherStarted = false;
	/** 是否已注册息屏广播 */
	public boolean isRegisterReceiver = false;

	private String entityName;
	private LocRequest locRequest;
	/**
	 * Supplies an increasing sequence number for each latest-point request.
	 */
	private AtomicInteger mSequenceGenerator = new AtomicInteger();

	private BaiduTracingUtils(Context context) {
		// Keeping the application context means the singleton does not hold on to the Activity
		// that first asked for it.
		mContext = context.getApplicationContext();
		trackConf = mContext.getSharedPreferences("track_conf", Context.MODE_PRIVATE);
	}

	public static synchronized BaiduTracingUtils getInstance(Context context) {
		if (instance == null) {
			instance = new BaiduTracingUtils(context);
		}
		return instance;
	}

	/**
	 * 初始化轨迹服务，终端名为登录用户ID
	 */
	public void initBaiduTrace() {
		// Later calls do nothing, so the entity name stays the user id read on the first call.
		if (mClient != null) {
			return;
		}
		entityName = LoginInfo.getUserId(mContext);
		mClient = new LBSTraceClient(mContext);
		mTrace = new Trace(SERVICE_ID, entityName);
		locRequest = new LocRequest(SERVICE_ID);
		// 新进程中轨迹服务尚未开启，清除上次未正常停止时留下的状态
		SharedPreferences.Editor editor = trackConf.edit();
		editor.remove("is_trace_started");
		editor.remove("is_gather_started");
		editor.apply();
	}

	/**
	 * 获取当前位置：网络正常且已开启轨迹服务和采集时查询最新轨迹点，否则实时定位
	 */
	public void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener) {
		// All three conditions must hold. Otherwise, for example when offline, the real-time
		// location query is used instead.
		if (NetworkUitls.isConnected(mContext) && isTraceStarted && isGatherStarted) {
			LatestPointRequest request = new LatestPointRequest(mSequenceGenerator.incrementAndGet(),
					SERVICE_ID, entityName);
			mClient.queryLatestPoint(request, trackListener);
		} else {
			mClient.queryRealTimeLoc(locRequest, entityListener);
		}
	}
}
