/*
 * Shows the device grid in two modes that share one row layout. In normal mode the count grows by
 * two: position 0 is an add tile, position 1 is a remove tile, and device rows start at position
 * 2, reading datas[position - 2]. Tapping the remove tile switches to edit mode, where the two
 * tiles disappear, every position maps straight to datas[position], and taps toggle that position
 * in chooseList. setEditStatus(false) returns to normal mode and empties the selection, and
 * getChooseListData turns the chosen positions into DeviceItems.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapter extends BaseAdapter {

    /**
     * chooseImg is the row's play view, reused here both as the selection mark and as the holder
     * of the row's position for the click handler.
     */
    class ViewHolder {
        ImageView backgroundImg;
        TextView deviceType, deviceName;
        TextView onlinestatusStr;
        ImageView onlineStatus;
        ImageView chooseImg;
    }

    private Context ctx;
    private List<DeviceItem> datas;// 不含添加和编辑
    private boolean isEditStatus = false;
    /**
     * Positions chosen in edit mode; since edit mode has no leading tiles, each one is a direct
     * index into datas.
     */
    private List<Integer> chooseList = new ArrayList<Integer>();
    /**
     * Told when the add tile is tapped, and after the remove tile has already switched the adapter
     * into edit mode.
     */
    private DelStatusListener listener;

    public DeviceManagerAdapter(Context ctx, List<DeviceItem> datas, DelStatusListener delstatelistener) {
        super();
        this.ctx = ctx;
        this.datas = datas;
        this.listener = delstatelistener;
    }

    public List<DeviceItem> getChooseListData() {
        List<DeviceItem> list = new ArrayList<>();
        for (int v : chooseList) {
            // A stale position, for example 5 after the list shrank to 3 items, is skipped instead
            // of throwing; null items are skipped as well.
            if (v < 0 || v >= datas.size()) {
                continue;
            } else {
                DeviceItem tempItem = datas.get(v);
                if (tempItem != null) {
                    list.add(tempItem);
                }
            }

        }
        return list;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
        if (!isEditStatus) { // 当状态变回普通状态时 清除选中列表
            chooseList.clear();
        }
        // Redraws so rows switch content and the row count changes by two between the modes.
        this.notifyDataSetChanged();
    }

    private boolean isChoose(int position) {
        boolean b = false;
        // A linear scan; chooseList holds no duplicates, because chooseAction adds a position only
        // when it is absent.
        for (int v : chooseList) {
            if (v == position) {
                b = true;
                break;
            }
        }
        return b;
    }

    private void chooseAction(int position) {
        if (isChoose(position)) {
            for (int v : chooseList) {
                if (v == position) {
                    // Casting to Integer calls remove(Object), which removes the value; an int
                    // argument would remove by index. The loop breaks straight after the removal,
                    // so iteration does not continue over the changed list.
                    chooseList.remove((Integer) v);
                    break;
                }
            }
            DeviceManagerAdapter.this.notifyDataSetChanged();
        } else {
            chooseList.add(position);
            DeviceManagerAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int num = datas == null ? 0 : datas.size();
        // Example: 3 devices give 5 rows in normal mode (add, remove, then the 3 devices) and 3
        // rows in edit mode.
        num = isEditStatus ? num : num + 2;
        return num;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.device_item_layout, null);
            viewHolder.backgroundImg = (ImageView) convertView.findViewById(R.id.deviceBg);
            viewHolder.deviceType = (TextView) convertView.findViewById(R.id.deviceType);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
            viewHolder.onlineStatus = (ImageView) convertView.findViewById(R.id.online_status);
            viewHolder.onlinestatusStr = (TextView) convertView.findViewById(R.id.online_status_str);
            viewHolder.chooseImg = (ImageView) convertView.findViewById(R.id.play);
            viewHolder.chooseImg.setImageResource(R.drawable.icon_choice_fenzu_3x);
            viewHolder.deviceName.setTextSize(8);
            convertView.setTag(viewHolder);
            // The listener is attached once per inflated view. Because a recycled view shows other
            // positions, it reads the current position from the tag set on the play view at every
            // bind instead of capturing it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.play);
                    int position = (int) imageView.getTag();
                    // In edit mode every position, including 0 and 1, is a device row, so a tap
                    // only toggles its selection.
                    if (isEditStatus) {
                        chooseAction(position);
                    } else {
                        if (position == 0) {
                            if (listener != null) {
                                listener.addClick();
                            }
                        } else if (position == 1) {
                            // Sets the flag directly instead of through setEditStatus, so the
                            // selection is not cleared here. It is already empty at this point:
                            // choices are only made in edit mode, and the only way out of edit
                            // mode, setEditStatus(false), clears them.
                            isEditStatus = true;
                            DeviceManagerAdapter.this.notifyDataSetChanged();
                            if (listener != null) {
                                listener.delClick();
                            }
                        }
                    }
                }
            });
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Re-set on every bind so the click handler of a recycled view sees this row's position.
        viewHolder.chooseImg.setTag(position);

        // Gravity is reset on every bind because tile rows centre the name, and the same view may
        // later show a device row.
        viewHolder.deviceName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // 根据模式不同 展示不同内容
        if (isEditStatus) {
            // Visibility is restored because a recycled view may come from a tile row that hid
            // these views.
            viewHolder.onlineStatus.setVisibility(View.VISIBLE);
            viewHolder.onlinestatusStr.setVisibility(View.VISIBLE);
            viewHolder.deviceType.setVisibility(View.VISIBLE);
            // Edit mode has no tiles, so the position indexes datas directly.
            DeviceItem item = datas.get(position);

            String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE);
            File img = new File(path, item.getDevice_id() + ".jpeg");
            if (img == null || !img.exists()) {
                // The empty-URI display cancels any image load still pending for this recycled
                // view before the model artwork is set.
                ImageLoader.getInstance().displayImage("",viewHolder.backgroundImg);
                if (item.getDevice_model() != null) {
                    // The mapping is: "IPC_5" gives main_cam2, other "IPC…" models give main_cam1,
                    // other non-null models give main_cam3, and a null model gives main_cam1.
                    if (item.getDevice_model().startsWith("IPC")) {
                        if("IPC_5".equals(item.getDevice_model())){
                            viewHolder.backgroundImg.setImageResource(R.drawable.main_cam2_3x);						
                        }else{						
                        viewHolder.backgroundImg.setImageResource(R.drawable.main_cam1_3x);
                        }
                    } else {
                        viewHolder.backgroundImg.setImageResource(R.drawable.main_cam3_3x);
                    }
                } else {
                    viewHolder.backgroundImg.setImageResource(R.drawable.main_cam1_3x);
                }
                viewHolder.backgroundImg.setBackgroundResource(R.drawable.main_bg_3x);
            }else{
                // Drops any main_bg frame left from an earlier artwork binding, so the snapshot is
                // drawn without it.
                viewHolder.backgroundImg.setBackgroundResource(0);
                ImageLoader.getInstance().displayImage(Uri.fromFile(img).toString(),viewHolder.backgroundImg);
            }

            // The mark is shown only on chosen positions and hidden on all others, which resets
            // recycled rows.
            if (isChoose(position)) {
                viewHolder.chooseImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseImg.setVisibility(View.GONE);
            }
            if (item != null) {
                viewHolder.deviceName.setText(item.getDevice_name());
                if (item.getDevice_status() == 1) {
                    // Only status 1 is online here; any other value sets drawable level 0 and the
                    // offline label.
                    viewHolder.onlineStatus.setImageLevel(1);
                    viewHolder.onlinestatusStr.setText(R.string.online);
                } else {
                    viewHolder.onlineStatus.setImageLevel(0);
                    viewHolder.onlinestatusStr.setText(R.string.un_online);
                }
                // The type label is "IPC" for models starting with "IPC" and "NVR" for any other
                // non-null model.
                if (item.getDevice_model() != null) {
                    if (item.getDevice_model().startsWith("IPC")) {
                        viewHolder.deviceType.setText("IPC");
                    } else {
                        viewHolder.deviceType.setText("NVR");
                    }
                }
            }

        } else {
            // Selection marks are hidden in normal mode.
            viewHolder.chooseImg.setVisibility(View.GONE);
            // Positions 0 and 1 are the add and remove tiles. They hide the type and status,
            // centre the name, and draw a button icon over plus_shape.
            if (position <= 1) {
                viewHolder.deviceType.setVisibility(View.GONE);
                viewHolder.backgroundImg.setBackgroundResource(R.drawable.plus_shape);
                viewHolder.onlineStatus.setVisibility(View.GONE);
                viewHolder.onlinestatusStr.setVisibility(View.GONE);
                viewHolder.deviceName.setGravity(Gravity.CENTER);
                if (position == 0) {
                    viewHolder.backgroundImg.setImageResource(R.drawable.btn_increase_on_3x);
                    viewHolder.deviceName.setText(R.string.add_device);
                } else {
                    viewHolder.deviceName.setText(R.string.rm_device);
                    viewHolder.backgroundImg.setImageResource(R.drawable.btn_delete_on_3x);
                }
            } else {
                viewHolder.onlineStatus.setVisibility(View.VISIBLE);
                viewHolder.onlinestatusStr.setVisibility(View.VISIBLE);
                viewHolder.deviceType.setVisibility(View.VISIBLE);
                // Skips the two tiles: position 2 shows datas[0].
                DeviceItem item = datas.get(position - 2);

                String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE);
                File img = new File(path, item.getDevice_id() + ".jpeg");
                if (img == null || !img.exists()) {
                    ImageLoader.getInstance().displayImage("",viewHolder.backgroundImg);
                    if (item.getDevice_model() != null) {
                        if (item.getDevice_model().startsWith("IPC")) {
                            if("IPC_5".equals(item.getDevice_model())){
                                viewHolder.backgroundImg.setImageResource(R.drawable.main_cam2_3x);						
                            }else{						
                            viewHolder.backgroundImg.setImageResource(R.drawable.main_cam1_3x);
                            }
                        } else {
                            viewHolder.backgroundImg.setImageResource(R.drawable.main_cam3_3x);
                        }
                    } else {
                        viewHolder.backgroundImg.setImageResource(R.drawable.main_cam1_3x);
                    }
                    viewHolder.backgroundImg.setBackgroundResource(R.drawable.main_bg_3x);
                }else{
                    viewHolder.backgroundImg.setBackgroundResource(0);
                    ImageLoader.getInstance().displayImage(Uri.fromFile(img).toString(),viewHolder.backgroundImg);
                }

                if (item != null) {
                    viewHolder.deviceName.setText(item.getDevice_name());
                    if (item.getDevice_status() == 1) {
                        viewHolder.onlineStatus.setImageLevel(1);
                        viewHolder.onlinestatusStr.setText(R.string.online);
                    } else {
                        viewHolder.onlineStatus.setImageLevel(0);
                        viewHolder.onlinestatusStr.setText(R.string.un_online);
                    }
                    if (item.getDevice_model() != null) {
                        if (item.getDevice_model().startsWith("IPC")) {
                            viewHolder.deviceType.setText("IPC");
                        } else {
                            viewHolder.deviceType.setText("NVR");
                        }
                    }

                }
            }

        }
        // Gives every row a minimum height of MyUtils.dp2px(ctx, 80) pixels, whichever mode or row
        // kind it shows.
        convertView.setMinimumHeight((int) MyUtils.dp2px(ctx, 80));
        return convertView;

    }

    /**
     * Callbacks for the two normal-mode tiles; delClick arrives after the adapter has already
     * entered edit mode.
     */
    public interface DelStatusListener {
        public void addClick();

        public void delClick();
    }

}
