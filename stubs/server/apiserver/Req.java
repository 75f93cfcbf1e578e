// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.util.Collections;
import java.util.Map;

/**
 * One request as the handlers see it: the query, form or JSON body fields in one map (the app
 * sends @QueryMap on GETs and a JSON @Body map on POSTs), plus the multipart parts of an upload.
 */
final class Req {
    final String method;
    final String path;
    final Map<String, String> params;
    final Map<String, Multipart.Part> parts;

    Req(String method, String path, Map<String, String> params, Map<String, Multipart.Part> parts) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.parts = parts == null ? Collections.<String, Multipart.Part>emptyMap() : parts;
    }

    /** The field's value, or "" when it is absent. */
    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    boolean has(String key) {
        return !p(key).isEmpty();
    }

    /** A whole number field; a missing or malformed one gives def. */
    int i(String key, int def) {
        try {
            return Integer.parseInt(p(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A field that must be present. */
    String need(String key) {
        String v = p(key);
        if (v.isEmpty()) {
            throw new ApiError(400, key + " is required");
        }
        return v;
    }
}
