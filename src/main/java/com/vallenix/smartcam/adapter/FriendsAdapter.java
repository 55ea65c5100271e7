/*
 * Shows friends in an expandable list, one group per FriendGroup key of a map and one child row
 * per ChatUserInfo in that group's list. Group keys are copied out of the map into a list sorted
 * by urg id, so group positions follow that order; the constructor and update both rebuild it from
 * the current map. Each child row shows an avatar and nickname, and a tap opens FriendInfoActivity
 * for that friend when AceApplication.jpushIsLogin is true, or shows a not-logged-in toast
 * otherwise. Rows carry their group and child positions in view tags so recycled views resolve the
 * current friend.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.bean.FriendGroup;
import com.vallenix.smartcam.chatting.FriendInfoActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FriendsAdapter extends BaseExpandableListAdapter {
    /**
     * Sorted copy of the map's keys; an index into this list is the group position used by every
     * group and child method.
     */
    private List<FriendGroup> keys = new ArrayList<>();
    private Map<FriendGroup, List<ChatUserInfo>> datas;
    private Context ctx;
    private DelListener listener;

    public FriendsAdapter(Context ctx, Map<FriendGroup, List<ChatUserInfo>> datas,
                          DelListener listener){
        this.ctx = ctx;
        this.datas = datas;
        getKeys();
        this.listener = listener;
    }

    /**
     * Replaces the whole map, re-sorts the keys and redraws; the new map must be non-null because
     * getKeys reads its key set.
     */
    public void update(Map<FriendGroup, List<ChatUserInfo>> datas){
        this.datas = datas;
        getKeys();
        notifyDataSetChanged();
    }

    private void getKeys(){
        // Cleared first so keys from the previous map do not remain.
        keys.clear();
        for (FriendGroup m:datas.keySet()){
            keys.add(m);
        }
        Collections.sort(keys, new Comparator<FriendGroup>() {
            @Override
            public int compare(FriendGroup o1, FriendGroup o2) {
                // Ascending by urg id: ids 3 and 5 compare as -1, so the group with 3 comes first;
                // equal ids keep their relative order since Collections.sort is stable.
                return o1.getUrg_id()>o2.getUrg_id() ? 1 :
                        (o1.getUrg_id()<o2.getUrg_id() ? -1 : 0);
            }
        });
    }

    /**
     * Returns the friends of the group at that position, or null when the position is past the end
     * or the key there is null.
     */
    public List<ChatUserInfo> getinfo(int group){
        if (group >= keys.size()){
            return null;
        } else {
            if (keys.get(group) == null){
                return null;
            }
            return datas.get(keys.get(group));
        }
    }

    @Override
    public int getGroupCount() {
        // Counts map entries, which equals keys.size() after getKeys, as keys holds each key once.
        return datas == null? 0:datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions beyond keys, or groups with no list in the map, report zero children.
        if (groupPosition<keys.size() && keys.get(groupPosition) != null &&
                datas.get(keys.get(groupPosition))!=null){
            return datas.get(keys.get(groupPosition)).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        FriendGroup group = keys.get(groupPosition);
        if (convertView == null){
            viewHolder = new GroupViewHolder();
            convertView = View.inflate(ctx, R.layout.friends_group_item_layout,null);
            viewHolder.groupName = (TextView)convertView.findViewById(R.id.group_name);
            viewHolder.groupOnlineNum = (TextView)convertView.findViewById(R.id.group_friends_num);
            viewHolder.groupExpan = (ImageView)convertView.findViewById(R.id.group_expan);
            // The online-friends count is hidden once at inflation and is not shown anywhere else
            // in this adapter.
            viewHolder.groupOnlineNum.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder)convertView.getTag();
        }

        // The arrow icon follows the expanded state on every bind, since a recycled view may come
        // from a group in the other state.
        if (isExpanded){
            viewHolder.groupExpan.setImageResource(R.drawable.icon_drop_down_3x);
        } else {
            viewHolder.groupExpan.setImageResource(R.drawable.icon_drop_right_3x);
        }

        viewHolder.groupName.setText(group.getGroup_name());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FriendViewHolder viewHolder;
        List<ChatUserInfo> friends = datas.get(keys.get(groupPosition));
        final ChatUserInfo chatUserInfo = friends.get(childPosition);
        if (convertView == null){
            viewHolder = new FriendViewHolder();
            convertView = View.inflate(ctx, R.layout.group_friend_item_layout,null);
            viewHolder.friendIcon = (CircleImageView)convertView.findViewById(R.id.friend_icon);
            viewHolder.friendName = (TextView)convertView.findViewById(R.id.friend_name);
            viewHolder.friendLastMsg = (TextView)convertView.findViewById(R.id.friend_last_msg);
            viewHolder.friendLastMsg.setVisibility(View.GONE);

            // Set once per inflated view; it reads the group index from the name view's tag and
            // the child index from the icon's tag, both refreshed on each bind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.debugLog("adapterconvertView###11111111");
                    if (AceApplication.jpushIsLogin) {
                        LogUtil.debugLog("adapterconvertView###222222222");
                        TextView textView = (TextView)view.findViewById(R.id.friend_name);
                        int group = (int)textView.getTag();
                        ImageView imageView = (ImageView)view.findViewById(R.id.friend_icon);
                        int child = (int)imageView.getTag();

                        List<ChatUserInfo> fs = datas.get(keys.get(group));
                        // Guards against the group's list having shrunk or vanished since the row
                        // was bound; out-of-range taps do nothing.
                        if (null != fs && child>=0 && fs.size() > child){
                            ChatUserInfo info = fs.get(child);
                            LogUtil.debugLog("adapterconvertView###3333333333");
                            FriendInfoActivity.startFriendInfoActivity(ctx, info);
                        }
                    } else {
                        LogUtil.debugLog("adapterconvertView###555555555");
                        Toast.makeText(ctx, R.string.im_not_login, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder)convertView.getTag();
        }

        LogUtil.debugLog("friendchat = %s",chatUserInfo.toString());

        // Positions go into tags on every bind so the single click listener resolves the friend
        // now shown.
        viewHolder.friendName.setTag(groupPosition);
        viewHolder.friendIcon.setTag(childPosition);
        // With no image path, any pending load for this recycled icon is cancelled, so a late
        // image for another friend cannot replace the default head icon.
        if (TextUtils.isEmpty(chatUserInfo.getUserImg())){
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.friendIcon);
            viewHolder.friendIcon.setImageResource(R.drawable.jmui_head_icon);
        } else {
            // The stored image value is appended to a fixed host prefix; while loading, on failure
            // or on cancel the icon shows the default head, and a loaded bitmap replaces it on
            // success.
            ImageLoader.getInstance().displayImage("http://img.host.example/" + chatUserInfo.getUserImg(),
                    viewHolder.friendIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    ((ImageView)view).setImageResource(R.drawable.jmui_head_icon);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ((ImageView)view).setImageResource(R.drawable.jmui_head_icon);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ((ImageView)view).setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    ((ImageView)view).setImageResource(R.drawable.jmui_head_icon);
                }
            });
        }
        viewHolder.friendName.setText(chatUserInfo.getNickName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    class GroupViewHolder{
        TextView groupName;
        TextView groupOnlineNum;
        ImageView groupExpan;
    }

    class FriendViewHolder{
        CircleImageView friendIcon;
        TextView friendName;
        TextView friendLastMsg;
    }

    /**
     * Callback supplied to the constructor and stored in listener; delAction takes no arguments.
     */
    public interface DelListener{
        public void delAction();
    }
}
