// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.nio.charset.StandardCharsets;

/**
 * One HTTP answer: status, content type and body.
 */
final class Reply {
    final int status;
    final String type;
    final byte[] body;
    /** The envelope when this is an API answer, for in-process callers. */
    final Object envelope;

    private Reply(int status, String type, byte[] body, Object envelope) {
        this.status = status;
        this.type = type;
        this.body = body;
        this.envelope = envelope;
    }

    static Reply json(Object envelope) {
        return new Reply(200, "application/json;charset=utf-8",
                Json.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8), envelope);
    }

    static Reply json(int status, String text) {
        return new Reply(status, "application/json;charset=utf-8",
                text.getBytes(StandardCharsets.UTF_8), null);
    }

    static Reply html(int status, String html) {
        return new Reply(status, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body, null);
    }
}
