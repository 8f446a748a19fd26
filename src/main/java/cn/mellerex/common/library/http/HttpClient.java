/*
 * Issues asynchronous GET requests through OkHttp and reports each outcome to a listener, with get
 * choosing the text path or the binary path from the listener's type. Each request records the URL
 * through LogHelper, builds its own OkHttpClient with 30-second connect and read timeouts, and
 * enqueues the call, so results arrive on an OkHttp worker thread rather than the caller's. The
 * text path retries once, controlled by the listener's mNeedTryAgain flag, which is cleared before
 * the retry so a second failure is reported. The binary path hands the still-open response stream
 * to the listener on status 200.
 */
package cn.mellerex.common.library.http;

import android.content.Context;
import android.util.Log;

import cn.mellerex.common.library.db.helper.LogHelper;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求类（走OKHttp）
 */
public class HttpClient {

    /**
     * Holds this same instance (set in the constructor) so the anonymous callbacks can reissue
     * getStrData for a retry.
     */
    private HttpClient mHttpClient;
    private Context mContext;
    /**
     * Created from the context in the constructor; both request paths insert the URL through it
     * before sending.
     */
    private LogHelper mLogHelper;
    private final String TAG = HttpClient.class.getName();

    //需要添加的类型
    private String[] mAllowedTypes = new String[]{"application/octet-stream;charset=UTF-8", "application/msword",
            "application/vnd.ms-excel", "application/vnd.ms-powerpoint", "image/png", "image/jpeg", "image/bmp", "image/gif",
            "text/plain", "text/xml", "application/pdf", "application/xhtml+xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/zip",
            "application/octet-stream; charset=UTF-8", "application/vnd.wap.wmlc; charset=UTF-8", "application/x-tar", "text/css", "text/html", "audio/midi", "audio/mpeg",
            "audio/x-pn-realaudio", "audio/x-wav", "application/x-shockwave-flash", "video/mpeg", "video/quicktime", "video/x-msvideo", "video/x-sgi-movie", "application/octet-stream", "application/vnd.android.package-archive", "video/x-msvideo", "video/vnd.rn-realvideo", "audio/x-pn-realaudio", "video/x-ms-asf", "video/mpeg", "audio/x-ms-wmv", "video/mp4", "audio/x-mpeg", "audio/x-wav", "audio/x-ms-wma", "application/ogg",
            "audio/amr", "audio/mp4a-latm"};


    public HttpClient(Context context) {
        mContext = context;
        mHttpClient = this;
        mLogHelper = new LogHelper(mContext);
    }

    /**
     * Every listener that is not an HttpListener is cast to BinaryHttpListener; BaseHttpListener's
     * private constructor limits subclasses to those declared inside HttpClient, so only these two
     * kinds exist.
     */
    public void get(String url, BaseHttpListener baseHttpListener) {
        if (baseHttpListener instanceof HttpListener) {
            getStrData(url, (HttpListener) baseHttpListener);
        } else {
            getBinaryData(url, (BinaryHttpListener) baseHttpListener);
        }
    }

