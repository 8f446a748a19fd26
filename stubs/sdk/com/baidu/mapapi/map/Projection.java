// Stand-in for the Baidu map SDK's Projection: map position <-> screen pixel of the map view, by the
// Web Mercator projection, the map's centre at the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        Mercator p = mercator(latLng);
        Mercator c = mercator(status.target);
        double size = worldSize(status.zoom);
        return new Point((int) Math.round(width / 2.0 + (p.x - c.x) * size),
                (int) Math.round(height / 2.0 + (p.y - c.y) * size));
    }

    public LatLng fromScreenLocation(Point point) {
        Mercator c = mercator(status.target);
        double size = worldSize(status.zoom);
        double x = c.x + (point.x - width / 2.0) / size;
        double y = c.y + (point.y - height / 2.0) / size;
        double lng = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    /** Pixels per metre on the ground at the map's centre. */
    double pixelsPerMetre() {
        double metresPerWorld = 2 * Math.PI * 6378137.0 * Math.cos(Math.toRadians(status.target.latitude));
        return worldSize(status.zoom) / metresPerWorld;
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static Mercator mercator(LatLng latLng) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return new Mercator((latLng.longitude + 180.0) / 360.0,
                0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI));
    }

    static final class Mercator {
        final double x;
        final double y;

        Mercator(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
