// Stand-in cloud server: one HTTP request as the app sends it (JSON envelope or multipart form).
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Request {

    /** One part of a multipart/form-data body. */
    record Part(String name, String filename, byte[] data) {
    }

    final String method, path;
    final Map<String, String> headers;   // lower-case names
    final byte[] body;
    /** PHPSESSID of the Cookie header; "null" when the app has none (it sends the text "null" too). */
    final String session;
    /** The envelope's "param": "" / a bare value / a JSONObject; null when the body is no envelope. */
    final Object param;

    Request(String method, String path, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        String sid = "null";
        for (String c : headers.getOrDefault("cookie", "").split(";")) {
            c = c.trim();
            if (c.startsWith("PHPSESSID=") && c.length() > 10) {
                sid = c.substring(10);
            }
        }
        session = sid;
        Object p = null;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                p = new JSONObject(text).opt("param");
            } catch (Exception ignored) {
                // not an envelope
            }
        }
        param = p;
    }

    /** The bare value the app sent as param (a one-entry map, a string or a number). */
    String str() {
        return param == null || param == JSONObject.NULL || param instanceof JSONObject ? "" : String.valueOf(param).trim();
    }

    /** param as an object (a map of two or more entries); empty when it was something else. */
    JSONObject obj() {
        return param instanceof JSONObject ? (JSONObject) param : new JSONObject();
    }

    String field(String key) {
        return obj().optString(key, "").trim();
    }

    /** The strings of an array field of param, e.g. {"ids":[..]}. */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = obj().optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i).trim());
        }
        return out;
    }

    /** The parts of a multipart/form-data body; empty for any other body. */
    List<Part> parts() {
        List<Part> out = new ArrayList<>();
        String type = headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (!type.toLowerCase().startsWith("multipart/") || b < 0) {
            return out;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;                                          // closing delimiter
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            out.add(new Part(attribute(head, "name"), attribute(head, "filename"), data));
            pos = next;
        }
        return out;
    }

    /** The first part that carries a file, or null. */
    Part filePart() {
        for (Part p : parts()) {
            if (p.filename() != null) {
                return p;
            }
        }
        return null;
    }

    private static String attribute(String head, String name) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(name + "=")) {
                    String v = piece.substring(name.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