    /**
     * 获取字符串类型数据
     *
     * @param url
     * @param httpListener
     */
    private void getStrData(final String url, final HttpListener httpListener) {
        DebugLog.e("URL:" + url);
        mLogHelper.insert("URL：" + url);
        // A new client is built for every request, so the two 30-second timeouts apply per call
        // and nothing is shared between requests.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // GET with a null body; OkHttp rejects a non-null body for GET.
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue returns at once; the callbacks below run later on an OkHttp worker thread, so
        // listeners must not touch UI directly.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.getMessage();
                Log.e(TAG, "getStrDataon.onFailure.errorMsg=" + errorMsg);
                // The flag starts true and is cleared before reissuing the request, so a failed
                // retry falls to the else branch and is reported. The flag lives on the listener,
                // so reusing a listener after a retry means no further retry.
                if (httpListener.mNeedTryAgain) {
                    httpListener.mNeedTryAgain = false;
                    mHttpClient.getStrData(url, httpListener);
                } else {
                    // A timeout and an exception with no message both report the fixed timeout
                    // text; any other exception passes its own message on.
                    if (e instanceof SocketTimeoutException) {
                        errorMsg = "连接超时";
                    } else if (errorMsg == null) {
                        errorMsg = "连接超时";
                    }
                    httpListener.onHttpResult(HttpResultCode.FAILED, errorMsg);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads and consumes the whole body before the status is checked, so the
                // body is read even for non-200 replies.
                final String content = response.body().string();
                int statusCode = response.code();
                // 判断响应来自缓存还是网络
                Response cacheResponse = response.cacheResponse();
                // Only logs whether OkHttp served the reply from cache or network; the result is
                // handled the same either way.
                if (cacheResponse != null) {
                    String cacheResponseString = cacheResponse.toString();
                    Log.i("wangshu", "cache---" + cacheResponseString);
                } else {
                    String networkResponseString = response.networkResponse().toString();
                    Log.i("wangshu", "network---" + networkResponseString);
                }
                // Any status other than 200 is reported as a failure with the timeout text,
                // whatever the actual code.
                if (statusCode == 200) {
                    if (StringUtils.isNotEmpty(content)) {
                        Log.e(TAG, "content=" + content);
                        // A body containing "Errors" is treated as a server error and the text
                        // between <error> and </error> is passed on; if either tag is missing,
                        // the whole body is passed on instead.
                        if (content.contains("Errors")) {
                            int errorStart = content.indexOf("<error>");
                            int errorEnd = content.indexOf("</error>");
                            String error = content;
                            // Example: for "<error>bad</error>", errorStart is 0 and errorEnd is
                            // 10, so substring(7, 10) yields "bad"; the second test also keeps an
                            // end tag placed before the start tag from producing a negative range.
                            if (errorStart >= 0 && errorEnd >= errorStart + "<error>".length()) {
                                error = content.substring(errorStart + "<error>".length(), errorEnd);
                            }
                            httpListener.onHttpResult(HttpResultCode.FAILED, error);
                        } else {
                            httpListener.onHttpResult(HttpResultCode.SUCESS, content);
                        }
                    } else {
                        // A 200 reply with an empty body uses the same single retry as a network
                        // failure.
                        if (httpListener.mNeedTryAgain) {
                            httpListener.mNeedTryAgain = false;
                            mHttpClient.getStrData(url, httpListener);
                        } else {
                            httpListener.onHttpResult(HttpResultCode.FAILED, "返回值为空");
                        }
                    }
                } else {
                    httpListener.onHttpResult(HttpResultCode.FAILED, "连接超时");
                }
            }
        });

    }

    /**
     * 获取二进制数据: 图片,文件,视频等
     *
     * @param url
     * @param binaryHttpListener
     */
    private void getBinaryData(final String url, final BinaryHttpListener binaryHttpListener) {
        // Unlike the text path, the URL is only recorded through LogHelper, not printed to the
        // debug log.
        mLogHelper.insert("URL：" + url);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The builder defaults to GET, so no method is set here.
        Request request = new Request.Builder()
                .url(url)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.getMessage();
                // Only a missing message is replaced; a timeout with a message passes that message
                // through unchanged.
                if (errorMsg == null) {
                    errorMsg = "连接超时";
                }
                binaryHttpListener.onHttpResult(HttpResultCode.FAILED, null, errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is handed over unread and is not closed here, so the stream stays open
                // for the listener to consume.
                InputStream inputStream = response.body().byteStream();
                int statusCode = response.code();
                if (statusCode == 200) {
                    // On success the string argument is null; on failure the stream argument is
                    // null.
                    binaryHttpListener.onHttpResult(HttpResultCode.SUCESS, inputStream, null);
                    Log.d("wangshu", "文件下载成功");
                } else {
                    binaryHttpListener.onHttpResult(HttpResultCode.FAILED, null, "获取文件出错：" + statusCode);
                }
            }
        });
    }

    /**
     * 请求结果返回码
     */
    public enum HttpResultCode {
        SUCESS, FAILED
    }

    /**
     * 抽象的公共的HttpListener
     */
    public static abstract class BaseHttpListener {
        /**
         * Public and mutable; true until the first retry in getStrData clears it.
         */
        public boolean mNeedTryAgain = true;

        /**
         * Private, so only classes nested in HttpClient can extend this listener.
         */
        private BaseHttpListener() {
        }

        /**
         * One callback carries both shapes of result; callers fill only the argument matching
         * their path and pass null for the other.
         */
        public abstract void onHttpResult(HttpResultCode resultCode, InputStream byteContent, String strContent);
    }


    /**
     * 字符数据类型的请求观察者
     */
    public static abstract class HttpListener extends BaseHttpListener {

        @Override
        public void onHttpResult(HttpResultCode resultCode, InputStream byteContent, String strContent) {
            // Adapts the three-argument form to the two-argument one by dropping the stream.
            onHttpResult(resultCode, strContent);
        }

        public abstract void onHttpResult(HttpResultCode resultCode, String strContent);
    }

    /**
     * 二进制数据类型的请求观察者
     */
    public static abstract class BinaryHttpListener extends BaseHttpListener {
    }
}
