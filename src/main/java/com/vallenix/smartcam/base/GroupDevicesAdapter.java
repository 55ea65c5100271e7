package com.vallenix.smartcam.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.DeviceItem;

import java.util.List;

/**
 * One list row per device of a group (GroupDeviceListActivity): model artwork, name,
 * "<model> [<device_id>]" and online state. Row positions equal list indexes; the list is the
 * caller's, held by reference.
 */
public class GroupDevicesAdapter extends BaseAdapter {

    class ViewHolder {
        ImageView deviceBg;
        TextView deviceName, deviceType, onlineStatusStr;
    }

    private Context ctx;
    private List<DeviceItem> datas;

    public GroupDevicesAdapter(Context ctx, List<DeviceItem> datas) {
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
        DeviceItem info = datas.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.devices_group_device_item, parent, false);
            holder = new ViewHolder();
            holder.deviceBg = (ImageView) convertView.findViewById(R.id.deviceBg);
            holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
            holder.deviceType = (TextView) convertView.findViewById(R.id.deviceType);
            holder.onlineStatusStr = (TextView) convertView.findViewById(R.id.online_status_str);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.deviceName.setText(info.getDevice_name());
        holder.deviceType.setText(info.getDeviceTypeShortString() + " [" + info.getDevice_id() + "]");
        // Same rule as the device tab: status 0 is offline, anything else online.
        holder.onlineStatusStr.setText(info.getDevice_status() == 0 ? R.string.un_online : R.string.online);
        // Same artwork rule as DeviceAdapter: "IPC_5" cam2, other "IPC" models and no model cam1,
        // any other model cam3.
        String model = info.getDevice_model();
        if (model == null || (model.startsWith("IPC") && !"IPC_5".equals(model))) {
            holder.deviceBg.setImageResource(R.drawable.main_cam1_3x);
        } else if ("IPC_5".equals(model)) {
            holder.deviceBg.setImageResource(R.drawable.main_cam2_3x);
        } else {
            holder.deviceBg.setImageResource(R.drawable.main_cam3_3x);
        }
        return convertView;
    }
}
