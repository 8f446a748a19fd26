// Stand-in for the Baidu map SDK's Stroke: the outline (width in pixels, ARGB colour) of a drawn shape.
package com.baidu.mapapi.map;

public class Stroke {

    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
