// Stand-in cloud server: one HTTP reply (status, content type, body).
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** A JSON object from key/value pairs; Collections become arrays. */
    static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                Object v = kv[i + 1];
                o.put((String) kv[i], v instanceof Collection ? new JSONArray((Collection<?>) v) : v);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Reply json(Object... kv) {
        return new Reply(200, "application/json; charset=utf-8", obj(kv).toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok() {
        return json("code", 0);
    }

    static Reply ok(String msg) {
        return json("code", 0, "msg", msg);
    }

    static Reply data(Object data) {
        return json("code", 0, "data", data);
    }

    static Reply fail(int code, String msg) {
        return msg == null ? json("code", code) : json("code", code, "msg", msg);
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }
}
