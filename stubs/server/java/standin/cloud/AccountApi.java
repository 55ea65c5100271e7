// Stand-in cloud server, account area: platform address, sessions (PHPSESSID), sign-up with captcha,
// login, password reset by mailed code, the user's own info and avatar, app/firmware versions,
// and the IM stand-in's password check.
package standin.cloud;

import org.json.JSONObject;

import java.net.InetAddress;
import java.util.Map;

final class AccountApi extends Api {
    private final CloudServer server;

    AccountApi(State s, CloudServer server) {
        super(s);
        this.server = server;
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("/common/account/getUserServerIP", r -> Reply.data(Reply.obj(
                "user_server_ip", InetAddress.getLoopbackAddress().getHostAddress(),
                "user_server_port", String.valueOf(server.getPort()))));
        routes.put("/vrp/account/getCookie", r -> Reply.data(s.newSession()));
        routes.put("/vrp/account/forVisitor", r -> {
            if (s.sessions.containsKey(r.session)) {
                s.sessions.put(r.session, 0);
            }
            return Reply.ok();
        });
        routes.put("/vrp/account/login", this::login);
        // The IM stand-in's check at an IM login: the IM knows each account under its current password.
        routes.put("/standin/im/checkUser", r -> {
            State.Account a = s.account(r.field("user_name"));
            return a != null && a.pwdMd5.equalsIgnoreCase(r.field("pwd")) ? Reply.ok()
                    : Reply.fail(1002, "The password is wrong");
        });
        routes.put("/vrp/account/checkUsername", r -> {
            String email = r.str();
            if (!validEmail(email)) {
                return Reply.fail(1004, "Please enter a valid e-mail address");
            }
            return s.account(email) != null ? Reply.fail(1003, "This e-mail address is already registered")
                    : Reply.ok("This e-mail address can be used");
        });
        routes.put("/vrp/account/getcaptcha", r -> Reply.bytes("image/png", Pictures.captcha(s.newCaptcha(r.session))));
        routes.put("/vrp/account/signUp", this::signUp);
        routes.put("/vrp/account/sendResetpwdMail", r -> {
            String email = r.str();
            if (s.account(email) == null) {
                return Reply.fail(1001, "No account has this e-mail address");
            }
            s.newResetCode(email);
            return Reply.ok("A verification code was sent to " + email.trim());
        });
        routes.put("/vrp/account/resetPassword", r -> {
            State.Account a = s.account(r.field("email"));
            String code = s.getResetCode(r.field("email"));
            if (a == null) {
                return Reply.fail(1001, "No account has this e-mail address");
            }
            if (code == null || !code.equals(r.field("code"))) {
                return Reply.fail(1006, "The verification code is wrong");
            }
            if (!validMd5(r.field("pwd"))) {
                return Reply.fail(1007, "The password is not valid");
            }
            a.pwdMd5 = r.field("pwd").toLowerCase();
            s.resetCodes.remove(a.email.toLowerCase());
            return Reply.ok("The password was reset");
        });
        routes.put("/vrp/user/getUserInfo", user((r, me) -> Reply.data(Reply.obj("userId", String.valueOf(me.id),
                "user_name", me.email, "email_addr", me.email, "phone", me.phone, "realName", me.realName,
                "userImg", me.userImg, "nickName", me.nickName, "province_no", "", "city_no", "", "areas_no", "",
                "areas_id", "", "email_check", "1"))));
        routes.put("/vrp/user/changeNickName", user((r, me) -> {
            if (r.str().isEmpty()) {
                return Reply.fail(1008, "The nickname is empty");
            }
            me.nickName = r.str();
            return Reply.ok("The nickname was changed");
        }));
        routes.put("/vrp/user/realName", user((r, me) -> {
            if (r.str().isEmpty()) {
                return Reply.fail(1008, "The name is empty");
            }
            me.realName = r.str();
            return Reply.ok("The name was changed");
        }));
        routes.put("/vrp/user/setPasswordWithTheOldOne", user((r, me) -> {
            if (!me.pwdMd5.equalsIgnoreCase(r.field("old_pwd"))) {
                return Reply.fail(1002, "The old password is wrong");
            }
            if (!validMd5(r.field("new_pwd"))) {
                return Reply.fail(1007, "The new password is not valid");
            }
            me.pwdMd5 = r.field("new_pwd").toLowerCase();
            return Reply.ok("The password was changed");
        }));
        routes.put("/vrp/img/setUserImg", user((r, me) -> {
            Request.Part p = r.filePart();
            if (p == null || p.data().length == 0) {
                return Reply.fail(1009, "No picture was sent");
            }
            return Reply.json("code", 0, "msg", "The picture was uploaded",
                    "data", s.storeFile("avatar", extension(p.filename()), p.data()));
        }));
        routes.put("/vrp/user/userImg", user((r, me) -> {
            if (!s.files.containsKey(r.str())) {
                return Reply.fail(1009, "No such picture");
            }
            me.userImg = r.str();
            return Reply.ok("The head picture was changed");
        }));
        routes.put("/vrp/version/vrp", r -> s.appVersion == null ? Reply.fail(1, "No version information")
                : Reply.data(new JSONObject(s.appVersion.toString())));
        // The app package of the data file's appVersion.downloadLink: a few bytes, not a signed package.
        String link = s.appVersion == null ? "" : s.appVersion.optString("downloadLink");
        if (!link.isEmpty()) {
            routes.put(java.net.URI.create(link).getPath(), r -> Reply.bytes("application/vnd.android.package-archive",
                    ("smartcam " + s.appVersion.optString("versionName")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        routes.put("/vrp/version/deviceFirmware", r -> {
            if (!s.devices.containsKey(r.str())) {
                return Reply.fail(1001, "The device does not exist");
            }
            return s.firmware == null ? Reply.fail(1, "No firmware information")
                    : Reply.data(new JSONObject(s.firmware.toString()));
        });
    }

    private Reply login(Request r) {
        if (!s.sessions.containsKey(r.session)) {
            return Reply.fail(NOT_LOGGED_IN, "The session has expired, please try again");
        }
        State.Account a = s.account(r.field("user_name"));
        if (a == null) {
            return Reply.fail(1001, "No account has this e-mail address");
        }
        if (!a.pwdMd5.equalsIgnoreCase(r.field("pwd"))) {
            return Reply.fail(1002, "The password is wrong");
        }
        s.sessions.put(r.session, a.id);
        return Reply.json("code", 0, "msg", "Logged in",
                "data", Reply.obj("userId", String.valueOf(a.id), "user_name", a.email, "nickName", a.nickName));
    }

    private Reply signUp(Request r) {
        String email = r.field("user_name");
        // The app fetches the captcha before it has a session (it sends PHPSESSID=null) and signs
        // up with a new one, so a captcha drawn without a session counts as well.
        String expected = s.captchas.get(r.session);
        String sessionKey = r.session;
        if (expected == null || !expected.equalsIgnoreCase(r.field("code"))) {
            expected = s.captchas.get("null");
            sessionKey = "null";
        }
        if (expected == null || !expected.equalsIgnoreCase(r.field("code"))) {
            return Reply.fail(1005, "The verification code is wrong");
        }
        if (!validEmail(email)) {
            return Reply.fail(1004, "Please enter a valid e-mail address");
        }
        if (s.account(email) != null) {
            return Reply.fail(1003, "This e-mail address is already registered");
        }
        if (!validMd5(r.field("pwd"))) {
            return Reply.fail(1007, "The password is not valid");
        }
        s.captchas.remove(sessionKey);
        s.addAccount(email, r.field("pwd"));
        return Reply.ok("Registered");
    }

    private static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean validMd5(String p) {
        return p.matches("[0-9a-fA-F]{32}");
    }

    static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot).toLowerCase();
        return ext.matches("\\.(jpe?g|png|gif)") ? ext : ".jpg";
    }
}
