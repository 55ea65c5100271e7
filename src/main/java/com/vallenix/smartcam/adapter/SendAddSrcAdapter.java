/*
 * Shows a grid of chosen image paths followed by two extra cells: an add-photo cell and an
 * add-video cell that is bound but hidden. Image cells load through ImageLoader and have a delete
 * button that removes the path from the caller's list in place. The add-photo cell opens a chooser
 * dialog built once in the constructor. The dialog's buttons either call the system camera helper
 * or start the system content picker with startActivityForResult on the host Activity.
 */
package com.vallenix.smartcam.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.managers.AppCacheManager;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.managers.SendMSGManager;
import com.vallenix.smartcam.utils.DialogUtils;
import com.vallenix.smartcam.view.ChooseIconImgDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SendAddSrcAdapter extends BaseAdapter {
	private Context ctx;
	private List<String> pathList;
	/**
	 * isMain is set to true whenever position 0 is bound. The first image cell bound after that
	 * clears it.
	 */
	private boolean isMain = true;
	private ChooseIconImgDialog chooseImgDialog;
	
	public SendAddSrcAdapter(Context ctx, List<String> pathList) {
		super();
		this.ctx = ctx;
		this.pathList = pathList;
		// The dialog is created here, so ctx must be able to host dialogs. The camera and picker
		// handlers cast ctx to Activity, so they throw ClassCastException for any other context.
		initDialog();
	}

	private void initDialog(){
		chooseImgDialog = (ChooseIconImgDialog)DialogUtils.createDialog(4,ctx);
		// The device-image button is hidden, and its listener only dismisses the dialog.
		chooseImgDialog.deviceImgBtnShow(View.GONE);
		chooseImgDialog.setDeviceImgOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseImgDialog.dismiss();
				
			}
		});
		
		chooseImgDialog.setPaiOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The file name is the current time in milliseconds plus ".jpeg". The same name is
				// passed to the camera helper and saved through AppCacheManager.savePai.
				String fileName = System.currentTimeMillis()+".jpeg";
				//打开系统相机
					LocaleFileManager.getInstance().openSystemCamearTake((Activity)ctx,88,3
							,fileName);
					AppCacheManager.getInstance().savePai(fileName);
					chooseImgDialog.dismiss();// 去拍
			}
		});
		chooseImgDialog.setListOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("image/*");
	        ((Activity)ctx).startActivityForResult(intent, 77);
				chooseImgDialog.dismiss();
			}
		});
	}
	@Override
	public int getCount() {
		// There are always two cells beyond the paths. With 3 paths getCount is 5: positions 0–2
		// are images, 3 is add-photo and 4 is add-video. A null list still gives the two extra
		// cells.
		return pathList == null ? 2 : pathList.size()+2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position == 0){
			isMain = true;
		}
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx,R.layout.send_add_src_item,null);
			viewHolder.contentImg = (ImageView)convertView.findViewById(R.id.src_content_img);
			viewHolder.delImg = (ImageView)convertView.findViewById(R.id.del_img_src);
			viewHolder.addAction = (RadioButton)convertView.findViewById(R.id.add_action);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Both buttons carry the current position in their tags, because their listeners are
		// replaced on every bind and read the index from the tag.
		viewHolder.delImg.setTag(Integer.valueOf(position));
		viewHolder.addAction.setTag(Integer.valueOf(position));
		
		((FrameLayout)viewHolder.contentImg.getParent()).setVisibility(View.GONE);
		viewHolder.addAction.setVisibility(View.VISIBLE);
		convertView.setVisibility(View.VISIBLE);
		
		
		// The add-photo cell sits at index pathList.size() and gets the send_add drawable above
		// its text.
		if(position == pathList.size()){//添加图片
			viewHolder.addAction.setCompoundDrawablesWithIntrinsicBounds(null, ctx.getResources().getDrawable(R.drawable.send_add), null, null);
			viewHolder.addAction.setText(R.string.add_photo);
		}else if(position > pathList.size()){//添加视频
			viewHolder.addAction.setText(R.string.add_video);
			convertView.setVisibility(View.GONE);
		}else{
			((FrameLayout)viewHolder.contentImg.getParent()).setVisibility(View.VISIBLE);
			if(isMain){
				isMain = false;
				((FrameLayout)viewHolder.contentImg.getParent()).getChildAt(2).setVisibility(View.GONE);
			}else{
				((FrameLayout)viewHolder.contentImg.getParent()).getChildAt(2).setVisibility(View.GONE);
			}
			
			// Parsing and then calling toString passes the stored path string to ImageLoader as
			// its URI.
			String imgPath = Uri.parse(pathList.get(position)).toString();
			ImageLoader.getInstance().displayImage(imgPath,viewHolder.contentImg);
			viewHolder.addAction.setVisibility(View.GONE);
		}
		viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A path under SD_CARD_USER_PIC_MAIN_PATH is also passed to SendMSGManager.delChoose
				// before removal. notifyDataSetChanged then rebinds, so later cells get tags shifted
				// down by one.
				int position = ((Integer)v.getTag()).intValue();
				String path = pathList.get(position);
				if(path!=null && path.contains(LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_PIC_MAIN_PATH))){
				  	SendMSGManager.getInstance().delChoose(path);
				}
				pathList.remove(position);
				notifyDataSetChanged();
			}
		});
		viewHolder.addAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = ((Integer)v.getTag()).intValue();
				if(position == pathList.size()){//add img
					// Because the add cell's index equals the number of paths, position 9 means
					// nine images are already chosen. At that point a toast is shown instead of
					// the dialog.
					if(position >= 9){
						Toast.makeText(ctx, R.string.six_pic, Toast.LENGTH_SHORT).show();
					}else{
						
						chooseImgDialog.show();
					}
				}else if(position>pathList.size()){//add src
					
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView contentImg,delImg;
		RadioButton addAction;
	}
}
