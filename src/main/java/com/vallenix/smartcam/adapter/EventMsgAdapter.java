/*
 * Lists event messages, each with a picture, a device name or id, and a formatted time, plus a
 * swipe-out delete button and a toggleable edit mode for multi-selection. Every bind stores the
 * row position in the tags of the name, delete and choose views, and the click handlers created
 * once per inflated view read it back from there. The selection is a list of positions in
 * chooseList, and after every change the listener receives the chosen count and the total.
 * Deleting one message asks for confirmation in a CatAlertDialog, then passes the message to
 * DeviceControllerManager while the host BaseActivity shows a progress dialog.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.EventMsg;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.managers.DeviceControllerManager;
import com.vallenix.smartcam.ui.EventDetailActivity;
import com.vallenix.smartcam.view.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 报警消息适配器
 * 
 */

public class EventMsgAdapter extends BaseAdapter {

	class ViewHolder {
		SwipeMenuLayout swipemenulayout;
		LinearLayout group_content;
		ImageView choose;
		ImageView img;
		TextView name;
		TextView del;
		TextView time;
		TextView value;
	}

	public interface ChooseStatusListener {
		/**
		 * 选中列表状态改变
		 * 
		 * @param size
		 *            选中数
		 * @param datasize
		 *            总数
		 */
		public void choose(int size, int datasize);
	}

	private Context ctx;
	private List<EventMsg> data;
	private boolean editStatus = false;
	/**
	 * Positions into data; chooseItem adds a position only when it is absent, so none appears
	 * twice.
	 */
	private List<Integer> chooseList = new ArrayList<Integer>();
	private ChooseStatusListener listener;
	
	/**
	 * Holds the latest confirmation dialog; createDialog replaces it only when given an in-range
	 * position while no dialog is showing.
	 */
	private CatAlertDialog dialog;

	public EventMsgAdapter(Context ctx, List<EventMsg> data, ChooseStatusListener listener) {
		super();
		this.ctx = ctx;
		this.data = data;
		this.listener = listener;
	}

	/**
	 * Each call flips the mode and empties the selection, so both entering and leaving edit mode
	 * start with nothing chosen; the listener then receives (0, total).
	 */
	public void setEditStatus() {
		editStatus = !editStatus;
		chooseList.clear();
		EventMsgAdapter.this.notifyDataSetChanged();
		if (listener != null) {
			listener.choose(chooseList.size(), data.size());
		}
	}

	public boolean isEditStatus() {
		return editStatus;
	}
	/**
	 * Returns the adapter's own list, not a copy: later selections show through it, and changes
	 * the caller makes alter the selection.
	 */
	public List<Integer> getChooseList(){
		return chooseList;
	}

	private boolean isChoose(int position) {
		return chooseList.contains(position);
	}

	private void chooseItem(int position) {
		// 不是编辑状态不做任何操作
		if (!editStatus) {
			return;
		}
		// The Integer cast below removes the position by value rather than the element at that
		// index.
		if (isChoose(position)) {
			// 删除位置
			chooseList.remove((Integer) position);
		} else {
			// 添加位置
			chooseList.add(position);

		}
		EventMsgAdapter.this.notifyDataSetChanged();
		if (listener != null) {
			listener.choose(chooseList.size(), data.size());
		}
	}

