// Stands in for the vendor's cloud HTTP API (made-up hosts such as www.server.example, server.example,
// community.example, www.camhost.example; over https www.service.example, www.server.example and
// www.camserver.example), which can't be had here.
// One listener on the loopback address serves plain proxied requests (absolute URI) and CONNECT
// tunnels (TLS with the key store of system property standin.keystore, password "changeit");
// the app reaches it only through the JVM proxy settings that useFromThisJvm() sets.
// It routes on the path, whatever the host. Request body: {"requestNo":..,"liveTime":"30","param":P}
// (a one-entry map sends its bare value as P). Users are told apart by the PHPSESSID cookie.
// Replies: {"code":0,...} on success, else {"code":n[,"msg":text]}; L = needs a logged-in session
// (else code 2005 "Please log in first").
//
// ROUTES (P = param sent; reply "data")
//  /common/account/getUserServerIP   ""                          {user_server_ip: loopback, user_server_port}
//  /vrp/account/getCookie            ""                          "<new PHPSESSID>"
//  /vrp/account/forVisitor           ""                          -   (logs the session out)
//  /vrp/account/login                {user_name,pwd(md5)}        {userId,user_name,nickName}; unknown session 2005
//  /vrp/account/checkUsername        "email"                     -   (0 = free, 1003 taken)
//  /vrp/account/getcaptcha           ""                          PNG of a 4-digit code kept per session
//  /vrp/account/signUp               {user_name,pwd,code}        -
//  /vrp/account/sendResetpwdMail     "email"                     -   (code kept: State.getResetCode)
//  /vrp/account/resetPassword        {email,pwd,code}            -
//  /vrp/user/getUserInfo          L  ""                          {userId,phone,email_addr,realName,userImg,nickName,...}
//  /vrp/user/changeNickName       L  "nick"  /vrp/user/realName L "name"  /vrp/user/userImg L "path"
//  /vrp/user/setPasswordWithTheOldOne L {old_pwd,new_pwd}
//  /vrp/img/setUserImg            L  multipart imageFiles        "/upload/avatar/..." (served there)
//  /vrp/version/vrp                  ""                          data file's appVersion
//  <path of appVersion.downloadLink>  GET                        a few bytes (not a signed package)
//  /vrp/version/deviceFirmware       "serial"                    data file's firmware
//  /common/account/checkDevice       "serial"                    true when binding needs the camera's verify code; 1001 unknown, 2002 bound to another
//  /vrp/deviceCate/getFenZuList   L  ""                          [{cate_id,cate_name}] ("0" mine, "1" shared, own)
//  /vrp/deviceCate/saveFenzu L "name"; updateFenZu L {cate_id,cate_name}; deleteFenZu L "cate_id"
//  /vrp/device/getVRDevices       L  ""                          [device] (own + shared with me)
//  /vrp/device/getDevicesByCateId L  "cate_id"                   [device]
//  /vrp/device/bindDevice         L  {device_id,device_name,local_user,local_pwd,cate_id,verify}  1001/2002/2003/2004/2005/2006
//  /vrp/device/BindSharedDevice   L  {device_id,local_user,local_pwd,device_name}
//  /vrp/device/breakDevice L, breakShareDevice L  {ids:[..]}
//  /vrp/device/checkDeviceLocalUserPwd L {device_id,local_user,local_pwd}
//  /vrp/device/setDeviceName L {device_id,device_name}; setDevicePassword L {device_id,password}
//  /common/device/setDeviceActiveCheck L {device_id,status}
//  /vrp/device/checkDeviceAlarmMessage L  0 | last am_id         [{am_id,device_id,device_name,pic,create_time(ms),alarm_type}]
//  /vrp/device/deleteAlarmMessage L  {am_ids:[..]}
//  /vrp/device/getTheSharedDeviceUserList L {device_id}          [{user_id,user_name,email_addr,nickname,user_img,...}]
//  /vrp/device/getTheSharedDeviceMasterInfo L {device_id}        {email_addr,user_id,user_name,nickname,...}
//  /vrp/device/breakShareDeviceByMaster L {device_id,user_ids:[..]}
//  /vrp/community/getShareLifeList   "0" | last sl_id            {usersList,shareLifeList,praiseList}
//  /vrp/community/shareLifeInfo      "sl_id"                     {shareLifeInfo,isPraise,usersList,commentList}
//  /vrp/community/likeTheShare L, cancelTheSharePraise L "sl_id"; deleteComment L "slc_id"
//  /vrp/community/commentTheShare L  {sl_id,pslc_id,comment}
//  /vrp/img/shareLifeImgs         L  multipart imageFiles        {pic,thumb} (served there)
//  /vrp/community/shareLife       L  {images:[{pic,thumb}],content}
//  /vrp/friend/getFriendList      L  ""                          {groups:[{urg_id,group_name}],friends:[user+urg_id]}
//  /vrp/friend/searchUser         L  {nick_name,uid}             [user]
//  /vrp/friend/getUserInfo        L  {userNames:[..]}            [user]
//  /vrp/friend/addFriends L, deleteFriend L "user_name"
//  /vrp/friendGroup/addFriendGroup L "name"; editFriendGroupName L {new_group_name,urg_id}; deleteFriendGroup L "urg_id"
//  /standin/im/checkUser            {user_name,pwd(md5)}        -   the IM stand-in's login check (1002 wrong)
//  /standin/device/online            {device_id,online}          -   the camera stand-in joined / left a router
//  /alarm/<am_id>.jpg, /upload/...   GET or POST                 picture bytes
//  anything else                                                 404
package standin.cloud;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudServer {
    private static final int IDLE_MS = 60_000;
    private static final String KEYSTORE_PASSWORD = "changeit";
    private static CloudServer forThisJvm;

    private final State state;
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private final DeviceApi deviceApi;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final boolean log = Boolean.getBoolean("standin.cloud.log");
    private ServerSocket listener;
    private SSLContext tls;

    /** A server knowing what the data file says (null: no accounts, no cameras). */
    public CloudServer(String dataFile) throws IOException {
        state = State.load(dataFile);
        deviceApi = new DeviceApi(state);
        new AccountApi(state, this).register(routes);
        deviceApi.register(routes);
        new CommunityApi(state).register(routes);
        new FriendApi(state).register(routes);
    }

    /** Starts listening on the loopback address; port 0 takes a free one. */
    public synchronized CloudServer start(int port) throws IOException {
        if (listener != null) {
            return this;
        }
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "cloud-standin-" + listener.getLocalPort());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public synchronized void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        listener = null;
    }

    public synchronized int getPort() {
        return listener == null ? -1 : listener.getLocalPort();
    }

    /** The cloud's data, e.g. for State.getResetCode / getCaptcha in tests. */
    public State getState() {
        return state;
    }

    /**
     * Points this JVM's HTTP and HTTPS proxies at this server, and, when system property
     * standin.keystore names the key store, makes it the JVM's trust store.
     */
    public void useFromThisJvm() {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        String ks = System.getProperty("standin.keystore");
        if (ks != null && !ks.isEmpty()) {
            System.setProperty("javax.net.ssl.trustStore", new File(ks).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        }
    }

    /**
     * The one server of this JVM: started on a free port with the data file of system property
     * smartcam.standin.data, and set as this JVM's proxy (useFromThisJvm).
     */
    public static synchronized CloudServer startForThisJvm() throws IOException {
        if (forThisJvm == null) {
            forThisJvm = new CloudServer(System.getProperty("smartcam.standin.data")).start(0);
            forThisJvm.useFromThisJvm();
        }
        return forThisJvm;
    }

    /** java standin.cloud.CloudServer [data-file [port]] (-Dstandin.keystore=... for CONNECT). */
    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(args.length > 0 ? args[0] : System.getProperty("smartcam.standin.data"))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("cloud stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.getPort());
        Thread.currentThread().join();
    }

    // ---- HTTP/1.1 ----

    private void acceptLoop() {
        ServerSocket l = listener;
        while (l != null && !l.isClosed()) {
            try {
                Socket s = l.accept();
                Thread t = new Thread(() -> connection(s), "cloud-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connection(Socket socket) {
        open.add(socket);
        try (Socket s = socket) {
            s.setSoTimeout(IDLE_MS);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            Head head = Head.read(in);
            if (head != null && head.method.equals("CONNECT")) {
                write(s.getOutputStream(), "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // The client sends nothing more before this reply, so its TLS hello is still unread in the socket:
                // layer on the socket as server (Conscrypt, first provider inside Robolectric, has no
                // createSocket(Socket, InputStream, boolean) for bytes already read).
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, null, s.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                serve(new BufferedInputStream(ssl.getInputStream()), ssl.getOutputStream(), null);
            } else if (head != null) {
                serve(in, s.getOutputStream(), head);
            }
        } catch (Exception e) {
            if (log) {
                System.out.println("cloud stand-in: connection ended: " + e);
            }
        } finally {
            open.remove(socket);
        }
    }

    private void serve(InputStream in, OutputStream out, Head head) throws IOException {
        for (Head h = head == null ? Head.read(in) : head; h != null; h = Head.read(in)) {
            if (h.headers.getOrDefault("expect", "").equalsIgnoreCase("100-continue")) {
                write(out, "HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            Request r = new Request(h.method, path(h.target), h.headers, body(in, h.headers));
            Reply reply = dispatch(r);
            boolean close = h.headers.getOrDefault("connection", "").equalsIgnoreCase("close") || h.version.equals("HTTP/1.0");
            String header = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                    + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
            ByteArrayOutputStream all = new ByteArrayOutputStream(header.length() + reply.body.length);
            all.write(header.getBytes(StandardCharsets.ISO_8859_1));
            all.write(reply.body);
            write(out, all.toByteArray());
            if (close) {
                return;
            }
        }
    }

    private Reply dispatch(Request r) {
        try {
            Reply reply;
            synchronized (state) {
                Api.Handler h = routes.get(r.path);
                State.StoredFile f = state.files.get(r.path);
                String set = state.answers.get(r.path);
                reply = set != null ? new Reply(200, "application/json; charset=utf-8", set.getBytes(StandardCharsets.UTF_8))
                        : h != null ? h.handle(r) : f != null ? Reply.bytes(f.type(), f.bytes()) : deviceApi.alarmPicture(r.path);
            }
            reply = reply == null ? Reply.notFound() : reply;
            if (log) {
                System.out.println("cloud stand-in: " + r.method + " " + r.path + " session=" + r.session + " param=" + r.param
                        + " -> " + reply.status + " " + (reply.type.startsWith("application/json")
                        ? new String(reply.body, StandardCharsets.UTF_8) : reply.body.length + " bytes"));
            }
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            String path = System.getProperty("standin.keystore");
            if (path == null || path.isEmpty()) {
                throw new IOException("CONNECT needs system property standin.keystore");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream kin = new FileInputStream(path)) {
                ks.load(kin, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx;
        }
        return tls;
    }

    /** The path of an absolute or origin-form request target, without query, double slashes folded. */
    private static String path(String target) {
        String p = target;
        int scheme = p.indexOf("://");
        if (scheme > 0 && scheme < 8) {
            int slash = p.indexOf('/', scheme + 3);
            p = slash < 0 ? "/" : p.substring(slash);
        }
        int q = p.indexOf('?');
        p = q < 0 ? p : p.substring(0, q);
        return p.replaceAll("/{2,}", "/");
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        if (headers.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String size = Head.line(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String l = Head.line(in); l != null && !l.isEmpty(); l = Head.line(in)) {
                        // trailers
                    }
                    return out.toByteArray();
                }
                out.write(readFully(in, n));
                Head.line(in);
            }
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : readFully(in, Integer.parseInt(len.trim()));
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new IOException("body ended early");
        }
        return b;
    }

    private static void write(OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** Request line and headers. */
    private static final class Head {
        String method, target, version;
        final Map<String, String> headers = new HashMap<>();

        static Head read(InputStream in) throws IOException {
            String first = line(in);
            while (first != null && first.isEmpty()) {
                first = line(in);
            }
            if (first == null) {
                return null;
            }
            String[] parts = first.split(" ");
            if (parts.length < 3) {
                throw new IOException("bad request line: " + first);
            }
            Head h = new Head();
            h.method = parts[0].toUpperCase(Locale.ROOT);
            h.target = parts[1];
            h.version = parts[2];
            for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                int c = l.indexOf(':');
                if (c > 0) {
                    h.headers.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
                }
            }
            return h;
        }

        /** One line without its CRLF; null at the end of the stream. */
        static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') {
                if (c != '\r') {
                    b.write(c);
                }
            }
            return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
        }
    }
}
