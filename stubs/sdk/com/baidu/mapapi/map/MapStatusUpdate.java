// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to apply to the map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus status, int width, int height) {
        if (bounds != null) {
            float fit = status.zoom;
            if (width > 0 && height > 0) {
                Projection.Mercator ne = Projection.mercator(bounds.northeast);
                Projection.Mercator sw = Projection.mercator(bounds.southwest);
                double spanX = Math.abs(ne.x - sw.x);
                double spanY = Math.abs(ne.y - sw.y);
                fit = MapStatus.MAX_ZOOM;
                while (fit > MapStatus.MIN_ZOOM && (spanX * Projection.worldSize(fit) > width
                        || spanY * Projection.worldSize(fit) > height)) {
                    fit -= 1;
                }
            }
            return new MapStatus(bounds.getCenter(), fit);
        }
        return new MapStatus(target != null ? target : status.target, zoom != null ? zoom : status.zoom);
    }
}
