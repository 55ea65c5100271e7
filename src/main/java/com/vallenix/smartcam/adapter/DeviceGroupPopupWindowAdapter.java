package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.CateItem;

import java.util.List;

/**
 * Rows of the group drop-down on the device tab: one group name per row, in list order, so a
 * row's position is the group's index in the caller's list (held by reference).
 */
public class DeviceGroupPopupWindowAdapter extends BaseAdapter {
    private Context ctx;
    private List<CateItem> datas;

    public DeviceGroupPopupWindowAdapter(Context ctx, List<CateItem> datas) {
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
        TextView name;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.devices_group_popup_item, null);
        }
        name = (TextView) convertView;
        name.setText(datas.get(position).getCateName());
        return convertView;
    }
}
