/*
 * Reacts to boot and unlock broadcasts by scheduling a delayed broadcast back to this receiver.
 * When it arrives, ServiceUtil starts the alarm service if it is not already running, and a
 * service-specific action is forwarded to ServiceUtil.notice.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {

    /**
     * The check intent names this class explicitly, so this private action only has to match the
     * branch below.
     */
    private static final String ACTION_CHECK_SERVICE = "cn.mellerex.waiqin.android.workassistcommon.utils.BootBroadcastReceiver.CHECK_SERVICE";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored only for the branches of this call; a receiver instance is not kept between
        // broadcasts.
        mContext = context;
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.i("BootBroadcastReceiver", "BroadcastReceiver onReceive here.... ");
            // 延迟120秒后检查服务是否在运行
            // The delay is 2 * 60 * 1000 = 120000 ms. An alarm delivers the check back to this
            // receiver, so it does not depend on the process staying alive meanwhile.
            Intent checkIntent = new Intent(context, BootBroadcastReceiver.class);
            checkIntent.setAction(ACTION_CHECK_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a boot followed
            // by repeated unlocks replaces the pending check rather than stacking several.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, checkIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device, so the check runs at the first wake after
            // the delay has passed.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2 * 60 * 1000, pendingIntent);
        } else if (intent.getAction().equals(ACTION_CHECK_SERVICE)) {
            // The service is looked up by its fully qualified class name, which must match the
            // service's actual class for the running check to succeed.
            boolean isRunning = ServiceUtil.isServiceRunning(mContext, "cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService");
            if (!isRunning)
                ServiceUtil.invokeTimerPOIService(mContext);
        } else if (intent.getAction().equals("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action")) {
            Log.i("BootBroadcastReceiver", "发通知");
            ServiceUtil.notice(mContext);
        }
    }
}
