// Stand-in cloud server: what every API area shares (route registration, the logged-in check).
package standin.cloud;

import java.util.List;
import java.util.Map;

abstract class Api {
    /** Code of every reply to a request whose PHPSESSID is not logged in (the app's "log in again"). */
    static final int NOT_LOGGED_IN = 2005;

    interface Handler {
        Reply handle(Request r) throws Exception;
    }

    interface UserHandler {
        Reply handle(Request r, State.Account me) throws Exception;
    }

    final State s;

    Api(State s) {
        this.s = s;
    }

    abstract void register(Map<String, Handler> routes);

    /** A handler that answers NOT_LOGGED_IN unless the request's session is logged in. */
    Handler user(UserHandler h) {
        return r -> {
            State.Account me = s.userOf(r);
            return me == null ? Reply.fail(NOT_LOGGED_IN, "Please log in first") : h.handle(r, me);
        };
    }

    /** The fields of a user that chat, friend and share replies carry (ChatUserInfo keys). */
    static org.json.JSONObject userJson(State.Account a) {
        return Reply.obj("user_id", String.valueOf(a.id), "user_name", a.email, "email_addr", a.email,
                "nickname", a.nickName, "user_img", a.userImg, "note_name", "");
    }

    static State.Group group(List<State.Group> groups, String id) {
        for (State.Group g : groups) {
            if (String.valueOf(g.id).equals(id)) {
                return g;
            }
        }
        return null;
    }

    static State.Group groupNamed(List<State.Group> groups, String name) {
        for (State.Group g : groups) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }
}
