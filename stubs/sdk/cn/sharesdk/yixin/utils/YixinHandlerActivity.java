// Stand-in for ShareSDK's Yixin YixinHandlerActivity: the screen the Yixin app calls back into. The Yixin
// app is not at hand, so there is never a message to hand over: the screen closes at once.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onReceiveMessageFromYX(YXMessage message) {
    }
}
