/*
 * Binds a list of DeviceItem entries to rows and opens the player when a row is tapped. Each row
 * shows a name, a short type, a group name, an online/offline badge and a cached thumbnail.
 * getView reuses rows through a ViewHolder kept in the row's tag. It also stores each row's
 * position on the localmedia view, so the tap handler can find the current item after the row is
 * recycled. A null list counts as empty in getCount and getItem.
 */
package com.vallenix.smartcam.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.ui.CommonPlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces the initial empty list with the caller's list, which may be null.
	 * The adapter keeps that reference, so edits to it appear after notifyDataSetChanged.
	 */
	private List<DeviceItem> dataList = new ArrayList<DeviceItem>();
	
	public SearchResultAdapter(Context context, List<DeviceItem> dataList) {
		this.context = context;
		this.dataList = dataList;

	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView image, localVideo, onOrOff;
		TextView deviceName, dType, groupName;
		RelativeLayout equpItem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.equps_manager_layout, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iamgeManager);
			holder.deviceName = (TextView) convertView.findViewById(R.id.equpDName);
			holder.equpItem = (RelativeLayout) convertView.findViewById(R.id.equpitem);
			holder.localVideo = (ImageView) convertView.findViewById(R.id.localmedia);
			holder.dType = (TextView) convertView.findViewById(R.id.deviceType);
			holder.onOrOff = (ImageView) convertView.findViewById(R.id.onOrOff);
			holder.groupName = (TextView) convertView.findViewById(R.id.deviceGroup);
			// groupName is made visible only once, at inflation; later binds only change its text.
			holder.groupName.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.groupName.setText(dataList.get(position).getCateName());
		// the row position travels on the localmedia view's tag
		holder.localVideo.setTag(Integer.valueOf(position));

		// A new listener is set on every bind. It looks up localmedia inside the tapped row and
		// reads its position tag, so it follows whatever item the recycled row shows now. It
		// checks that index against the list before using it.
		holder.equpItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer p = (Integer) v.findViewById(R.id.localmedia).getTag();
				if(dataList != null && dataList.size() > p){
					DeviceItem d = dataList.get(p);
					if(d != null){
						
						// Status 0 is treated as offline and only shows a toast. Any other status
						// starts CommonPlayerActivity with the item's converted device and name.
						// It then finishes the host screen when the context is an Activity.
						if (d.getDevice_status() == 0) {
							Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
						}else{
							CommonPlayerActivity.starter(context,dataList.get(p).device2LocalDevice(),dataList.get(p).getDevice_name());
							if(context instanceof Activity){
								((Activity)context).finish();
							}
						}
						
					}
				}
					}
		});

		// Both branches set the same camera outline, so only the badge differs. Setting the
		// outline on every bind resets the image of a recycled row before the thumbnail check
		// below.
		if (dataList.get(position).getDevice_status() == 0) {// 设备是否在线
			holder.image.setImageResource(R.drawable.mine_camera_outline);
			holder.onOrOff.setBackgroundResource(R.drawable.icon_shebei_off_3x);
		} else {
			holder.image.setImageResource(R.drawable.mine_camera_outline);
			holder.onOrOff.setBackgroundResource(R.drawable.icon_shebei_on_3x);
		}

		// The thumbnail is looked up as <device_id>.jpeg under SD_CARD_DEVICE_PIC_CACHE and loaded
		// only if that file exists.
		String basePath = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_DEVICE_PIC_CACHE);
		File thumbnail = new File(basePath, dataList.get(position).getDevice_id()
				+ ".jpeg");
		// If the file is missing, the outline set above stays. Otherwise ImageLoader gets a file
		// URI built from the path.
		if (thumbnail != null && thumbnail.exists()) {
			ImageLoader.getInstance().displayImage(Uri.fromFile(thumbnail).toString(), holder.image);
		}

		holder.deviceName.setText(dataList.get(position).getDevice_name());
		holder.dType.setText(dataList.get(position).getDeviceTypeShortString());
		return convertView;
	}
}
