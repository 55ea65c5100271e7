package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.ui.GroupDeviceListActivity;

import java.util.List;

/**
 * Group rows of DeviceGroupManagerActivity. A tap on a row opens that group's menu (rename,
 * delete, manage or share its devices); a long press opens the list of its devices. The
 * listeners are set on the row itself, because the list's own item positions may be shifted by
 * its refresh header.
 */
public class DeviceGroupAdapter extends BaseAdapter {
    private Context ctx;
    private List<CateItem> datas;

    public DeviceGroupAdapter(Context ctx, List<CateItem> datas) {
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
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.devices_group_item, null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position is read from the tag that every bind refreshes.
                    int p = (Integer) v.getTag();
                    if (p < datas.size()) {
                        Contsts.startDeviceGroupMenuActivity(ctx, datas.get(p));
                    }
                }
            });
            // A long press opens the list of the group's devices.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p = (Integer) v.getTag();
                    if (p < datas.size()) {
                        GroupDeviceListActivity.start(ctx, datas.get(p));
                    }
                    return true;
                }
            });
        }
        convertView.setTag(position);
        ((TextView) convertView).setText(datas.get(position).getCateName());
        return convertView;
    }
}
