// Stand-in cloud server, community area: posts with pictures, likes, comments and replies.
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CommunityApi extends Api {
    static final int PAGE = 10, MAX_PICTURES = 9;
    static final int POST_GONE = 3601, COMMENT_FAILED = 3602, COMMENT_GONE = 3603, NOT_YOURS = 3606;

    CommunityApi(State s) {
        super(s);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("/vrp/community/getShareLifeList", this::list);
        routes.put("/vrp/community/shareLifeInfo", r -> {
            State.Post p = post(r.str());
            if (p == null) {
                return Reply.fail(POST_GONE, "The post was deleted");
            }
            State.Account me = s.userOf(r);
            Set<Integer> users = new LinkedHashSet<>();
            users.add(p.uid);
            List<JSONObject> comments = new ArrayList<>();
            for (State.Comment c : p.comments) {
                users.add(c.uid);
                users.add(c.pUid);
                comments.add(Reply.obj("slc_id", String.valueOf(c.slcId), "sl_id", String.valueOf(c.slId),
                        "uid", String.valueOf(c.uid), "pslc_id", String.valueOf(c.pslcId), "p_uid", String.valueOf(c.pUid),
                        "content", c.content, "add_time", String.valueOf(c.addSec)));
            }
            return Reply.data(Reply.obj("shareLifeInfo", postJson(p),
                    "isPraise", me != null && p.likers.contains(me.id) ? "1" : "0",
                    "usersList", usersJson(users), "commentList", comments));
        });
        routes.put("/vrp/community/likeTheShare", user((r, me) -> like(r, me, true)));
        routes.put("/vrp/community/cancelTheSharePraise", user((r, me) -> like(r, me, false)));
        routes.put("/vrp/community/commentTheShare", user((r, me) -> {
            State.Post p = post(r.field("sl_id"));
            if (p == null) {
                return Reply.fail(POST_GONE, null);
            }
            String text = r.field("comment");
            if (text.isEmpty()) {
                return Reply.fail(COMMENT_FAILED, null);
            }
            State.Comment c = new State.Comment();
            String parent = r.field("pslc_id").isEmpty() ? "0" : r.field("pslc_id");
            if (!parent.equals("0")) {
                State.Comment pc = comment(p, parent);
                if (pc == null) {
                    return Reply.fail(COMMENT_GONE, null);
                }
                c.pslcId = pc.slcId;
                c.pUid = pc.uid;
            }
            c.slcId = s.nextCommentId++;
            c.slId = p.slId;
            c.uid = me.id;
            c.content = text;
            c.addSec = System.currentTimeMillis() / 1000;
            p.comments.add(c);
            return Reply.ok();
        }));
        routes.put("/vrp/community/deleteComment", user((r, me) -> {
            for (State.Post p : s.posts) {
                State.Comment c = comment(p, r.str());
                if (c != null) {
                    if (c.uid != me.id && p.uid != me.id) {
                        return Reply.fail(NOT_YOURS, null);
                    }
                    p.comments.remove(c);
                    return Reply.ok();
                }
            }
            return Reply.fail(COMMENT_GONE, null);
        }));
        routes.put("/vrp/img/shareLifeImgs", user((r, me) -> {
            Request.Part part = r.filePart();
            if (part == null || part.data().length == 0) {
                return Reply.fail(1009, "No picture was sent");
            }
            String pic = s.storeFile("share", AccountApi.extension(part.filename()), part.data());
            byte[] small = Pictures.thumbnail(part.data());
            String thumb = small == null ? pic : s.storeFile("share", "_thumb.jpg", small);
            return Reply.data(Reply.obj("pic", pic, "thumb", thumb));
        }));
        routes.put("/vrp/community/shareLife", user((r, me) -> {
            String text = r.field("content");
            JSONArray images = r.obj().optJSONArray("images");
            if (text.isEmpty() && (images == null || images.length() == 0)) {
                return Reply.fail(1, "The post is empty");
            }
            State.Post p = new State.Post();
            p.slId = s.nextPostId++;
            p.uid = me.id;
            p.content = text;
            p.createdSec = System.currentTimeMillis() / 1000;
            for (int i = 0; images != null && i < images.length() && p.images.size() < MAX_PICTURES; i++) {
                JSONObject im = images.optJSONObject(i);
                if (im != null && s.files.containsKey(im.optString("pic"))) {
                    p.images.add(new String[]{im.optString("thumb", im.optString("pic")), im.optString("pic")});
                }
            }
            s.posts.add(p);
            return Reply.ok();
        }));
    }

    /** A page of posts, newest first: param "0" is the first page, otherwise the posts older than that sl_id. */
    private Reply list(Request r) {
        int before = r.str().matches("\\d+") ? Integer.parseInt(r.str()) : 0;
        State.Account me = s.userOf(r);
        List<JSONObject> posts = new ArrayList<>();
        List<String> liked = new ArrayList<>();
        Set<Integer> users = new LinkedHashSet<>();
        for (int i = s.posts.size() - 1; i >= 0 && posts.size() < PAGE; i--) {
            State.Post p = s.posts.get(i);
            if (before == 0 || p.slId < before) {
                posts.add(postJson(p));
                users.add(p.uid);
                if (me != null && p.likers.contains(me.id)) {
                    liked.add(String.valueOf(p.slId));
                }
            }
        }
        return Reply.data(Reply.obj("usersList", usersJson(users), "shareLifeList", posts, "praiseList", liked));
    }

    private Reply like(Request r, State.Account me, boolean on) {
        State.Post p = post(r.str());
        if (p == null) {
            return Reply.fail(POST_GONE, null);
        }
        if (on) {
            p.likers.add(me.id);
        } else {
            p.likers.remove(me.id);
        }
        return Reply.ok();
    }

    private JSONObject postJson(State.Post p) {
        List<String> thumbs = new ArrayList<>(), pics = new ArrayList<>();
        for (String[] im : p.images) {
            thumbs.add(im[0]);
            pics.add(im[1]);
        }
        return Reply.obj("sl_id", String.valueOf(p.slId), "uid", String.valueOf(p.uid), "content", p.content,
                "comment_num", String.valueOf(p.comments.size()), "like_num", String.valueOf(p.likers.size()),
                "created_time", String.valueOf(p.createdSec), "thumb", thumbs, "pic", pics);
    }

    private List<JSONObject> usersJson(Set<Integer> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (int id : ids) {
            State.Account a = s.accountById(id);
            if (a != null) {
                out.add(Reply.obj("user_id", String.valueOf(a.id), "nickname", a.nickName, "user_img", a.userImg));
            }
        }
        return out;
    }

    private State.Post post(String slId) {
        for (State.Post p : s.posts) {
            if (String.valueOf(p.slId).equals(slId)) {
                return p;
            }
        }
        return null;
    }

    private static State.Comment comment(State.Post p, String slcId) {
        for (State.Comment c : p.comments) {
            if (String.valueOf(c.slcId).equals(slcId)) {
                return c;
            }
        }
        return null;
    }
}
