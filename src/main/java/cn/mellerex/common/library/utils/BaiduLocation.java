/*
 * Gets one location fix per request from the Android GPS provider, the Baidu location SDK, or
 * both, and hands it to a LocationResult. getLocation stores the request, registers AlarmReceiver,
 * starts the chosen sources and sets a one-shot alarm intervalTime_gps ms ahead. A fix that
 * arrives while isLocation is false stops the sources, cancels the alarm, unregisters the receiver
 * and calls gotLocation; with upload on, it is also sent by UDP as a framed text message. A Baidu
 * fix is first converted through iCommonBiz.baidu_to_real on a background thread. If the alarm
 * fires with no fix delivered, gotLocation receives null.
 */
package cn.mellerex.common.library.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;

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
import java.util.Map;

/**
 * 百度定位
 * 
 */
public class BaiduLocation
{
    private static final String TAG = "BaiduMyLocation";
    // 定时广播地址
    private static final String ALARM_GPS_BAIDU = "cn.mellerex.etong.anbao.ALARM_GPS_BAIDU";
    /**
     * Static, so shared by every BaiduLocation instance; it holds a GPS fix only while that fix is
     * being delivered and is reset to null afterwards, which the alarm check relies on.
     */
    private static TimingLocationMsg locationMsg_Gps = null;
    private static TimingLocationMsg locationMsg_BD = null;
    private LocationClient mLocClient = null;
    private myBDLocationListener BDListener = new myBDLocationListener();
    /**
     * Static and assigned in gpsLocation; it stays null when no GPS lookup was ever started, which
     * the Baidu path checks before removing updates.
     */
    private static LocationManager locationManager = null;
    private LocationResult locationResult = null;
    private static AlarmManager alarmManager = null;
    /**
     * Timeout in milliseconds for the one-shot alarm; 30000 fires 30 s after setAlarm, and 0 sets
     * no alarm, so no null result would ever be reported.
     */
    private int intervalTime_gps = 30000;
    /**
     * Set once a fix has been delivered; both listeners check it, so a later fix for the same
     * request is dropped.
     */
    private boolean isLocation = false;
    private boolean mIsUpload = false;
    private AlarmReceiver alarmReceiver = new AlarmReceiver();
    private Logger logger = Logger.getLogger();
    private PendingIntent piGPS_BAIDU;
    private ICommonBiz iCommonBiz;
    private int locationTag = 1;

    private Context mContext;
    /**
     * One of auto, gps or baidu; the overloads that take no type reuse it, so a later call
     * inherits the type of the previous one.
     */
    private String mLocationType = "auto";
    private String mobile = "";
    private String IP = "";
    private int PORT = 0;

    /**
     * 返回定位结果
     * 
     */
    public interface LocationResult
    {
        /**
         * Receives null when the alarm fires with no fix; fixes from the Baidu path arrive on a
         * background thread rather than the caller's.
         */
        public void gotLocation(TimingLocationMsg location);
    }

    /**
     * 获得定位
     * 
     * @param context 上下文
     * @param result 定位结果获取接口
     */
    public void getLocation(Context context, LocationResult result)
    {
        // Uses the current mLocationType and mIsUpload, initially auto and false, with no upload
        // target.
        getLocation(context, result, mLocationType, mIsUpload, "", "", 0);
    }

    /**
     * 获得定位
     * 
     * @param context 上下文
     * @param result 定位结果获取接口
     * @param isUpload 是否上传
     * @param mobile 手机号
     * @param IP 服务器IP
     * @param PORT 服务器端口号
     */
    public void getLocation(Context context, LocationResult result, boolean isUpload, String mobile, String IP,
            int PORT)
    {
        getLocation(context, result, mLocationType, isUpload, mobile, IP, PORT);
    }

    public void getLocation(Context context, LocationResult result, String type)
    {
        getLocation(context, result, type, mIsUpload, "", "", 0);
    }

