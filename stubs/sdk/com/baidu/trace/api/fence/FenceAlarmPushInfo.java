// Stand-in for the Baidu trace (Yingyan) SDK's FenceAlarmPushInfo: a fence alarm. No fence service runs
// on a host, so none is ever pushed.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.Point;

public class FenceAlarmPushInfo {

    private String fenceName;
    private MonitoredAction monitoredAction;
    private Point currentPoint;

    public String getFenceName() {
        return fenceName;
    }

    public MonitoredAction getMonitoredAction() {
        return monitoredAction;
    }

    public Point getCurrentPoint() {
        return currentPoint;
    }
}
