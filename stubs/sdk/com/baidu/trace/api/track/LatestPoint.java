// Stand-in for the Baidu trace (Yingyan) SDK's LatestPoint: an entity's latest point, speed (km/h) and
// height (metres).
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.Point;

public class LatestPoint extends Point {

    private double speed;
    private double height;

    public LatestPoint(LatLng location, long locTime, double speed, double height) {
        this.location = location;
        this.locTime = locTime;
        this.speed = speed;
        this.height = height;
    }

    public double getSpeed() {
        return speed;
    }

    public double getHeight() {
        return height;
    }
}
