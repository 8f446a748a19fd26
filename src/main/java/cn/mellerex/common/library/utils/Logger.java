/*
 * Wraps android.util.Log at debug and error level under a per-instance tag, either a fixed default
 * or a class's simple name; a Throwable argument is logged with its stack trace under an empty
 * message, and anything else goes through String.valueOf.
 */
package cn.mellerex.common.library.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	private static final String DEFAULT_TAG = "AppWorkAssist";

	private String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger() {
		return new Logger(DEFAULT_TAG);
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void debug(Object msg) {
		if (msg instanceof Throwable) {
			Log.d(tag, "", (Throwable) msg);
		} else {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public void error(Object msg) {
		if (msg instanceof Throwable) {
			Log.e(tag, "", (Throwable) msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
