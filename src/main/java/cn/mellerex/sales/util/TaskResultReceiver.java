package cn.mellerex.sales.util;

import android.os.Handler;

import cn.mellerex.common.library.activity.FTPResultReceiver;

/**
 * Passes the address service's results to the screen that started it (as FTPResultReceiver does).
 */
public class TaskResultReceiver extends FTPResultReceiver {

	public TaskResultReceiver(Handler handler) {
		super(handler);
	}

	/**
	 * An empty sub-interface so callers here can implement Receiver without naming
	 * FTPResultReceiver.
	 */
	public interface Receiver extends FTPResultReceiver.Receiver {
	}
}
