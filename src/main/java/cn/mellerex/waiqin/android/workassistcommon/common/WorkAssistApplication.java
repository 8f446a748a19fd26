/*
 * Sets up process-wide services when the app starts. attachBaseContext runs first: it installs
 * MultiDex and then starts Sophix patch loading, whose listener sets load_relaunch when a patch
 * asks for a restart. onCreate then stores the instance for getContext, fills the InitEvn server
 * settings from the manifest channel and configures the shared ImageLoader. Outside the
 * com.baidu.track:remote process, it also initializes the Baidu map SDK and Umeng push.
 * initEnvirement reads the instance through getContext, so it must run after application is
 * assigned.
 */
package cn.mellerex.waiqin.android.workassistcommon.common;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.InitEvn;
import cn.mellerex.common.library.utils.CrashHandler;
import cn.mellerex.waiqin.android.workassistcommon.utils.CommonUtil;
import cn.mellerex.waiqin.android.workassistcommon.utils.UmengHandlerUtils;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;

/**
 * 应用程序对象
 */
public class WorkAssistApplication extends Application {

    /**
     * Set at the start of onCreate and returned by getContext. The static helpers setlogo and
     * initEnvirement dereference it, so calling them before onCreate throws a
     * NullPointerException.
     */
    private static WorkAssistApplication application;

    /**
     * Disk cache folder for the image loader. It is assigned in onCreate before initImageLoader,
     * which reads it when building the configuration.
     */
    static File cacheDir = null;

    private static final String TAG = WorkAssistApplication.class.getName();
    
    /**
     * Set to true when the patch listener reports code 12, logged as CODE_LOAD_RELAUNCH; nothing
     * in this class resets it.
     */
    public static boolean load_relaunch=false;
    
    /**
     * Channel name resolved by initEnvirement; it picks which server settings and soft id are
     * applied.
     */
    public static String channel=null;
    
    private PushAgent mPushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        initEnvirement();
        cacheDir = new File(this.getApplicationContext().getFilesDir().getPath()
                + "newWorkAssist/imageloader/Cache");

