/*
 * Keeps one shared notification about a new app version. setup builds it and gets the
 * NotificationManager, updateNotic swaps its click action or layout, and notify_update and
 * notify_cancel show or remove it. setup must run first, because the other three use the fields it
 * sets.
 */
package cn.mellerex.libupdater.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * 通知帮助
 * 
 * @category 单例模式
 */
public class UpDaterNotification {

	private static UpDaterNotification instance = null;

	/**
	 * One fixed id, so each notify_update replaces the notice already shown instead of adding
	 * another.
	 */
	private static int UPDATE_NOTIC = 0x01;

	public Notification notification = null;
	public NotificationManager nm = null;

	private UpDaterNotification() {

	}

	/**
	 * 获取对象本身
	 */
	public static UpDaterNotification getInstance() {
		if (instance == null) {
			instance = new UpDaterNotification();
		}
		return instance;
	}

	/**
	 * 新版本提示通知，点击后广播DOWNING开始下载
	 */
	public void setup(Context context, int iconId, String appName) {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notice sends a broadcast with action Constant.DOWNING, and setAutoCancel
		// removes the notice on that tap.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(Constant.DOWNING), 0);
		notification = new Notification.Builder(context).setSmallIcon(iconId)
				.setTicker("发现新版本").setContentTitle(appName)
				.setContentText("发现新版本，点击更新")
				.setContentIntent(contentIntent).setAutoCancel(true).build();
	}

	/**
	 * 更新通知
	 * 
	 * @param contentIntent
	 * @param contentView
	 */
	public void updateNotic(PendingIntent contentIntent,
			RemoteViews contentView) {
		// A null argument leaves the current value in place, so either part can be changed alone;
		// changes appear only after the next notify_update.
		if (contentIntent != null)
			notification.contentIntent = contentIntent;
		if (contentView != null)
			notification.contentView = contentView;
	}

	/**
	 * 发出更新通知
	 */
	public void notify_update() {
		nm.notify(UPDATE_NOTIC, notification);
	}

	/**
	 * 取消更新通知
	 */
	public void notify_cancel() {
		nm.cancel(UPDATE_NOTIC);
	}
}
