// Stand-in for the Baidu map SDK's BaiduMap: the map shown by a MapView. It keeps its overlays, its
// status (centre, zoom), the shown info window and the listeners; the MapView draws it and turns taps
// and drags into marker clicks, map clicks and status changes.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    // initial centre: Beijing
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private InfoWindow infoWindow;
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
    private OnPolylineClickListener polylineClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        int i = overlays.size();
        while (i > 0 && overlays.get(i - 1).zIndex > overlay.zIndex) {
            i--;
        }
        overlays.add(i, overlay);
        mapView.refresh();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            mapView.refresh();
        }
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        mapView.refresh();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            status = update.applyTo(status, mapView.getWidth(), mapView.getHeight());
            mapView.refresh();
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        mapView.showInfoWindow(infoWindow);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow = null;
            mapView.showInfoWindow(null);
        }
    }

    /** Marker click listeners add up; a click goes to each in turn until one returns true. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    /**
     * Only stored: tap never calls it, whereas the Baidu SDK reports taps on polylines to this
     * listener.
     */
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        this.polylineClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.mapStatusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
    }

    List<Overlay> overlays() {
        return overlays;
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    void mapLoaded() {
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }

    /** A tap at a pixel of the map view: the topmost marker under it, else the map itself. */
    void tap(int x, int y) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && MapView.markerBounds((Marker) overlay, projection).contains(x, y)) {
                for (OnMarkerClickListener listener : new ArrayList<OnMarkerClickListener>(markerClickListeners)) {
                    if (listener.onMarkerClick((Marker) overlay)) {
                        break;
                    }
                }
                return;
            }
        }
        if (mapClickListener != null) {
            // Only onMapClick is called here, and onMapPoiClick never fires in this stub, while
            // the Baidu SDK calls it for taps on points of interest.
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    /** A drag by (dx, dy) pixels: the map moves with the finger. */
    void drag(int dx, int dy, boolean first) {
        if (first && mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeStart(status);
        }
        Point centre = new Point(mapView.getWidth() / 2 - dx, mapView.getHeight() / 2 - dy);
        status = new MapStatus(getProjection().fromScreenLocation(centre), status.zoom);
        mapView.refresh();
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChange(status);
        }
    }

    void dragEnd() {
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeFinish(status);
        }
    }
}
