/*
 * Builds base URLs for API, location and file upload requests by joining scheme, host, port and
 * path pieces once, when the class loads.
 */
package cn.mellerex.common.library.common;

/**
 * URL接口类
 */
public class URLs {

    public static final String HTTP = "http://";

    public static final String HTTPS = "https://";

    public static final String HOST = WorkAssistConstant.IP_TEST_INNER;

    /**
     * Port 80 is used only when HOST equals that literal address, ignoring case; otherwise
     * InitEvn.EVN_PORT as read at class load.
     */
    public static final String HOST_PORT = HOST.equalsIgnoreCase("203.0.113.12") ? "80" : InitEvn.EVN_PORT;

    public static final String HOST_NAME = "mobileworkassist";

    private static final String URL_COLON = ":";
    private static final String URL_SPLITTER = "/";

    private static final String URL_API_HOST = HTTP + HOST + URL_COLON + HOST_PORT + URL_SPLITTER;

    //常用接口
    public static final String COMMON_HTTP_URL = URL_API_HOST + InitEvn.EVN_P;

    public static final String NEW_COMMON_HTTP_URL = URL_API_HOST;


    public static String jsessionId = "";

    /**
     * 位置上传地址
     **/
    public static final String LOCATION_URL = HTTP + WorkAssistConstant.LOCATION_IP + URL_COLON + InitEvn.EVN_LOCATION_POST + URL_SPLITTER + InitEvn.EVN_P;

    public static String FILE_UPLOAD_URL = HTTP + HOST + URL_COLON + "8081";
}
