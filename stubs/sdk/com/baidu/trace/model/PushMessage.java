// Stand-in for the Baidu trace (Yingyan) SDK's PushMessage: a message pushed by the trace service.
// No trace service runs on a host, so none is ever pushed.
package com.baidu.trace.model;

import com.baidu.trace.api.fence.FenceAlarmPushInfo;

public class PushMessage {

    private String message;
    private FenceAlarmPushInfo fenceAlarmPushInfo;

    public String getMessage() {
        return message;
    }

    public FenceAlarmPushInfo getFenceAlarmPushInfo() {
        return fenceAlarmPushInfo;
    }

    @Override
    public String toString() {
        return "PushMessage [message=" + message + "]";
    }
}
