package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's API server (ApiSettings.JsonPlaceHolderApi): one small HTTP server on
 * the JDK's com.sun.net.httpserver, all state in memory (Store). Each area of the API is one
 * *Endpoints class that registers its paths with on(path, handler); handlers run one at a time
 * and return an object that is written back as JSON with Gson (keys = the app's model field names).
 *
 * Start it standalone with main (port 8085 by default) or in-process with ApiServer.start(port).
 */
public class ApiServer {

    /** Answers one request; the returned object is written as the JSON response body. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Request> received = new ArrayList<>();
    private volatile boolean verbose;

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there, so the
     * tests and the start command share it. Port 0 picks a free port (see port()).
     */
    public static synchronized ApiServer start(int port) throws IOException {
        ApiServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer s = new ApiServer(http, new Store());
        s.registerAll();
        http.createContext("/", s::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        RUNNING.put(s.port(), s);
        return s;
    }

    /** Each area of the API registers its endpoints here, one line per *Endpoints class. */
    private void registerAll() {
        AccountEndpoints.register(this, store);
        ServiceEndpoints.register(this, store);
        ProfileEndpoints.register(this, store);
        EvidenceEndpoints.register(this, store);
        TripHistoryEndpoints.register(this, store);
        InsightEndpoints.register(this, store);
        TripEndpoints.register(this, store);
        HomeEndpoints.register(this, store);
        TrafficEndpoints.register(this, store);
        CallSettingsEndpoints.register(this, store);
        CatalogueEndpoints.register(this, store);
        ThresholdEndpoints.register(this, store);
        SubscriptionEndpoints.register(this, store);
        DriverEndpoints.register(this, store);
        RefuelEndpoints.register(this, store);
    }

    public void stop() {
        synchronized (ApiServer.class) {
            RUNNING.remove(port());
        }
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server root the app's api_base_url must name, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void on(String path, Handler h) {
        handlers.put(path, h);
    }

    /** The handler that answers path now, so that a test can wrap it with on(). */
    public Handler handler(String path) {
        return handlers.get(path);
    }

    /** Every request received so far, oldest first (a copy). */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received so far on one path, oldest first. */
    public List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : received()) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Forgets the requests received and resets the store to the seed (between tests). */
    public void reset() {
        synchronized (received) {
            received.clear();
        }
        store.reset();
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object result;
        try {
            Request r = parse(ex);
            synchronized (received) {
                received.add(r);
            }
            if (verbose) {
                System.out.println("localserver: " + r);
            }
            Handler h = handlers.get(r.path);
            if (h == null) {
                code = 404;
                result = map("Message", "No endpoint " + r.path);
            } else {
                synchronized (store) {
                    result = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            result = map("Message", String.valueOf(e));
        }
        byte[] out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        Map<String, String> form = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), form);
        JsonObject json = null;
        if (type.contains("x-www-form-urlencoded")) {
            decodeForm(body, form);
        } else if (!body.trim().isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(body);
                json = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException notJson) {
                json = null;
            }
        }
        return new Request(path, form, json, body);
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    // ---- response helpers shared by the *Endpoints classes ----

    /** An ordered map from alternating keys and values; null values are left out of the JSON. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The usual response shape: {"Data": {...}}. */
    public static Map<String, Object> data(Object... kv) {
        return map("Data", map(kv));
    }

    /** {"Data": {"Success": false, "Note": note, "Status": "FAILED"}}. */
    public static Map<String, Object> fail(String note) {
        return data("Success", false, "Note", note, "Status", "FAILED");
    }

    /** The answer when the AuthToken does not match the phone's current token. */
    public static Map<String, Object> authFailed() {
        return fail("AUTH_FAILED");
    }

    /** Starts the server on args[0] (default 8085) and serves until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        ApiServer s = start(port);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("localserver: API stand-in listening on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
