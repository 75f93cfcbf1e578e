// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply envelope the app's BaseModel reads ({code, success, message, data, list, pagination})
 * and small JSON and formatting helpers.
 */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** An object from key/value pairs; null values are left out, as the app's Gson does. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = envelope(200, "success");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> okMessage(String message) {
        return envelope(200, message);
    }

    /** A whole list in one page. */
    static Map<String, Object> list(List<?> items) {
        Map<String, Object> m = envelope(200, "success");
        m.put("list", items);
        m.put("pagination", obj("pageNum", 1, "pageSize", items.size(), "total", items.size(), "hasMore", false));
        return m;
    }

    /** One page of items by the request's pageNum (from 1) and pageSize (10 when absent). */
    static Map<String, Object> page(List<?> all, Req r) {
        int pageNum = Math.max(1, r.i("pageNum", 1));
        int pageSize = r.i("pageSize", 10);
        if (pageSize <= 0) {
            pageSize = 10;
        }
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> m = envelope(200, "success");
        m.put("list", new ArrayList<>(all.subList(from, to)));
        m.put("pagination", obj("pageNum", pageNum, "pageSize", pageSize, "total", all.size(),
                "hasMore", to < all.size()));
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        return envelope(code, message);
    }

    private static Map<String, Object> envelope(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("success", code == 200);
        m.put("message", message);
        return m;
    }

    /** A JSON array sent as a text field; "" gives an empty array. */
    static JsonArray array(String text, String field) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        } catch (RuntimeException ignored) {
            // falls through to the refusal
        }
        throw new ApiError(400, field + " is not a JSON list");
    }

    /** A JSON object sent as a text field; "", "{}" and "null" give null. */
    static JsonObject object(String text, String field) {
        if (text == null || text.trim().isEmpty() || "null".equals(text.trim())) {
            return null;
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject().size() == 0 ? null : e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // falls through to the refusal
        }
        throw new ApiError(400, field + " is not a JSON object");
    }

    /** A member of a JSON object as text, "" when absent or null. */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String minutes(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** Cents as a decimal amount, e.g. 12850 gives "128.50". */
    static String amount(long cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /** Cents as the text the app shows, e.g. "¥128.50". */
    static String money(long cents) {
        return "\u00a5" + amount(cents);
    }
}
