// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start-up (splash image, version check, crash logs), uploads (Qiniu tokens, the Qiniu form upload
 * itself and the stored files), the H5 pages the server links to, and the map proxy's reverse
 * geocoding.
 */
final class Misc {
    /** The upload credentials: tokens are signed as Qiniu signs them (HMAC-SHA1 of the put policy). */
    static final String ACCESS_KEY = "stand-in-access-key";
    private static final String SECRET_KEY = "stand-in-secret-key";
    static final String BUCKET = "ddms";
    /** How long an upload token is valid, in seconds. */
    static final long TOKEN_SECONDS = 3600;

    private final Store store;

    Misc(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("startuphomepage/image", this::splash);
        routes.put("android/version/new", this::version);
        routes.put("android/log/error/save", this::errorLog);
        routes.put("qiniu/token", this::token);
        routes.put("qiniu/tokens/post", this::tokens);
        routes.put("", this::root);
        routes.put("files/", this::file);
        routes.put("views/", this::page);
        routes.put("googleMapImpl/googleMapServlet", this::reverseGeocode);
    }

    // ---- Start-up ------------------------------------------------------------------------------

    private Object splash(Req r) {
        Store.Activity a = store.activity(store.splashActivityId);
        return Json.ok(Json.obj("duration", 3000, "isCanSkip", true, "isInstantrefresh", false,
                "isRedirect", true, "itemimg", store.fileUrl(store.splashImage),
                "link", store.page("views/activity?activityId=" + a.id), "typeId", 1,
                "extraId", a.id, "extraTitle", a.title));
    }

    /**
     * The newest version of the app named, unless the request says it runs that version or a
     * newer one (v, the version name, as the "Net" scheme sends it); no data when there is none
     * newer.
     */
    private Object version(Req r) {
        String appName = r.need("appName");
        Store.Version newest = null;
        for (Store.Version v : store.versions) {
            if (v.appName.equalsIgnoreCase(appName)
                    && (newest == null || Integer.parseInt(v.code) > Integer.parseInt(newest.code))) {
                newest = v;
            }
        }
        if (newest == null || (r.has("v") && compareNames(r.p("v"), newest.name) >= 0)) {
            return Json.okMessage("This is the newest version");
        }
        return Json.ok(Json.obj("versionCode", newest.code, "versionAppName", newest.appName,
                "versionLog", newest.log, "versionUrl", store.fileUrl(newest.file)));
    }

