package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's server, stood in on the loopback: HTTP on port() (old API under /LecManager/, the
 * "/?p=" API with x-action-type, form POSTs by path, the Qiniu form upload, file downloads), UDP
 * on the same port number (GPS reports), FTP on port() + 1. The app is pointed at it by the
 * system property {@link #PROPERTY} = "HOST:PORT" ({@link #address()}).
 */
public final class StandInServer {

    public static final String PROPERTY = "workassist.server";
    public static final String HOST = "127.0.0.1";

    private final Store store = new Store();
    private final Menu menu = new Menu();
    private final Router router = new Router();
    private final List<Faces> faces = new ArrayList<Faces>();
    private final List<Call> calls = new ArrayList<Call>();

    private HttpServer http;
    private ExecutorService pool;
    private DatagramSocket udp;
    private FtpStandIn ftp;
    private File ftpRoot;
    private int port = -1;

    private static StandInServer shared;

    /**
     * One stand-in for the whole test run, started on first use, with {@link #PROPERTY} set to it.
     * The app freezes its addresses when URLs/Constant first load, so every test of a run must
     * talk to the same server: use this one unless a test starts its own app process.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer().start(0).pointAppHere();
        }
        return shared;
    }

    public StandInServer() {
        Transfers.register(this);
        for (Faces f : Parts.all()) {
            f.register(this);
            faces.add(f);
        }
    }

    /** Starts on port (0: a free port whose UDP twin and port + 1 are free too). */
    public synchronized StandInServer start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started on " + this.port);
        }
        IOException last = null;
        for (int attempt = 0; attempt < (port == 0 ? 20 : 1); attempt++) {
            int candidate = port == 0 ? freePort() : port;
            try {
                open(candidate);
                this.port = candidate;
                store.setBaseUrl("http://" + HOST + ":" + candidate);
                return this;
            } catch (IOException e) {
                last = e;
                close();
            }
        }
        throw last;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return s.getLocalPort();
        }
    }

    private void open(int p) throws IOException {
        InetAddress host = InetAddress.getByName(HOST);
        http = HttpServer.create(new InetSocketAddress(host, p), 50);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        udp = new DatagramSocket(new InetSocketAddress(host, p));
        ftpRoot = Files.createTempDirectory("standin-ftp").toFile();
        store.setFtpRoot(ftpRoot);
        ftp = new FtpStandIn(HOST, p + 1, ftpRoot);
        http.start();
        final DatagramSocket socket = udp;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    store.addGps(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.US_ASCII));
                }
            }
        }, "standin-udp");
        receiver.setDaemon(true);
        receiver.start();
    }

    public synchronized void stop() {
        close();
        port = -1;
    }

    private void close() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        if (udp != null) {
            udp.close();
            udp = null;
        }
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }

    public synchronized int port() {
        return port;
    }

    /** The FTP port (port() + 1). */
    public synchronized int ftpPort() {
        return port + 1;
    }

    /** "127.0.0.1:PORT", the value of {@link #PROPERTY}. */
    public synchronized String address() {
        return HOST + ":" + port;
    }

    /** Sets {@link #PROPERTY} to this server (before the app's WorkAssistApplication starts). */
    public StandInServer pointAppHere() {
        System.setProperty(PROPERTY, address());
        return this;
    }

    public Store store() {
        return store;
    }

    public Menu menu() {
        return menu;
    }

    public Router router() {
        return router;
    }

    /** The registered handler object of a part, for its records. */
    public <T extends Faces> T faces(Class<T> type) {
        for (Faces f : faces) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new IllegalArgumentException(type + " is not registered in standin.Parts");
    }

    /** Every call so far, e.g. "GET / [0010300]", "GET /LecManager/clientModule/list", "POST /expregister/register". */
    public List<String> calls() {
        synchronized (calls) {
            List<String> list = new ArrayList<String>();
            for (Call c : calls) {
                list.add(c.toString());
            }
            return list;
        }
    }

    /** Forgets the calls so far (each test waits for calls of its own). */
    public void forgetCalls() {
        synchronized (calls) {
            calls.clear();
        }
    }

    /** The last call with this x-action-type code or this path (to check what the app sent); null when none. */
    public Call lastCall(String actionOrPath) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                Call c = calls.get(i);
                if (actionOrPath.equals(c.action()) || actionOrPath.equals(c.path())) {
                    return c;
                }
            }
            return null;
        }
    }

    /** The calls with this x-action-type code or this path that came after the call since (all of them when since is null). */
    public List<Call> callsAfter(Call since, String actionOrPath) {
        synchronized (calls) {
            List<Call> list = new ArrayList<Call>();
            for (int i = calls.lastIndexOf(since) + 1; i < calls.size(); i++) {
                Call c = calls.get(i);
                if (actionOrPath.equals(c.action()) || actionOrPath.equals(c.path())) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> query = Codec.parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = new LinkedHashMap<String, String>();
        List<Codec.Part> parts = new ArrayList<Codec.Part>();
        if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form = Codec.parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parts = Codec.parseMultipart(contentType, body);
        }
        Reply reply;
        JsonObject params = null;
        String badP = null;
        String p = query.get("p");
        if (path.equals("/") && p != null && !p.isEmpty()) {
            params = decodeParams(p, false);
            if (params == null) {
                badP = p;
            }
        } else if (form.containsKey("p") && (form.size() == 1 || path.equals("/"))) {
            // okHttpRequestPostMap2: the one field p, twice encoded
            params = decodeParams(form.get("p"), true);
            if (params == null && path.equals("/")) {
                badP = form.get("p");
            }
        }
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>(exchange.getRequestHeaders());
        Call call = new Call(this, method, path, query, form, params, headers, body, contentType, parts);
        synchronized (calls) {
            calls.add(call);
            if (calls.size() > 1000) {
                calls.remove(0);
            }
        }
        if (badP != null) {
            reply = Reply.fail(5001, "参数错误: p");
        } else {
            reply = router.dispatch(call);
        }
        if (reply.httpStatus == 404) {
            System.err.println("[standin] nothing answers " + call + " query=" + query.keySet() + " params=" + params);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.flush();
        }
    }

    /** p of "/?p=" (once encoded) or of a form (twice encoded; once is tried too). */
    private static JsonObject decodeParams(String p, boolean twice) {
        String[] attempts = twice ? new String[] {"twice", "once"} : new String[] {"once"};
        for (String how : attempts) {
            try {
                String text = how.equals("twice") ? Codec.unBase64UrlTwice(p) : Codec.unBase64Url(p);
                JsonElement e = Json.parse(text);
                if (e != null && e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (IllegalArgumentException e) {
                // not this encoding
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in by hand: java standin.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in running: HTTP and UDP on " + server.port() + ", FTP on " + server.ftpPort()
                + " (" + FtpStandIn.USER + "), FTP folder " + server.store().ftpRoot());
        System.out.println("point the app at it with -D" + PROPERTY + "=" + server.address());
        for (Store.User u : server.store().colleagues(server.store().user("101"))) {
            System.out.println("  user " + u.id + " " + u.realName + " mobile " + u.mobile);
        }
        System.out.println("  trial account " + Store.TRIAL_ACCOUNT + " / " + Store.TRIAL_PASSWORD);
        System.out.println("SMS codes are printed as they are sent.");
        int seen = 0;
        while (true) {
            Thread.sleep(500);
            List<Store.Sms> sms = server.store().smsSent();
            for (; seen < sms.size(); seen++) {
                System.out.println("SMS to " + sms.get(seen).mobile + ": " + sms.get(seen).text);
            }
        }
    }
}
