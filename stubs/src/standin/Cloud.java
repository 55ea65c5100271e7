// Stand-in helper, part of no real SDK: how the stand-ins that run in the app's process (the IM,
// the cameras) reach the cloud stand-in server, as the IM's backend and a camera reach the vendor's
// cloud. A JSON POST {"param":P} through the JVM's proxy settings, like the app's own requests;
// the server routes on the path, so it works with the server in this JVM or on its own.
package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class Cloud {
    private static final String HOST = "http://www.server.example";

    private Cloud() {
    }

    /** Posts param to path; the reply's "code", or -1 when the cloud can't be reached. */
    public static int post(String path, JSONObject param) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    reply.write(buf, 0, n);
                }
            }
            return new JSONObject(reply.toString("UTF-8")).optInt("code", -1);
        } catch (IOException | org.json.JSONException e) {
            return -1;
        }
    }
}
