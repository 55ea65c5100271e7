/*
 * Shows CheckInfo verification entries with an avatar, a name, a text and an accept button, plus a
 * swipe-menu delete. Row listeners are attached once at inflation and read the row position from
 * view tags that are set on every bind. Accepting calls ContactManager.acceptInvitation. On
 * success it marks the entry, adds the friend through ChatManager, saves the entry and sends a
 * confirmation text message. Deleting asks for confirmation in a CatAlertDialog, removes the
 * database entry and asks VerificationActivity to refresh.
 */
package com.vallenix.smartcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.bean.CheckInfo;
import com.vallenix.smartcam.db.DBUtils;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.ui.VerificationActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 验证信息适配器
 */
public class VerificationAdapter extends BaseAdapter {

	private Context ctx;
	private List<CheckInfo> data;
	/**
	 * One dialog field is shared by all rows. It is replaced only when it is null or not showing.
	 */
	private CatAlertDialog dialog;

	public VerificationAdapter(Context ctx, List<CheckInfo> data) {
		super();
		this.ctx = ctx;
		this.data = data;
	}

	/**
	 * The position is captured when the dialog is built and checked against data again on confirm,
	 * because the list can change while the dialog is open. A dialog that is already showing is
	 * left as it is.
	 */
	private void createDialog(final int position) {
		if (data != null && data.size() > position) {
			if (dialog == null || !dialog.isShowing()) {
				dialog = new CatAlertDialog(ctx);
				dialog.setActionNumber(2);
				dialog.setAlertContent(ctx.getString(R.string.del_tips));
				
				dialog.setCompleteActionOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (data != null && data.size() > position) {
							CheckInfo msg = data.get(position);
							// Only the database record is deleted here. The adapter's list is not
							// touched, so the row disappears only when
							// VerificationActivity.refresh reloads it.
							DBUtils.getInstance().delCheckInfo(msg);
							dialog.dismiss();
							if (ctx instanceof VerificationActivity) {
								((VerificationActivity) ctx).refresh();
							}
						}else{
							dialog.dismiss();
						}
					}
				});
			}
			
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CheckInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		CircleImageView headIcon;
		TextView nameText;
		TextView checkText;
		TextView acceptedText;
		SwipeMenuLayout swipemenulayout;
		TextView del;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Read before the view is set up, so position must be within data.
		final CheckInfo info = data.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.verification_adapter_item,
					null);
			viewHolder.swipemenulayout = (SwipeMenuLayout) convertView
					.findViewById(R.id.swipemenulayout);
			viewHolder.headIcon = (CircleImageView) convertView
					.findViewById(R.id.head_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.checkText = (TextView) convertView
					.findViewById(R.id.check_text);
			viewHolder.acceptedText = (TextView) convertView
					.findViewById(R.id.accepted);
			viewHolder.del = (TextView) convertView.findViewById(R.id.del_text);
			convertView.setTag(viewHolder);
			
			// The swipe menu is closed before the dialog shows. The dialog is shown only when it
			// exists and the button has a parent.
			viewHolder.del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getTag()!=null && v.getTag() instanceof Integer){
						int p = (Integer)v.getTag();
						createDialog(p);
						if(dialog!=null){
							ViewParent viewParent = v.getParent();
							if(viewParent!=null){
								if(viewParent instanceof SwipeMenuLayout){
									((SwipeMenuLayout)viewParent).smoothClose();
								}
								dialog.show();
							}
						}
					}
				}
			});
			viewHolder.acceptedText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int p = (Integer)v.getTag();
					if(p>=0 && p<data.size()){
						final CheckInfo checkInfo = data.get(p);
						// Only entries with status 30015 and action 91 can be accepted. Success
						// sets action to 92, which getView shows as already a friend, so a second
						// tap returns here.
						if(checkInfo.getStatus() != 30015 || checkInfo.getAction() != 91)return;// 非好友请求或已经同意
						ContactManager.acceptInvitation(checkInfo.getUserName(), checkInfo.getAppKey(), new BasicCallback(){

							@Override
							public void gotResult(int i, String s) {
								LogUtil.debugLog("accept##i = %d, s = %s", i,s);
								// A result of 0 counts as success. notifyDataSetChanged redraws
								// the row so the button shows the new action.
								if(i == 0){
									checkInfo.setAction(92);
									notifyDataSetChanged();
									ChatManager.getInstance().addFriend(checkInfo.getUserName());
									DBUtils.getInstance().checkExitSave(checkInfo);
									Message msg = JMessageClient.createSingleTextMessage(checkInfo.getUserName()
											,checkInfo.getAppKey(),ctx.getString(R.string.check_ok_tips));
									JMessageClient.sendMessage(msg);
								}else{
									LogUtil.debugLog("accept## error 11111111");
									Toast.makeText(ctx, R.string.system_error, Toast.LENGTH_SHORT).show();
								}
							}
							
						});
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.del.setTag(Integer.valueOf(position));
		viewHolder.acceptedText.setTag(Integer.valueOf(position));

		LogUtil.debugLog("verification##getview info = %s", info.toString());

		// An empty avatar name cancels any pending load on the recycled view before setting the
		// default icon. This stops a late load for an earlier row from replacing it.
		if (TextUtils.isEmpty(info.getHeadImg())) {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headIcon);
			viewHolder.headIcon.setImageResource(R.drawable.jmui_head_icon);
		} else {
			// A non-empty avatar name is added to a fixed base URL. Failure or cancellation falls
			// back to the default icon.
			ImageLoader.getInstance().displayImage("http://www.avatar-host.example/"+info.getHeadImg(),
					viewHolder.headIcon, new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {	}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView)view).setImageResource(R.drawable.jmui_head_icon);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {	}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							((ImageView)view).setImageResource(R.drawable.jmui_head_icon);
						}
						
					});

		}
		// Statuses other than the three cases leave the row's texts and visibility as the previous
		// bind set them. Only 30015 makes checkText and the accept button visible, and it picks
		// the label and color from action 92.
		switch (info.getStatus()) {
		case 30013:
			viewHolder.nameText.setText(info.getUserName());
			viewHolder.checkText.setText(ctx.getString(R.string.accepted_request,""));
			viewHolder.acceptedText.setVisibility(View.GONE);
			break;
		case 30014:
			viewHolder.nameText.setText(info.getUserName());
			viewHolder.checkText.setText(ctx.getString(R.string.no_request,""));
			viewHolder.acceptedText.setVisibility(View.GONE);
			break;
		case 30015:
			viewHolder.checkText.setVisibility(View.VISIBLE);
			viewHolder.acceptedText.setVisibility(View.VISIBLE);
			viewHolder.nameText.setText(info.getUserName());
			viewHolder.checkText.setText(info.getDesc());
			if(info.getAction() == 92){
				viewHolder.acceptedText.setText(R.string.isfriend);
				viewHolder.acceptedText.setTextColor(ctx.getResources().getColor(R.color.line_color));
			}else{
				viewHolder.acceptedText.setText(R.string.accepted);
				viewHolder.acceptedText.setTextColor(ctx.getResources().getColor(R.color.white));
			}
			break;
		}
		return convertView;
	}
}
