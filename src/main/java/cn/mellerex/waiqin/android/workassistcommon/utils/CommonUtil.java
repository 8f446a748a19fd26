/*
 * Static helpers: finding the current process name from the running-process list, treating
 * coordinates near (0,0) as unset, and converting between "yyyy-MM-dd HH:mm:ss" strings and
 * millisecond timestamps. Both conversions use the default time zone.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 通用工具类（进程名、坐标、时间）
 */
public class CommonUtil {

	/**
	 * 获取当前进程名
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and a pid that is not in the list also yields
		// null.
		if (processes == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * 经纬度是否为(0,0)点
	 */
	public static boolean isZeroPoint(double latitude, double longitude) {
		return isEqualToZero(latitude) && isEqualToZero(longitude);
	}

	private static boolean isEqualToZero(double value) {
		// The tolerance is 0.01 degrees, e.g. (0.005, -0.003) counts as the zero point but (0.02,
		// 0) does not.
		return Math.abs(value) < 0.01;
	}

	/**
	 * 将"yyyy-MM-dd HH:mm:ss"格式的时间转为时间戳（毫秒），无法解析时返回0
	 */
	public static long toTimeStamp(String time) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Only ParseException is caught, so a null argument still throws.
			return sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 将时间戳（毫秒）转为"HH:mm:ss"
	 */
	public static String getHMS(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(new Date(timestamp));
	}
}
