/*
 * Wraps one OkHttpClient in a lazily created singleton and runs blocking GET and form-POST
 * requests with it. Both request methods return the response body as a string for a 2xx status and
 * null for any other status; network errors propagate as IOException. okHttp_Get also reads an
 * x-file-server-port response header and rewrites the shared URLs.FILE_UPLOAD_URL from it, so any
 * GET can change where later uploads go. Because calls block, they must not run on the Android
 * main thread.
 */
package cn.mellerex.common.library.utils;

import android.util.Log;

import cn.mellerex.common.library.common.URLs;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于okHttp的工具类
 *
 */
public class BasicOKHttpUtils {
    private static final String TAG = "BasicOKHttpUtils";
    /**
     * Lazily created by getInstance; the constructor also sets the static client.
     */
    private static BasicOKHttpUtils mInstance = null;
    private static OkHttpClient mOkHttpClient;
    /**
     * 超时时间
     */
    private static final int CONNECT_TIMEOUT = 30;

    /**
     * 单例
     */
    private BasicOKHttpUtils() {
        // The same 30-second limit applies to connecting, reading and writing.
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.writeTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient = client.build();
    }

    /**
     * 获取BasicOKHttpUtils实例。
     *
     * @return
     */
    public static BasicOKHttpUtils getInstance() {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check stops two threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (BasicOKHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new BasicOKHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 同步get请求
     * @param headerTypes
     * @param url
     * @return
     */
    public String okHttp_Get(Headers headerTypes,
            String url)
            throws IOException, SocketTimeoutException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // headers() replaces every header on the builder with the given set.
        if (headerTypes != null)
            builder.headers(headerTypes);
        builder.get();
        Request request = builder.build();
        // execute blocks until the response arrives or a timeout occurs, which surfaces as
        // SocketTimeoutException.
        Response response = mOkHttpClient.newCall(request).execute();
        // Only 2xx codes count as success; any other status is logged and yields null.
        if (response.isSuccessful()) {
            Headers switchHeader = response.headers();
            if (switchHeader != null && switchHeader.names() != null
                    && switchHeader.names().contains("x-file-server-port")) {
                String ip_port = switchHeader.get("x-file-server-port").replace("_", ":");
                URLs.FILE_UPLOAD_URL = "http://" + ip_port;
                Log.i(TAG, "URLs.FILE_UPLOAD_URL" + URLs.FILE_UPLOAD_URL);
            }

            // string() reads the whole body and closes it, so the body can be read only once.
            String jsonString = response.body().string();
            Log.e(TAG, jsonString);
            return jsonString;

        } else {
            Log.e(TAG, "okHttp is request error");
        }
        return null;
    }

    /**
     * 同步post表单请求
     * @param headerTypes
     * @param url
     * @param nameValueMap
     * @return
     */
    public String okHttp_Post(
            Headers headerTypes,
            String url,
            Map<String, String> nameValueMap
    ) throws IOException, SocketTimeoutException {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Log.e(TAG, "post.url=" + url + ",headerTypes=" + headerTypes);
        if (headerTypes != null)
            requestBuilder.headers(headerTypes);
        FormBody.Builder formbuilder = new FormBody.Builder();

        // A null map sends an empty form; entries with null values are left out, and only the keys
        // are logged.
        if (nameValueMap != null) {
            Iterator iterator = nameValueMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String value = (String) entry.getValue();
                String key = (String) entry.getKey();
                Log.e(TAG, "Key = " + key);
                if (value != null)
                    formbuilder.add(key, value);
            }
        }
        RequestBody formBody = formbuilder.build();
        Request request = requestBuilder.post(formBody).build();
        // Blocks like the GET call; timeouts and network failures propagate to the caller.
        Response response = mOkHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            response.header("session");
            String jsonString = response.body().string();
            Log.e(TAG, jsonString);
            return jsonString;
        } else {
            Log.e(TAG, "okHttp is request error");
        }

        return null;
    }

}
