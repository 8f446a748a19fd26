// Stand-in for the Baidu map SDK's MapView: a FrameLayout whose first child is the map surface (it draws
// the BaiduMap's circles, lines and markers; a tap clicks the marker under it or the map, a drag moves
// the map). A shown info window is a further child placed above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {

    private static final int DEFAULT_ICON_SIZE = 40;

    private final BaiduMap map;
    private final Surface surface;
    private View infoWindowView;
    private InfoWindow infoWindow;
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new BaiduMap(this);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, so no zoom buttons appear; in the Baidu SDK this shows or hides the
     * map's zoom controls.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty in this stub; in the Baidu SDK this shows or hides the map's scale bar.
     */
    public void showScaleControl(boolean show) {
    }

    /**
     * Empty in this stub; the Baidu MapView resumes its map rendering on this call.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub; the Baidu MapView pauses its map rendering on this call.
     */
    public void onPause() {
    }

    public void onDestroy() {
        // In this stub this only clears the overlays; the Baidu MapView also releases the map
        // itself on this call.
        map.clear();
    }

    void refresh() {
        surface.invalidate();
        if (infoWindowView != null) {
            requestLayout();
        }
    }

    void showInfoWindow(final InfoWindow window) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
            infoWindowView = null;
        }
        infoWindow = window;
        if (window == null) {
            return;
        }
        View view = window.view;
        if (view == null) {
            ImageView image = new ImageView(getContext());
            if (window.bitmapDescriptor != null) {
                image.setImageBitmap(window.bitmapDescriptor.getBitmap());
            }
            if (window.listener != null) {
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.listener.onInfoWindowClick();
                    }
                });
            }
            view = image;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        infoWindowView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindowView != null && infoWindow != null && infoWindow.position != null) {
            Point p = map.getProjection().toScreenLocation(infoWindow.position);
            int w = infoWindowView.getMeasuredWidth();
            int h = infoWindowView.getMeasuredHeight();
            int x = p.x - w / 2;
            int y = p.y + infoWindow.yOffset - h;
            infoWindowView.layout(x, y, x + w, y + h);
        }
        if (!loaded && right > left && bottom > top) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.mapLoaded();
                }
            });
        }
    }

    /** Where a marker's icon sits on the screen: its bottom centre on the marker's point. */
    static Rect markerBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.position);
        Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
        int w = icon == null ? DEFAULT_ICON_SIZE : icon.getWidth();
        int h = icon == null ? DEFAULT_ICON_SIZE : icon.getHeight();
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    private class Surface extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;
        private int lastDx;
        private int lastDy;
        private boolean dragging;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only a flat background here: this stub draws no base-map tiles, roads or labels,
            // unlike the Baidu map, which draws them under the overlays.
            canvas.drawColor(Color.rgb(0xF5, 0xF3, 0xF0));
            Projection projection = map.getProjection();
            for (Overlay overlay : map.overlays()) {
                if (overlay instanceof Circle) {
                    Circle circle = (Circle) overlay;
                    Point c = projection.toScreenLocation(circle.center);
                    float r = (float) (circle.radius * projection.pixelsPerMetre());
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(circle.fillColor);
                    canvas.drawCircle(c.x, c.y, r, paint);
                    if (circle.stroke != null) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(circle.stroke.strokeWidth);
                        paint.setColor(circle.stroke.color);
                        canvas.drawCircle(c.x, c.y, r, paint);
                    }
                } else if (overlay instanceof Polyline) {
                    Polyline line = (Polyline) overlay;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(line.width);
                    paint.setColor(line.color);
                    List<LatLng> points = line.points;
                    Point from = projection.toScreenLocation(points.get(0));
                    for (int i = 1; i < points.size(); i++) {
                        Point to = projection.toScreenLocation(points.get(i));
                        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                        from = to;
                    }
                } else if (overlay instanceof Marker) {
                    Marker marker = (Marker) overlay;
                    Rect bounds = markerBounds(marker, projection);
                    Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
                    if (icon != null && !icon.isRecycled()) {
                        canvas.drawBitmap(icon, bounds.left, bounds.top, null);
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.RED);
                        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 4f, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    lastDx = 0;
                    lastDy = 0;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    int dx = Math.round(event.getX() - downX);
                    int dy = Math.round(event.getY() - downY);
                    if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                        return true;
                    }
                    map.drag(dx - lastDx, dy - lastDy, !dragging);
                    dragging = true;
                    lastDx = dx;
                    lastDy = dy;
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.dragEnd();
                    } else {
                        map.tap(Math.round(event.getX()), Math.round(event.getY()));
                    }
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        map.dragEnd();
                    }
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
