package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who answers what. Actions are the x-action-type codes of "/?p=" (new API and location API);
 * paths are the rest ("/LecManager/..." of the old API, "/priv/...", "/expregister/..."). A call
 * registered with a session answers 3001 (JSON) or the session error (XML) when the app's
 * session is unknown. Handlers run one at a time, holding the store's lock.
 */
public final class Router {

    enum Kind {
        /** "/?p=" with x-action-type: JSON envelope. */
        ACTION,
        /** a path answering the JSON envelope */
        JSON,
        /** a path of the old API answering XML */
        XML,
        /** a path answered as the face says (files, uploads) */
        RAW
    }

    static final class Route {
        final Kind kind;
        final boolean session;
        final Face face;

        Route(Kind kind, boolean session, Face face) {
            this.kind = kind;
            this.session = session;
            this.face = face;
        }
    }

    private final Map<String, Route> actions = new HashMap<String, Route>();
    private final Map<String, Route> paths = new HashMap<String, Route>();
    private final List<String> prefixes = new ArrayList<String>();
    private Route multipart;

    /** An x-action-type code that needs a logged-in session. */
    public void action(String code, Face face) {
        put(actions, code, new Route(Kind.ACTION, true, face));
    }

    /** An x-action-type code answered without a session (login, code request, location lookups). */
    public void openAction(String code, Face face) {
        put(actions, code, new Route(Kind.ACTION, false, face));
    }

    /** A path (e.g. "/priv/cost/delPhoto") answering the JSON envelope, session needed. */
    public void json(String path, Face face) {
        put(paths, normalize(path), new Route(Kind.JSON, true, face));
    }

    public void openJson(String path, Face face) {
        put(paths, normalize(path), new Route(Kind.JSON, false, face));
    }

    /** An old-API path (e.g. "/LecManager/whSalesMobile/notificationList") answering XML, session (mSessionid) needed. */
    public void xml(String path, Face face) {
        put(paths, normalize(path), new Route(Kind.XML, true, face));
    }

    public void openXml(String path, Face face) {
        put(paths, normalize(path), new Route(Kind.XML, false, face));
    }

    /** A path answered as the face says, no session rule; a path ending in "/" takes everything under it. */
    public void raw(String path, Face face) {
        if (path.endsWith("/")) {
            put(paths, path, new Route(Kind.RAW, false, face));
            prefixes.add(path);
        } else {
            put(paths, normalize(path), new Route(Kind.RAW, false, face));
        }
    }

    /** Every multipart/form-data POST to "/" or to a path nobody registered (the Qiniu form upload). */
    void multipart(Face face) {
        if (multipart != null) {
            throw new IllegalStateException("multipart upload registered twice");
        }
        multipart = new Route(Kind.RAW, false, face);
    }

    public synchronized boolean knowsAction(String code) {
        return actions.containsKey(code);
    }

    public synchronized boolean knowsPath(String path) {
        return paths.containsKey(normalize(path));
    }

    private synchronized void put(Map<String, Route> map, String key, Route route) {
        if (map.containsKey(key)) {
            throw new IllegalStateException("registered twice: " + key);
        }
        map.put(key, route);
    }

    static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    Reply dispatch(Call call) {
        Route route;
        synchronized (this) {
            route = find(call);
        }
        if (route == null) {
            if (isActionCall(call)) {
                if (call.action() == null || call.action().isEmpty()) {
                    return Reply.fail(7901, "缺少x-action-type头部描述");
                }
                System.err.println("[standin] no action " + call.action() + " params=" + call.params());
                return Reply.fail(7501, "业务逻辑尚未实现: " + call.action());
            }
            return Reply.http(404, "no stand-in for " + call.path);
        }
        Store store = call.store();
        synchronized (store) {
            try {
                if (route.session) {
                    String id = call.sessionId();
                    Store.Session session = id == null ? null : store.session(id);
                    if (session == null) {
                        return refusal(route.kind, 3001, Reply.SESSION_EXPIRED);
                    }
                    call.session = session;
                }
                Reply reply = route.face.handle(call);
                return reply != null ? reply : Reply.http(500, "no answer");
            } catch (Refused r) {
                return refusal(route.kind, r.status, r.text);
            } catch (Exception e) {
                e.printStackTrace();
                return refusal(route.kind, 7000, "服务器内部错误: " + e);
            }
        }
    }

    private static Reply refusal(Kind kind, int status, String text) {
        if (kind == Kind.XML) {
            return Reply.xmlError(text);
        }
        if (kind == Kind.RAW) {
            return Reply.http(status >= 400 && status < 600 ? status : 400, text);
        }
        return Reply.fail(status, text);
    }

    static boolean isActionCall(Call call) {
        return call.path.equals("/") && (call.action() != null || call.query.containsKey("p"));
    }

    private Route find(Call call) {
        if (call.method.equals("POST") && call.contentType != null
                && call.contentType.toLowerCase().startsWith("multipart/form-data")
                && (call.path.equals("/") || !paths.containsKey(normalize(call.path)))) {
            return multipart;
        }
        if (isActionCall(call)) {
            String code = call.action();
            return code == null ? null : actions.get(code);
        }
        Route route = paths.get(normalize(call.path));
        if (route == null) {
            for (String prefix : prefixes) {
                if (call.path.startsWith(prefix)) {
                    return paths.get(prefix);
                }
            }
        }
        return route;
    }
}
