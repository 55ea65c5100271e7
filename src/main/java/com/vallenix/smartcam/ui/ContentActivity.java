/*
 * Shows one community post with its author, text, pictures, like and comment counts, and the
 * comments below it, for the post id passed in the "responseDatakey" intent extra. onCreate builds
 * the views, then loadData asks CommunityManager for the post and its comments. The answers arrive
 * as broadcasts in action(), which stores the post in msg, refills commentList and calls
 * updateView to redraw the header. Liking, commenting and deleting also go through the manager,
 * and a successful result refetches the post or the list so the counts stay current.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.ForwardCommentAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CommentListItem;
import com.vallenix.smartcam.bean.MsgItem;
import com.vallenix.smartcam.managers.CommunityManager;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentActivity extends BaseActivity implements OnClickListener{
    private TitleView contentTitle;
    private ListView forwardList;
    private RadioButton commentMsg;
    private RadioButton argeeMsg;
    private String wid;
    /**
     * The adapter is built on this same list, and action() clears and refills it in place before
     * notifying the adapter, so the reference must not be replaced.
     */
    private List<CommentListItem> commentList = new ArrayList<CommentListItem>();
    private ForwardCommentAdapter commentAdapter;
    private ListView commentListView;
    private CircleImageView userIcon;
    private TextView userName;
    private TextView sendTime;
    private TextView content;
    private LinearLayout contentImgGroup;
    private ImageView contentImg0;
    private ImageView contentImg1;
    private ImageView contentImg2;
    private ImageView contentImg3;
    private ImageView contentImg4;
    private ImageView contentImg5;
    private ImageView contentImg6;
    private ImageView contentImg7;
    private ImageView contentImg8;
    private TextView commentNum;
    private TextView agreeNum;
    private View commentLine;
    private RadioButton commentAction;
    private RadioButton agreeAction;
    private CommunityManager manager;
    private MsgItem msg;
    /**
     * updateView fills one slot per picture view by looking up ids named imgs0 to imgs8.
     */
    private ImageView[] imgs = {contentImg0, contentImg1,
            contentImg2, contentImg3, contentImg4, contentImg5, contentImg6,
            contentImg7, contentImg8};

    /**
     * Static, so it is kept across instances; action() sets it from the user id of the post last
     * loaded.
     */
    public static String talkId;
    private RelativeLayout forwardCommentLy;
    /**
     * FRAGMENT_TAG starts at -1, which matches neither mode, so the first showContent call always
     * applies its visibility change.
     */
    private final int FORWARD_FRAGMENT_TAG = 0, COMMENT_FRAGMENT_TAG = 1;
    private int FRAGMENT_TAG = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        manager = CommunityManager.getInstance();
        initView();
        loadData();

    }

    private void initView() {
        forwardList = (ListView) findViewById(R.id.forward_list);
        commentMsg = (RadioButton) findViewById(R.id.comment_msg);
        argeeMsg = (RadioButton) findViewById(R.id.argee_msg);
        contentTitle = (TitleView) findViewById(R.id.content_title);
        contentTitle.setTitle(R.string.article);
        contentTitle.setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // wid is the post id used for every request on this screen.
        Intent i = getIntent();
        if (i != null) {
            wid = i.getStringExtra("responseDatakey");
        }
        // finish() only schedules closing, so the rest of initView still runs; loadData then sends
        // nothing because wid is empty.
        if (TextUtils.isEmpty(wid)) {
            finish();
        }
        // Inflated without a parent and added as the list header, so the post scrolls together
        // with its comments.
        View headerView = View.inflate(this, R.layout.community_head_view,
                null);
        commentListView = (ListView) findViewById(R.id.comment_list);

        commentAdapter = new ForwardCommentAdapter(this, commentList, manager);
        userIcon = (CircleImageView) headerView.findViewById(R.id.msg_icon);
        userName = (TextView) headerView.findViewById(R.id.msg_item_name);
        sendTime = (TextView) headerView.findViewById(R.id.msg_item_time);
        content = (TextView) headerView
                .findViewById(R.id.msg_item_content_text);
        contentImgGroup = (LinearLayout) headerView
                .findViewById(R.id.msg_item_content_img);
        // These look up the same comment_msg and argee_msg buttons as commentMsg and argeeMsg.
        commentAction = (RadioButton) findViewById(R.id.comment_msg);
        agreeAction = (RadioButton) findViewById(R.id.argee_msg);
        commentNum = (TextView) headerView.findViewById(R.id.comment_num);
        agreeNum = (TextView) headerView.findViewById(R.id.agree_num);
        commentLine = headerView.findViewById(R.id.comment_line);
        forwardCommentLy=(RelativeLayout)headerView.findViewById(R.id.forward_rl);
        headerView.findViewById(R.id.comment_content).setOnClickListener(this);
        commentListView.addHeaderView(headerView);
        // Does nothing until a successful post response has set msg; it then sends a broadcast
        // with code 301 and opens the comment editor for the loaded post's id.
        commentAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg != null) {
                    if (manager != null) {
                        Contsts.actionBroadcast(ContentActivity.this, 301, "com.longse.acesmart.commentmsg");//点击评论按钮
                    }
                    Contsts.startEditorForwardCommentActivity(
                            ContentActivity.this, COMMENT_FRAGMENT_TAG,
                            msg.getMsgId());
                }
            }
        });
        // Toggles the like: isMyAgree picks cancel or agree, and a 200 reply on the agree action
        // refetches the post so the icon and count refresh; action() closes the progress dialog.
        agreeAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg != null) {
                    String id = msg.getMsgId();
                    if (manager != null) {
                        showProgressDialog();
                        if (msg.isMyAgree()) {
                            manager.cancelAgreeMsg(id);
                        } else {
                            manager.agreeMsg(id);
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs only after a successful post response has set msg, so msg is non-null here; it redraws
     * the whole header and reattaches the adapter each time.
     */
    private void updateView() {
        if (msg.getPicUrls().size() == 0) {
            contentImgGroup.setVisibility(View.GONE);
        } else {
            contentImgGroup.setVisibility(View.VISIBLE);
        }
        // The nine picture views are resolved by name at runtime, so the layout must define ids
        // imgs0 through imgs8 inside the picture group.
        for (int x = 0; x < 9; x++) {
            int id = getResources().getIdentifier("imgs" + x, "id",
                    getPackageName());
            imgs[x] = (ImageView) contentImgGroup.findViewById(id);
            imgs[x].setVisibility(View.INVISIBLE);
        }
        commentListView.setAdapter(commentAdapter);
        new HTTPClient(msg.getIconUrl(), userIcon);
        String name = msg.getNameStr();
        if (!TextUtils.isEmpty(name)) {
            userName.setText(name);
        }
        sendTime.setText(msg.getMsgDate(this));
        content.setText(msg.getContent());
        // Both counts are the label text followed directly by the number from the post, e.g. the
        // label and 3 give the label with 3 appended.
        commentNum.setText(getString(R.string.msg_item_comment_text)
                + msg.getCommentNum());
        agreeNum.setText(getString(R.string.msg_item_agree_text)
                + msg.getAgreeNum());

        for (int j = 0; j < contentImgGroup.getChildCount(); j++) {
            contentImgGroup.getChildAt(j).setVisibility(View.GONE);
        }

        commentAction.setText(R.string.msg_item_comment_text);
        if (msg.isMyAgree()) {
            agreeAction.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_dianzan_on), null, null, null);
        } else {
            agreeAction.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_zan), null, null, null);
        }
        agreeAction.setText(R.string.msg_item_agree_text);

        // list collects the map's values in iteration order, the same order the next loop assigns
        // p, so the picture at slot p opens the browser at entry p of list; the keys are what gets
        // loaded into the views.
        int p = 0;
        list.clear();
        for (Map.Entry<String, String> e : msg.getPicUrls().entrySet()) {
            list.add(e.getValue());
        }
        for (final Map.Entry<String, String> e : msg.getPicUrls().entrySet()) {
            ImageView img = imgs[p];
            img.setVisibility(View.VISIBLE);
            ((LinearLayout) img.getParent()).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(e.getKey(), img);

            // The listener needs an effectively final copy of p; tapping the third picture passes
            // index 2 to the image browser.
            final int finalP = p;
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = e.getValue();
                    if (!TextUtils.isEmpty(url)) {
                        Contsts.startImageBrowseActivity(ContentActivity.this, list, finalP, 0);
                    }
                }

            });
            p++;
        }
        // The header always ends in comment mode, which shows the comment list and its divider.
        showContent(COMMENT_FRAGMENT_TAG);
    }

    /**
     * Reused across updateView calls and cleared at the start of each one, so it never holds a
     * previous post's URLs.
     */
    private ArrayList<String> list = new ArrayList<String>();

    /**
     * Acts only when the mode changes: the forward mode hides the comment list and its divider,
     * and any other index shows them.
     */
    private void showContent(int index) {
        if (FRAGMENT_TAG != index) {
            if (index == FORWARD_FRAGMENT_TAG) {
                commentListView.setVisibility(View.GONE);
                commentLine.setVisibility(View.GONE);
            } else {
                commentListView.setVisibility(View.VISIBLE);
                commentLine.setVisibility(View.VISIBLE);
            }
            FRAGMENT_TAG = index;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_content:
                // Uses wid rather than msg, so the comment editor opens even before the post
                // response has arrived.
                Contsts.startEditorForwardCommentActivity(ContentActivity.this, COMMENT_FRAGMENT_TAG, wid);
                break;
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getcommentlist");
        actions.add("com.longse.acesmart.agreemsg");
        actions.add("com.longse.acesmart.commentmsg");
        actions.add("com.longse.acesmart.pcommentmsg");
        actions.add("com.longse.acesmart.getsingcontent");
        actions.add("com.longse.acesmart.delcommentaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent,
            BroadcastReceiver broadcastReceiver) {

        DebugUtil.e("cs===ContentActivity", String.valueOf(action.equals("com.longse.acesmart.delcommentaction")));
        DebugUtil.e("cs===ContentActivityaction", action);
        // A missing result code reads as -1, so only an explicit 200 counts as success; the
        // progress dialog is closed for every action before branching.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        dismissProgressDialog();
        if (action.equals("com.longse.acesmart.agreemsg")) {
            if (result == 200) {
                manager.getSingContent(wid);
            }
        } else if (action.equals("com.longse.acesmart.getcommentlist")) {
            // The whole comment list is replaced, and the comment count is then taken from the
            // list size instead of the post's own count.
            if (result == 200) {
                commentList.clear();
                Bundle data = intent
                        .getBundleExtra("responseDatakey");
                // The instanceof test also fails on null, so a missing payload leaves the list
                // cleared but the adapter not notified.
                if (data != null && data.getSerializable("responseDatakey") instanceof List) {
                    List<CommentListItem> l = (List<CommentListItem>) data
                            .getSerializable("responseDatakey");
                    assert l != null;
                    commentList.addAll(l);
                    commentAdapter.notifyDataSetChanged();
                    commentNum.setText(getString(R.string.msg_item_comment_text)
                            + commentList.size());
                }

            }
        } else if (action.equals("com.longse.acesmart.commentmsg")
                || action.equals("com.longse.acesmart.pcommentmsg")) {
            // After a new comment or reply both the list and the post are refetched; the two
            // requests share one progress dialog, which the first reply closes.
            if (result == 200) {
                showProgressDialog();
                manager.getCommentList(wid);
                manager.getSingContent(wid);
            }
        } else if (action.equals("com.longse.acesmart.getsingcontent")) {
            if (result == 200) {
                Bundle b = intent
                        .getBundleExtra("responseDatakey");
                if (b != null) {
                    msg = (MsgItem) b
                            .getSerializable("responseDatakey");
                    if (msg != null) {
                        // talkId is set before the header is redrawn, and a null post gets a
                        // network error toast instead of a redraw.
                        talkId = msg.getUserid();
                        DebugUtil.e("cs=====ContentActivitytalkId", talkId);
                        updateView();
                    } else {
                        Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (action.equals("com.longse.acesmart.delcommentaction")) {//删除评论，回复的网络请求
            if (result == 200) {
                // A successful delete reloads both the post and its comments; any other code shows
                // the delete error toast.
                loadData();
            }else{
                Toast.makeText(this, R.string.delete_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both requests answer by broadcast to action(); when manager is null or wid is empty nothing
     * is requested and the screen stays empty.
     */
    private void loadData() {
        if (manager != null && !TextUtils.isEmpty(wid)) {
            showProgressDialog();
            manager.getSingContent(wid);
            manager.getCommentList(wid);
        }
    }

}
