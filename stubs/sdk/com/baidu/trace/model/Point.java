// Stand-in for the Baidu trace (Yingyan) SDK's Point: a trace point and its time (seconds since 1970).
package com.baidu.trace.model;

public class Point {

    protected LatLng location;
    protected long locTime;

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }
}
