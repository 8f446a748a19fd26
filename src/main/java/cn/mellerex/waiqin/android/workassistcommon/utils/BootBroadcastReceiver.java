package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * On boot or screen unlock, restarts the timer service if it is not running; also handles the
 * service's own action by showing a notice.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // getAction() can be null, in which case this line throws a NullPointerException.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.i("BootBroadcastReceiver", "BroadcastReceiver onReceive here.... ");
            // 延迟120秒后检查服务是否在运行
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The delay is 2 * 60 * 1000 = 120000 ms. The stored context is used after onReceive
            // returns, and the receiver may be gone by then.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isRunning = ServiceUtil.isServiceRunning(mContext, "cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService");
                    if (!isRunning)
                        ServiceUtil.invokeTimerPOIService(mContext);
                }
            }, 2 * 60 * 1000);
        } else if (intent.getAction().equals("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action")) {
            Log.i("BootBroadcastReceiver", "发通知");
            ServiceUtil.notice(mContext);
        }
    }
}