        initImageLoader(this);
        // Everything before this check runs in every process of the app, including the tracking
        // process, so patches, server settings and the image loader exist there too. Only the map
        // SDK and push registration are skipped in that process.
        String processName = CommonUtil.getCurProcessName(application);
        if ("com.baidu.track:remote".equals(processName)){//定位服务 作为独立的单进程，不需要在这个进程中创建地图
            
        }else{//只能在本进程创建一次,
            SDKInitializer.initialize(this.getApplicationContext());
            //初始化百度地图
        if ("release".equals("debug")) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            // 注册crashHandler
            crashHandler.init(this.getApplicationContext());
        }
        //初始化推送消息功能
        initPushMessage();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class from a secondary dex is used, which is why
        // it comes before the Sophix setup.
        MultiDex.install(this);
        initSophixManager();
        
    }
    
    
    void initSophixManager(){
        SophixManager.getInstance().setContext(this)
        .setAppVersion("0.0.3")
        .setAesKey(null)
        .setEnableDebug(false)
        .setEnableFullLog()
        .setPatchLoadStatusStub(new PatchLoadStatusListener(){
            @Override
            public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                // Only codes 1, 12 and 13 get their own handling; any other code is just logged
                // with its number.
                if (code == 1) {
                    Log.e("Sophix", "CODE_LOAD_SUCCESS");
                } else if (code == 12) {
                    Log.e("Sophix", "CODE_LOAD_RELAUNCH");
                    load_relaunch=true;
                }  else if (code == 13) {
                    // 如果需要在后台重试，建议此处使用异步线程延迟重试
                    // 但请注意业务情况，并注意崩溃率
                    Log.e("Sophix", "CODE_LOAD_FAIL");
                        // After a failed load, the stored patches are removed.
                        SophixManager.getInstance().cleanPatches();
                }else{
                    Log.e("Sophix", "CODE="+code);
                }
            }
        }).initialize();
        // Asks for a newer patch right after initialize; the result arrives through the onLoad
        // listener above.
        SophixManager.getInstance().queryAndLoadNewPatch();
    }
    
    
    
    public static WorkAssistApplication getContext() {
        return application;
    }

    public static void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3. The disk cache limit is 50 *
        // 1024 * 1024 = 52,428,800 bytes. LIFO order loads the most recently requested images
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5 加密
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
                .memoryCache(new WeakMemoryCache())
                // 自动释放软引用缓存
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                // 设置图片下载和显示的工作队列排序
                .writeDebugLogs().build();
        // ImageLoader is a singleton, so this configuration applies to every caller in the
        // process.
        ImageLoader.getInstance().init(config);
    }

    public void initPushMessage() {
        Log.e(TAG, "initPushMessage" + "=");
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        //sdk开启通知声音
        mPushAgent.setNotificationPlaySound(1);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The log line is posted to a Handler on the main looper, so it runs on the UI
                // thread whatever thread delivers the message.
                new Handler(getMainLooper()).post(new Runnable() {

                   @Override
                    public void run() {
                        Log.d(TAG, "dealWithCustomMessage：message=" + msg);
                    }
                });
            }

            @Override
            public void handleMessage(Context arg0, UMessage arg1) {
                super.handleMessage(arg0, arg1);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification notification = null;
                // builder_id 1 builds the notification through UmengHandlerUtils, passing this
                // handler; every other id falls back to the SDK default.
                switch (msg.builder_id) {
                    case 1:
                        notification=UmengHandlerUtils.createUmengNotification(context,msg,this);
                        break;
                    default:
                        notification = super.getNotification(context, msg);
                        break;
                }
                return notification;
            }

        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(final Context context, final UMessage msg) {
                Log.d(TAG, "notificationClickHandler：message=" + msg);
                // Errors from handleUmengMsg are caught and logged, so a bad payload does not
                // escape the click callback.
                try {
                    UmengHandlerUtils.handleUmengMsg(context,msg);
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG,"notificationClickHandler：error="+e.toString());
            }
            }
        };
        //使用自定义的NotificationHandler处理通知点击
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // The registration result is only logged; the device token is not kept anywhere in this
        // class.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e(TAG, "deviceToken="+deviceToken);
            }

			@Override
			public void onFailure(String s, String s1) {
				Log.e(TAG, "onFailure.s"+s+"===s1="+s1);
			}
        });
    }

    private static void setlogo(){
        // The updater library's Constant and InitEvn receive the same icon and logo ids. app_name
        // is read through getContext, so this needs application to be set.
        cn.mellerex.libupdater.util.Constant.appIcon = R.drawable.tzllogo_launcher;
        cn.mellerex.libupdater.util.Constant.appLogo = R.drawable.logo_launcher;
        InitEvn.appIcon = R.drawable.tzllogo_launcher;
        InitEvn.appLogo = R.drawable.logo_launcher;
        InitEvn.app_name = getContext().getText(
                cn.mellerex.libupdater.R.string.app_name).toString();
    }

    public static void initEnvirement() {
        setlogo();
        channel=null;
        // do/while(false) runs once. The break after a successful lookup skips the fallback, while
        // a NameNotFoundException falls through to the AppWorkAssist_wq default.
        do {
            try {
                channel = getContext().getPackageManager().
                getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MTA_CHANNEL");
                Log.e("MTA_CHANNEL",channel);
                break;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            channel="AppWorkAssist_wq";
        }while (false);

        // 正式环境
        InitEvn.ENV_URL = "prod.fieldapp.example";
        InitEvn.EVN_PORT = "60009";
        InitEvn.EVN_LOCATION_POST = "60010";
        InitEvn.EVN_ServerPort = "80";
        InitEvn.EVN_BASE_ADDRESS = "prod.fieldapp.example";
        InitEvn.EVN_FTPIP = "203.0.113.10";
        InitEvn.EVN_P = "?p=";
        InitEvn.EVN_UPDATA_ADDRESS = "prod.fieldapp.example";
        InitEvn.GPS_SERVER_UDP_PORT_DEFAULT=8087;//GPS上报
        InitEvn.GPS_SERVER_DEFAULT="203.0.113.11";
        
        // An unknown channel gets soft id AppWorkAssist, the same as AppWorkAssist_wq.
        switch (channel){
        case "AppWorkAssist_hd":
            InitEvn.ENV_URL = "203.0.113.30";
            InitEvn.EVN_PORT = "80";
            InitEvn.EVN_LOCATION_POST = "60010";
              InitEvn.EVN_BASE_ADDRESS = "203.0.113.30";
              InitEvn.EVN_ServerPort = "80";
              InitEvn.EVN_FTPIP = "203.0.113.30";
              InitEvn.EVN_P = "?p=";
              InitEvn.EVN_SOFT_ID = "AppWorkAssist_Beta";
              InitEvn.EVN_UPDATA_ADDRESS = "prod.fieldapp.example";
              InitEvn.GPS_SERVER_UDP_PORT_DEFAULT=60002;//GPS上报
              InitEvn.GPS_SERVER_DEFAULT="203.0.113.30";
            break;
        case "AppWorkAssist_ly":
            InitEvn.EVN_SOFT_ID = "AppWorkAssist_LY_standard";
            break;
        case "AppWorkAssist_cs":
            InitEvn.ENV_URL = "test.fieldapp.example";
            InitEvn.EVN_PORT = "80";
            InitEvn.EVN_LOCATION_POST = "8082";
              InitEvn.EVN_ServerPort = "80";
              InitEvn.EVN_BASE_ADDRESS = "test.fieldapp.example";
              InitEvn.EVN_FTPIP = "203.0.113.20";
              InitEvn.EVN_P = "?p=";
              InitEvn.EVN_SOFT_ID = "AppWorkAssist";
              InitEvn.EVN_UPDATA_ADDRESS = "test.fieldapp.example";
              InitEvn.GPS_SERVER_UDP_PORT_DEFAULT=5430;//GPS上报
              InitEvn.GPS_SERVER_DEFAULT="203.0.113.21";
            break;
        case "AppWorkAssist_wq":
            InitEvn.EVN_SOFT_ID="AppWorkAssist";
            break;
        case "AppWorkAssist_xf":
              InitEvn.EVN_SOFT_ID = "firefighting_standard_new";
            break;
        case "AppWorkAssist_zslg":
            InitEvn.EVN_SOFT_ID = "zslg";
            break;
        default:
            InitEvn.EVN_SOFT_ID = "AppWorkAssist";
            break;
        }
        // 系统属性workassist.server="HOST:PORT"时所有服务地址指向该服务器(FTP在PORT+1)
        String server = System.getProperty("workassist.server");
        // This runs after the channel switch, so it wins over it, while EVN_SOFT_ID,
        // EVN_ServerPort and EVN_P keep their channel values. lastIndexOf splits at the final
        // colon, so for myhost:8080 ENV_URL becomes myhost and the base and update addresses
        // become myhost:8080. FTP becomes myhost:8081, and GPS uses myhost on UDP port 8080. A
        // value without a colon, or with a non-numeric port, throws from substring or parseInt.
        if (server != null && server.length() > 0) {
            String host = server.substring(0, server.lastIndexOf(':'));
            int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
            InitEvn.ENV_URL = host;
            InitEvn.EVN_BASE_ADDRESS = host + ":" + port;
            InitEvn.EVN_UPDATA_ADDRESS = host + ":" + port;
            InitEvn.EVN_PORT = String.valueOf(port);
            InitEvn.EVN_LOCATION_POST = String.valueOf(port);
            InitEvn.EVN_FTPIP = host + ":" + (port + 1);
            InitEvn.GPS_SERVER_DEFAULT = host;
            InitEvn.GPS_SERVER_UDP_PORT_DEFAULT = port;
        }
    }

}
