/*
 * Gets one location fix per getLocation call by racing three sources: the platform GPS provider,
 * the Baidu location client (its coordinates are converted by an HTTP service), and a coarse
 * location fetched over HTTP if a 30 second wakeup alarm fires first. getLocation registers the
 * alarm receiver, starts the GPS and Baidu requests, then arms the alarm. A source that reports
 * stops the GPS and Baidu updates, unregisters the receiver, and hands a TimingLocationMsg to the
 * caller's LocationResult. The isLocation flag is reset per request and makes later arrivals
 * return early. The static fields are shared across instances.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.ThickLocationInfo;
import cn.mellerex.waiqin.android.workassistcommon.xml.ThickLocationInfoParser;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaiduMyLocation {

    /**
     * Holds a GPS fix only until it is handed to the caller; the alarm receiver treats non-null as
     * "GPS already answered" and skips the fallback.
     */
    public static TimingLocationMsg locationMsg_Gps = null;   //Gps获取的信息
    /**
     * Baidu counterpart of locationMsg_Gps, set and cleared around the hand-off in the conversion
     * callback.
     */
    public static TimingLocationMsg locationMsg_BD = null;     //百度定位获取的对象
    /**
     * The receiver's IntentFilter and the alarm's PendingIntent both use this action, so they must
     * stay equal for the timeout to be delivered.
     */
    protected static final String ALARM_GPS = "cn.mellerex.etong.anbao.ALARM_GPS";
    protected static AlarmManager alarmManager;
    /**
     * Created in setAlarm, so it is null until getLocation has run; the GPS and Baidu success
     * paths cancel it.
     */
    protected PendingIntent piGPS;
    private Context mContext;
    public LocationClient mLocClient = null;
    public myBDLocationListener BDListener = new myBDLocationListener();
    LocationResult locationResult = null;
    /**
     * Timeout in milliseconds before the network fallback: 30 * 1000 = 30000. With 0, setAlarm
     * arms nothing and no fallback ever runs.
     */
    private int intervalTime_gps = 30 * 1000;
    /**
     * Set true once a result is reported or the network fallback stops updates; the GPS listener,
     * the Baidu conversion callback and the alarm receiver all check it.
     */
    private boolean isLocation = false;
    protected static LocationManager locationManager;
    protected AlarmReceiver alarmReceiver = new AlarmReceiver();
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // isLocation is set once any path has delivered a result, so a later GPS fix is
            // dropped instead of reporting a second result.
            if (isLocation)
                return;
            //3. 获得GPS后，把GPS对象封装起来，执行逻辑步骤。
            DebugLog.i("得到GPS数据");
            // Rounds to six decimals, e.g. 31.2345678 formats as "31.234568" and is parsed back;
            // Locale.US keeps the separator a dot so parseDouble accepts it.
            DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
            TimingLocationMsg locationGPS = new TimingLocationMsg();
            locationGPS.setTime(System.currentTimeMillis());
            // Type 1 marks a GPS fix; Baidu results use 2 and the network fallback uses 0.
            locationGPS.setType(1);
            locationGPS.setLatitude(Double.parseDouble(df.format(location.getLatitude())));
            locationGPS.setLongitude(Double.parseDouble(df.format(location.getLongitude())));
            locationGPS.setAltitude(location.getAltitude());
            locationGPS.setBearing(location.getBearing());
            locationGPS.setAccuracy(location.getAccuracy());
            locationGPS.setSpeed(location.getSpeed());

            locationMsg_Gps = locationGPS;

            // Teardown and reporting happen only while a location permission is granted; otherwise
            // the fix stays in locationMsg_Gps, which also keeps the alarm receiver from starting
            // the fallback.
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                locationManager.removeUpdates(locationListener);
                mLocClient.stop();
                isLocation = true;
                alarmManager.cancel(piGPS);
                locationResult.gotLocation(locationMsg_Gps);
                // Cleared after hand-off so the alarm check of a later request starts from null.
                locationMsg_Gps = null;
                unregisterReceiverSafe(alarmReceiver);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            DebugLog.d("onProviderEnabled=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            DebugLog.d("onProviderDisabled=" + provider);

        }
    };
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    /**
     * Must run before any listener fires, since it sets mContext and locationResult that every
     * callback uses. Each call resets isLocation, registers the receiver again and builds a new
     * Baidu client.
     */
    public void getLocation(Context context, LocationResult result) {
        mContext = context;

        this.locationResult = result;
        isLocation = false;
        // 1.首先注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ALARM_GPS);

        // Registered before setAlarm so the timeout broadcast cannot arrive with no receiver
        // listening.
        mContext.registerReceiver(alarmReceiver, intentFilter);

        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        //如果有gps，就向gps发出定位请求。
        if (hasGPSDevice()) {
            // Minimum time and distance of 0 ask for every GPS update; the listener drops all of
            // them after the first report.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }

        //2.无论有没有GPS，都要向百度发出定位请求。 执行逻辑后，临时保存百度对象
        mLocClient = new LocationClient(mContext);

        // 初始化定位模块,并设置监听器
        mLocClient.registerLocationListener(BDListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Baidu reports in bd09ll coordinates, which is why the listener sends each fix to a
        // conversion URL before reporting.
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();

        mLocClient.requestLocation();

        // Armed last, so the 30 s timeout starts after both requests are issued.
        setAlarm();
    }

    /**
     * Relies on locationManager having been set by getLocation.
     */
    public boolean hasGPSDevice() {
        List<String> providers = locationManager.getAllProviders();
        if (providers == null) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    private void setAlarm() {
        alarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        if (intervalTime_gps != 0) {

            Intent gpsIntent = new Intent(ALARM_GPS);
            // Request code 0 with no flags makes repeated calls match one PendingIntent, so
            // cancel(piGPS) removes whichever timeout is pending.
            piGPS = PendingIntent.getBroadcast(mContext, 0, gpsIntent, 0);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalTime_gps, piGPS);
        }
    }


    /**
     * Starts from a type-0 message with latitude, longitude and time all 0, so a FAILED reply
     * still reports that zeroed message to the caller.
     */
    private void getNetworkLocation() {
        final TimingLocationMsg resultLM = new TimingLocationMsg();
        resultLM.setType(0);
        resultLM.setLatitude(0);
        resultLM.setLongitude(0);
        resultLM.setTime(0);

        String url = String.format(Constant.GETLOCATION_URL(), LoginInfo.getSessionId(mContext));
        if (url == null) {
            stopLocationUpdates();
            locationResult.gotLocation(resultLM);
            unregisterReceiverSafe(alarmReceiver);
        } else {
            HttpClient httpClient = new HttpClient(mContext);
            httpClient.get(url, new HttpClient.HttpListener() {

                @Override
                public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String result) {
                    DebugLog.d("粗定位接口result=" + result);
                    try {
                        switch (httpResultCode) {
                            case SUCESS:
                                ThickLocationInfoParser parser = new ThickLocationInfoParser();
                                ThickLocationInfo info = parser.parse(result);
                                resultLM.setLatitude(info.getLatitude());
                                resultLM.setLongitude(info.getLongitude());
                                resultLM.setAltitude(info.getAltitude());

                                Date tmp = new Date();
                                // Truncates to whole seconds, then adds 28800 seconds: 1000500 ms
                                // becomes 1000 s, then 29800 s, then 29800000 ms.
                                long utctime = (tmp.getTime() / 1000L + 28800L) * 1000L;
                                resultLM.setTime(utctime);
                                // Also sets isLocation, so late GPS or Baidu callbacks return
                                // early; the alarm is not cancelled because it has already fired.
                                stopLocationUpdates();
                                locationResult.gotLocation(resultLM);
                                unregisterReceiverSafe(alarmReceiver);
                                break;
                            case FAILED:
                                stopLocationUpdates();
                                locationResult.gotLocation(resultLM);
                                unregisterReceiverSafe(alarmReceiver);
                                break;
                            // Any other result code leaves the request open with nothing reported.
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed, and the caller then gets no result from
                        // this path.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and several paths call this, so a second call is swallowed.
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {//这里不需要代码
        }
    }

    private void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
        mLocClient.stop();
        isLocation = true;
    }

    /**
     * Each Baidu fix starts its own conversion request; the first conversion to succeed while
     * isLocation is false reports a type-2 result.
     */
    public class myBDLocationListener implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                DebugLog.d("百度经度：" + location.getLongitude() + " 百度纬度：" + location.getLatitude());
                // Skips fixes whose longitude equals latitude, such as both 0, and waits for
                // another fix or the alarm.
                if (location.getLongitude() == location.getLatitude()) return;

                // The URL template is filled with the session id, then longitude, then latitude.
                String url = String.format(Constant.BaiduToWGS84_URL, LoginInfo.getSessionId(mContext), location.getLongitude(), location.getLatitude());
                final TimingLocationMsg locationBD = new TimingLocationMsg();

                HttpClient httpClient = new HttpClient(mContext);
                httpClient.get(url, new HttpClient.HttpListener() {

                    @Override
                    public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String result) {
                        DebugLog.d("经纬度转换接口result=" + result);
                        try {
                            switch (httpResultCode) {
                                case SUCESS:
                                    // Another source may have reported while this HTTP request was
                                    // in flight.
                                    if (isLocation) return;
                                    String startTag = "<longitude>";
                                    // Takes the text between the tags, e.g.
                                    // "<longitude>121.5</longitude>" gives "121.5"; if a tag is
                                    // absent, indexOf returns -1 and substring throws, which the
                                    // catch below absorbs.
                                    String longitude = result.substring(result.indexOf(startTag) + startTag.length(), result.indexOf("</longitude>"));

                                    startTag = "<latitude>";
                                    String latitude = result.substring(result.indexOf(startTag) + startTag.length(), result.indexOf("</latitude>"));
                                    if (longitude == null || longitude.equals("")) {
                                        return;
                                    }
                                    locationBD.setLongitude(Double.parseDouble(longitude));
                                    locationBD.setLatitude(Double.parseDouble(latitude));
                                    locationBD.setTime(System.currentTimeMillis());
                                    locationBD.setType(2);
                                    // Altitude and speed come from the Baidu fix itself, not from
                                    // the conversion response.
                                    locationBD.setAltitude(location.getAltitude());
                                    locationBD.setSpeed(location.getSpeed());

                                    locationMsg_BD = locationBD;
                                    mLocClient.stop();
                                    locationManager.removeUpdates(locationListener);
                                    alarmManager.cancel(piGPS);
                                    locationResult.gotLocation(locationMsg_BD);

                                    locationMsg_BD = null;
                                    isLocation = true;
                                    unregisterReceiverSafe(alarmReceiver);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        public void onReceivePoi(BDLocation location) {

        }
    }

    /**
     * Handles the timeout broadcast and starts the network fallback only when no GPS or Baidu fix
     * is pending and nothing has been reported yet.
     */
    class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("收到广播" + sdf.format(new Date(System.currentTimeMillis())));
            if (ALARM_GPS.equals(action)) {
                System.out.println("收到GPS定时广播");
                if (locationMsg_Gps == null && locationMsg_BD == null && !isLocation) {  //GPS和百度都没有拿到定位数据
                    DebugLog.d("获取粗定位");
                    getNetworkLocation();
                }
            }
        }
    }

    /**
     * Callback for a request's result: type 1 is GPS, 2 is a converted Baidu fix, and 0 is the
     * network fallback or the zeroed failure message.
     */
    public interface LocationResult {
        void gotLocation(TimingLocationMsg location);

    }

}
