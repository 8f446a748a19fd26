/*
 * Handles messages that Yixin sends to the app through ShareSDK, ignoring each one it receives.
 */
package cn.mellerex.appworkassist.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {

    @Override
    public void onReceiveMessageFromYX(YXMessage message) {
    }
}
