/*
 * Schedules one wake-up alarm from the locally stored attendance times. onCreate runs run() on a
 * new thread. That method reads the reminder switch and the before/after minute offsets, takes the
 * first TimeCache from the stored JSON list and shifts its minute by the offset. It then sets an
 * RTC_WAKEUP alarm that broadcasts a fixed action to BootBroadcastReceiver. Any exception is
 * printed, and stopSelf runs afterwards either way.
 */
package cn.mellerex.waiqin.android.workassistcommon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.TimeCache;
import cn.mellerex.waiqin.android.workassistcommon.utils.BootBroadcastReceiver;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

/**
 * 获取上下班时间设置闹铃
 * 
 */
public class SetAlarmService extends Service implements Runnable{

	private String TAG = SetAlarmService.class.getSimpleName();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The work is started from onCreate, so it runs once per service instance, not on every
		// start command.
		setAlarmInfo();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "SetAlarmService onDestroy here.... ");
	}

	private void setAlarmInfo(){
		new Thread(this).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void run() {
		try {

			String attbefore = LoginInfo.IsAttRemind(this);
			int before = 0;
			int after = 0;
			// The offsets are loaded only when the switch is exactly "true"; otherwise both stay
			// 0.
			if (attbefore != null && !attbefore.equals("")
					&& attbefore.equals("true")) {
				String beforeString = LoginInfo.getAttendanceBefore(this);
				if (beforeString != null && !beforeString.equals("")) {
					before = Integer.parseInt(beforeString);
				}
				String afterString = LoginInfo.getAttendanceAfter(this);
				if (afterString != null && !afterString.equals("")) {
					after = Integer.parseInt(afterString);
				}
			}

			int year = 0;
			int month = 0;
			int dayofmonth = 0;
			int hourofday = 0;
			int minute = 0;
			// 获取本地闹铃中最近一次提醒时间
			String attendanceTime = LoginInfo.getAttendanceTime(this);
			if (StringUtils.isNotEmpty(attendanceTime)) {
				Type type = new TypeToken<List<TimeCache>>() {
				}.getType();
				List<TimeCache> attTimeInfos = JsonUtils.getListFromJson(
						attendanceTime, type);
				if (attTimeInfos != null && attTimeInfos.size() != 0) {
					// Only the first entry is used for the alarm.
					TimeCache tc = attTimeInfos.get(0);
					String[] date = tc.calendarDate.split("-");
					year = Integer.parseInt(date[0]);
					// Calendar months start at zero, so a stored month of 3 becomes 2.
					month = Integer.parseInt(date[1]) - 1;
					dayofmonth = Integer.parseInt(date[2]);
					String time[] = tc.attTime.split(":");
					hourofday = Integer.parseInt(time[0]);
					minute = Integer.parseInt(time[1]);
					// timeType 1 fires before the stored time and any other type fires after it.
					// For example, 08:10 with before=15 gives minute -5, which the lenient
					// Calendar rolls back to 07:55.
					if (tc.timeType == 1) {
						minute -= before;
					} else {
						minute += after;
					}
					// 设置系统闹铃
					Intent intent = new Intent(this, BootBroadcastReceiver.class);
					intent.setAction("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action");
					// 在指定时间启动某个BroadcastReceiver
					PendingIntent sender = PendingIntent.getBroadcast(this, 0,
							intent, 0);
					// 创建一个AlarmManager
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					System.out.println(year + "-" + month + "-" + dayofmonth + " "
							+ hourofday + ":" + minute);
					// 初始化一个Calendar,设置为提醒时间
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.DATE, dayofmonth);
					calendar.set(Calendar.HOUR_OF_DAY, hourofday);
					calendar.set(Calendar.MINUTE, minute);
					// Seconds are zeroed, but milliseconds keep the value from
					// Calendar.getInstance().
					calendar.set(Calendar.SECOND, 0);
					// 设置定时执行的时间
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							sender);
				}
			}
			Log.i(TAG, "SetAlarmService beign to set alarm to server ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after both normal completion and a caught exception, so the service always stops
		// once the thread finishes.
		stopSelf();
	}

}
