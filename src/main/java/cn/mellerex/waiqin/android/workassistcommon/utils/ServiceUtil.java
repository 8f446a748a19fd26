/*
 * Static helpers for the reminder alarm: testing by class name whether a service runs, starting
 * SetAlarmService, cancelling its alarm and posting the reminder notification. notice also removes
 * the first stored time from the JSON list, saves the rest and starts SetAlarmService again, so
 * each call uses up one stored time.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.TimeCache;
import cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 服务管理类
 */
public class ServiceUtil {

	/**
	 * 判断服务是否已经启动
	 */
	public static boolean isServiceRunning(Context mContext, String serviceName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services are checked, and any service whose class name
		// contains serviceName counts as a match.
		List<ActivityManager.RunningServiceInfo> servicesList = am
				.getRunningServices(50);

		if (servicesList == null || servicesList.size() < 1)
			return false;

		for (int i = 0; i < servicesList.size(); i++) {
			ActivityManager.RunningServiceInfo si = servicesList.get(i);

			if (si.service.getClassName().contains(serviceName)) {
				isRunning = true;
				break;
			}

		}

		Log.i("ServiceUtil-AlarmManager", serviceName
				+ " isRunning =  " + isRunning);

		return isRunning;
	}

	/**
	 * 启动服务
	 */
	public static void invokeTimerPOIService(Context context) {
		Log.i("ServiceUtil-AlarmManager", "invokeTimerPOIService wac called..");
		Intent newIntent = new Intent(context, SetAlarmService.class);
		context.startService(newIntent);
	}

	public static void cancleAlarmManager(Context context) {
		Log.i("ServiceUtil-AlarmManager", "cancleAlarmManager to start ");
		Intent intent = new Intent(context, SetAlarmService.class);
		// AlarmManager.cancel matches alarms by intent component and action, so this action must
		// equal the one used when the alarm was set.
		intent.setAction("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action");

		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pendingIntent);
	}

	public static void notice(Context mContext) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = "考勤提醒";
		long when = System.currentTimeMillis();

		Notification.Builder builder = new Notification.Builder(mContext);
		// The sound is a raw resource referenced by package and resource id.
		builder.setSound(Uri.parse("android.resource://cn.mellerex.appworkassist/" + cn.mellerex.appworkassist.R.raw.attendance_remind));
		//在通知栏显示对于的应用程序图标  
		builder.setSmallIcon(cn.mellerex.appworkassist.R.drawable.logo_launcher);
		builder.setTicker(tickerText);
		builder.setWhen(when);
		CharSequence contentTitle = "考勤提醒";
		CharSequence contentText = "亲，请记得打考勤哟";
		
		// 点击通知不跳转任何页面
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,new Intent(), PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(contentIntent);

		builder.setContentText(contentText); 
		builder.setContentTitle(contentTitle);

		Notification notification = builder.getNotification();

		 
		// The notification is posted only when the stored flag is exactly "true"; id 1 makes a
		// later reminder replace an earlier one.
		String attbefore = LoginInfo.IsAttRemind(mContext);
		if (attbefore != null && !attbefore.equals("")) {

			if (attbefore.equals("true")) {
				mNotificationManager.notify(1, notification);
			}

		}

		// The stored list is parsed, its first TimeCache dropped, and the rest written back under
		// "attendance_time", e.g. three stored times leave two.
		String attendanceTime = LoginInfo.getAttendanceTime(mContext);
		if (StringUtils.isNotEmpty(attendanceTime)) {
			Type type = new TypeToken<List<TimeCache>>() {
			}.getType();
			List<TimeCache> attTimeInfos = JsonUtils
					.getListFromJson(attendanceTime, type);
			if (attTimeInfos != null && attTimeInfos.size() != 0) {
				attTimeInfos.remove(0);
			}
			String menuListJson = JsonUtils.getJsonFromList(attTimeInfos,
					TimeCache.class, new TypeToken<List<TimeCache>>() {
					}.getType());
			LoginInfo.setValue(mContext, "attendance_time",
					menuListJson);

		}
		// The service is started again whether or not a notification was posted.
		invokeTimerPOIService(mContext);
	}

}
