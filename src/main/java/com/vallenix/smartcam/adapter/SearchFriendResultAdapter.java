/*
 * Binds each found user to a row of the shared friend-item layout. A row's child views are looked
 * up once, kept in a ViewHolder stored as the row's tag, and reused when the list recycles the
 * row. Avatars load asynchronously through the global ImageLoader, so each bind first resets the
 * picture and then either starts a new load or cancels the one still pending.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.view.CircleImageView;

import java.util.List;

/**
 * Rows of the user search (AddFriendActivity): avatar, nickname and account of each user found.
 * The adapter holds the caller's list, which the caller fills before notifyDataSetChanged.
 */
public class SearchFriendResultAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * getCount treats a null list as empty, but getItem and getView index it directly, so they
     * expect it to be non-null.
     */
    private List<ChatUserInfo> datas;

    public SearchFriendResultAdapter(Context ctx, List<ChatUserInfo> datas) {
        this.ctx = ctx;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.group_friend_item_layout, null);
            holder = new ViewHolder();
            holder.icon = (CircleImageView) convertView.findViewById(R.id.friend_icon);
            holder.name = (TextView) convertView.findViewById(R.id.friend_name);
            // The layout's last-message text holds the user's account in this list.
            holder.account = (TextView) convertView.findViewById(R.id.friend_last_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatUserInfo info = datas.get(position);
        holder.name.setText(info.getNickName());
        holder.account.setText(info.getUserName());
        // A recycled row must not keep the previous user's picture.
        holder.icon.setImageResource(R.drawable.jmui_head_icon);
        if (!TextUtils.isEmpty(info.getUserImg())) {
            ImageLoader.getInstance().displayImage("http://img.host.example/" + info.getUserImg(), holder.icon);
        } else {
            // With no avatar, a load still pending from the row's previous user is cancelled, so
            // it cannot replace the default picture when it completes.
            ImageLoader.getInstance().cancelDisplayTask(holder.icon);
        }
        return convertView;
    }

    /**
     * Cached child views of one row, reused on every rebind.
     */
    static class ViewHolder {
        CircleImageView icon;
        TextView name;
        TextView account;
    }
}
