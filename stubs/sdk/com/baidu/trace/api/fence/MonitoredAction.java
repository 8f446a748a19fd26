// Stand-in for the Baidu trace (Yingyan) SDK's MonitoredAction: whether a fence was entered or left.
package com.baidu.trace.api.fence;

public enum MonitoredAction {
    enter, exit
}
