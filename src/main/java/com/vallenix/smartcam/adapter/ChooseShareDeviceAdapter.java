/*
 * Backs an expandable list of devices grouped under CateItem categories, from which the user picks
 * at most one device. The constructor and update copy the map's keys into a list sorted by numeric
 * category id, and positions in that list are the group positions used everywhere else. The choice
 * is a group and child position pair, -1 when empty, toggled by tapping a row and resolved back to
 * a DeviceItem by getChoose. Device rows show the name, a short type label and a locally cached
 * picture when one exists.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ChooseShareDeviceAdapter extends BaseExpandableListAdapter {
    private Context ctx;
    private Map<CateItem, List<DeviceItem>> datas;
    private List<CateItem> keys = new ArrayList<CateItem>();
    /**
     * -1 in either field means no device is chosen; setChoose and the row click listener always
     * write both fields together.
     */
    private int chooseGroupPosition = -1;
    private int chooseChildPosition = -1;

    public ChooseShareDeviceAdapter(Context ctx, Map<CateItem, List<DeviceItem>> datas) {
        this.ctx = ctx;
        this.datas = datas;
        getKeys();
    }

    /**
     * Returns null when nothing is chosen or when the stored positions fall outside the current
     * keys or the chosen category's list.
     */
    public DeviceItem getChoose() {
        if (chooseGroupPosition == -1 || chooseChildPosition == -1) return null;
        if (chooseGroupPosition < keys.size()) {
            CateItem f = keys.get(chooseGroupPosition);
            if (f != null) {
                List<DeviceItem> list = datas.get(f);
                if (list != null && chooseChildPosition < list.size()) {
                    return list.get(chooseChildPosition);
                }
            }
        }
        return null;
    }

    public void setChoose(int chooseGroupPosition, int chooseChildPosition) {
        this.chooseGroupPosition = chooseGroupPosition;
        this.chooseChildPosition = chooseChildPosition;
        notifyDataSetChanged();
    }

    /**
     * The choice is not cleared here, so after the map changes the old positions may point at
     * another device.
     */
    public void update(Map<CateItem, List<DeviceItem>> datas) {
        this.datas = datas;
        getKeys();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds keys from the map's key set; the map must not be null.
     */
    private void getKeys() {
        keys.clear();
        for (CateItem m : datas.keySet()) {
            keys.add(m);
        }
        Collections.sort(keys, new Comparator<CateItem>() {
            @Override
            public int compare(CateItem o1, CateItem o2) {
                // Compares the ids as Integer values, so ids 9 and 10 sort with 9 first.
                return Integer.valueOf(o1.getCateId()) > Integer.valueOf(o2.getCateId()) ? 1 : Integer.valueOf(o1.getCateId()) < Integer.valueOf(o2.getCateId()) ? -1 : 0;
            }
        });
    }

    /**
     * Returns null for a position past the keys or a null key; otherwise it returns whatever the
     * map holds for that category, which may itself be null.
     */
    public List<DeviceItem> getinfo(int group) {
        return group >= keys.size() || keys.get(group) == null
                ? null : datas.get(keys.get(group));
    }

    @Override
    public int getGroupCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Any out-of-range position, null key or missing list counts as zero children.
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

        // Guards the lookup, so for a position past the keys a recycled row keeps the name it
        // showed before.
        if (keys.size() > groupPosition) {
            viewHolder.groupName.setText(keys.get(groupPosition).getCateName());
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder = null;
        // The category must exist at this position and hold at least childPosition + 1 devices.
        List<DeviceItem> devices = datas.get(keys.get(groupPosition));
        final DeviceItem device = devices.get(childPosition);
        if (null == convertView) {
            viewHolder = new DeviceViewHolder();
            convertView = View.inflate(ctx, R.layout.choose_friend_item, null);
            viewHolder.chooseimg = (ImageView) convertView.findViewById(R.id.choose);
            viewHolder.deviceIcon = (CircleImageView) convertView.findViewById(R.id.friend_icon);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.friend_name);
            viewHolder.deviceType = (TextView) convertView.findViewById(R.id.friend_last_msg);

            // Attached once per inflated row and reused across binds, so it reads the current
            // positions from the tags set below instead of capturing them. Tapping the chosen row
            // clears the choice, and tapping another row moves it there.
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
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }
        LogUtil.debugLog("friendchat = %s", device.toString());
        // the click listener reads the current positions back from these tags
        viewHolder.deviceName.setTag(groupPosition);
        viewHolder.chooseimg.setTag(childPosition);
        // Set on every bind so the checkmark matches the current choice even on a recycled row.
        if (chooseGroupPosition == groupPosition && chooseChildPosition == childPosition) {
            viewHolder.chooseimg.setImageResource(R.drawable.icon_choice_shebeifenzu_on_3x);
        } else {
            viewHolder.chooseimg.setImageResource(R.drawable.icon_choice_shebeifenzu_off_3x);
        }
        viewHolder.deviceName.setText(device.getDevice_name());
        viewHolder.deviceType.setText(device.getDeviceTypeShortString());
        // Looks for the file named by the device id plus .jpeg in the device picture cache
        // directory, for example 42.jpeg for device id 42. If the file exists it is loaded through
        // a file URI; otherwise the camera outline icon is shown.
        String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE);
        File img = new File( path, device.getDevice_id() + ".jpeg");
        if (img != null && img.exists()) {
            ImageLoader.getInstance().displayImage( Uri.fromFile(img).toString(), viewHolder.deviceIcon);
        } else {
            viewHolder.deviceIcon.setImageResource(R.drawable.mine_camera_outline);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        ImageView groupExpan;
        TextView groupName;
        TextView groupOnlineNum;
    }

    /**
     * Cached in the row's tag; deviceType reuses the friend row layout's last-message text view to
     * show the device type.
     */
    class DeviceViewHolder {
        ImageView chooseimg;
        CircleImageView deviceIcon;
        TextView deviceName;
        TextView deviceType;
    }

}
