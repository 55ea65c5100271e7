// Stand-in for com.xc.p2pVideo.NativeMediaPlayer, the camera vendor's native P2P/LAN SDK (not
// available here). NOT the real SDK: the cameras are simulated in this process. They are read from
// the JSON data file named by the system property "smartcam.standin.data" (key "devices":
// device_id, model, online, local_user, local_pwd, lan_ip, lan_port, firmware, records[{start,end}]
// recorded every day, alarms; key "firmware": the published update); without it no camera exists.
// Each camera keeps its settings, sessions and streams in memory. Replies are computed from the
// request and that state and are posted, like the real SDK's callbacks, to the Handler given to
// the newest NativeMediaPlayer: 7827 (obj JniResponseBean, JniResponseBean.jsonData = its JSON),
// 7826 (obj FrameSize), 7650 / 7651 (obj Integer player number), 4615 (obj PostCurrTime).
// Video frames are blank: one per second, drawn through drawFrame on the player's view; the
// 1-second ticks run on that Handler's Looper. For tests: standInStream(player) tells what the
// camera side has open for a player, standInDrop(device) makes a camera drop its streams (4040),
// standInAwaitLink(device) resets it to wait for the Wi-Fi link, standInReset() puts the cameras back as the data file has them.
// A camera that joins a router (Wi-Fi link, staWifiInfo set) or leaves it tells the cloud stand-in
// server (standin.Cloud), as a real camera registers with its cloud.
package com.xc.p2pVideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.vallenix.smartcam.bean.FrameSize;
import com.vallenix.smartcam.bean.JniResponseBean;
import com.vallenix.smartcam.bean.PostCurrTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class NativeMediaPlayer {
    // Handler messages (the app's Contsts names).
    private static final int JNIRESPONSECODE = 7827;
    private static final int POSTFRAMESIZE = 7826;
    private static final int DECODESUCC = 7650;
    private static final int CONNFILURE = 7651;
    private static final int GETCURRTIME = 4615;

    // responseCode values of the replies.
    private static final int OK = 0;
    private static final int BAD_PARAM = 1;
    private static final int NO_SUCH_USER = 6;
    private static final int WRONG_PASSWORD = 402;
    private static final int UNREACHABLE = 200;

    private static final long FRAME_MS = 1000;
    private static final long DAY_MS = 24L * 3600 * 1000;
    /** Stream id → frame size: 0 HD, 1 BD, 2 fluent. Recordings are kept in HD. */
    private static final int[][] STREAM_SIZES = { { 1920, 1080 }, { 1280, 720 }, { 640, 360 } };
    /** One blank frame of the raw recording: an H.264 access unit delimiter. */
    private static final byte[] FRAME = { 0, 0, 0, 1, 0x09, (byte) 0xF0 };

    private static final Object LOCK = new Object();
    private static volatile Handler current;

    private static boolean loaded;
    private static String loadedFrom;
    private static final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
    private static String firmwareVersion = "";
    private static String firmwareLink = "";
    /** "P2P:" or "LAN:" + device id. */
    private static final Set<String> sessions = new HashSet<String>();
    private static final Map<Integer, Player> players = new HashMap<Integer, Player>();
    /** Cameras that answered the LAN search since the last JniDeleteAllLocalDevices. */
    private static final Map<String, Camera> found = new LinkedHashMap<String, Camera>();
    private static String linkSsid;

    private static final class Camera {
        String id;
        String model;
        boolean online;
        String user;
        String pwd;
        String lanIp;
        int lanPort;
        String firmware;
        String routerSsid = "";
        /** Recorded every day: {start, end} seconds of the day. */
        final List<int[]> records = new ArrayList<int[]>();
        /** The settings that cmd_get_param reads and cmd_set_param writes. */
        final JSONObject params = new JSONObject();
        /** Recordings older than this were erased by a TF card format. */
        long formattedAt;
        /** Camera clock minus the phone clock, set by a time sync. */
        long clockOffset;
        int ptzMoving;
    }

    private static final class Player {
        GLSurfaceView view;
        // The open stream; cam == null when none is open.
        Camera cam;
        int channel;
        boolean record;
        int streamId;
        int width;
        int height;
        long position;
        long end;
        boolean ended;
        boolean decoded;
        boolean audio;
        boolean talk;
        /** The stream came over the LAN (a *Local* call). */
        boolean lan;
        OutputStream recordOut;
        /** Bumped on every (re)start and close, so that stale ticks stop. */
        int generation;
    }

    private static final class Event {
        final int what;
        final Object obj;
        final int arg1;

        Event(int what, Object obj, int arg1) {
            this.what = what;
            this.obj = obj;
            this.arg1 = arg1;
        }
    }

    /** The replies and reports of the SDK go to this handler until a newer instance is made. */
    public NativeMediaPlayer(Handler handler) {
        current = handler;
    }

    /** Binds a view and a camera channel to native player number playerId (1..16). */
    public int NativeCreateMediaPlayer(GLSurfaceView view, int mode, String url, String deviceId, int channel,
            int maxChannel, int playerId, int stream, String userName, String privName, String privPwd,
            String privServer, int privPort, int flag) {
        if (playerId < 1 || playerId > 16) {
            return -1;
        }
        synchronized (LOCK) {
            Player p = player(playerId);
            p.view = view;
            p.channel = channel;
            p.streamId = stream;
        }
        return 0;
    }

    // ---------------------------------------------------------------- application

    public static int JniInitClassToJni() {
        synchronized (LOCK) {
            cameras();
        }
        return 0;
    }

    /** Logs the app in to the P2P platform; an empty platform address fails. */
    public static int JniAppInit(String platformIp, String userName) {
        return platformIp == null || platformIp.length() == 0 ? -1 : 0;
    }

    /** Closes every stream and session. */
    public static int JniAppExit() {
        synchronized (LOCK) {
            for (Player p : players.values()) {
                closeStream(p);
            }
            sessions.clear();
        }
        return 0;
    }

    /** Drops the SDK's reference to the app's handler. */
    public static int JniAppClassExist() {
        current = null;
        return 0;
    }

    // ---------------------------------------------------------------- request / reply commands

    public static int JniSendJsonReqToPlatformV2(String deviceId, String json) {
        return request(false, deviceId, json);
    }

    public static int JniSendLocalJsonReqToPlatformV2(String deviceId, String json) {
        return request(true, deviceId, json);
    }

    public static int JniGetDeviceStreamStates(String deviceId, String json) {
        return request(false, deviceId, json);
    }

    public static int JniGetLocalDeviceStreamStates(String deviceId, String json) {
        return request(true, deviceId, json);
    }

    public static int JniGetRecordSearchReq(String deviceId, String json) {
        return request(false, deviceId, json);
    }

    public static int JniGetLocalRecordSearchReq(String deviceId, String json) {
        return request(true, deviceId, json);
    }

    public static int JniDeleteDevSession(String deviceId) {
        synchronized (LOCK) {
            sessions.remove(sessionKey(false, deviceId));
        }
        return 0;
    }

    public static int JniDeleteDevLocalSession(String deviceId) {
        synchronized (LOCK) {
            sessions.remove(sessionKey(true, deviceId));
        }
        return 0;
    }

    /**
     * A request of a camera that can't be reached gets session_status 200; wrong credentials get
     * session_status 6 (user) or 402 (password); the first request of a session gets only
     * session_status 0 (send it again); then the command's own reply follows.
     */
    private static int request(boolean lan, String deviceId, String json) {
        JSONObject req = parse(json);
        if (req == null) {
            return -1;
        }
        String id = req.optString("device_id", deviceId);
        int channel = req.optInt("channel_id");
        String cmd = req.optString("cmd");
        JSONObject reply;
        boolean dropLanSession = false;
        boolean joined = false;
        synchronized (LOCK) {
            Camera cam = reachable(lan, id, req);
            int auth = cam == null ? UNREACHABLE : authenticate(lan, cam, req);
            if (auth != OK) {
                reply = reply("session_status", auth, id, channel);
            } else if (sessions.add(sessionKey(lan, id))) {
                reply = reply("session_status", OK, id, channel);
            } else if ("cmd_get_stream_info".equals(cmd)) {
                reply = reply("stream_info", OK, id, channel);
                put(reply, "HD", "1");
                put(reply, "BD", "1");
                put(reply, "Fluent", "1");
            } else if ("cmd_start_record_search".equals(cmd)) {
                reply = reply("record_search", OK, id, channel);
                long dst = TimeZone.getDefault().getDSTSavings();
                JSONArray times = new JSONArray();
                for (long[] s : recorded(cam, req.optLong("start_time") - dst, req.optLong("end_time") - dst)) {
                    JSONObject t = new JSONObject();
                    put(t, "startTime", s[0]);
                    put(t, "endTime", s[1]);
                    put(t, "fileType", req.optInt("file_type"));
                    times.put(t);
                }
                put(reply, "recordTimes", times);
            } else if ("cmd_get_param".equals(cmd)) {
                reply = reply("get_param", OK, id, channel);
                put(reply, "serialNum", cam.id);
                put(reply, "devUserName", cam.user);
                put(reply, "devPassWord", cam.pwd);
                put(reply, "firmVer", cam.firmware);
                put(reply, "timeStamp", System.currentTimeMillis() + cam.clockOffset);
                if (cam.routerSsid.length() > 0) {
                    JSONObject wifi = new JSONObject();
                    put(wifi, "ssid", cam.routerSsid);
                    put(reply, "staWifiInfo", wifi);
                }
                for (Iterator<String> it = cam.params.keys(); it.hasNext();) {
                    String k = it.next();
                    put(reply, k, cam.params.opt(k));
                }
            } else if ("cmd_set_param".equals(cmd)) {
                reply = reply("set_param", OK, id, channel);
                JSONObject changed = setParams(cam, req);
                if (changed == null) {
                    put(reply, "responseCode", BAD_PARAM);
                } else {
                    for (Iterator<String> it = changed.keys(); it.hasNext();) {
                        String k = it.next();
                        put(reply, k, changed.opt(k));
                    }
                    // A camera that joined a router leaves the hotspot the phone reached it on.
                    joined = changed.has("staWifiInfo");
                    dropLanSession = lan && joined;
                }
            } else if ("cmd_dev_update".equals(cmd)) {
                // Answered as a set_param, the type the app waits for.
                reply = reply("set_param", OK, id, channel);
                String url = req.optString("dev_update_url");
                if (url.length() > 0 && url.equals(firmwareLink) && firmwareVersion.length() > 0) {
                    cam.firmware = firmwareVersion;
                    put(reply, "firmVer", cam.firmware);
                } else {
                    put(reply, "responseCode", BAD_PARAM);
                }
            } else {
                return -1;
            }
            if (dropLanSession) {
                sessions.remove(sessionKey(true, id));
            }
        }
        if (joined) {
            tellCloud(id, true);
        }
        send(new Event(JNIRESPONSECODE, reply, 0));
        return 0;
    }

    /**
     * Validates every setting first; null (nothing applied) when one is invalid. Returns the
     * changed settings with their new values.
     */
    private static JSONObject setParams(Camera cam, JSONObject req) {
        JSONObject changed = new JSONObject();
        JSONObject wifi = null;
        for (Iterator<String> it = req.keys(); it.hasNext();) {
            String k = it.next();
            Object v = req.opt(k);
            if ("promptLang".equals(k)) {
                if (!"zh".equals(v) && !"eng".equals(v)) {
                    return null;
                }
            } else if ("configSound".equals(k) || "motDetOn".equals(k) || "motDetRecord".equals(k)
                    || "tfCardFormat".equals(k)) {
                if (!(v instanceof Boolean)) {
                    return null;
                }
            } else if ("sceneMode".equals(k) || "streamMode".equals(k)) {
                if (!inRange(v, 0, 2)) {
                    return null;
                }
            } else if ("motDetSens".equals(k)) {
                if (!inRange(v, 0, 10)) {
                    return null;
                }
            } else if ("scheduleAlarm".equals(k) || "scheduleRecord".equals(k)) {
                if (!(v instanceof String) || (((String) v).length() > 0 && parseArray((String) v) == null)) {
                    return null;
                }
            } else if ("devPassWord".equals(k)) {
                if (!(v instanceof String) || ((String) v).length() == 0) {
                    return null;
                }
            } else if ("timeStamp".equals(k) || "timeZone".equals(k)) {
                if (!(v instanceof Number)) {
                    return null;
                }
            } else if ("staWifiInfo".equals(k)) {
                wifi = v instanceof JSONObject ? (JSONObject) v : v instanceof String ? parse((String) v) : null;
                if (wifi == null || wifi.optString("ssid").length() == 0) {
                    return null;
                }
            } else if ("ssid".equals(k)) {
                // The older form: ssid / password / encodeType at the top level.
                wifi = req;
                if (!(v instanceof String) || ((String) v).length() == 0) {
                    return null;
                }
            }
        }
        for (Iterator<String> it = req.keys(); it.hasNext();) {
            String k = it.next();
            Object v = req.opt(k);
            if ("promptLang".equals(k) || "configSound".equals(k) || "motDetOn".equals(k)
                    || "motDetRecord".equals(k) || "sceneMode".equals(k) || "streamMode".equals(k)
                    || "motDetSens".equals(k) || "scheduleAlarm".equals(k) || "scheduleRecord".equals(k)
                    || "timeZone".equals(k)) {
                put(cam.params, k, v);
                put(changed, k, v);
            } else if ("devPassWord".equals(k)) {
                cam.pwd = (String) v;
                put(changed, k, v);
            } else if ("timeStamp".equals(k)) {
                cam.clockOffset = ((Number) v).longValue() - System.currentTimeMillis();
                put(changed, k, v);
            } else if ("tfCardFormat".equals(k) && (Boolean) v) {
                cam.formattedAt = System.currentTimeMillis();
                put(cam.params, "tfCardAvlCap", cam.params.optString("tfCardTotalCap"));
                put(changed, k, true);
                put(changed, "tfCardAvlCap", cam.params.optString("tfCardAvlCap"));
            }
        }
        if (wifi != null) {
            cam.routerSsid = wifi.optString("ssid");
            cam.online = true;
            JSONObject info = new JSONObject();
            put(info, "ssid", cam.routerSsid);
            put(info, "encodeType", wifi.optString("encodeType"));
            put(changed, "staWifiInfo", info);
        }
        return changed;
    }

    // ---------------------------------------------------------------- live and recorded video

    public static int JniVideoPlay(int playerId, String json) {
        return playLive(false, playerId, json);
    }

    public static int JniLocalVideoPlay(int playerId, String json) {
        return playLive(true, playerId, json);
    }

    /** Opens the live stream stream_id: 7826 with its size, then a frame a second (7650 at the first). */
    private static int playLive(boolean lan, int playerId, String json) {
        JSONObject req = parse(json);
        if (req == null || playerId < 1 || playerId > 16) {
            return -1;
        }
        String id = req.optString("device_id");
        int channel = req.optInt("channel_id");
        List<Event> out = new ArrayList<Event>();
        Runnable tick = null;
        synchronized (LOCK) {
            Player p = player(playerId);
            Camera cam = reachable(lan, id, req);
            int auth = cam == null ? UNREACHABLE : authenticate(lan, cam, req);
            int stream = req.optInt("stream_id", p.streamId);
            if (auth == NO_SUCH_USER || auth == WRONG_PASSWORD) {
                out.add(new Event(JNIRESPONSECODE, reply("session_status", auth, id, channel), 0));
            } else if (auth != OK || stream < 0 || stream >= STREAM_SIZES.length) {
                out.add(new Event(CONNFILURE, playerId, playerId));
            } else {
                sessions.add(sessionKey(lan, id));
                closeStream(p);
                p.cam = cam;
                p.lan = lan;
                p.channel = channel;
                p.record = false;
                p.streamId = stream;
                p.width = STREAM_SIZES[stream][0];
                p.height = STREAM_SIZES[stream][1];
                out.add(new Event(POSTFRAMESIZE, new FrameSize(playerId, p.width, p.height), playerId));
                tick = new Tick(playerId, p.generation);
            }
        }
        send(out);
        schedule(tick);
        return tick == null ? -1 : 0;
    }

    public static int JniPlayRecordStream(int playerId, String json) {
        return playRecord(false, playerId, json);
    }

    public static int JniLocalPlayRecordStream(int playerId, String json) {
        return playRecord(true, playerId, json);
    }

    /**
     * Plays the recording from the first recorded moment in [start_time, end_time] (both shifted by
     * the zone's DST amount, as the app sends them) to the end of that segment: 7826, 4615 with the
     * position, then every second a frame and 4615 one second on, and 7827 file_end at the end.
     */
    private static int playRecord(boolean lan, int playerId, String json) {
        JSONObject req = parse(json);
        if (req == null || playerId < 1 || playerId > 16) {
            return -1;
        }
        String id = req.optString("device_id");
        List<Event> out = new ArrayList<Event>();
        Runnable tick = null;
        synchronized (LOCK) {
            Player p = player(playerId);
            Camera cam = reachable(lan, id, req);
            long[] segment = cam == null || !sessions.contains(sessionKey(lan, id)) ? null : segmentFrom(cam, req);
            if (segment == null) {
                out.add(new Event(CONNFILURE, playerId, playerId));
            } else {
                closeStream(p);
                p.cam = cam;
                p.channel = req.optInt("channel_id");
                p.record = true;
                p.width = STREAM_SIZES[0][0];
                p.height = STREAM_SIZES[0][1];
                p.position = segment[0];
                p.end = segment[1];
                out.add(new Event(POSTFRAMESIZE, new FrameSize(playerId, p.width, p.height), playerId));
                out.add(new Event(GETCURRTIME, currentTime(playerId, p.position), playerId));
                tick = new Tick(playerId, p.generation);
            }
        }
        send(out);
        schedule(tick);
        return tick == null ? -1 : 0;
    }

    public static int JniSkipRecordStream(int playerId, String json) {
        return skipRecord(playerId, json);
    }

    public static int JniSkipLocalRecordStream(int playerId, String json) {
        return skipRecord(playerId, json);
    }

    /** Moves an open recording to the first recorded moment in [start_time, end_time]. */
    private static int skipRecord(int playerId, String json) {
        JSONObject req = parse(json);
        if (req == null) {
            return -1;
        }
        Event report;
        Runnable tick;
        synchronized (LOCK) {
            Player p = players.get(playerId);
            long[] segment = p == null || p.cam == null || !p.record ? null : segmentFrom(p.cam, req);
            if (segment == null) {
                return -1;
            }
            p.generation++;
            p.position = segment[0];
            p.end = segment[1];
            p.ended = false;
            report = new Event(GETCURRTIME, currentTime(playerId, p.position), playerId);
            tick = new Tick(playerId, p.generation);
        }
        send(report);
        schedule(tick);
        return 0;
    }

    public static int JniCloseVideoPlay(int playerId, String json) {
        return closePlayer(playerId);
    }

    public static int JniCloseLocalVideoPlayer(int playerId, String json) {
        return closePlayer(playerId);
    }

    /** Stops the live or recorded stream of the player (audio, talk and recording with it). */
    private static int closePlayer(int playerId) {
        synchronized (LOCK) {
            Player p = players.get(playerId);
            if (p == null || p.cam == null) {
                return -1;
            }
            closeStream(p);
        }
        return 0;
    }

    public static int JniVideoStreamExchange(int playerId, String stopJson, String playJson) {
        return exchange(false, playerId, playJson);
    }

    public static int JniLocalVideoStreamExchange(int playerId, String stopJson, String playJson) {
        return exchange(true, playerId, playJson);
    }

    /** Switches an open live stream to the play request's stream_id; 7826 with the new size. */
    private static int exchange(boolean lan, int playerId, String playJson) {
        JSONObject req = parse(playJson);
        if (req == null) {
            return -1;
        }
        Event size;
        synchronized (LOCK) {
            Player p = players.get(playerId);
            int stream = req.optInt("stream_id", -1);
            if (p == null || p.cam == null || p.record || stream < 0 || stream >= STREAM_SIZES.length
                    || authenticate(lan, p.cam, req) != OK) {
                return -1;
            }
            p.streamId = stream;
            p.width = STREAM_SIZES[stream][0];
            p.height = STREAM_SIZES[stream][1];
            size = new Event(POSTFRAMESIZE, new FrameSize(playerId, p.width, p.height), playerId);
        }
        send(size);
        return 0;
    }

    /** Draws the next frame of the view (snapshots and thumbnails are taken while drawing). */
    public static int drawFrame(GLSurfaceView view) {
        if (view == null) {
            return -1;
        }
        view.requestRender();
        return 0;
    }

    /** No direct (URL / DVR) source is known to the stand-in. */
    public static int JniGetPrivateData(int playerId) {
        return -1;
    }

    public static int JniStartDirectVideo(int playerId) {
        send(new Event(CONNFILURE, playerId, playerId));
        return -1;
    }

    // ---------------------------------------------------------------- audio, talk, PTZ

    public static int JniOpenAudio(int playerId, String json) {
        return audio(playerId, true);
    }

    public static int JniLocalOpenAudio(int playerId, String json) {
        return audio(playerId, true);
    }

    public static int JniCloseAudio(int playerId, String json) {
        return audio(playerId, false);
    }

    private static int audio(int playerId, boolean on) {
        synchronized (LOCK) {
            Player p = players.get(playerId);
            if (p == null || p.cam == null || p.audio == on) {
                return -1;
            }
            p.audio = on;
        }
        return 0;
    }

    public static int JniOpenVoiceTalk(int playerId, String json) {
        return talk(playerId, json, true);
    }

    public static int JniOpenLocalVoiceTalk(int playerId, String json) {
        return talk(playerId, json, true);
    }

    public static int JniCloseVoiceTalk(int playerId, String json) {
        return talk(playerId, json, false);
    }

    public static int JniCloseLocalVoiceTalk(int playerId, String json) {
        return talk(playerId, json, false);
    }

    /** The camera plays 8 kHz mono 8-bit audio (encode type 1), and talks with one player at a time. */
    private static int talk(int playerId, String json, boolean on) {
        JSONObject req = parse(json);
        synchronized (LOCK) {
            Player p = players.get(playerId);
            if (req == null || p == null || p.cam == null || p.talk == on) {
                return -1;
            }
            if (on) {
                if (req.optInt("audioencodetype") != 1 || req.optInt("samplerate") != 8000
                        || req.optInt("audiochannelnum") != 1 || req.optInt("audiobitwidth") != 8) {
                    return -1;
                }
                for (Player other : players.values()) {
                    if (other != p && other.talk && other.cam == p.cam) {
                        return -1;
                    }
                }
            }
            p.talk = on;
        }
        return 0;
    }

    /**
     * ptz_cmd 1/3/5/7/17/19 start a move (up, down, left, right, zoom out, zoom in); the next even
     * number stops that move (-1 when it is not the move in progress).
     */
    public static int JniPTZCmdControl(String deviceId, String json) {
        JSONObject req = parse(json);
        if (req == null) {
            return -1;
        }
        int cmd = req.optInt("ptz_cmd");
        synchronized (LOCK) {
            boolean lan = req.has("dev_local_ip");
            Camera cam = reachable(lan, deviceId, req);
            if (cam == null || !sessions.contains(sessionKey(lan, deviceId))
                    || !((cmd >= 1 && cmd <= 8) || (cmd >= 17 && cmd <= 20))) {
                return -1;
            }
            if (cmd % 2 == 1) {
                cam.ptzMoving = cmd;
            } else if (cam.ptzMoving == cmd - 1) {
                cam.ptzMoving = 0;
            } else {
                return -1;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- local recording

    /** Writes the player's frames into a raw H.264 file from now on. */
    public static int JniVideoPlayerStartRecord(int playerId, String h264Path) {
        synchronized (LOCK) {
            Player p = players.get(playerId);
            if (p == null || p.cam == null || p.recordOut != null || h264Path == null) {
                return -1;
            }
            try {
                File f = new File(h264Path);
                if (f.getParentFile() != null) {
                    f.getParentFile().mkdirs();
                }
                p.recordOut = new FileOutputStream(f);
                p.recordOut.write(FRAME);
            } catch (IOException e) {
                e.printStackTrace();
                p.recordOut = null;
                return -1;
            }
        }
        return 0;
    }

    public static int JniVideoPlayerStopRecord(int playerId) {
        synchronized (LOCK) {
            Player p = players.get(playerId);
            if (p == null || p.recordOut == null) {
                return -1;
            }
            stopRecording(p);
        }
        return 0;
    }

    /**
     * Wraps the raw recording into an MP4 file (ftyp, moov with the movie header — one second per
     * frame — and the raw data in mdat). A missing or empty input fails with -1.
     */
    public static int JniToMp4File(String h264Path, String mp4Path, int playerId) {
        try {
            File in = new File(h264Path);
            if (!in.isFile() || in.length() == 0) {
                return -1;
            }
            byte[] raw = Files.readAllBytes(in.toPath());
            int frames = 0;
            for (int i = 0; i + 4 < raw.length; i++) {
                if (raw[i] == 0 && raw[i + 1] == 0 && raw[i + 2] == 0 && raw[i + 3] == 1 && raw[i + 4] == 0x09) {
                    frames++;
                }
            }
            File out = new File(mp4Path);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(buf);
            d.writeInt(24);
            d.writeBytes("ftypisom");
            d.writeInt(0x200);
            d.writeBytes("isommp41");
            long created = System.currentTimeMillis() / 1000 + 2082844800L;
            d.writeInt(8 + 108);
            d.writeBytes("moov");
            d.writeInt(108);
            d.writeBytes("mvhd");
            d.writeInt(0);
            d.writeInt((int) created);
            d.writeInt((int) created);
            d.writeInt(1000);
            d.writeInt((int) (frames * FRAME_MS));
            d.writeInt(0x00010000);
            d.writeShort(0x0100);
            d.write(new byte[10]);
            int[] matrix = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
            for (int m : matrix) {
                d.writeInt(m);
            }
            d.write(new byte[24]);
            d.writeInt(1);
            d.writeInt(8 + raw.length);
            d.writeBytes("mdat");
            d.write(raw);
            d.flush();
            Files.write(out.toPath(), buf.toByteArray());
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    // ---------------------------------------------------------------- LAN search and Wi-Fi link

    /** The cameras on the LAN: {"devices":[{device_id, dev_local_ip, dev_local_port, DEVICE_TYPE, DevChannelNum}]}. */
    public static String JniGetLocalDevices() {
        JSONObject result = new JSONObject();
        JSONArray list = new JSONArray();
        synchronized (LOCK) {
            for (Camera c : cameras().values()) {
                if (c.online) {
                    found.put(c.id, c);
                }
            }
            for (Camera c : found.values()) {
                JSONObject o = new JSONObject();
                put(o, "device_id", c.id);
                put(o, "dev_local_ip", c.lanIp);
                put(o, "dev_local_port", c.lanPort);
                put(o, "DEVICE_TYPE", c.model);
                put(o, "DevChannelNum", 1);
                list.put(o);
            }
        }
        put(result, "devices", list);
        return result.toString();
    }

    public static int JniDeleteAllLocalDevices() {
        synchronized (LOCK) {
            found.clear();
        }
        return 0;
    }

    /** Prepares the Wi-Fi link broadcast of a router's name, password and encryption. */
    public static int JniWifiLinkSendOpen(String ssid, String pwd, String type) {
        if (ssid == null || ssid.length() == 0) {
            return -1;
        }
        synchronized (LOCK) {
            linkSsid = ssid;
        }
        return 0;
    }

    /** Sends the link: every camera waiting for a network (offline) joins the router and comes online. */
    public static int JniWifiLinkSendStart() {
        List<String> joined = new ArrayList<String>();
        synchronized (LOCK) {
            if (linkSsid == null) {
                return -1;
            }
            for (Camera c : cameras().values()) {
                if (!c.online) {
                    c.online = true;
                    c.routerSsid = linkSsid;
                    joined.add(c.id);
                }
            }
        }
        for (String id : joined) {
            tellCloud(id, true);
        }
        return 0;
    }

    /** The camera tells its cloud that it joined a router (online) or left it, as a real camera does. */
    private static void tellCloud(String deviceId, boolean online) {
        JSONObject p = new JSONObject();
        put(p, "device_id", deviceId);
        put(p, "online", online);
        standin.Cloud.post("/standin/device/online", p);
    }

    public static int JniWifiLinkSendStop() {
        return 0;
    }

    public static int JniWifiLinkSendClose() {
        synchronized (LOCK) {
            linkSsid = null;
        }
        return 0;
    }

    // ---------------------------------------------------------------- for tests: the camera side

    /** "device_id/stream_id/lan|p2p[/audio][/talk]" of player playerId's open live or recorded stream, or null. */
    public static String standInStream(int playerId) {
        synchronized (LOCK) {
            Player p = players.get(playerId);
            if (p == null || p.cam == null) {
                return null;
            }
            return p.cam.id + "/" + p.streamId + "/" + (p.lan ? "lan" : "p2p") + (p.audio ? "/audio" : "")
                    + (p.talk ? "/talk" : "");
        }
    }

    /**
     * The cameras start again as the data file has them (e.g. after a test formatted a card or updated
     * firmware), and tell the cloud whether they are online.
     */
    public static void standInReset() {
        List<Camera> all;
        synchronized (LOCK) {
            loaded = false;
            all = new ArrayList<Camera>(cameras().values());
        }
        for (Camera c : all) {
            tellCloud(c.id, c.online);
        }
    }

    /** The camera loses its network for a moment: its open streams stop and each player gets 4040. */
    public static void standInDrop(String deviceId) {
        List<Event> out = new ArrayList<Event>();
        synchronized (LOCK) {
            for (Map.Entry<Integer, Player> e : players.entrySet()) {
                if (e.getValue().cam != null && e.getValue().cam.id.equals(deviceId)) {
                    closeStream(e.getValue());
                    out.add(new Event(4040, null, e.getKey()));
                }
            }
            sessions.remove(sessionKey(false, deviceId));
            sessions.remove(sessionKey(true, deviceId));
        }
        send(out);
    }

    /** The camera is reset to be paired again: it leaves its router and waits for the Wi-Fi link. */
    public static void standInAwaitLink(String deviceId) {
        synchronized (LOCK) {
            Camera c = cameras().get(deviceId);
            c.online = false;
            c.routerSsid = "";
            sessions.remove(sessionKey(false, deviceId));
            sessions.remove(sessionKey(true, deviceId));
        }
        tellCloud(deviceId, false);
    }

    // ---------------------------------------------------------------- state helpers (under LOCK)

    /** One frame a second while the stream that started it stays the same. */
    private static final class Tick implements Runnable {
        private final int playerId;
        private final int generation;

        Tick(int playerId, int generation) {
            this.playerId = playerId;
            this.generation = generation;
        }

        @Override
        public void run() {
            List<Event> out = new ArrayList<Event>();
            GLSurfaceView view;
            boolean again;
            synchronized (LOCK) {
                Player p = players.get(playerId);
                if (p == null || p.cam == null || p.generation != generation || (p.record && p.ended)) {
                    return;
                }
                view = p.view;
                if (p.recordOut != null) {
                    try {
                        p.recordOut.write(FRAME);
                    } catch (IOException e) {
                        e.printStackTrace();
                        stopRecording(p);
                    }
                }
                if (!p.decoded) {
                    p.decoded = true;
                    out.add(new Event(DECODESUCC, playerId, playerId));
                }
                if (p.record) {
                    p.position = Math.min(p.position + FRAME_MS, p.end);
                    out.add(new Event(GETCURRTIME, currentTime(playerId, p.position), playerId));
                    if (p.position >= p.end) {
                        p.ended = true;
                        out.add(new Event(JNIRESPONSECODE, reply("file_end", OK, p.cam.id, p.channel), 0));
                    }
                }
                again = !(p.record && p.ended);
            }
            drawFrame(view);
            send(out);
            if (again) {
                schedule(this);
            }
        }
    }

    private static void schedule(Runnable tick) {
        Handler h = current;
        if (tick != null && h != null) {
            h.postDelayed(tick, FRAME_MS);
        }
    }

    private static void send(Event e) {
        List<Event> one = new ArrayList<Event>();
        one.add(e);
        send(one);
    }

    /** Posts in order; a JSON reply becomes a JniResponseBean and JniResponseBean.jsonData. */
    private static void send(List<Event> events) {
        synchronized (NativeMediaPlayer.class) {
            Handler h = current;
            if (h == null) {
                return;
            }
            for (Event e : events) {
                Object obj = e.obj;
                if (obj instanceof JSONObject) {
                    String json = obj.toString();
                    JniResponseBean.jsonData = json;
                    obj = JniResponseBean.parse(json);
                }
                Message m = h.obtainMessage(e.what, obj);
                m.arg1 = e.arg1;
                h.sendMessage(m);
            }
        }
    }

    private static Player player(int playerId) {
        Player p = players.get(playerId);
        if (p == null) {
            p = new Player();
            players.put(playerId, p);
        }
        return p;
    }

    private static void closeStream(Player p) {
        stopRecording(p);
        p.generation++;
        p.cam = null;
        p.record = false;
        p.ended = false;
        p.decoded = false;
        p.audio = false;
        p.talk = false;
    }

    private static void stopRecording(Player p) {
        if (p.recordOut != null) {
            try {
                p.recordOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            p.recordOut = null;
        }
    }

    private static String sessionKey(boolean lan, String deviceId) {
        return (lan ? "LAN:" : "P2P:") + deviceId;
    }

    /**
     * The camera when it is online and, for a LAN request naming an address, at that address.
     * LAN requests without an address find the camera by its id.
     */
    private static Camera reachable(boolean lan, String deviceId, JSONObject req) {
        Camera c = deviceId == null ? null : cameras().get(deviceId);
        if (c == null || !c.online) {
            return null;
        }
        String ip = req.optString("dev_local_ip");
        if (lan && ip.length() > 0 && (!ip.equals(c.lanIp) || req.optInt("dev_local_port") != c.lanPort)) {
            return null;
        }
        return c;
    }

    /**
     * Checks dev_username / dev_passwd when the request has them: 6 for another user name, 402 for
     * a wrong password. A request without them needs an open session.
     */
    private static int authenticate(boolean lan, Camera c, JSONObject req) {
        if (!req.has("dev_username") && !req.has("dev_passwd")) {
            return sessions.contains(sessionKey(lan, c.id)) ? OK : NO_SUCH_USER;
        }
        if (!c.user.equals(req.optString("dev_username"))) {
            return NO_SUCH_USER;
        }
        return c.pwd.equals(req.optString("dev_passwd")) ? OK : WRONG_PASSWORD;
    }

    /** {position, end} of the first recorded moment in the request's range, or null. */
    private static long[] segmentFrom(Camera cam, JSONObject req) {
        long dst = TimeZone.getDefault().getDSTSavings();
        List<long[]> segments = recorded(cam, req.optLong("start_time") - dst, req.optLong("end_time") - dst);
        return segments.isEmpty() ? null : segments.get(0);
    }

    /**
     * The recorded parts of [from, to], sorted: each day's record segments in the phone's time
     * zone, none on days after today, none from before the last TF card format.
     */
    private static List<long[]> recorded(Camera cam, long from, long to) {
        List<long[]> out = new ArrayList<long[]>();
        from = Math.max(Math.max(from, to - 366 * DAY_MS), cam.formattedAt);
        if (from >= to) {
            return out;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from);
        midnight(day);
        day.add(Calendar.DAY_OF_MONTH, -1); // a segment may run past midnight
        Calendar today = Calendar.getInstance();
        midnight(today);
        while (day.getTimeInMillis() <= to && !day.after(today)) {
            for (int[] r : cam.records) {
                long start = at(day, r[0], 0);
                long end = at(day, r[1], r[1] <= r[0] ? 1 : 0);
                start = Math.max(start, from);
                end = Math.min(end, to);
                if (start < end) {
                    out.add(new long[] { start, end });
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Collections.sort(out, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return Long.compare(a[0], b[0]);
            }
        });
        return out;
    }

    private static void midnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static long at(Calendar day, int secondOfDay, int plusDays) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, secondOfDay / 3600);
        c.set(Calendar.MINUTE, secondOfDay / 60 % 60);
        c.set(Calendar.SECOND, secondOfDay % 60);
        return c.getTimeInMillis();
    }

    private static PostCurrTime currentTime(int playerId, long position) {
        PostCurrTime t = new PostCurrTime();
        t.setPlayerId(playerId);
        t.setCurrentTime(String.valueOf(position));
        return t;
    }

    private static JSONObject reply(String type, int code, String deviceId, int channel) {
        JSONObject o = new JSONObject();
        put(o, "type", type);
        put(o, "responseCode", code);
        put(o, "device_id", deviceId);
        put(o, "channel_id", channel);
        return o;
    }

    /** The cameras of the data file, read again when the property names another file. */
    private static Map<String, Camera> cameras() {
        String path = System.getProperty("smartcam.standin.data");
        if (loaded && (path == null ? loadedFrom == null : path.equals(loadedFrom))) {
            return cameras;
        }
        loaded = true;
        loadedFrom = path;
        cameras.clear();
        sessions.clear();
        found.clear();
        firmwareVersion = "";
        firmwareLink = "";
        if (path == null) {
            return cameras;
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            JSONObject fw = data.optJSONObject("firmware");
            if (fw != null) {
                firmwareVersion = fw.optString("versionName");
                firmwareLink = fw.optString("downloadLink");
            }
            JSONArray devices = data.optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                Camera c = new Camera();
                c.id = d.getString("device_id");
                c.model = d.optString("model");
                c.online = d.optBoolean("online");
                c.user = d.optString("local_user");
                c.pwd = d.optString("local_pwd");
                c.lanIp = d.optString("lan_ip");
                c.lanPort = d.optInt("lan_port");
                c.firmware = d.optString("firmware");
                JSONArray records = d.optJSONArray("records");
                for (int j = 0; records != null && j < records.length(); j++) {
                    JSONObject r = records.getJSONObject(j);
                    c.records.add(new int[] { seconds(r.getString("start")), seconds(r.getString("end")) });
                }
                JSONArray alarms = d.optJSONArray("alarms");
                String allWeek = "[{\"start\":\"00:00\",\"end\":\"23:59\",\"data\":[1,2,3,4,5,6,7]}]";
                put(c.params, "promptLang", "eng");
                put(c.params, "configSound", true);
                put(c.params, "sceneMode", 0);
                put(c.params, "streamMode", 1);
                put(c.params, "motDetOn", alarms != null && alarms.length() > 0);
                put(c.params, "motDetRecord", false);
                put(c.params, "motDetSens", 5);
                put(c.params, "tfCardStat", 0);
                put(c.params, "tfCardTotalCap", "32");
                put(c.params, "tfCardAvlCap", "24");
                put(c.params, "scheduleAlarm", allWeek);
                put(c.params, "scheduleRecord", allWeek);
                put(c.params, "timeZone", TimeZone.getDefault().getRawOffset() / 1000);
                cameras.put(c.id, c);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
            cameras.clear();
        }
        return cameras;
    }

    /** "HH:mm:ss" → seconds of the day. */
    private static int seconds(String time) {
        String[] f = time.split(":");
        int s = 0;
        for (int i = 0; i < 3; i++) {
            s = s * 60 + (i < f.length ? Integer.parseInt(f[i].trim()) : 0);
        }
        return s;
    }

    private static JSONObject parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean inRange(Object v, int min, int max) {
        return v instanceof Number && ((Number) v).intValue() >= min && ((Number) v).intValue() <= max;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
