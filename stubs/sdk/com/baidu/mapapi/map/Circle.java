// Stand-in for the Baidu map SDK's Circle: a filled circle of a radius in metres round a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

    LatLng center;
    int radius;
    int fillColor;
    Stroke stroke;
}
