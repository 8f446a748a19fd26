/*
 * Wraps android.util.Log under one fixed tag; since DEBUG_MODE is a constant true, every d, i, w
 * and e call is logged.
 */
package cn.mellerex.common.library.utils;

import android.util.Log;

public class DebugLog {

	private static final String TAG = "AppWorkAssist";
	private static final boolean DEBUG_MODE = true;// 打印日志开关：true-开启，false-关闭。

	public static void d(String message) {

		if (DEBUG_MODE) {
			Log.d(TAG, message);
		}
	}

	public static void i(String message) {

		if (DEBUG_MODE) {
			Log.i(TAG, message);
		}
	}

	public static void w(String message) {

		if (DEBUG_MODE) {
			Log.w(TAG, message);
		}
	}

	public static void e(String message) {

		if (DEBUG_MODE) {
			Log.e(TAG, message);
		}
	}
}