    /** Compares dotted version names part by part, e.g. 1.10 after 1.9. */
    static int compareNames(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        int n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)) && i < 9; i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }

    private Object errorLog(Req r) {
        String content = r.need("content");
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "content is not Base64");
        }
        Map<String, String> log = new LinkedHashMap<>();
        log.put("content", text);
        log.put("mobileModel", r.p("mobileModel"));
        log.put("mobileBrand", r.p("mobileBrand"));
        log.put("deviceId", r.p("deviceId"));
        log.put("appName", r.p("appName"));
        log.put("time", Json.time(store.now()));
        store.errorLogs.add(log);
        return Json.okMessage("Saved");
    }

    // ---- Uploads -------------------------------------------------------------------------------

    /** One upload token for key. */
    private Object token(Req r) {
        String key = checkKey(r.need("key"));
        return Json.ok(Json.obj("key", key, "token", uploadToken(key)));
    }

    /** Upload tokens for the comma-separated keys, in their order. */
    private Object tokens(Req r) {
        List<Object> out = new ArrayList<>();
        for (String key : Stamps.splitIds(r.need("keys"))) {
            out.add(Json.obj("key", checkKey(key), "token", uploadToken(key)));
        }
        return Json.list(out);
    }

    private static String checkKey(String key) {
        if (key.contains("..") || key.startsWith("/") || key.length() > 750) {
            throw new ApiError(400, "Invalid file key: " + key);
        }
        return key;
    }

    /** A Qiniu upload token: accessKey:sign:policy, the policy URL-safe Base64 of {scope, deadline}. */
    String uploadToken(String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", store.now() / 1000 + TOKEN_SECONDS);
        String encoded = urlBase64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + urlBase64(hmac(encoded)) + ":" + encoded;
    }

    /** POST / is Qiniu's form upload (parts file, key, token, crc32); GET / names the server. */
    private Object root(Req r) {
        if (!"POST".equals(r.method)) {
            return Reply.html(200, "<html><body><h1>API server stand-in</h1></body></html>");
        }
        Multipart.Part file = r.parts.get("file");
        if (file == null) {
            return qiniuError(400, "file is required");
        }
        String[] token = r.p("token").split(":");
        if (token.length != 3 || !ACCESS_KEY.equals(token[0])
                || !urlBase64(hmac(token[2])).equals(token[1])) {
            return qiniuError(401, "bad token");
        }
        String scope;
        long deadline;
        try {
            JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(token[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            scope = policy.get("scope").getAsString();
            deadline = policy.get("deadline").getAsLong();
        } catch (RuntimeException e) {
            return qiniuError(401, "bad token");
        }
        if (deadline < store.now() / 1000) {
            return qiniuError(401, "expired token");
        }
        // With no key field, the key is the part of the scope after its colon, unlike Qiniu, which
        // stores a keyless upload under a bucket-only scope by the file's hash.
        String key = r.has("key") ? r.p("key") : scope.substring(scope.indexOf(':') + 1);
        if (!scope.equals(BUCKET) && !scope.equals(BUCKET + ":" + key)) {
            return qiniuError(403, "key doesn't match with scope");
        }
        if (r.has("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (!String.valueOf(crc.getValue()).equals(r.p("crc32"))) {
                return qiniuError(406, "crc32 not match");
            }
        }
        store.files.put(key, file.data);
        JsonObject out = new JsonObject();
        // The hash here is whatever Shop.md5 gives for the bytes, unlike Qiniu, which answers with
        // its own etag of the file (a SHA-1 based, URL-safe Base64 value).
        out.addProperty("hash", Shop.md5(new String(file.data, StandardCharsets.ISO_8859_1)));
        out.addProperty("key", key);
        return Reply.json(200, out.toString());
    }

    private static Reply qiniuError(int status, String error) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        return Reply.json(status, out.toString());
    }

    /** GET files/KEY: a stored file (image-processing query strings are ignored). */
    private Object file(Req r) {
        String key = r.path.substring("files/".length());
        byte[] data = store.files.get(key);
        if (data == null) {
            return Reply.html(404, "<html><body>Not found</body></html>");
        }
        return Reply.bytes(contentType(data), data);
    }

    static String contentType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 12 && d[0] == 'R' && d[8] == 'W' && d[9] == 'E') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    // ---- H5 pages ------------------------------------------------------------------------------

    /** The H5 pages the server's replies link to. */
    private Object page(Req r) {
        String name = r.path.substring("views/".length());
        StringBuilder body = new StringBuilder();
        String title;
        if ("photogallery".equals(name)) {
            Store.Stamp s = number(r.p("photoGalleryId")) == null ? null
                    : store.stamps.get(number(r.p("photoGalleryId")));
            Store.User viewer = store.sessionUser(r.p("u"));
            boolean mine = s != null && viewer != null && viewer.id == s.userId;
            if (s == null || (!mine && (!"1".equals(s.status) || !"1".equals(s.isPublic)))) {
                return notFound();
            }
            if (!mine) {
                s.readCount++;
            }
            title = s.name;
            Store.User author = store.users.get(s.userId);
            body.append("<img class=\"cover\" src=\"").append(esc(store.fileUrl(s.cover))).append("\">");
            body.append("<p class=\"author\">").append(esc(author.nickname)).append(" · ")
                    .append(esc(s.address)).append("</p>");
            for (Store.Block b : s.blocks) {
                if ("1".equals(b.type)) {
                    body.append("<figure data-image-id=\"").append(b.id).append("\"><img src=\"")
                            .append(esc(store.fileUrl(b.image))).append("\"><figcaption>")
                            .append(esc(b.address)).append("</figcaption></figure>");
                } else {
                    body.append(b.html.isEmpty() ? "<p>" + esc(b.text) + "</p>" : b.html);
                }
            }
            for (String id : Stamps.splitIds(s.productIds)) {
                Store.Product p = store.products.get(id);
                if (p != null) {
                    body.append("<p><a class=\"product\" href=\"")
                            .append(esc(store.page("views/product?productId=" + p.id + "#details")))
                            .append("\">").append(esc(p.name)).append(" ").append(Json.money(p.price))
                            .append("</a></p>");
                }
            }
        } else if ("activity".equals(name)) {
            Store.Activity a = store.activity(r.p("activityId"));
            if (a == null) {
                return notFound();
            }
            title = a.title;
            body.append("<img class=\"cover\" src=\"").append(esc(store.fileUrl(a.cover))).append("\">");
            body.append("<p>").append(esc(a.description)).append("</p>");
            body.append("<p class=\"state\">").append(a.end ? "Ended" : a.open ? "Open for entries" : "Coming soon")
                    .append("</p>");
        } else if ("product".equals(name)) {
            Store.Product p = store.products.get(r.p("productId"));
            if (p == null) {
                return notFound();
            }
            title = p.name;
            body.append("<img class=\"cover\" src=\"").append(esc(store.fileUrl(p.images.get(0)))).append("\">");
            body.append("<p class=\"price\">").append(Json.money(p.price)).append("</p>");
            body.append("<p id=\"details\">").append(esc(p.description)).append("</p>");
            body.append("<p class=\"stock\">").append(p.active && p.stock > 0 ? "In stock" : "Sold out").append("</p>");
        } else if ("user".equals(name)) {
            Store.User u = number(r.p("userId")) == null ? null : store.users.get(number(r.p("userId")));
            if (u == null) {
                return notFound();
            }
            title = u.nickname;
            for (Store.Stamp s : store.stamps.values()) {
                if (s.userId == u.id && "1".equals(s.status) && "1".equals(s.isPublic)) {
                    body.append("<p><a href=\"").append(esc(store.page("views/photogallery?photoGalleryId=" + s.id)))
                            .append("\">").append(esc(s.name)).append("</a></p>");
                }
            }
        } else if ("withdrawals/index".equals(name)) {
            Store.User u = store.sessionUser(r.p("userId"));
            if (u == null) {
                return notFound();
            }
            title = "Appreciation";
            body.append("<p class=\"balance\">Balance: ").append(Json.money(0)).append("</p>");
            body.append("<p>No appreciation received yet.</p>");
        } else if ("aboutApp".equals(name)) {
            title = "About";
            body.append("<p>Make stamps of the places you visit: pictures, words and the map, ")
                    .append("shared with friends, kept as travel guides.</p>");
        } else if ("agreement".equals(name)) {
            title = "User agreement";
            body.append("<p>By registering you agree to keep your account to yourself, to publish only ")
                    .append("pictures and words you have the right to share, and to let others view the ")
                    .append("stamps you make public.</p>");
        } else if ("searchPosition.vm".equals(name)) {
            title = "Choose a place";
            Places.Place here = Places.nearest(r.p("positionx"), r.p("positiony"));
            for (Places.Place p : nearestFirst(here)) {
                body.append("<p class=\"place\" data-lat=\"").append(p.lat).append("\" data-lng=\"").append(p.lng)
                        .append("\">").append(esc(p.address)).append("</p>");
            }
        } else if ("app/download".equals(name)) {
            title = "Download the app";
            body.append("<p>Scan the code in the store of your phone to install the app.</p>");
        } else {
            return notFound();
        }
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    /** The places of the table, nearest to a place first (in table order without one). */
    private static List<Places.Place> nearestFirst(final Places.Place from) {
        List<Places.Place> out = new ArrayList<>(Places.PLACES);
        if (from != null) {
            java.util.Collections.sort(out, new java.util.Comparator<Places.Place>() {
                @Override
                public int compare(Places.Place a, Places.Place b) {
                    return Double.compare(Places.distance(from.lat, from.lng, a.lat, a.lng),
                            Places.distance(from.lat, from.lng, b.lat, b.lng));
                }
            });
        }
        return out;
    }

    private static Reply notFound() {
        return Reply.html(404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Not found</title>"
                + "</head><body><h1>Not found</h1></body></html>");
    }

    private static Integer number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Map proxy -----------------------------------------------------------------------------

    /** How near a place of the table must be to name a point, in kilometres. */
    private static final double GEOCODE_RADIUS_KM = 5;

    /**
     * The address of the nearest place in the server's table, if it lies within
     * GEOCODE_RADIUS_KM; further away nothing is found (success without data).
     */
    private Object reverseGeocode(Req r) {
        Places.Place p = Places.nearest(r.p("lat"), r.p("lng"));
        if (p == null) {
            throw new ApiError(400, "lat and lng must be a coordinate pair");
        }
        if (Places.distance(Double.parseDouble(r.p("lat").trim()), Double.parseDouble(r.p("lng").trim()),
                p.lat, p.lng) > GEOCODE_RADIUS_KM) {
            return Json.okMessage("No address found");
        }
        return Json.ok(Json.obj("address", p.address, "lat", r.p("lat"), "lng", r.p("lng")));
    }

    // ---- Helpers -------------------------------------------------------------------------------

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlBase64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
