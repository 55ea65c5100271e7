/*
 * Binds a caller-supplied list of AlertItem time ranges to rows, each with a start time, an end
 * time, a delete control and seven day checkboxes. Each day toggle adjusts a per-day counter held
 * in the static ScheduleAlertActivity.selector1..selector7 fields (Monday..Sunday), and refuses a
 * new check once that counter equals dayTimeSize. Unchecking a row's last day removes the row.
 * Tapping a time opens a TimePicker that only keeps a start earlier than the row's end, or an end
 * later than its start. Tapping delete records the position and hands it to the registered
 * listener, while setDelete removes a row and undoes its counters.
 */
package com.vallenix.smartcam.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.addapp.pickers.picker.TimePicker;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.AlertItem;
import com.vallenix.smartcam.ui.ScheduleAlertActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.ToastUtils;

import java.util.ArrayList;

//闹铃的ADAPTER
public class AlertAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is held, so rows added by the caller appear after addClock, and
	 * removals here change the caller's list too.
	 */
	private ArrayList<AlertItem> times;
	Activity context;
	private TimePicker picker;
	private String text;
	/**
	 * Stays -1 until a delete tap, then holds the position of the last row whose delete control
	 * was tapped.
	 */
	private int choosePosition = -1;

	private int type = -1;
	private int dayTimeSize = -1;// 每一天最多可被选中的时间段数

	public AlertAdapter(Activity contxt, ArrayList<AlertItem> times,int type) {
		this.context = contxt;
		this.times = times;
		this.type = type;
		// Type 0 allows 8 ranges per day and type 1 allows 6. Any other type leaves dayTimeSize at
		// -1, so the cap check compares the counters against -1.
		if (type == 0){
			dayTimeSize = 8;
		}else if (type == 1){
			dayTimeSize = 6;
		}
	}

	/**
	 * Only refreshes the rows; the new AlertItem must already be in the shared list.
	 */
	public void addClock() {
		notifyDataSetChanged();
	}

	/**
	 * Each checked day of the row frees one slot in that day's counter. For example, a row checked
	 * on Mon and Fri lowers selector1 and selector5 by one.
	 */
	public void setDelete(int position) {
		if (times.get(position).getMon()) {
			ScheduleAlertActivity.selector1--;
		}
		if (times.get(position).getTue()) {
			ScheduleAlertActivity.selector2--;
		}
		if (times.get(position).getWed()) {
			ScheduleAlertActivity.selector3--;
		}
		if (times.get(position).getThur()) {
			ScheduleAlertActivity.selector4--;
		}if (times.get(position).getFri()) {
			ScheduleAlertActivity.selector5--;
		}if (times.get(position).getSat()) {
			ScheduleAlertActivity.selector6--;
		}if (times.get(position).getSun()) {
			ScheduleAlertActivity.selector7--;
		}
		// Removal comes after the flags are read, because the counters need the item's day flags.
		times.remove(position);
		notifyDataSetChanged();
	}
	public int getChoosePosition() {
		return choosePosition;
	}
	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return times == null ? 0 : times.size();
	}

	@Override
	public Object getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is cached in the row's tag, so a recycled row skips the inflate and
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.alert_list_item, null);
			holder.del = (TextView) convertView.findViewById(R.id.del_sel);
			holder.start = (TextView) convertView.findViewById(R.id.time_start);
			holder.end = (TextView) convertView.findViewById(R.id.time_end);
			holder.day7 = (CheckBox) convertView.findViewById(R.id.day7);
			holder.day1 = (CheckBox) convertView.findViewById(R.id.day1);
			holder.day2 = (CheckBox) convertView.findViewById(R.id.day2);
			holder.day3 = (CheckBox) convertView.findViewById(R.id.day3);
			holder.day4 = (CheckBox) convertView.findViewById(R.id.day4);
			holder.day5 = (CheckBox) convertView.findViewById(R.id.day5);
			holder.day6 = (CheckBox) convertView.findViewById(R.id.day6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each view is tagged with its current position, so the click handlers act on the row the
		// view is bound to now, not the one it was first inflated for.
		holder.start.setTag(position);
		holder.end.setTag(position);
		holder.del.setTag(position);
		holder.day7.setTag(position);
		holder.day1.setTag(position);
		holder.day2.setTag(position);
		holder.day3.setTag(position);
		holder.day4.setTag(position);
		holder.day5.setTag(position);
		holder.day6.setTag(position);
		// day7 shows Sunday and day1..day6 show Monday..Saturday, matching selector7 and
		// selector1..selector6.
		holder.day7.setChecked(times.get(position).getSun());
		holder.day1.setChecked(times.get(position).getMon());
		holder.day2.setChecked(times.get(position).getTue());
		holder.day3.setChecked(times.get(position).getWed());
		holder.day4.setChecked(times.get(position).getThur());
		holder.day5.setChecked(times.get(position).getFri());
		holder.day6.setChecked(times.get(position).getSat());

		holder.day7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				AlertItem item = times.get(p);
				if (item != null) {
					boolean check = item.getSun();
					LogUtil.e("selector7==",String.valueOf(ScheduleAlertActivity.selector7));
					// The cap only blocks a new check. For example, with type 1 and selector7 at
					// 6, tapping an unchecked Sunday is refused, but a checked Sunday can still be
					// unchecked.
					if(ScheduleAlertActivity.selector7 == dayTimeSize && !check){// 已达上限，不允许再选中
						((CheckBox) v).setChecked(false);
						LogUtil.e("测试选中天数",String.format(context.getString(R.string.set_times),dayTimeSize));
						ToastUtils.ToastMessage(context,String.format(context.getString(R.string.set_times),dayTimeSize));
					}else {
						if(check){
							ScheduleAlertActivity.selector7--;
						}else{
							ScheduleAlertActivity.selector7++;
						}
						// The counter is updated before noItemselece may drop the row, so removing
						// a row whose last day was just unchecked leaves every counter correct.
						item.setSun(!check);
						noItemselece(item);
						notifyDataSetChanged();;
					}
				}
			}
		});
		holder.day1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				AlertItem item = times.get(p);
				if (item != null) {
					boolean check = item.getMon();
					// The same rule applies to Monday through selector1, and to the other days
					// below.
					if(ScheduleAlertActivity.selector1 == dayTimeSize  && !check){
						((CheckBox) v).setChecked(false);
						ToastUtils.ToastMessage(context,String.format(context.getString(R.string.set_times),dayTimeSize));
					}else {
						if(check){
							ScheduleAlertActivity.selector1--;
						}else{
							ScheduleAlertActivity.selector1++;
						}
						item.setMon(!check);
						noItemselece(item);
						notifyDataSetChanged();
					}
				}
			}
		});
		holder.day2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				AlertItem item = times.get(p);
				if (item != null) {
					boolean check = item.getTue();
					if(ScheduleAlertActivity.selector2 == dayTimeSize && !check){
						((CheckBox) v).setChecked(false);
						ToastUtils.ToastMessage(context,String.format(context.getString(R.string.set_times),dayTimeSize));
					}else {
						if(check){
							ScheduleAlertActivity.selector2--;
						}else{
							ScheduleAlertActivity.selector2++;
						}
						item.setTue(!check);
						noItemselece(item);
						notifyDataSetChanged();
					}
				}
			}
		});
		holder.day3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				AlertItem item = times.get(p);
				if (item != null) {
					boolean check = item.getWed();
					if(ScheduleAlertActivity.selector3 == dayTimeSize && !check){
						((CheckBox) v).setChecked(false);
						ToastUtils.ToastMessage(context,String.format(context.getString(R.string.set_times),dayTimeSize));
					}else {
						if(check){
							ScheduleAlertActivity.selector3--;
						}else{
							ScheduleAlertActivity.selector3++;
						}
						item.setWed(!check);
						noItemselece(item);
						notifyDataSetChanged();
					}
				}
			}
		});
		holder.day4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				AlertItem item = times.get(p);
				if (item != null) {
					boolean check = item.getThur();
					if(ScheduleAlertActivity.selector4 == dayTimeSize && !check){
						((CheckBox) v).setChecked(false);
						ToastUtils.ToastMessage(context,String.format(context.getString(R.string.set_times),dayTimeSize));
					}else {
						if(check){
							ScheduleAlertActivity.selector4--;
						}else{
							ScheduleAlertActivity.selector4++;
						}
						item.setThur(!check);
						noItemselece(item);
						notifyDataSetChanged();
					}
				}
			}
		});
		holder.day5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				AlertItem item = times.get(p);
				if (item != null) {
					boolean check = item.getFri();
					if(ScheduleAlertActivity.selector5 == dayTimeSize && !check){
						((CheckBox) v).setChecked(false);
						ToastUtils.ToastMessage(context,String.format(context.getString(R.string.set_times),dayTimeSize));
					}else {
						if(check){
							ScheduleAlertActivity.selector5--;
						}else{
							ScheduleAlertActivity.selector5++;
						}
						item.setFri(!check);
						noItemselece(item);
						notifyDataSetChanged();
					}
				}
			}
		});
		holder.day6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				AlertItem item = times.get(p);
				if (item != null) {
					boolean check = item.getSat();
					if(ScheduleAlertActivity.selector6 == dayTimeSize && !check){
						((CheckBox) v).setChecked(false);
						ToastUtils.ToastMessage(context,String.format(context.getString(R.string.set_times),dayTimeSize));
					}else {
						if(check){
							ScheduleAlertActivity.selector6--;
						}else{
							ScheduleAlertActivity.selector6++;
						}
						item.setSat(!check);
						noItemselece(item);
						notifyDataSetChanged();
					}
				}
			}
		});
		// Times are shown as stored; timeSelect expects them as "hour:minute" so that split(":")
		// yields two numeric parts.
		holder.start.setText(times.get(position).getStartTime());
		holder.end.setText(times.get(position).getEndTime());
		holder.start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				// Mode 0 edits the row's start time, and mode 1 edits its end time.
				timeSelect(0,p);
			}
		});
		holder.end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) (v.getTag());
				timeSelect(1,p);
			}
		});
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListenerDelete != null){
					// The position is stored before the callback, so getChoosePosition already
					// returns it while the listener runs.
					choosePosition = ((Integer)v.getTag());
					onClickListenerDelete.OnClickListenerDelete(choosePosition);
				}
			}
		});
		return convertView;
	}

	/**
	 * A new picker is built on each call. The listener checks the picked value against the row's
	 * other bound, and on rejection it shows a toast and leaves the item unchanged.
	 */
	private void timeSelect(final int time,final int p) {
		picker = new TimePicker(context);
		// 设置是否循环滚动
		picker.setCanLoop(true);
		picker.setLabel(context.getResources().getString(R.string.hour), context.getResources().getString(R.string.minute));

		picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
			@Override
			public void onTimePicked(String hour, String minute) {

				// The hour and minute strings are joined exactly as the picker gives them, so the
				// stored format follows the picker's digit formatting.
				text = hour + ":" + minute;
				// 判断开始时间和结束时间
				if(time == 0){
					LogUtil.e("getEndTimegetEndTime==",times.get(p).getEndTime());
					// The start must be strictly before the end. For example, with end "18:30", a
					// start of 18:30 fails minute >= 30 and is rejected, while 18:29 is kept.
					String str[] = times.get(p).getEndTime().split(":");
					if (Integer.valueOf(hour) > Integer.valueOf(str[0])) {
						ToastUtils.ToastMessage(context, context.getString(R.string.error_set_times));
						return;
					} else if (Integer.valueOf(hour) == Integer.valueOf(str[0])) {
						if (Integer.valueOf(minute) >= Integer.valueOf(str[1])) {
							ToastUtils.ToastMessage(context, context.getString(R.string.error_set_times));
							return;
						}
					}
					times.get(p).setStartTime(text);
				}else{
					LogUtil.e("getStartTimegetStartTime==",times.get(p).getStartTime());
					// The end must be strictly after the start. For example, with start "08:15",
					// an end of 08:15 fails minute <= 15 and is rejected, while 08:16 is kept.
					String str[] = times.get(p).getStartTime().split(":");
					if (Integer.valueOf(hour) < Integer.valueOf(str[0])) {
						ToastUtils.ToastMessage(context, context.getString(R.string.error_set_times));
						return;
					} else if (Integer.valueOf(hour) == Integer.valueOf(str[0])) {
						if (Integer.valueOf(minute) <= Integer.valueOf(str[1])) {
							ToastUtils.ToastMessage(context, context.getString(R.string.error_set_times));
							return;
						}
					}
					times.get(p).setEndTime(text);
				}
				// This refresh only runs when the new time was accepted.
				notifyDataSetChanged();
			}
		});
		picker.show();
	}

	/**
	 * 判断所有选项是否全部取消，取消则删除该条数据
	 * @param item
	 */
	private void noItemselece(AlertItem item){
		// The row is dropped only when all seven days are off. ArrayList.remove(Object) removes
		// the first element equal to item.
		if(item.getSun() == false && item.getMon() == false && item.getTue() == false && item.getWed() == false &&
				item.getThur() == false && item.getFri() == false && item.getSat() == false ){
			times.remove(item);
		}
	}
	/**
	 * A single holder field is shared by all getView calls and is only valid during the current
	 * call.
	 */
	private ViewHolder holder;
	private class ViewHolder {
		TextView start, end, del;
		CheckBox day1, day2, day3, day4, day5, day6, day7;
	}
	private OnClickListenerDelete onClickListenerDelete;
	/**
	 * Receives the position of the row whose delete control was tapped.
	 */
	public interface OnClickListenerDelete{
		void OnClickListenerDelete(int position);
	}
	public void setOnClickListenerDelete(OnClickListenerDelete onClickListenerDelete) {
		this.onClickListenerDelete = onClickListenerDelete;
	}


}
