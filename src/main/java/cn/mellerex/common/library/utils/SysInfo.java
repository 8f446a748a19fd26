/*
 * Holds device and app facts in one instance, created when the class loads. init with a non-null
 * context fills them in order: platform, IMSI, IMEI, OS version and model, then screen size and
 * density, then the app's version name and code. The getters only return these cached fields, so
 * before init they give null or 0. hasSimCard, checkSDcard and judgeSDCard instead query the
 * system on each call, and hasSimCard also needs the context kept by init.
 */
package cn.mellerex.common.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public class SysInfo {
    private SysInfo() {
    }

    /**
     * @MethodName : getInstance
     * @Description : 获取单例，初始化前必须先调用此方法返回对象;
     * @return SysInfo
     */
    public static SysInfo getInstance() {
        // This always returns the same static instance; calling it sets nothing up, so init must
        // still follow.
        return instance;
    }

    /**
     * @MethodName : init
     * @Description :设置初始化数据;
     */
    public void init(Context initContext) {
        // The context is kept for hasSimCard; with null, no field is set and hasSimCard returns
        // false.
        mContext = initContext;
        if (mContext != null) {
            setOs();
            setPixel();
            setVersion();
        }
    }

    /**
     * @MethodName : setOs
     * @Description : 读取设备IMSI、IMEI、OS版本（系统版本）；
     */
    private void setOs() {
        mOsPlatform = "android";// 平台
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone-state permission the SecurityException leaves mImsi and mImei null; the OS
        // version and model lines after the catch still run.
        try {
            mImsi = telephonyManager.getSubscriberId();
            mImei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        mOsVersion = Build.VERSION.RELEASE;
        mPhoneModel = Build.MODEL;// 型号
    }

    /**
     * @MethodName : setPixel
     * @Description : 读取设备像素
     */
    private void setPixel() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        // Width and height are taken in the orientation the display has when init runs and are not
        // refreshed on rotation.
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        mDensity = metric.density;
        mDensityDpi = metric.densityDpi;

        // mPixel always puts the longer side first, so a screen 1080 wide and 1920 high gives
        // "1920x1080" in either orientation.
        if (mScreenWidth > mScreenHeight) {
            mPixel = mScreenWidth + "x" + mScreenHeight;
        } else {
            mPixel = mScreenHeight + "x" + mScreenWidth;
        }

    }

    /**
     * @MethodName : setVersion
     * @Description : 读取程序版本号
     */
    private void setVersion() {
        // If the package lookup throws, mVersionName stays null and mVersionCode stays 0.
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            mVersionName = info.versionName;
            mVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断手机是否存在SIM卡
     *
     * @return true是存在，反之...
     */
    public boolean hasSimCard() {
        if (mContext == null) {
            return false;
        }
        boolean result = false;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY yields true; every listed state, and any state not listed, leaves
        // result false.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                result = false;
                break;
        }
        return result;
    }

    /**
     * @return 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    public boolean checkSDcard() {
        boolean flag = false;
        String deviceList = null;
        deviceList = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        if (deviceList.equals(Environment.MEDIA_MOUNTED)) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断SDCard可用空间是否不少于50MB
     */
    public boolean judgeSDCard() {
        boolean flag = false;
        File pathFile = Environment.getExternalStorageDirectory();
        StatFs statfs = new StatFs(pathFile.getPath());
        // 获取可供程序使用的Block的数量
        long nAvailaBlock = statfs.getAvailableBlocks();

        // The block count is widened to double before multiplying, so the byte total is computed
        // in floating point and cannot overflow an int.
        double sdSize = (double) nAvailaBlock * statfs.getBlockSize();

        double availM = sdSize / 1024 / 1024;
        // Worked example: 12800 available blocks of 4096 bytes are 52,428,800 bytes, exactly 50.0
        // MB, which is not below 50, so the method returns true; one block fewer gives about
        // 49.996 MB and returns false.
        if (availM < 50) {
            flag = true;
        }
        return !flag;
    }

    public String getImsi() {
        return mImsi;
    }

    public String getImei() {
        return mImei;
    }

    public String getMacAddr() {
        return mMacAddr;
    }

    public String getOsPlatform() {
        return mOsPlatform;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getPhoneModel() {
        return mPhoneModel;
    }

    public String getPixel() {
        return mPixel;
    }

    public int getWidth() {
        return mScreenWidth;
    }

    public int getHeight() {
        return mScreenHeight;
    }

    public float getDensity() {
        return mDensity;
    }

    public int getDensityDpi() {
        return mDensityDpi;
    }

    /**
     * @MethodName : getVersionCode
     * @Description : 获取程序版本号，无若无返回0
     * @return int 程序版本号
     */
    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * @MethodName : getVersionName
     * @Description : 获取程序版本名称，无则返回null
     * @return String 程序版本名称
     */
    public String getVersionName() {
        return mVersionName;
    }


    /**
     * This field is public and writable, so outside code can replace the context that hasSimCard
     * uses; init overwrites it.
     */
    public Context mContext = null;
    //====================================================
    //操作系统
    private String mOsPlatform;
    private String mOsVersion;
    private String mPhoneModel;

    //IMSI号码
    private String mImsi;
    //终端唯一标识
    private String mImei;
    //DPI值
    private int mDensityDpi;
    //像素密度
    private float mDensity;
    // 分辨率
    private String mPixel;
    // MAC地址
    private String mMacAddr;
    //====================================================
    // 程序版本号
    private String mVersionName;
    private int mVersionCode;
    //====================================================
    // 宽度
    private int mScreenWidth;
    // 高度
    private int mScreenHeight;
    //====================================================

    private static SysInfo instance = new SysInfo();
}
