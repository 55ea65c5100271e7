/*
 * Backs an expandable list in which friends are grouped under FriendGroup headers and the user can
 * pick at most one friend. The constructor and update copy the map's keys into a list sorted by
 * ascending urg_id, so a position in that list is the group position used by every view and lookup
 * method. The choice is held as a pair of group and child positions, with -1 meaning nothing is
 * chosen. Tapping a row toggles the choice and redraws all rows, and getChoose turns the stored
 * pair back into a ChatUserInfo. getGroup, getChild and the id methods return the positions
 * themselves rather than data items.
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

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.bean.FriendGroup;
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

public class ChooseFriendAdapter extends BaseExpandableListAdapter {
    private Context ctx;
    /**
     * Group-to-friends map as handed in by the caller; keys below is the ordered view of its key
     * set.
     */
    private Map<FriendGroup, List<ChatUserInfo>> datas;
    private List<FriendGroup> keys = new ArrayList<FriendGroup>();
    /**
     * Both fields are written together, by setChoose or by the row click listener, and -1 in
     * either one means no friend is chosen.
     */
    private int chooseGroupPosition = -1;
    private int chooseChildPosition = -1;

    public ChooseFriendAdapter(Context ctx, Map<FriendGroup, List<ChatUserInfo>> datas) {
        this.ctx = ctx;
        this.datas = datas;
        getKeys();
    }

    /**
     * Resolves the stored positions against the current sorted keys and their lists. It returns
     * null when nothing is chosen or when the positions no longer fit, for example group 3 after
     * an update that left only 2 groups.
     */
    public ChatUserInfo getChoose() {
        if (chooseGroupPosition == -1 || chooseChildPosition == -1) return null;
        if (chooseGroupPosition < keys.size()) {
            FriendGroup f = keys.get(chooseGroupPosition);
            if (f != null) {
                List<ChatUserInfo> list = datas.get(f);
                if (list != null && chooseChildPosition < list.size()) {
                    return list.get(chooseChildPosition);
                }
            }
        }
        return null;
    }

    /**
     * Stores the positions without any range check and redraws; passing -1 clears the choice. The
     * positions are checked only later, when getChoose reads them.
     */
    public void setChoose(int chooseGroupPosition, int chooseChildPosition) {
        this.chooseGroupPosition = chooseGroupPosition;
        this.chooseChildPosition = chooseChildPosition;
        notifyDataSetChanged();
    }

    /**
     * The choice is kept across the data change, so after update the same positions may name a
     * different friend, or nothing.
     */
    public void update(Map<FriendGroup, List<ChatUserInfo>> datas) {
        this.datas = datas;
        getKeys();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds keys from the map's key set and sorts them by urg_id, so groups with ids 5, 2 and 9
     * show in the order 2, 5, 9. The map must not be null here.
     */
    private void getKeys() {
        keys.clear();
        for (FriendGroup m : datas.keySet()) {
            keys.add(m);
        }
        Collections.sort(keys, new Comparator<FriendGroup>() {
            @Override
            public int compare(FriendGroup o1, FriendGroup o2) {
                // Three-way compare without subtraction: 2 against 5 returns -1, equal ids return
                // 0.
                return o1.getUrg_id() > o2.getUrg_id() ? 1 : o1.getUrg_id() < o2.getUrg_id() ? -1 : 0;
            }
        });
    }

    /**
     * Returns the friend list for a group position, or null when the position is past the keys or
     * when the key or its list is absent.
     */
    public List<ChatUserInfo> getinfo(int group) {
        return group >= keys.size() || keys.get(group) == null
                ? null : datas.get(keys.get(group));
    }

    @Override
    public int getGroupCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A position past the keys, a null key or a missing list all count as zero children.
        return (groupPosition < keys.size() && keys.get(groupPosition) != null && datas.get(keys.get(groupPosition)) != null)
                ? datas.get(keys.get(groupPosition)).size() : 0;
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
        GroupViewHolder viewHolder = null;
        // Indexes keys directly, so groupPosition must be below keys.size().
        FriendGroup group = keys.get(groupPosition);
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = View.inflate(ctx, R.layout.friends_group_item_layout, null);
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            viewHolder.groupOnlineNum = (TextView) convertView.findViewById(R.id.group_friends_num);
            viewHolder.groupExpan = (ImageView) convertView.findViewById(R.id.group_expan);
            viewHolder.groupOnlineNum.setVisibility(View.GONE);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        if (isExpanded) {

            viewHolder.groupExpan.setImageResource(R.drawable.icon_drop_down_3x);
        } else {
            viewHolder.groupExpan.setImageResource(R.drawable.icon_drop_right_3x);
        }
        viewHolder.groupName.setText(group.getGroup_name());


        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FriendViewHolder viewHolder = null;
        // Finds the friend by position in the sorted keys; the group must exist and hold at least
        // childPosition + 1 friends.
        List<ChatUserInfo> friends = datas.get(keys.get(groupPosition));
        final ChatUserInfo chatUserInfo = friends.get(childPosition);
        if (null == convertView) {
            viewHolder = new FriendViewHolder();
            convertView = View.inflate(ctx, R.layout.choose_friend_item, null);
            viewHolder.chooseimg = (ImageView) convertView.findViewById(R.id.choose);
            viewHolder.friendIcon = (CircleImageView) convertView.findViewById(R.id.friend_icon);
            viewHolder.friendName = (TextView) convertView.findViewById(R.id.friend_name);

            // The listener is attached only when a row is inflated and then stays with that row
            // while it is reused for other friends, so it cannot capture positions and reads them
            // back from tags on each tap. Tapping the chosen row clears the choice, and tapping
            // any other row moves the choice there, so at most one friend is chosen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int group = (int) v.findViewById(R.id.friend_name).getTag();
                    int child = (int) v.findViewById(R.id.choose).getTag();
                    if (chooseGroupPosition == group && chooseChildPosition == child) {
                        chooseGroupPosition = -1;
                        chooseChildPosition = -1;
                    } else {
                        chooseGroupPosition = group;
                        chooseChildPosition = child;
                    }
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) convertView.getTag();
        }
        LogUtil.debugLog("friendchat = %s", chatUserInfo.toString());
        // the click listener reads the current positions back from these tags
        viewHolder.friendName.setTag(groupPosition);
        viewHolder.chooseimg.setTag(childPosition);
        // With an image name, the avatar is loaded from a fixed host followed by that name, and
        // the default head icon is shown if loading fails. Without one, any pending load on this
        // recycled view is cancelled first, so an earlier friend's image cannot replace the
        // default icon.
        if (!TextUtils.isEmpty(chatUserInfo.getUserImg())) {
            ImageLoader.getInstance().displayImage("http://www.avatar-host.example/" + chatUserInfo.getUserImg(), viewHolder.friendIcon,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((ImageView) view).setImageResource(R.drawable.jmui_head_icon);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.friendIcon);
            viewHolder.friendIcon.setImageResource(R.drawable.jmui_head_icon);
        }

        // The checkmark is set on every bind, so a recycled row never keeps the state of the
        // friend it showed before.
        if (chooseGroupPosition == groupPosition && chooseChildPosition == childPosition) {
            viewHolder.chooseimg.setImageResource(R.drawable.icon_choice_shebeifenzu_on_3x);
        } else {
            viewHolder.chooseimg.setImageResource(R.drawable.icon_choice_shebeifenzu_off_3x);
        }

        viewHolder.friendName.setText(chatUserInfo.getNickName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached in the row's tag so reused group rows skip the findViewById lookups.
     */
    class GroupViewHolder {
        ImageView groupExpan;
        TextView groupName;
        TextView groupOnlineNum;
    }

    class FriendViewHolder {
        ImageView chooseimg;
        CircleImageView friendIcon;
        TextView friendName;
    }

}
