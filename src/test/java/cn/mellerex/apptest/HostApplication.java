package cn.mellerex.apptest;

import android.app.Application;

import cn.mellerex.common.library.common.InitEvn;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stands in for WorkAssistApplication while it is out of the build (it compiles only with
 * UmengHandlerUtils, which opens the notice and task screens of later parts). Does for a test run
 * what WorkAssistApplication.onCreate does that the screens need: the addresses of the default
 * channel (AppWorkAssist_wq keeps InitEvn's production values) pointed at the stand-in by the
 * workassist.server setting, exactly as initEnvirement does, and the image loader.
 * When WorkAssistApplication compiles, drop this class and AppTest's application = line.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String server = System.getProperty("workassist.server");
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
        InitEvn.app_name = getString(cn.mellerex.libupdater.R.string.app_name);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
    }
}