	public void chooseAllOrNotAll(){
		if(!editStatus){
			return;
		}
		// Acts as a toggle. With 5 messages, 3 chosen becomes all 5 (positions 0 to 4), and 5
		// chosen becomes none.
		if(chooseList.size() == data.size()){
			chooseList.clear();
		}else{
			chooseList.clear();
			//加入全部数据
			for(int i = 0;i < data.size();i++){
				chooseList.add(i);
			}
		}
		EventMsgAdapter.this.notifyDataSetChanged();
		if (listener != null) {
			listener.choose(chooseList.size(), data.size());
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
			convertView = View.inflate(ctx, R.layout.event_msg_item_layout, null);
			viewHolder.swipemenulayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipemenulayout);
			viewHolder.group_content = (LinearLayout) convertView.findViewById(R.id.group_content);
			viewHolder.choose = (ImageView) convertView.findViewById(R.id.img_choose);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.value = (TextView) convertView.findViewById(R.id.content_text);
			viewHolder.del = (TextView) convertView.findViewById(R.id.del_text);
			convertView.setTag(viewHolder);
			// 监听事件
			viewHolder.group_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position tag sits on the name view inside the clicked group and is
					// refreshed at every bind.
					View sub = v.findViewById(R.id.name);
					if (sub != null && sub.getTag() != null) {
						int position = (int) sub.getTag();
						if (editStatus) {
							chooseItem(position);
						} else {
							// 点击后交给activity来处理
							EventDetailActivity.start(ctx, data.get(position));
						}
					}
				}
			});
			viewHolder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is checked for type before unboxing, so a view that has never been
					// bound is ignored.
					if (v.getTag() != null) {
						if (v.getTag() instanceof Integer) {
							int position = (int) v.getTag();
							//删除操作-->确认对话框
							createDialog(position);
							
							// The delete button sits inside the swipe menu, so that menu is closed
							// before the dialog opens; the dialog is shown only when the button
							// has a parent.
							if(null != dialog){
								ViewParent viewParent = v.getParent();
								if(null != viewParent){
									if(viewParent instanceof SwipeMenuLayout){
										((SwipeMenuLayout)viewParent).smoothClose();
									}										
									dialog.show();
								}
							}
						}
					}
				}
			});
			viewHolder.choose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						if (v.getTag() instanceof Integer) {
							int position = (int) v.getTag();
							chooseItem(position);
						}
					}
				}
			});

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 记录位置，供点击事件读取
		viewHolder.choose.setTag(position);
		viewHolder.name.setTag(position);
		viewHolder.del.setTag(position);

		// 根据模式不同 展示不同内容
		if (editStatus) {
			// Entering edit mode closes any row left swiped open, and swiping is disabled further
			// down while editing.
			viewHolder.swipemenulayout.smoothClose();
			viewHolder.choose.setVisibility(View.VISIBLE);
			if (isChoose(position)) {
				viewHolder.choose.setImageResource(R.drawable.icon_choice_on_3x);
			} else {
				viewHolder.choose.setImageResource(R.drawable.icon_choice_off_3x);
			}
		} else {
			viewHolder.choose.setVisibility(View.GONE);
		}
		// 根据状态变化来设置滑块是否可展示
		viewHolder.swipemenulayout.setSwipeEnable(!editStatus);

		EventMsg eventMsg = data.get(position);

		if (eventMsg != null) {
			// The picture is loaded from the message's pic value into the row image.
			ImageLoader.getInstance().displayImage(eventMsg.getPic(), viewHolder.img);
			// The device id is used when the device name is empty.
			if (!TextUtils.isEmpty(eventMsg.getDevice_name())) {
				viewHolder.name.setText(eventMsg.getDevice_name());
			} else if (!TextUtils.isEmpty(eventMsg.getDevice_id())) {
				viewHolder.name.setText(eventMsg.getDevice_id());
			}
			if (!TextUtils.isEmpty(eventMsg.getCreate_time())) {
				try {
					// create_time is parsed as epoch milliseconds; a non-numeric value is caught
					// and the time text is left as it was. The formatter applies the zone.
					long delt = Long.valueOf(eventMsg.getCreate_time());
					viewHolder.time.setText(DateFormat.getDateTimeInstance().format(new Date(delt)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return convertView;
	}
	
	private void createDialog(final int position) {
		// A new dialog is built only for a position inside the current data and only while no
		// dialog is showing.
		if (data != null && data.size() > position && (dialog == null || !dialog.isShowing())) {
			dialog  = new CatAlertDialog(ctx);
			
			dialog.setActionNumber(2);
			dialog.setAlertContent(ctx.getString(R.string.del_tips));
			dialog.setCompleteActionOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The range is checked again on confirm, since data can shrink while the
					// dialog is open.
					if (data == null || data.size() <= position) {
						dialog.dismiss();
						return;
					}
					EventMsg eventMsg = data.get(position);

					if (eventMsg != null) {
						// The delete call takes a list, so the single message is wrapped in one.
						List<EventMsg> list = new ArrayList<EventMsg>();
						list.add(eventMsg);
						// Without a BaseActivity host the dialog is just dismissed, and nothing is
						// deleted.
						if (ctx instanceof BaseActivity) {
							dialog.dismiss();
							((BaseActivity) EventMsgAdapter.this.ctx).showProgressDialog();
							DeviceControllerManager.getInstance().delEventMsg(list);
						}else{
							dialog.dismiss();
						}
					}else{
						dialog.dismiss();
					}
				}
			});
		}
	}
}
