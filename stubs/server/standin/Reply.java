package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer. */
public final class Reply {

    public static final String SESSION_EXPIRED = "会话过期，请重新登录";

    final int httpStatus;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    private Reply(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
    }

    /** The envelope {"status":1000,"statusText":"成功","result":result}; result goes through {@link Json#tree}. */
    public static Reply ok(Object result) {
        return envelope(1000, "成功", result);
    }

    /** Success with an empty object as result (callers that read the result need an object). */
    public static Reply ok() {
        return ok(Json.obj());
    }

    /** The envelope with an error status (3001 session expired, 5001 parameter, 5003 wrong code...). */
    public static Reply fail(int status, String statusText) {
        return envelope(status, statusText, null);
    }

    public static Reply envelope(int status, String statusText, Object result) {
        return json(Json.obj("status", status, "statusText", statusText, "result", result));
    }

    /** Any JSON as the whole body. */
    public static Reply json(Object body) {
        return json(200, body);
    }

    public static Reply json(int httpStatus, Object body) {
        return new Reply(httpStatus, "application/json", Json.text(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An old-API answer. */
    public static Reply xml(String xml) {
        return new Reply(200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The old API's error: the app's HttpClient looks for "Errors" and the text in &lt;error&gt;. */
    public static Reply xmlError(String text) {
        return xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Errors><error>" + Xml.escape(text) + "</error></Errors>");
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(byte[] data, String contentType) {
        return new Reply(200, contentType, data);
    }

    /** A bare HTTP status (404 for an unknown path...). */
    public static Reply http(int status, String text) {
        return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public int status() {
        return httpStatus;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
