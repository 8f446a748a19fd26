/*
 * Answers connectivity and GPS state queries through system services and shows dialogs that send
 * the user to the GPS or NFC settings screen. The NFC dialog is built non-cancelable. Its cancel
 * button reports back by posting a message whose arg1 is NFC_DIALOG_CLOSED and whose obj is the
 * caller's flag, so one handler can tell which prompt was closed.
 */
package cn.mellerex.common.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import cn.mellerex.common.library.widget.CustomDialog;

/**
 * 网络、GPS、NFC状态
 */
public class NetworkUitls {

	/**
	 * NFC提示框关闭时发给handler的arg1
	 */
	public static final int NFC_DIALOG_CLOSED = 255;

	/**
	 * True only when an active network exists and reports connected; a network that is still
	 * connecting counts as offline.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络类型(ConnectivityManager.TYPE_*)，无连接返回-1
	 */
	public static int getConnectedType(Context context) {
		// For example, Wi-Fi gives ConnectivityManager.TYPE_WIFI (1); -1 also covers a missing
		// ConnectivityManager.
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		return -1;
	}

	public static boolean isOpenGps(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager is treated as GPS off.
		return locationManager != null
				&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 提示打开GPS
	 */
	public static void buildAlertMessageNoGps(final Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("GPS未开启，是否前往设置打开GPS？");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 提示打开NFC；取消时向handler发送arg1为255的消息，obj为flag
	 */
	public static CustomDialog buildAlertMessageNoNfc(final Context context,
			final Handler handler, final String flag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("NFC功能未开启，是否前往设置打开NFC？");
		builder.setCancelable(false);
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startSettings(context, Settings.ACTION_NFC_SETTINGS);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With a null handler the dialog just closes and nobody is notified.
				if (handler != null) {
					// obtainMessage binds the message to this handler, so sendMessage delivers it
					// on that handler's thread.
					Message msg = handler.obtainMessage();
					msg.arg1 = NFC_DIALOG_CLOSED;
					msg.obj = flag;
					handler.sendMessage(msg);
				}
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
		// Returned so the caller keeps a reference and can dismiss it later.
		return dialog;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static void startSettings(Context context, String action) {
		Intent intent = new Intent(action);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
		// Activity opens the settings screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// A device with no matching settings screen throws ActivityNotFoundException, which is
		// caught and only logged.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
