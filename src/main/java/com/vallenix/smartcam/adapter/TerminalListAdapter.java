/*
 * Lists TerminalBean entries and supports a multi-select delete mode. Checked row positions
 * collect in selecter. setDelete(true) removes those entries from the caller's list, while
 * setDelete(false) discards the selection. Both calls set whether checkboxes show. Check changes
 * post one of two runnables to TerminalManagementActivity.handler to restyle its static delete
 * button: active once something is checked, faded when nothing is. setDelete does not call
 * notifyDataSetChanged.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.TerminalBean;
import com.vallenix.smartcam.ui.TerminalManagementActivity;
import com.vallenix.smartcam.utils.DebugUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TerminalListAdapter extends BaseAdapter {

	private Context ctx;
	private List<TerminalBean> phones;
	/**
	 * Holds row positions rather than items, so it is valid only until the list changes. setDelete
	 * clears it after use.
	 */
	private List<Integer> selecter;
	
	public TerminalListAdapter(Context ctx, List<TerminalBean> mData) {
		this.ctx = ctx;
		this.phones = mData;
		selecter = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {

		return phones.size();
	}

	@Override
	public Object getItem(int position) {

		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Each removal shifts later rows down by one, which j offsets. Example: selecter [4,1] sorts
	 * to [1,4]. Index 1 is removed with j=0, then index 4-1=3, which is the row that was at 4. The
	 * selection is cleared whatever the argument.
	 */
	public void setDelete(boolean ifDelete){
		if(ifDelete ){
			if(selecter.size() > 0){
				// the index shift below relies on ascending order
				Collections.sort(selecter);
				int j = 0;
				for (int i:selecter) {
					DebugUtil.e("cs-------------------selecter", String.valueOf(i-j));
					phones.remove(i-j);
					j++;
				}
			}
		}
		deleteAble = ifDelete;
		selecter.clear();
	}

	/**
	 * Controls checkbox visibility (GONE when false). Only setDelete changes it.
	 */
	private boolean deleteAble = false;

	class ViewHolder {
		CheckBox deleteCheck;
		TextView phoneName, timeShow, phoneCall;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_terminal_layout, null);
			viewHolder.phoneName = (TextView) convertView.findViewById(R.id.phone_name);
			viewHolder.timeShow = (TextView) convertView.findViewById(R.id.login_time_text);
			viewHolder.phoneCall = (TextView) convertView.findViewById(R.id.call_text);
			viewHolder.deleteCheck = (CheckBox) convertView.findViewById(R.id.deleteCheck);// 多选框
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (deleteAble) {
			viewHolder.deleteCheck.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteCheck.setVisibility(View.GONE);
		}
		// The tag is updated before setChecked. A listener still attached from the row's previous
		// bind therefore reads this row's position, not the old one.
		viewHolder.deleteCheck.setTag(Integer.valueOf(position));
		viewHolder.phoneName.setText(phones.get(position).getPhoneName());
		viewHolder.timeShow.setText(phones.get(position).getTimeShow());
		viewHolder.phoneCall.setText(phones.get(position).getPhoneCall());
		// 判断是否选中
		
			if (selecter.contains(position)) {
				viewHolder.deleteCheck.setChecked(true);
				} else {
					viewHolder.deleteCheck.setChecked(false);
				}
		

		viewHolder.deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// The contains check keeps a position from being added twice when a
							// rebind re-checks a box.
							if (!selecter.contains(buttonView.getTag())) {
								selecter.add((Integer) buttonView.getTag());
								// A short-lived thread posts runnableUi to the activity's handler,
								// so the restyle itself runs on that handler's thread.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										TerminalManagementActivity.handler.post(runnableUi);
									}
								}).start();
							}
						} else {
							if (selecter.contains(buttonView.getTag())) {
								// getTag returns Object, so this calls remove(Object) and deletes
								// the Integer value, not the element at that index.
								selecter.remove(buttonView.getTag());
							}
							// The faded style is posted only when the last selection has been
							// removed.
							if (selecter.size() < 1) {
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										TerminalManagementActivity.handler.post(runnableUI);
									}
								}).start();
								
							}
						}
					}
				});
		return convertView;
	}

	private Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			// 更新界面
			TerminalManagementActivity.delete.setBackgroundResource(R.drawable.back_green_exit_shape);
			TerminalManagementActivity.delete.setTextColor(ctx.getResources().getColor(R.color.white));
		}

	};
	private Runnable runnableUI = new Runnable() {
		
		@Override
		public void run() {
			TerminalManagementActivity.delete.setBackgroundResource(R.drawable.back_greentouming_exit_shape);
			TerminalManagementActivity.delete.setTextColor(ctx.getResources().getColor(R.color.transparency));
		}
	};
}
