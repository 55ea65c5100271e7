/*
 * Lists strings in rows that each carry a delete icon, and reports taps to a DelHistoryListener as
 * row positions. Tapping the icon calls delHistory and tapping anywhere else on the row calls
 * clickItem. The current position is stored on the icon's tag, and both click handlers read it at
 * click time.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.smartcam.R;

import java.util.List;

public class DelLoginHistoryAdapter extends BaseAdapter{
	private Context ctx;
	private List<String> histories;
	private DelHistoryListener listener;
	public DelLoginHistoryAdapter(Context ctx,List<String> histories,DelHistoryListener listener){
		this.ctx=ctx;
		this.histories=histories;
		this.listener=listener;
	}
	@Override
	public int getCount() {
		// A null list shows no rows rather than failing.
		return histories==null?0:histories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the history string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Handlers are attached only to newly inflated rows, and they read the tag when clicked,
		// so recycled rows need no new listeners.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView=View.inflate(ctx, R.layout.del_history_item, null);
			viewHolder.localeText=((TextView)convertView.findViewById(R.id.str));
			viewHolder.delImg=(ImageView) convertView.findViewById(R.id.del);
			viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=((Integer)v.getTag()).intValue();
					if(listener!=null){
						listener.delHistory(p);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// the row position is kept on the delete icon's tag
					int p =((Integer) ((View)v.findViewById(R.id.del)).getTag()).intValue();
					if(listener!=null){
						listener.clickItem(p);
					}
				}
			});
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Reset on every bind so a reused row reports its new position instead of the old one.
		viewHolder.delImg.setTag(Integer.valueOf(position));
		viewHolder.localeText.setText(histories.get(position));
		return convertView;
	}
	class ViewHolder{
		TextView localeText;
		ImageView delImg;
	}
	/**
	 * Both callbacks are skipped when no listener was supplied.
	 */
	public interface DelHistoryListener{
		public void delHistory(int position);
		public void clickItem(int position);
	}

}
