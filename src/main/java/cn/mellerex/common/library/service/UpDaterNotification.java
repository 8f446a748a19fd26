/*
 * Holds one lazily created instance whose notification and manager are public fields the caller
 * must set before use. updateNotic swaps the content intent or view in place, notify_update posts
 * the notification under a fixed id, and notify_cancel removes that id.
 */
package cn.mellerex.common.library.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * 更新软件时候显示的通知栏
 *
 */
public class UpDaterNotification {
    private static UpDaterNotification instance = null;
    private UpDaterNotification(){}
    private static int UPDATE_NOTIC = 1;
    public Notification notification = null;
    public NotificationManager nm = null;

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static UpDaterNotification getInstance() {
        if (instance == null) {
            instance = new UpDaterNotification();
        }
        return instance;
    }
    /**
     * A null argument leaves the current intent or view as it is.
     */
    public void updateNotic(PendingIntent cIntent,RemoteViews cView){
        if(cIntent!=null){
            notification.contentIntent = cIntent;

        }
        if (cView!=null) {
            notification.contentView=cView;
        }
    }



    /**
     * 更新通知通知栏
     *
     */
    public void notify_update() {
        nm.notify(UPDATE_NOTIC, notification);
    }

    /**
     * 取消通知栏
     *
     */
    public void notify_cancel() {
        nm.cancel(UPDATE_NOTIC);
    }
}
