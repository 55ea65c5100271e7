/*
 * Binds RecentlyLoginBean entries to rows showing each login's address and time, reusing recycled
 * rows through a ViewHolder kept as the view tag. Item ids are positions, and getItem returns the
 * bean.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.RecentlyLoginBean;

import java.util.List;

public class RecentlyLoginAdapter extends BaseAdapter {
    private List<RecentlyLoginBean> recentlyLoginList;
    private Context ctx;

    /**
     * The list comes first and the context second, the reverse of the other adapters here; the
     * list is kept as given and must be non-null for getCount.
     */
    public RecentlyLoginAdapter(List<RecentlyLoginBean> limitNumber, Context ctx) {
        recentlyLoginList = limitNumber;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return recentlyLoginList.size();
    }

    @Override
    public Object getItem(int i) {
        return recentlyLoginList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_recently_login_layout, null);
            viewHolder.loginAddress = (TextView) convertView.findViewById(R.id.login_address);
            viewHolder.loginTime = (TextView) convertView.findViewById(R.id.login_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every bind so a recycled row never keeps another login's text.
        viewHolder.loginAddress.setText(recentlyLoginList.get(i).getLoginAddress());
        viewHolder.loginTime.setText(recentlyLoginList.get(i).getLoginTime());
        return convertView;
    }

    class ViewHolder {
        TextView loginAddress;
        TextView loginTime;
    }
}
