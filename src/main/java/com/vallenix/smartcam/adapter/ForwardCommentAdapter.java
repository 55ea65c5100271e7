/*
 * Binds comment items to rows showing the commenter's avatar, nickname, time and text, and handles
 * taps on each row. A tap opens the forward-comment editor for that comment unless its nickname
 * matches the signed-in user's, in which case a toast is shown. A long press by the comment's
 * author, or by the user whose id equals ContentActivity.talkId, shows a confirmation dialog built
 * once in the constructor; confirming passes the comment id to
 * CommunityManager.actionDeleteComment. The commentId field links these two steps, so the long
 * press must come before the confirm.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CommentListItem;
import com.vallenix.smartcam.bean.UserInfoBean;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.managers.CommunityManager;
import com.vallenix.smartcam.ui.ContentActivity;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.view.CircleImageView;

import java.util.List;

public class ForwardCommentAdapter extends BaseAdapter {
    private List<CommentListItem> data;
    private Context ctx;
    private CommunityManager manager;
    /**
     * Written on every long press, before the permission check, and read when the dialog's delete
     * button is pressed.
     */
    private String commentId;
    private CatAlertDialog dialog;

    public ForwardCommentAdapter(Context ctx, List<CommentListItem> data, CommunityManager manager) {
        this.ctx = ctx;
        this.data = data;
        this.manager = manager;
        // The dialog is created here once and reused for every row's long press.
        getCatDialog();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        CommentListItem item = data.get(position);
        if (null != item) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Views are inflated only when there is no recycled row; otherwise the holder
                // stored as the row's tag is reused.
                convertView = View.inflate(ctx, R.layout.forward_comment_item_layout, null);
                viewHolder.userIcon = (CircleImageView) convertView.findViewById(R.id.user_icon);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.commentTime = (TextView) convertView.findViewById(R.id.content_time);
                viewHolder.commentContent = (TextView) convertView.findViewById(R.id.content);
                // The row's click target is the nickname's parent layout, so that parent must be a
                // RelativeLayout in forward_comment_item_layout.
                viewHolder.parent = (RelativeLayout) viewHolder.userName.getParent();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The position is stored on the nickname view on every bind; the click handlers read
            // it back, so a recycled row acts on the item it currently shows.
            viewHolder.userName.setTag(position);

            String imgUrl = item.getHead_img();
            viewHolder.userIcon.setTag(imgUrl);
            new HTTPClient(imgUrl, viewHolder.userIcon);

            String name = item.getNickname();
            // An empty nickname leaves the text view's current text as it is.
            if (!TextUtils.isEmpty(name)) {
                // Nicknames over 20 characters are cut: a 25-character name becomes its first 20
                // characters plus "...", 23 in all.
                if (name.length() > 20) {
                    name = name.substring(0, 20) + "...";
                }
                viewHolder.userName.setText(name);
            }
            viewHolder.commentTime.setText(item.getTime(ctx));
            viewHolder.commentContent.setText(item.getComment(ctx));

            // Listeners are set again on each bind, replacing those of a recycled row; they find
            // the position through the nickname's tag rather than capturing it.
            viewHolder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // view is the parent layout here, so the nickname is found by id within it.
                    TextView textView = (TextView) view.findViewById(R.id.user_name);
                    int p = (int) textView.getTag();
                    String userInfo = Contsts.aceApplication.getPreference("user_info");
                    UserInfoBean result = UserInfoBean.parse(userInfo);
                    // "user_info" is "" for a visitor: no nickname, so no comment is one's own.
                    String nickName = result != null ? result.getNickName() : null;
                    DebugUtil.e("CS=======commentAdapter", "data.get(p).getNickname()" + data.get(p).getNickname() + "nickName" + nickName);
                    // The own-comment check compares nicknames, not user ids.
                    if (data.get(p).getNickname().equals(nickName)) {
                        Toast.makeText(ctx, R.string.dont_comment_self, Toast.LENGTH_SHORT).show();
                    } else {
                        Contsts.startEditorForwardCommentActivity(ctx, data.get(p).getWid(), data.get(p).getComment_id(), data.get(p).getNickname());
                    }
                }
            });
            viewHolder.parent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TextView textView = (TextView) view.findViewById(R.id.user_name);
                    int p = (int) textView.getTag();
                    commentId = data.get(p).getComment_id();
                    String uId = Contsts.aceApplication.getPreference("userId");
                    DebugUtil.e("cs=====communityAdapteruId", uId);
                    DebugUtil.e("cs=====communityAdaptergetUser_id", data.get(p).getUser_id());
                    DebugUtil.e("cs=====communityAdaptertalkId", ContentActivity.talkId);
                    // The delete dialog opens only when the stored userId matches the comment's
                    // author id or ContentActivity.talkId; any other long press is still consumed
                    // by returning true.
                    if (uId.equals(data.get(p).getUser_id()) || uId.equals(ContentActivity.talkId)) {
                        dialog.show();
                    }
                    return true;
                }
            });
            view = convertView;
        }
        return view;
    }

    class ViewHolder {
        CircleImageView userIcon;
        TextView userName;
        TextView commentTime;
        TextView commentContent;
        RelativeLayout parent;
    }

    private void getCatDialog() {
        dialog = new CatAlertDialog(ctx);
        dialog.setActionNumber(2);
        dialog.setAlertContent(ctx.getString(R.string.are_you_sure));
        dialog.setCompleteActionText(ctx.getString(R.string.del_str));
        // Cancel only dismisses; complete deletes the comment named by commentId, then dismisses.
        dialog.setCancelActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCompleteActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.actionDeleteComment(commentId);
                dialog.dismiss();
            }
        });
    }
}
