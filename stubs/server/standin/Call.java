package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One request as the handlers see it. Parameters come, in this order, from the JSON of "p" (the
 * x-action-type calls, or a form field p double encoded), the form fields, the query string.
 */
public final class Call {

    final StandInServer server;
    final String method;
    final String path;
    final Map<String, String> query;
    final Map<String, String> form;
    final JsonObject params;
    final Map<String, List<String>> headers;
    final byte[] body;
    final String contentType;
    final List<Codec.Part> parts;
    Store.Session session;

    Call(StandInServer server, String method, String path, Map<String, String> query, Map<String, String> form,
            JsonObject params, Map<String, List<String>> headers, byte[] body, String contentType, List<Codec.Part> parts) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.query = query;
        this.form = form;
        this.params = params;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
        this.parts = parts;
    }

    public StandInServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** The x-action-type header. */
    public String action() {
        return header("x-action-type");
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The session id the app sent: header x-session-id, else mSessionid / sessionId / sessionid. */
    public String sessionId() {
        String id = header("x-session-id");
        if (id == null || id.isEmpty()) {
            id = param("mSessionid");
        }
        if (id == null || id.isEmpty()) {
            id = param("sessionId");
        }
        if (id == null || id.isEmpty()) {
            id = param("sessionid");
        }
        return id;
    }

    /** The caller's session; set for every call registered as needing one. */
    public Store.Session session() {
        return session;
    }

    /** The logged-in user of the session; null only for open calls without a valid session. */
    public Store.User user() {
        if (session == null) {
            String id = sessionId();
            session = id == null ? null : server.store().session(id);
        }
        return session == null ? null : server.store().user(session.userId);
    }

    public boolean has(String name) {
        return param(name) != null;
    }

    /** The parameter as text (a JSON number as written, a JSON object/array as JSON text); null when absent. */
    public String param(String name) {
        if (params != null && params.has(name)) {
            return Json.string(params, name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        return query.get(name);
    }

    public String param(String name, String defaultValue) {
        String v = param(name);
        return v == null ? defaultValue : v;
    }

    /** The parameter, refused with 5001 when absent or empty. */
    public String need(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) {
            throw Refused.parameter(name);
        }
        return v;
    }

    /** An integer parameter ("3", "3.0" and JSON 3 alike); the default when absent or empty, 5001 when not a number. */
    public int intParam(String name, int defaultValue) {
        String v = param(name);
        if (v == null || v.trim().isEmpty() || v.equals("null")) {
            return defaultValue;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw Refused.parameter(name);
        }
    }

    /** The parameter as JSON: a JSON member as it is, or a text member parsed (e.g. contactGroup). */
    public JsonElement jsonParam(String name) {
        if (params != null && params.has(name) && !params.get(name).isJsonPrimitive()) {
            return params.get(name);
        }
        String v = param(name);
        return v == null ? null : Json.parse(v);
    }

    /** The decoded JSON of p (empty when the call had none). */
    public JsonObject params() {
        return params == null ? new JsonObject() : params;
    }

    public Map<String, String> form() {
        return Collections.unmodifiableMap(form);
    }

    public Map<String, String> query() {
        return Collections.unmodifiableMap(query);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String contentType() {
        return contentType;
    }

    /** The parts of a multipart body (empty otherwise). */
    public List<Codec.Part> parts() {
        return parts;
    }

    public Codec.Part part(String name) {
        for (Codec.Part p : parts) {
            if (name.equals(p.name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String action = action();
        return method + " " + path + (action != null ? " [" + action + "]" : "");
    }
}
