/*
 * Binds each DeviceItem of the supplied list to a device_item_layout row, reusing recycled rows
 * through a ViewHolder kept in the view's tag. Each row shows the device type with its id, the
 * device name, an online or offline label and icon, and a picture. The picture is the device's
 * cached snapshot when that file exists; otherwise it is artwork chosen from the device model. The
 * list is kept by reference, so changes to it appear once the caller notifies the adapter.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView deviceBg;
		TextView deviceType, deviceName;
		TextView onlineStatusStr;
		ImageView onlineImg;
		View play;
	}

	private Context ctx;
	private List<DeviceItem> datas;

	public DeviceAdapter(Context ctx, List<DeviceItem> datas) {
		super();
		this.ctx = ctx;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to bind a row from a null list.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the DeviceItem, so callers must index their own
		// list.
		return position;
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.device_item_layout, null);
			holder = new ViewHolder();
			holder.deviceBg = (ImageView) convertView.findViewById(R.id.deviceBg);
			holder.deviceType = (TextView) convertView.findViewById(R.id.deviceType);
			holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
			holder.onlineStatusStr = (TextView) convertView.findViewById(R.id.online_status_str);
			holder.onlineImg = (ImageView) convertView.findViewById(R.id.online_status);
			holder.play = convertView.findViewById(R.id.play);
			// The play view is hidden once, at inflation, and no later bind changes it, so
			// recycled rows keep it hidden.
			holder.play.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The type line reads "<short type> [<device_id>]".
		holder.deviceType.setText(info.getDeviceTypeShortString() + " [" + info.getDevice_id() + "]");
		holder.deviceName.setText(info.getDevice_name());
		// Only status 0 counts as offline; any other value shows the online label and icon.
		if (info.getDevice_status() == 0) {
			holder.onlineStatusStr.setText(R.string.un_online);
			holder.onlineImg.setImageResource(R.drawable.icon_shebei_off_3x);
		} else {
			holder.onlineStatusStr.setText(R.string.online);
			holder.onlineImg.setImageResource(R.drawable.icon_shebei_on_3x);
		}

		// A snapshot file "<device_id>.jpeg" in the SD_CARD_DEVICE_PIC_CACHE directory replaces
		// the model artwork when it exists.
		String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE);
		File img = new File(path, info.getDevice_id() + ".jpeg");
		if (img == null || !img.exists()) {
			// Displaying an empty URI makes the image loader cancel any load still pending for
			// this recycled view, so a late snapshot cannot overwrite the artwork set below.
			ImageLoader.getInstance().displayImage("",holder.deviceBg);
			if (info.getDevice_model() != null) {
				// Model "IPC_5" gets main_cam2, any other model starting with "IPC" (for example
				// "IPC_3") gets main_cam1, any other non-null model gets main_cam3, and a null
				// model gets main_cam1.
				if (info.getDevice_model().startsWith("IPC")) {
					if("IPC_5".equals(info.getDevice_model())){
                        holder.deviceBg.setImageResource(R.drawable.main_cam2_3x);						
					}else{						
					holder.deviceBg.setImageResource(R.drawable.main_cam1_3x);
					}
				} else {
					holder.deviceBg.setImageResource(R.drawable.main_cam3_3x);
				}
			} else {
				holder.deviceBg.setImageResource(R.drawable.main_cam1_3x);
			}
			holder.deviceBg.setBackgroundResource(R.drawable.main_bg_3x);
		}else{
			// Clearing the background removes the main_bg frame that a recycled row may still
			// carry from an artwork binding.
			holder.deviceBg.setBackgroundResource(0);
			ImageLoader.getInstance().displayImage(Uri.fromFile(img).toString(),holder.deviceBg);
		}

		return convertView;
	}

}
