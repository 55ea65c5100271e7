/*
 * Shows ten FansItemBean entries, named "Fans0" to "Fans9" by the constructor, each row with the
 * same icon, the user name and a checkbox. Check states live in a SparseBooleanArray keyed by
 * position, apart from the recycled row views, and each bind re-sets the reused checkbox from that
 * array.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.FansItemBean;
import com.vallenix.smartcam.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表
 * 
 */

public class FansListAdapter extends BaseAdapter {

	class ViewHolder {
		CircleImageView fansIcon;
		TextView fansName;
		CheckBox fansCheck;
	}

	private List<FansItemBean> list = new ArrayList<FansItemBean>();
	/**
	 * After the constructor runs, this field refers to the last bean created, "Fans9".
	 */
	private FansItemBean fansItemBean = new FansItemBean();
	/**
	 * A position that was never toggled reads as false.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();
	private Context ctx;

	public FansListAdapter(Context ctx) {
		super();
		this.ctx = ctx;

		for (int i = 0; i < 10; i++) {
			fansItemBean = new FansItemBean();
			fansItemBean.setUserName("Fans" + i);
			list.add(fansItemBean);
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean at that position, not the position.
		return list.get(position);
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_fans_layout, null);
			viewHolder.fansIcon = (CircleImageView) convertView.findViewById(R.id.fans_icon);
			viewHolder.fansName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.fansCheck = (CheckBox) convertView.findViewById(R.id.fans_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every row gets the same icon. The checkbox is bound to the check state stored for
		// this position.
		viewHolder.fansIcon.setImageResource(R.drawable.icon_katong_nor_3x);
		viewHolder.fansName.setText(list.get(position).getUserName());
		final int pos = position;
		// The old listener is detached first so that setChecked does not fire it; otherwise this
		// row's state would be written under the position the recycled view showed before.
		viewHolder.fansCheck.setOnCheckedChangeListener(null);
		viewHolder.fansCheck.setChecked(checkedStates.get(pos));
		viewHolder.fansCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// pos is captured per bind, so this listener records changes for this row's
				// position only.
				checkedStates.put(pos, isChecked);
			}
		});
		return convertView;
	}

}
