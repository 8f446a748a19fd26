// Stand-in for the Baidu location SDK's LocationClient. The position comes from Android's LocationManager
// (the last known GPS fix, else the network one), converted from WGS84 to the option's coordinate type
// (bd09ll or gcj02), and is delivered to the registered listeners on the main looper. start() and
// requestLocation() each ask for one fix; asks made while one is pending are answered by it. Without a fix
// the listeners get a BDLocation whose coordinates are Double.MIN_VALUE.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        request();
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        request();
        return 0;
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacks(deliver);
    }

    private void request() {
        if (!pending) {
            pending = true;
            handler.post(deliver);
        }
    }

    private BDLocation locate() {
        BDLocation bd = new BDLocation();
        Location fix = lastKnown(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = lastKnown(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            return bd;
        }
        LatLng ll = new LatLng(fix.getLatitude(), fix.getLongitude());
        if ("bd09ll".equalsIgnoreCase(option.coorType)) {
            ll = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(ll).convert();
        } else if ("gcj02".equalsIgnoreCase(option.coorType)) {
            ll = CoordinateConverter.wgs84ToGcj02(ll);
        }
        bd.setLatitude(ll.latitude);
        bd.setLongitude(ll.longitude);
        bd.setAltitude(fix.getAltitude());
        bd.setSpeed(fix.getSpeed() * 3.6f); // km/h, as BDLocation reports it
        if (option.needsAddress()) {
            // Only addrStr is set, to the coordinates as text; province, city, district and street
            // stay null, unlike the Baidu SDK.
            bd.setAddrStr(String.format(Locale.US, "经度%.6f,纬度%.6f附近", ll.longitude, ll.latitude));
        }
        return bd;
    }

    private Location lastKnown(String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
