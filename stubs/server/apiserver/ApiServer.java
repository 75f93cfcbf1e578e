package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's own API server, which cannot be had. It is a small working server on this
 * machine (the JDK's HttpServer), in memory, that answers every path of the app's Retrofit
 * interfaces that a job calls: the API, the DDMS share path and the map proxy's reverse
 * geocoding. It also takes the Qiniu SDK's uploads (POST /, pointed here by a setting), serves the
 * stored files and the H5 pages whose addresses it hands out. It keeps what the app saves and
 * lists it back, refuses what a real server refuses (a wrong password, an SMS code it did not
 * send or that expired, an access token it did not issue, an order that can no longer be paid,
 * a request whose sign does not match its fields) and pages lists by pageNum and pageSize. Replies
 * use the envelope the app's BaseModel reads: code (200 = success), message, data, list,
 * pagination.hasMore. Nothing leaves this machine: WeChat official-account sends are only kept, and
 * payment goes through the billing stand-in, so an order stays unpaid until markOrderPaid.
 *
 * Start it with new ApiServer().start(port) (0 = a free port) and point the app's base-URL setting
 * (the system property ddms.server) at url(). A fresh server holds the seed data of Seed.
 */
public class ApiServer {
    /** The seed hotel account ("master", owns hotel 1, its shop and room types) and its password. */
    public static final String HOTEL_ACCOUNT = Seed.HOTEL_PHONE;
    public static final String HOTEL_PASSWORD = Seed.HOTEL_PASSWORD;
    /** The seed traveller account and its password. */
    public static final String TRAVELLER_ACCOUNT = Seed.TRAVELLER_PHONE;
    public static final String TRAVELLER_PASSWORD = Seed.TRAVELLER_PASSWORD;
    /** How long an SMS code is valid. */
    public static final long SMS_CODE_VALIDITY_MILLIS = Accounts.SMS_VALIDITY;
    /** How long an order may stay unpaid before it is cancelled. */
    public static final long PAY_WINDOW_MILLIS = Shop.PAY_WINDOW;

    /** Paths the app calls without a sign: Qiniu's upload and the map proxy. */
    private static final List<String> UNSIGNED = Arrays.asList("", "googleMapImpl/googleMapServlet");

    private final Store store = new Store(this);
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private int port = -1;

    public ApiServer() {
        new Accounts(store).register(routes);
        new Stamps(store).register(routes);
        new Favourites(store).register(routes);
        new Guides(store).register(routes);
        new Cards(store).register(routes);
        new Shop(store).register(routes);
        new RoomOrders(store).register(routes);
        new Addresses(store).register(routes);
        new Misc(store).register(routes);
        Seed.load(store);
    }

    /** Starts listening on 127.0.0.1 at port (0 = a free one). */
    public synchronized ApiServer start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        this.port = http.getAddress().getPort();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            http = null;
        }
    }

    /** The port the server listens on, -1 before start. */
    public int getPort() {
        return port;
    }

    /** The server's base address with a trailing slash, e.g. http://127.0.0.1:8080/. */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    // ---- For tests and the start runner -------------------------------------------------------

    /** The last SMS code the server sent to a phone number, or null when it sent none. */
    public String getSmsCode(String phone) {
        synchronized (store) {
            Store.Sms s = store.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /**
     * Marks a shop or room order paid, as the payment provider's notice would (payment itself goes
     * through the billing stand-in, which answers unpaid). Returns false when the order is unknown
     * or can no longer be paid (cancelled, deleted, expired or already paid).
     */
    public boolean markOrderPaid(String orderNumber) {
        synchronized (store) {
            return Shop.markPaid(store, orderNumber) || RoomOrders.markPaid(store, orderNumber);
        }
    }

    /** Moves the server's clock forward, e.g. past an SMS code's or an unpaid order's time limit. */
    public void advanceClock(long millis) {
        synchronized (store) {
            store.advance(millis);
        }
    }

    /**
     * Books a room as the hotel's H5 booking page does (that page is not part of the app): an
     * unpaid room order of the signed-in user for nights from checkIn (yyyy-MM-dd). Returns the
     * order number.
     */
    public String addRoomOrder(String accessToken, String shapeId, String checkIn, int nights,
                               String guestName, String guestMobile) {
        synchronized (store) {
            return RoomOrders.book(store, accessToken, shapeId, checkIn, nights, guestName, guestMobile);
        }
    }

    /** A stored file (an upload or a seed image) by its key, or null. */
    public byte[] getFile(String key) {
        synchronized (store) {
            return store.files.get(key);
        }
    }

    /** The WeChat official-account messages kept instead of sent, as "kind photoGalleryId wechatName". */
    public List<String> getWechatMessages() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.WechatMessage m : store.wechatMessages) {
                out.add(m.kind + " " + m.stampId + (m.wechatName == null ? "" : " " + m.wechatName));
            }
            return out;
        }
    }

    /** How many crash logs the app has posted. */
    public int getErrorLogCount() {
        synchronized (store) {
            return store.errorLogs.size();
        }
    }

    /**
     * Calls a path in-process, with the fields given as key, value pairs (signed here as the app
     * signs them), and returns the reply's envelope. Lets a test read what the server holds the
     * way the app would.
     */
    public JsonObject call(String path, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("client", "Android");
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        params.put("sign", Signs.sign(params, path.endsWith("note/generate") ? "SHA-1" : "MD5"));
        Reply reply = dispatch(new Req("GET", path, params, null));
        JsonElement e = new JsonParser().parse(new String(reply.body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(read(ex));
        } catch (Exception e) {
            reply = Reply.json(Json.fail(500, "server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // the Qiniu SDK counts a reply without a request id as not from Qiniu
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Multipart.Part> parts = null;
        String boundary = Multipart.boundary(type);
        if (boundary != null) {
            parts = Multipart.parse(body, boundary);
            for (Multipart.Part p : parts.values()) {
                if (p.fileName == null) {
                    params.put(p.name, p.text());
                }
            }
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonElement e = new JsonParser().parse(text);
                for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    JsonElement v = f.getValue();
                    if (!v.isJsonNull()) {
                        params.put(f.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else {
                decodeForm(text, params);
            }
        }
        return new Req(ex.getRequestMethod(), decode(path), params, parts);
    }

    /** Finds the path's handler and runs it under the store's lock. */
    private Reply dispatch(Req req) {
        String path = req.path.startsWith("/") ? req.path.substring(1) : req.path;
        Route route = routes.get(path);
        // a base URL with a path prefix: the handler of the longest known tail
        String rest = path;
        while (route == null && rest.indexOf('/') >= 0 && !path.startsWith("files/")) {
            rest = rest.substring(rest.indexOf('/') + 1);
            route = routes.get(rest);
        }
        if (route == null && path.startsWith("files/")) {
            route = routes.get("files/");
        }
        if (route == null && path.startsWith("views/")) {
            route = routes.get("views/");
        }
        if (route == null) {
            return Reply.json(404, Json.GSON.toJson(Json.fail(404, "no such path: " + path)));
        }
        Req routed = new Req(req.method, path, req.params, req.parts);
        synchronized (store) {
            try {
                if (!UNSIGNED.contains(path) && !path.startsWith("files/") && !path.startsWith("views/")) {
                    Signs.check(routed, path.endsWith("note/generate") ? "SHA-1" : "MD5");
                }
                Object out = route.handle(routed);
                return out instanceof Reply ? (Reply) out : Reply.json(out);
            } catch (ApiError e) {
                return Reply.json(Json.fail(e.code, e.getMessage()));
            } catch (Exception e) {
                return Reply.json(Json.fail(500, "server error: " + e));
            }
        }
    }

    private static void decodeForm(String raw, Map<String, String> out) {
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
            out.put(decodeQuery(k), decodeQuery(v));
        }
    }

    private static String decodeQuery(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Percent-decoding of a path ("+" stays "+"). */
    private static String decode(String s) {
        return decodeQuery(s.replace("+", "%2B"));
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
}
