// Stand-in for the Baidu trace (Yingyan) SDK's LBSTraceClient. No trace service is at hand: starting and
// stopping the trace and the gathering keep the state here and answer the listener with status 0 on the
// main looper; location queries answer from Android's LocationManager (last known GPS fix, else network),
// in Baidu BD09 coordinates, or with a failure status when there is no fix.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.TraceLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unlike the SDK, which asks its trace service about the entity named in the request, this stub
 * ignores the request argument and answers only with this device's own last fix.
 */
public class LBSTraceClient {

    private static final int SUCCESS = 0;
    private static final int NO_LOCATION = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Trace trace;
    private boolean traceStarted;
    private boolean gatherStarted;

    public LBSTraceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startTrace(final Trace trace, final OnTraceListener listener) {
        this.trace = trace;
        traceStarted = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStartTraceCallback(SUCCESS, "成功");
            }
        });
    }

    public void stopTrace(Trace trace, final OnTraceListener listener) {
        traceStarted = false;
        gatherStarted = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceCallback(SUCCESS, "成功");
            }
        });
    }

    public void startGather(final OnTraceListener listener) {
        gatherStarted = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(SUCCESS, "成功");
            }
        });
    }

    public void stopGather(final OnTraceListener listener) {
        gatherStarted = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStopGatherCallback(SUCCESS, "成功");
            }
        });
    }

    /**
     * This does nothing in the stub, whereas the SDK stops its real-time locating here.
     */
    public void stopRealTimeLoc() {
    }

    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        final Location fix = lastKnown();
        post(new Runnable() {
            @Override
            public void run() {
                if (fix == null) {
                    listener.onReceiveLocation(new TraceLocation(NO_LOCATION, "定位失败"));
                    return;
                }
                com.baidu.mapapi.model.LatLng bd = toBd09(fix);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
                listener.onReceiveLocation(new TraceLocation(bd.latitude, bd.longitude, fix.getSpeed() * 3.6f,
                        fix.getAltitude(), time));
            }
        });
    }

    public void queryLatestPoint(LatestPointRequest request, final OnTrackListener listener) {
        final Location fix = lastKnown();
        post(new Runnable() {
            @Override
            public void run() {
                if (fix == null) {
                    listener.onLatestPointCallback(new LatestPointResponse(NO_LOCATION, "没有轨迹点", null));
                    return;
                }
                com.baidu.mapapi.model.LatLng bd = toBd09(fix);
                LatestPoint point = new LatestPoint(new LatLng(bd.latitude, bd.longitude), fix.getTime() / 1000,
                        fix.getSpeed() * 3.6, fix.getAltitude());
                listener.onLatestPointCallback(new LatestPointResponse(SUCCESS, "成功", point));
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static com.baidu.mapapi.model.LatLng toBd09(Location fix) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new com.baidu.mapapi.model.LatLng(fix.getLatitude(), fix.getLongitude())).convert();
    }

    /**
     * This stub reads the device's cached fixes, which may be old, while the SDK locates through
     * its own service.
     */
    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not usable
            }
        }
        return null;
    }
}
