/*
 * Holds one static ProgressDialog shared by the whole app. create dismisses any showing dialog
 * before building a new one for the given context. show displays it only when hidden, and stop
 * dismisses it only while showing, catching and logging any error.
 */
package cn.mellerex.common.library.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度框：create后show，结束时stop
 */
public class ProgressDialogTools {

	private static ProgressDialog progressDialog;

	public static void create(Context context, String msg) {
		stop();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public static void show() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public static void stop() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
