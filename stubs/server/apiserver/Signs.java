// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request sign, checked as the app's com.infrastructure.net.Signature makes it: the fields
 * other than sign, sorted by key, blank ones left out, written key=value and joined with "&";
 * MD5 (SHA-1 for the "Net" scheme of note/generate) in lower-case hex.
 */
final class Signs {
    private Signs() {
    }

    static String sign(Map<String, String> params, String algorithm) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Refuses a request whose sign is missing or does not match its fields. */
    static void check(Req r, String algorithm) {
        String given = r.params.get("sign");
        if (given == null || !given.equalsIgnoreCase(sign(r.params, algorithm))) {
            throw new ApiError(403, "Invalid request sign");
        }
    }
}
