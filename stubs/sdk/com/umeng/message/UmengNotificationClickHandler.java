// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: what a click on a pushed
// notification with a custom action does.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