    /**
     * 获得定位
     * 
     * @param context 上下文
     * @param result 定位结果获取接口
     * @param type 定位坐标参数 auto=百度和GPS自动切换,baidu=百度定位,gps=GPS定位
     * @param isUpload 是否上传
     * @param mobile 手机号
     * @param IP 服务器IP
     * @param PORT 服务器端口号
     */
    public void getLocation(Context context, LocationResult result, String type, boolean isUpload, String mobile,
            String IP, int PORT)
    {
        // Drops the receiver registered by a previous call, using that call's context, so a
        // repeated call does not register it twice.
        unregisterAlarmReceiver();
        mContext = context;
        iCommonBiz = new CommonBizImpl();
        logger.setTag(TAG);
        locationResult = result;
        // Reset so this new request can deliver a fix again.
        isLocation = false;
        mIsUpload = isUpload;
        mLocationType = type;
        this.mobile = mobile;
        this.IP = IP;
        this.PORT = PORT;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ALARM_GPS_BAIDU);
        // The receiver must be registered before setAlarm runs, or the timeout broadcast would go
        // unhandled.
        mContext.registerReceiver(alarmReceiver, filter);

        // Sources start before the alarm is set; an unknown type starts none, so such a request
        // ends only with the null timeout.
        setLocationType();
        setAlarm();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
     * ignoring it lets the alarm, both listeners and the next getLocation call this without
     * tracking registration state.
     */
    private void unregisterAlarmReceiver()
    {
        if (mContext != null)
        {
            try
            {
                mContext.unregisterReceiver(alarmReceiver);
            }
            catch (IllegalArgumentException e)
            {
            }
        }
    }

    private void setLocationType()
    {
        // The match is case-sensitive, and a null type throws here.
        if (mLocationType.equals("auto"))
        {
            autoLocation();
        }
        else if (mLocationType.equals("gps"))
        {
            gpsLocation();
        }
        else if (mLocationType.equals("baidu"))
        {
            baiduLocation();
        }
    }

    private boolean hasGPSDevice()
    {
        // Relies on locationManager having just been set by gpsLocation; a device without a GPS
        // provider gets no GPS request at all.
        final List<String> providers = locationManager.getAllProviders();
        if (providers == null)
        {
            return false;
        }

        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    private void gpsLocation()
    {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 判断是否支持GPS定位
        if (hasGPSDevice())
        {
            // 注册监听函数
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    private void baiduLocation()
    {
        // A new client is built on every Baidu request and is stopped when a Baidu fix is
        // delivered, or in auto mode when a GPS fix is.
        mLocClient = new LocationClient(mContext.getApplicationContext()); // 声明LocationClient类
        mLocClient.registerLocationListener(BDListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
        option.setCoorType("bd09ll");// 设置定位结果类型， 默认gcj02,设置返回的定位结果坐标系
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();
        mLocClient.requestLocation();// 发起定位请求
    }

    private void autoLocation()
    {
        // Both sources run at once; whichever delivers first while isLocation is false is reported
        // and stops the other.
        gpsLocation();
        baiduLocation();
    }

    private void setAlarm()
    {
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // 定时时长（单位毫秒）
        if (intervalTime_gps != 0)
        {
            // Request code 0 and no flags return the same PendingIntent for an equal intent, so
            // the cancel calls in the listeners match this alarm.
            piGPS_BAIDU = PendingIntent
                    .getBroadcast(mContext, 0, new Intent(ALARM_GPS_BAIDU), 0);

            // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the device;
            // with 30000 the broadcast comes 30 s after this call.
            alarmManager
                    .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalTime_gps, piGPS_BAIDU);
        }

    }

    /**
     * 定位失败 广播接收
     * 
     */
    class AlarmReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            System.out.println("收到广播" + sdf.format(new Date(System.currentTimeMillis())));

            if (ALARM_GPS_BAIDU.equals(action))
            {
                System.out.println("收到GPS定时广播");
                unregisterAlarmReceiver();
                // Reports null only when no fix was delivered; the receiver was just unregistered,
                // so this request gets no further broadcasts.
                if (locationMsg_Gps == null && locationMsg_BD == null && !isLocation)
                {
                    locationResult.gotLocation(null);
                }
            }
        }
    }

    private LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            logger.debug("onProviderEnabled=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            logger.debug("onProviderDisabled=" + provider);
        }

        @Override
        public void onLocationChanged(Location location)
        {
            if (!isLocation)
            {
                logger.debug("得到GPS数据");
                // Locale.US fixes the decimal point so parseDouble can read the text back; the
                // pattern rounds half-even to six places, e.g. 39.9087654 becomes 39.908765.
                DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

                TimingLocationMsg mLocationMsg = new TimingLocationMsg();
                mLocationMsg.setTime(System.currentTimeMillis());
                // Type 1 marks a GPS fix; sendMsg turns it into the GPS label.
                mLocationMsg.setType(1);
                mLocationMsg.setLatitude(Double.parseDouble(df.format(location.getLatitude())));
                mLocationMsg.setLongitude(Double.parseDouble(df.format(location.getLongitude())));
                mLocationMsg.setAltitude(location.getAltitude());
                mLocationMsg.setBearing(location.getBearing());
                mLocationMsg.setAccuracy(location.getAccuracy());
                mLocationMsg.setSpeed(location.getSpeed());
                locationMsg_Gps = mLocationMsg;
                // Teardown order: stop GPS updates, stop the Baidu client used in auto mode,
                // cancel the timeout, then unregister, so neither the alarm nor the other source
                // reports after this.
                locationManager.removeUpdates(locationListener);
                // Set before the callback so a Baidu fix arriving meanwhile is dropped.
                isLocation = true;
                if (mLocClient != null)
                {
                    mLocClient.stop();
                }
                alarmManager.cancel(piGPS_BAIDU);
                unregisterAlarmReceiver();
                locationResult.gotLocation(locationMsg_Gps);
                if (mIsUpload)
                {
                    uploadLocation(locationMsg_Gps);
                }
                // Cleared after delivery so the static field does not carry this fix into the
                // alarm check or the next request.
                locationMsg_Gps = null;
            }
        }
    };

