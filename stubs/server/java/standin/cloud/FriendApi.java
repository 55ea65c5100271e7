// Stand-in cloud server, friends area: user search, friend list with friend groups, users' info.
package standin.cloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FriendApi extends Api {
    static final int PAGE = 10;
    /** Built-in friend group every new friend goes to. */
    static final int DEFAULT_GROUP = 0;

    FriendApi(State s) {
        super(s);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("/vrp/friend/getFriendList", user((r, me) -> {
            List<JSONObject> groups = new ArrayList<>();
            groups.add(Reply.obj("urg_id", DEFAULT_GROUP, "group_name", "My friends"));
            for (State.Group g : me.friendGroups) {
                groups.add(Reply.obj("urg_id", g.id, "group_name", g.name));
            }
            List<JSONObject> friends = new ArrayList<>();
            for (Map.Entry<Integer, Integer> f : me.friends.entrySet()) {
                State.Account a = s.accountById(f.getKey());
                if (a != null) {
                    friends.add(userJson(a).put("urg_id", f.getValue()));
                }
            }
            return Reply.data(Reply.obj("groups", groups, "friends", friends));
        }));
        // param {"nick_name": text, "uid": "-1" for the first page, else the user_id of the last row shown}
        routes.put("/vrp/friend/searchUser", user((r, me) -> {
            String text = r.field("nick_name").toLowerCase();
            int after = r.field("uid").matches("-?\\d+") ? Integer.parseInt(r.field("uid")) : -1;
            List<JSONObject> out = new ArrayList<>();
            for (State.Account a : s.accounts.values()) {
                if (out.size() < PAGE && a.id > after && a != me && !text.isEmpty()
                        && (a.nickName.toLowerCase().contains(text) || a.email.toLowerCase().contains(text))) {
                    out.add(userJson(a));
                }
            }
            return Reply.data(out);
        }));
        routes.put("/vrp/friend/getUserInfo", user((r, me) -> {
            List<JSONObject> out = new ArrayList<>();
            for (String name : r.list("userNames")) {
                State.Account a = s.account(name);
                if (a != null) {
                    out.add(userJson(a));
                }
            }
            return Reply.data(out);
        }));
        // Both users tell the cloud about a friendship they made in the chat service; either call makes it mutual.
        routes.put("/vrp/friend/addFriends", user((r, me) -> {
            State.Account a = s.account(r.str());
            if (a == null || a == me) {
                return Reply.fail(1001, "No such user");
            }
            me.friends.putIfAbsent(a.id, DEFAULT_GROUP);
            a.friends.putIfAbsent(me.id, DEFAULT_GROUP);
            return Reply.ok();
        }));
        routes.put("/vrp/friend/deleteFriend", user((r, me) -> {
            State.Account a = s.account(r.str());
            if (a == null || me.friends.remove(a.id) == null) {
                return Reply.fail(1001, "This user is not your friend");
            }
            a.friends.remove(me.id);
            return Reply.ok();
        }));
        routes.put("/vrp/friendGroup/addFriendGroup", user((r, me) -> {
            String name = r.str();
            if (name.isEmpty()) {
                return Reply.fail(1, "The group name is empty");
            }
            if (name.equals("My friends") || groupNamed(me.friendGroups, name) != null) {
                return Reply.fail(2002, "A group with this name already exists");
            }
            me.friendGroups.add(new State.Group(s.nextUrgId++, name));
            return Reply.ok();
        }));
        routes.put("/vrp/friendGroup/editFriendGroupName", user((r, me) -> {
            State.Group g = group(me.friendGroups, r.field("urg_id"));
            String name = r.field("new_group_name");
            if (g == null || name.isEmpty()) {
                return Reply.fail(1, "No such group");
            }
            if (groupNamed(me.friendGroups, name) != null && groupNamed(me.friendGroups, name) != g) {
                return Reply.fail(2002, "A group with this name already exists");
            }
            g.name = name;
            return Reply.ok();
        }));
        routes.put("/vrp/friendGroup/deleteFriendGroup", user((r, me) -> {
            State.Group g = group(me.friendGroups, r.str());
            if (g == null) {
                return Reply.fail(1, "This group cannot be deleted");
            }
            me.friendGroups.remove(g);
            me.friends.replaceAll((id, urg) -> urg == g.id ? DEFAULT_GROUP : urg);
            return Reply.ok();
        }));
    }
}
