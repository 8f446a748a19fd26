/*
 * Reports one location per Intent: it reads numeric extras, converts the coordinates through
 * CommonBizImpl.baidu_to_real, builds a pipe-separated message prefixed with its zero-padded
 * length and sends it once over UDP to the default GPS server. A failed conversion ends the work
 * without sending anything.
 */
package cn.mellerex.common.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.InitEvn;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.UDPSend;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 轨迹上报：把传入的一个位置（百度坐标）转换为真实坐标，按GPS上报报文经UDP发送到GPS服务器
 * (报文与BaiduLocation.sendMsg相同：6位长度 + 02|手机号|经度|纬度|海拔|方向|速度|时间|类型)
 */
public class IntervalTracingService extends IntentService {

	private static final String TAG = "IntervalTracingService";

	public IntervalTracingService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		// Missing or non-numeric extras read as 0 through number().
		double longitude = number(extras, "longitude");
		double latitude = number(extras, "latitude");
		double altitude = number(extras, "altitude");
		double speed = number(extras, "speed");
		long time = (long) number(extras, "time");
		// A time of 0, including a missing extra, falls back to the current time in milliseconds.
		if (time == 0) {
			time = System.currentTimeMillis();
		}
		// 轨迹点是百度坐标，上报前转换为真实坐标（同BaiduLocation），转换不成不上报
		Map<String, Object> real = null;
		try {
			real = new CommonBizImpl().baidu_to_real(longitude + "", latitude + "");
		} catch (CommonException e) {
			Log.i(TAG, "baidu_to_real failed: " + e.getMessage());
		}
		if (real == null || !real.containsKey("longitude")) {
			return;
		}
		longitude = Double.parseDouble(real.get("longitude").toString());
		latitude = Double.parseDouble(real.get("latitude").toString());
		// type 1：无GPS信号(室内)，0：有GPS信号
		int type = (int) number(extras, "type");

		String sType;
		// A missing type also reads as 0 and is reported as GPS; any other value becomes BD1 or
		// BD0 depending on whether GPS is switched on.
		if (type == 0) {
			sType = "GPS";
		} else {
			sType = "BD" + (NetworkUitls.isOpenGps(this) ? "1" : "0");
		}
		DecimalFormat df = new DecimalFormat("#.000000");
		DecimalFormat df1 = new DecimalFormat("#.0");
		// The time field is whole seconds minus 28800 (eight hours): 86400000 ms becomes 86400 -
		// 28800 = 57600.
		String str = "02" + "|" + LoginInfo.getMobile(this) + "|"
				+ df.format(longitude) + "|" + df.format(latitude) + "|"
				+ df1.format(altitude) + "|" + 0.0f + "|" + (float) speed
				+ "|" + (time / 1000 - 28800) + "|" + sType;
		StringBuilder length = new StringBuilder().append(str.length());
		// Left-pads the message length to six digits, so a 57-character message gets the prefix
		// 000057.
		while (length.length() < 6) {
			length.insert(0, "0");
		}
		boolean sent = UDPSend.send(InitEvn.GPS_SERVER_DEFAULT,
				InitEvn.GPS_SERVER_UDP_PORT_DEFAULT, length + str);
		Log.i(TAG, "report " + str + " sent=" + sent);
	}

	/**
	 * 调用方传入的数值可能是int、long、float或double
	 */
	private double number(Bundle extras, String key) {
		Object value = extras.get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return 0;
	}
}