    /**
     * 接收百度返回结果监听器
     * 
     */
    public class myBDLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // Null results and a longitude of 0 or Double.MIN_VALUE count as no fix and are
            // ignored, without stopping the client or the alarm.
            if (location == null)
            {
                return;
            }

            if (location.getLongitude() == Double.MIN_VALUE || location.getLongitude() == 0)
            {
                return;
            }

            System.out.println("经度：" + location.getLongitude() + "  纬度： " + location.getLatitude() + " 地址："
                    + location.getAddrStr() + "," + "province=" + location.getProvince() + "," + "city="
                            + location.getCity() + "," + "street=" + location.getStreet() + ","
                    + "streetnumber=" + location.getStreetNumber() + "," + "district="
                            + location.getDistrict() + "," + "floor=" + location.getFloor());

            // The shared session id is refreshed before the network conversion starts.
            URLs.jsessionId = LoginInfo.getSessionId(mContext);

            // The conversion is a network call, so it runs on a new thread rather than in the SDK
            // callback.
            new Thread()
            {
                @Override
                public void run()
                {
                    Map<String, Object> result = null;
                    // 百度坐标转换为真实坐标，最多尝试5次
                    for (int i = 0; result == null && i < 5; i++)
                    {
                        if (i > 0)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                        // Exceptions are swallowed, so a failed call simply uses up one attempt.
                        try
                        {
                            result = iCommonBiz.baidu_to_real(location.getLongitude() + "", location.getLatitude() + "");
                            if ((("").equals(result) || result == null) && i < 4)
                            {
                                result = null;
                            }
                        }
                        catch (CommonException e1)
                        {
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    // If every attempt fails, nothing is reported here and the outcome is left to
                    // the GPS listener or the alarm.
                    if (result != null)
                    {
                        if (result.containsKey("longitude"))
                        {
                            String longitude = result.get("longitude").toString();
                            String latitude = result.get("latitude").toString();

                            // A converted longitude of zero is rejected, and the isLocation check
                            // drops this fix if GPS already delivered one.
                            if (Double.parseDouble(longitude) != 0 && !isLocation)
                            {
                                TimingLocationMsg locationMsg = new TimingLocationMsg();
                                locationMsg.setLongitude(Double.parseDouble(longitude));
                                locationMsg.setLatitude(Double.parseDouble(latitude));
                                locationMsg.setTime(System.currentTimeMillis());
                                // Type 2 marks a Baidu fix; sendMsg labels it BD plus the
                                // GPS-enabled flag.
                                locationMsg.setType(2);
                                locationMsg.setAltitude(location.getAltitude());
                                locationMsg.setSpeed(location.getSpeed());
                                locationMsg.setAddress(location.getAddrStr());
                                // The raw Baidu coordinates are kept alongside the converted ones.
                                locationMsg.setBdlongitude(location.getLongitude());
                                locationMsg.setBdlatitude(location.getLatitude());
                                Log.e("location", locationMsg.toString());
                                locationMsg_BD = locationMsg;
                                mLocClient.stop();
                                if (locationManager != null)
                                {
                                    locationManager.removeUpdates(locationListener);
                                }
                                alarmManager.cancel(piGPS_BAIDU);
                                unregisterAlarmReceiver();
                                locationResult.gotLocation(locationMsg_BD);
                                if (mIsUpload)
                                {
                                    uploadLocation(locationMsg_BD);
                                }
                                locationMsg_BD = null;
                                isLocation = true;
                            }
                        }
                    }
                }
            }.start();
        }

        /**
         * Point-of-interest results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation)
        {
        }
    }

    /**
     * 上传坐标到服务端
     * 
     * @param tm void
     */
    private void uploadLocation(TimingLocationMsg tm)
    {
        // Sending runs on its own thread because Android forbids network I/O on the main thread.
        new Thread()
        {
            @Override
            public void run()
            {
                // The frame and the UDP target use the mobile, IP and PORT fields as they stand
                // when this thread runs.
                String msg = sendMsg(tm).toString();
                System.out.println("msg" + msg);
                boolean b = UDPSend.send(IP, PORT, msg);
                if (b)
                {
                }
                else if (msg == null || msg.equals(""))
                {
                }
            }

        }.start();

    }

    /**
     * Builds the UDP text frame: a six-digit, zero-padded character count, then these fields
     * joined with |: 02, mobile, longitude, latitude, altitude, bearing, speed, time and type.
     */
    public StringBuffer sendMsg(TimingLocationMsg tm)
    {
        String location = "";
        // The GPS-enabled state becomes 1 or 0 and appears only in the Baidu type label.
        boolean isOpen = NetworkUitls.isOpenGps(mContext);
        if (isOpen)
        {
            location = "1";
        }
        else
        {
            location = "0";
        }

        float sDirection = tm.getBearing();
        float sSpeed = tm.getSpeed();
        double Latitude = tm.getLatitude();
        double Longitude = tm.getLongitude();
        double Altitude = tm.getAltitude();

        // Unlike the GPS listener's format, these use the default locale's symbols and require no
        // integer digit, so 0.5 is written .500000 and 39.9087654 rounds half-even to 39.908765.
        DecimalFormat df = new DecimalFormat("#.000000");// 缺省的，它使用的是 HALF_EVEN
        String sLatitude = df.format(Latitude);

        DecimalFormat df1 = new DecimalFormat("#.000000");// 缺省的，它使用的是 HALF_EVEN
        String sLongitude = df1.format(Longitude);

        // Altitude keeps one decimal, e.g. 52.37 becomes 52.4.
        DecimalFormat df4 = new DecimalFormat("#.0");
        String sAltitude = df4.format(Altitude);

        // Seconds since the epoch minus 28800, which is 8 hours.
        long sTime = new Date().getTime() / 1000 - 28800;

        String sType;
        // Any type other than 1 is labelled as a Baidu fix, e.g. BD1 when GPS is enabled.
        if (tm.type == 1)
        {
            sType = "GPS";
        }
        else
        {
            sType = "BD" + location;
        }

        // Bearing and speed are floats printed with Float.toString, e.g. 12.5.
        String str = "02" + "|" + mobile + "|" + sLongitude + "|" + sLatitude + "|" + sAltitude + "|" + sDirection
                + "|" + sSpeed + "|" + sTime + "|" + sType;

        // 报文前缀：6位补零的内容长度
        StringBuffer content = new StringBuffer();
        // The prefix counts characters, not bytes; a 57-character body gives 000057, and a count
        // longer than six digits is not cut.
        int i = str.length();
        StringBuffer sb = new StringBuffer();
        sb.append(i);

        while (sb.length() < 6)
        {
            sb.insert(0, "0");
        }
        content.append(sb.toString());
        content.append(str);
        return content;

    }
}
