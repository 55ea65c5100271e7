// Stand-in for the vendor cloud's database: everything the cloud knows, held in memory.
// What it knows beforehand (accounts, cameras with their alarm events, newest app and firmware
// versions) comes from the data file (stubs/data/cloud.json); the rest is made by the requests.
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

    /** A user of the cloud; id is the "userId" / "user_id" / "uid" of every reply. */
    public static final class Account {
        int id;
        String email, pwdMd5, nickName, realName = "", phone = "", userImg = "";
        final List<Group> deviceGroups = new ArrayList<>();      // own groups; "0" and "1" are built in
        final List<Group> friendGroups = new ArrayList<>();      // own groups; 0 is built in
        final Map<Integer, Integer> friends = new LinkedHashMap<>(); // friend's id -> urg_id
        final Set<Integer> deletedAlarms = new HashSet<>();
    }

    public static final class Group {
        int id;
        String name;

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Device {
        String id, model, localUser, localPwd, firmware, verify;         // verify: "" = binding needs no code
        boolean online;
        int seq, activeCheck = 1;
        String owner = "", ownerName = "";                        // owner's e-mail, "" = unbound
        int ownerCate;
        final Map<String, String> shares = new LinkedHashMap<>(); // e-mail -> that user's name for it
    }

    public static final class Alarm {
        int amId, type;
        Device device;
        long timeMs;
    }

    public static final class Post {
        int slId, uid;
        String content;
        long createdSec;
        final List<String[]> images = new ArrayList<>();          // {thumb path, picture path}
        final Set<Integer> likers = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    public static final class Comment {
        int slcId, slId, uid, pslcId, pUid;
        String content;
        long addSec;
    }

    /** A stored file (uploaded picture), served at its path. */
    record StoredFile(String type, byte[] bytes) {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final JSONObject appVersion, firmware;
    final Map<String, Account> accounts = new LinkedHashMap<>();  // key: lower-case e-mail
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Alarm> alarms = new ArrayList<>();                 // oldest first, am_id ascending
    final List<Post> posts = new ArrayList<>();                   // oldest first
    final Map<String, Integer> sessions = new HashMap<>();        // PHPSESSID -> account id, 0 = visitor
    final Map<String, String> captchas = new HashMap<>();         // PHPSESSID ("null" when none) -> code
    final Map<String, String> resetCodes = new HashMap<>();       // lower-case e-mail -> mailed code
    final Map<String, StoredFile> files = new HashMap<>();
    private String lastCaptcha;
    int nextUserId = 1, nextCateId = 2, nextUrgId = 1, nextPostId = 1, nextCommentId = 1, nextFileId = 1;

    private State(JSONObject data) throws Exception {
        appVersion = data.optJSONObject("appVersion");
        firmware = data.optJSONObject("firmware");
        JSONArray acc = data.optJSONArray("accounts");
        for (int i = 0; acc != null && i < acc.length(); i++) {
            JSONObject a = acc.getJSONObject(i);
            Account u = addAccount(a.getString("user_name"), md5(a.optString("password")));
            u.nickName = a.optString("nickName", u.nickName);
            u.realName = a.optString("realName");
            u.phone = a.optString("phone");
        }
        JSONArray devs = data.optJSONArray("devices");
        for (int i = 0; devs != null && i < devs.length(); i++) {
            JSONObject o = devs.getJSONObject(i);
            Device d = new Device();
            d.seq = i + 1;
            d.id = o.getString("device_id");
            d.model = o.optString("model");
            d.online = o.optBoolean("online");
            d.localUser = o.optString("local_user");
            d.localPwd = o.optString("local_pwd");
            d.firmware = o.optString("firmware");
            d.verify = o.optString("verify");
            d.activeCheck = o.optInt("active_check", 1);
            if (account(o.optString("owner")) != null) {
                d.owner = account(o.optString("owner")).email;
                d.ownerName = o.optString("name", d.id);
            }
            devices.put(d.id, d);
            JSONArray al = o.optJSONArray("alarms");
            for (int j = 0; al != null && j < al.length(); j++) {
                Alarm a = new Alarm();
                a.device = d;
                a.type = al.getJSONObject(j).optInt("type");
                a.timeMs = parseTime(al.getJSONObject(j).get("time"));
                alarms.add(a);
            }
        }
        alarms.sort((x, y) -> Long.compare(x.timeMs, y.timeMs));
        for (int i = 0; i < alarms.size(); i++) {
            alarms.get(i).amId = i + 1;
        }
    }

    /** Reads the data file; a null path gives a cloud that knows no accounts and no cameras. */
    public static State load(String dataFile) throws IOException {
        try {
            String text = dataFile == null ? "{}" : Files.readString(Paths.get(dataFile), StandardCharsets.UTF_8);
            return new State(new JSONObject(text));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    // ---- getters for tests (there is no mail and no eyes to read the captcha) ----

    /** The code that account/sendResetpwdMail "mailed" to this address, or null. */
    public synchronized String getResetCode(String email) {
        return resetCodes.get(email == null ? "" : email.trim().toLowerCase());
    }

    /** The captcha shown to this PHPSESSID ("null" for requests sent without a session), or null. */
    public synchronized String getCaptcha(String sessionId) {
        return captchas.get(sessionId);
    }

    /** The code of the captcha image drawn last, or null. */
    public synchronized String getLastCaptcha() {
        return lastCaptcha;
    }

    final Map<String, String> answers = new HashMap<>();          // path -> JSON body a test set (see answer)

    /** Makes every request to path answer this JSON body (a failing server) until it is set back to null. */
    public synchronized void answer(String path, String json) {
        if (json == null) {
            answers.remove(path);
        } else {
            answers.put(path, json);
        }
    }

    /** Takes a camera off its owner and everyone it was shared with (a factory reset), so a test can bind it again. */
    public synchronized void releaseDevice(String deviceId) {
        Device d = devices.get(deviceId);
        if (d != null) {
            d.owner = "";
            d.ownerName = "";
            d.ownerCate = 0;
            d.shares.clear();
        }
    }

    /** Takes a camera off the lists of everyone it was shared with; its owner keeps it. */
    public synchronized void dropShares(String deviceId) {
        Device d = devices.get(deviceId);
        if (d != null) {
            d.shares.clear();
        }
    }

    // ---- helpers used by the API classes (always called while holding this object's lock) ----

    Account addAccount(String email, String pwdMd5) {
        Account u = new Account();
        u.id = nextUserId++;
        u.email = email.trim();
        u.pwdMd5 = pwdMd5.toLowerCase();
        u.nickName = u.email.contains("@") ? u.email.substring(0, u.email.indexOf('@')) : u.email;
        accounts.put(u.email.toLowerCase(), u);
        return u;
    }

    Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase());
    }

    Account accountById(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** The account logged in on the request's PHPSESSID, or null. */
    Account userOf(Request r) {
        Integer id = sessions.get(r.session);
        return id == null || id == 0 ? null : accountById(id);
    }

    String newSession() {
        String id = randomHex(13);
        sessions.put(id, 0);
        return id;
    }

    String newCaptcha(String sessionKey) {
        lastCaptcha = digits(4);
        captchas.put(sessionKey, lastCaptcha);
        return lastCaptcha;
    }

    String newResetCode(String email) {
        String code = digits(6);
        resetCodes.put(email.trim().toLowerCase(), code);
        return code;
    }

    /** Stores bytes under a new path /upload/<kind>/<n><ext> and gives the path. */
    String storeFile(String kind, String ext, byte[] bytes) {
        String path = "/upload/" + kind + "/" + (nextFileId++) + "_" + System.currentTimeMillis() + ext;
        files.put(path, new StoredFile(contentType(path), bytes));
        return path;
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }

    static String md5(String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseTime(Object t) {
        if (t instanceof Number) {
            return ((Number) t).longValue();
        }
        return LocalDateTime.parse(String.valueOf(t).trim().replace(' ', 'T'))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }
}
