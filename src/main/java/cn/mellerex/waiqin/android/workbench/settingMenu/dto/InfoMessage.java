/*
 * Shows text messages through one shared Toast, posting each request to the main thread so callers
 * on any thread can use it. The first call creates the Toast at the bottom of the screen with the
 * caller's context. Later calls reuse it, replacing its text and duration and showing it again, so
 * a new message takes the place of the current one instead of queuing behind it.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.dto;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/***
 * 提示用户信息
 * 
 */
public class InfoMessage {

	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();
	/**
	 * Build.VERSION.SDK is a string; it is parsed once to an int API level for the check below.
	 */
	private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);

	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final int msg) {
		showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,
			final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The lock guards the shared toast reference, which every posted runnable reads
				// and may assign.
				synchronized (synObj) {
					if (toast != null) {
						if (sysVersion <= 14) {
							toast.cancel();
						}
						toast.setText(msg);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(act, msg, len);
						// 设置toast显示在屏幕的底部
						toast.setGravity(Gravity.BOTTOM, 0, 0);
					}
					toast.show();
				}
			}
		});
	}
}
