// Stand-in for the Umeng push SDK's PushAgent. No push service is at hand: register() makes a device
// token here (kept for the process) and answers on the main looper, enable() answers onSuccess, and the
// handlers set are kept for the messages a caller hands them.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Debug mode and the notification sound are only stored in this stub and change nothing, unlike
 * the SDK, which applies them.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    private int notificationPlaySound;
    private boolean enabled = true;
    private String registrationId = "";
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void register(final IUmengRegisterCallback callback) {
        synchronized (this) {
            if (registrationId.length() == 0) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        final String token = registrationId;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * This does nothing in the stub, whereas the SDK reports an app start from here.
     */
    public void onAppStart() {
    }

    public void enable(final IUmengCallback callback) {
        enabled = true;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }
}
