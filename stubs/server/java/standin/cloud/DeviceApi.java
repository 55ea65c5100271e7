// Stand-in cloud server, device area: device groups, binding cameras to accounts, sharing them,
// their names/passwords/push switch as the cloud keeps them, and the cameras' alarm messages.
package standin.cloud;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class DeviceApi extends Api {
    static final int PAGE = 10;
    /** Built-in groups: every device bound by its owner starts in "0"; "1" holds devices shared with me. */
    static final int DEFAULT_CATE = 0, SHARED_CATE = 1;

    DeviceApi(State s) {
        super(s);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("/common/account/checkDevice", r -> {
            State.Device d = s.devices.get(r.str());
            if (d == null) {
                return Reply.fail(1001, "The device does not exist");
            }
            State.Account me = s.userOf(r); // its owner may add it again (its Wi-Fi changed from its settings)
            return d.owner.isEmpty() || me != null && d.owner.equals(me.email) ? Reply.json("code", 0, "data", !d.verify.isEmpty())
                    : Reply.fail(2002, "The device is already bound");
        });
        // A camera's own report (from the camera stand-in): it joined a router, or left it.
        routes.put("/standin/device/online", r -> {
            State.Device d = s.devices.get(r.field("device_id"));
            if (d == null) {
                return Reply.fail(1001, "The device does not exist");
            }
            d.online = r.obj().optBoolean("online");
            return Reply.ok();
        });
        routes.put("/vrp/deviceCate/getFenZuList", user((r, me) -> {
            List<JSONObject> out = new ArrayList<>();
            out.add(Reply.obj("cate_id", String.valueOf(DEFAULT_CATE), "cate_name", "My devices"));
            out.add(Reply.obj("cate_id", String.valueOf(SHARED_CATE), "cate_name", "Shared with me"));
            for (State.Group g : me.deviceGroups) {
                out.add(Reply.obj("cate_id", String.valueOf(g.id), "cate_name", g.name));
            }
            return Reply.data(out);
        }));
        routes.put("/vrp/deviceCate/saveFenzu", user((r, me) -> {
            String name = r.str();
            if (name.isEmpty()) {
                return Reply.fail(2001, null);
            }
            if (groupNamed(me.deviceGroups, name) != null) {
                return Reply.fail(2002, null);
            }
            me.deviceGroups.add(new State.Group(s.nextCateId++, name));
            return Reply.ok();
        }));
        routes.put("/vrp/deviceCate/updateFenZu", user((r, me) -> {
            State.Group g = group(me.deviceGroups, r.field("cate_id"));
            String name = r.field("cate_name");
            if (g == null || name.isEmpty()) {
                return Reply.fail(2001, null);
            }
            if (groupNamed(me.deviceGroups, name) != null && groupNamed(me.deviceGroups, name) != g) {
                return Reply.fail(2002, null);
            }
            g.name = name;
            return Reply.ok();
        }));
        routes.put("/vrp/deviceCate/deleteFenZu", user((r, me) -> {
            State.Group g = group(me.deviceGroups, r.str());
            if (g == null) {
                return Reply.fail(2001, null);
            }
            me.deviceGroups.remove(g);
            for (State.Device d : s.devices.values()) {
                if (d.owner.equals(me.email) && d.ownerCate == g.id) {
                    d.ownerCate = DEFAULT_CATE;
                }
            }
            return Reply.ok();
        }));
        routes.put("/vrp/device/getVRDevices", user((r, me) -> Reply.data(devicesOf(me, null))));
        routes.put("/vrp/device/getDevicesByCateId", user((r, me) -> Reply.data(devicesOf(me, r.str()))));
        routes.put("/vrp/device/bindDevice", user(this::bind));
        routes.put("/vrp/device/BindSharedDevice", user((r, me) -> {
            State.Device d = s.devices.get(r.field("device_id"));
            if (d == null) {
                return Reply.fail(1001, null);
            }
            if (d.owner.isEmpty()) {
                return Reply.fail(2001, null);
            }
            if (d.owner.equals(me.email) || d.shares.containsKey(me.email)) {
                return Reply.fail(2002, null);
            }
            if (!d.localUser.equals(r.field("local_user")) || !d.localPwd.equals(r.field("local_pwd"))) {
                return Reply.fail(2004, null);
            }
            d.shares.put(me.email, r.field("device_name").isEmpty() ? d.id : r.field("device_name"));
            return Reply.ok();
        }));
        routes.put("/vrp/device/breakDevice", user((r, me) -> unbind(r, me, true)));
        routes.put("/vrp/device/breakShareDevice", user((r, me) -> unbind(r, me, false)));
        routes.put("/vrp/device/checkDeviceLocalUserPwd", user((r, me) -> {
            State.Device d = mine(me, r.field("device_id"));
            if (d == null) {
                return Reply.fail(1001, "The device is not in your list");
            }
            return d.localUser.equals(r.field("local_user")) && d.localPwd.equals(r.field("local_pwd"))
                    ? Reply.ok("The device user name and password are right")
                    : Reply.fail(2004, "The device user name or password is wrong");
        }));
        routes.put("/vrp/device/setDeviceName", user((r, me) -> {
            State.Device d = mine(me, r.field("device_id"));
            String name = r.field("device_name");
            if (d == null || name.isEmpty()) {
                return Reply.fail(1001, "The device is not in your list");
            }
            if (d.owner.equals(me.email)) {
                d.ownerName = name;
            } else {
                d.shares.put(me.email, name);
            }
            return Reply.ok();
        }));
        routes.put("/vrp/device/setDevicePassword", user((r, me) -> {
            State.Device d = mine(me, r.field("device_id"));
            if (d == null || r.field("password").isEmpty()) {
                return Reply.fail(1001, "The device is not in your list");
            }
            d.localPwd = r.field("password");
            return Reply.ok();
        }));
        routes.put("/common/device/setDeviceActiveCheck", user((r, me) -> {
            State.Device d = mine(me, r.field("device_id"));
            if (d == null || !r.field("status").matches("[01]")) {
                return Reply.fail(1001, null);
            }
            d.activeCheck = Integer.parseInt(r.field("status"));
            return Reply.ok();
        }));
        routes.put("/vrp/device/checkDeviceAlarmMessage", user(this::alarms));
        routes.put("/vrp/device/deleteAlarmMessage", user((r, me) -> {
            for (String id : r.list("am_ids")) {
                if (id.matches("\\d+")) {
                    me.deletedAlarms.add(Integer.parseInt(id));
                }
            }
            return Reply.ok();
        }));
        routes.put("/vrp/device/getTheSharedDeviceUserList", user((r, me) -> {
            State.Device d = s.devices.get(r.field("device_id"));
            if (d == null || !d.owner.equals(me.email)) {
                return Reply.fail(1001, "Only the device's owner can see whom it is shared with");
            }
            List<JSONObject> out = new ArrayList<>();
            for (Map.Entry<String, String> e : d.shares.entrySet()) {
                State.Account a = s.account(e.getKey());
                if (a != null) {
                    out.add(userJson(a).put("device_name", e.getValue()));
                }
            }
            return Reply.data(out);
        }));
        routes.put("/vrp/device/getTheSharedDeviceMasterInfo", user((r, me) -> {
            State.Device d = mine(me, r.field("device_id"));
            State.Account owner = d == null ? null : s.account(d.owner);
            return owner == null ? Reply.fail(1001, "The device is not in your list") : Reply.data(userJson(owner));
        }));
        routes.put("/vrp/device/breakShareDeviceByMaster", user((r, me) -> {
            State.Device d = s.devices.get(r.field("device_id"));
            if (d == null || !d.owner.equals(me.email)) {
                return Reply.fail(1001, "Only the device's owner can stop sharing it");
            }
            List<String> ids = r.list("user_ids");
            d.shares.keySet().removeIf(email -> s.account(email) == null
                    || ids.contains(String.valueOf(s.account(email).id)));
            return Reply.ok();
        }));
    }

    /** Picture of an alarm message: /alarm/<am_id>.jpg. */
    Reply alarmPicture(String path) throws Exception {
        if (path.matches("/alarm/\\d+\\.jpg")) {
            int id = Integer.parseInt(path.substring(7, path.length() - 4));
            for (State.Alarm a : s.alarms) {
                if (a.amId == id) {
                    return Reply.bytes("image/jpeg",
                            Pictures.alarm(new SimpleDateFormat("HH:mm:ss").format(new Date(a.timeMs)), id));
                }
            }
        }
        return null;
    }

    private Reply bind(Request r, State.Account me) {
        State.Device d = s.devices.get(r.field("device_id"));
        if (d == null) {
            return Reply.fail(1001, null);
        }
        if (!d.owner.isEmpty() && !d.owner.equals(me.email)) {
            return Reply.fail(2002, null);
        }
        if (!d.online) {
            return Reply.fail(2003, null);
        }
        if (!d.localUser.equals(r.field("local_user")) || !d.localPwd.equals(r.field("local_pwd"))) {
            return Reply.fail(2004, null);
        }
        if (!d.verify.isEmpty() && !d.verify.equals(r.field("verify"))) {
            return Reply.fail(2006, "The verify code is wrong");
        }
        String cate = r.field("cate_id").isEmpty() ? String.valueOf(DEFAULT_CATE) : r.field("cate_id");
        if (!cate.equals(String.valueOf(DEFAULT_CATE)) && group(me.deviceGroups, cate) == null) {
            return Reply.fail(2005, null);
        }
        d.owner = me.email;
        d.ownerName = r.field("device_name").isEmpty() ? d.id : r.field("device_name");
        d.ownerCate = Integer.parseInt(cate);
        d.shares.remove(me.email);
        return Reply.ok();
    }

    /** breakDevice unbinds my own devices (and drops my shares of the listed ones); breakShareDevice drops shares. */
    private Reply unbind(Request r, State.Account me, boolean own) {
        int done = 0;
        for (String id : r.list("ids")) {
            State.Device d = s.devices.get(id);
            if (d == null) {
                continue;
            }
            if (own && d.owner.equals(me.email)) {
                d.owner = "";
                d.ownerName = "";
                d.ownerCate = DEFAULT_CATE;
                d.shares.clear();
                done++;
            } else if (d.shares.remove(me.email) != null) {
                done++;
            }
        }
        return done > 0 ? Reply.ok() : Reply.fail(1001, "The device is not in your list");
    }

    private Reply alarms(Request r, State.Account me) {
        int before = r.param instanceof Number ? ((Number) r.param).intValue()
                : r.str().matches("\\d+") ? Integer.parseInt(r.str()) : 0;
        List<JSONObject> out = new ArrayList<>();
        for (int i = s.alarms.size() - 1; i >= 0 && out.size() < PAGE; i--) {
            State.Alarm a = s.alarms.get(i);
            String name = nameFor(me, a.device);
            if ((before == 0 || a.amId < before) && name != null && !me.deletedAlarms.contains(a.amId)) {
                out.add(Reply.obj("am_id", String.valueOf(a.amId), "device_id", a.device.id, "device_name", name,
                        "pic", "http://www.server.example/alarm/" + a.amId + ".jpg",
                        "create_time", String.valueOf(a.timeMs), "alarm_type", a.type));
            }
        }
        return Reply.data(out);
    }

    /** The devices I own or that are shared with me, all or those of one group. */
    private List<JSONObject> devicesOf(State.Account me, String cate) {
        List<JSONObject> out = new ArrayList<>();
        for (State.Device d : s.devices.values()) {
            String name = nameFor(me, d);
            if (name == null) {
                continue;
            }
            boolean own = d.owner.equals(me.email);
            int cateId = own ? d.ownerCate : SHARED_CATE;
            if (cate != null && !cate.equals(String.valueOf(cateId))) {
                continue;
            }
            State.Account owner = s.account(d.owner);
            out.add(Reply.obj("device_id", d.id, "device_name", name, "device_model", d.model,
                    "device_status", d.online ? 1 : 0, "bind_status", own ? 1 : 2, "active_check", d.activeCheck,
                    "device_p2pversion", d.firmware, "id", d.seq, "cate_id", cateId,
                    "user_id", owner == null ? 0 : owner.id, "local_user", d.localUser, "local_pwd", d.localPwd));
        }
        return out;
    }

    /** My name for a device, or null when it is neither mine nor shared with me. */
    private static String nameFor(State.Account me, State.Device d) {
        return d.owner.equals(me.email) ? d.ownerName : d.shares.get(me.email);
    }

    private State.Device mine(State.Account me, String id) {
        State.Device d = s.devices.get(id);
        return d == null || nameFor(me, d) == null ? null : d;
    }
}
