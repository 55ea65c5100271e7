/*
 * Binds a list of MsgItem community posts to list rows, showing an avatar, a shortened name, the
 * time, the text, comment and like counts, and a picture area whose layout depends on how many
 * pictures the post has. Rows are recycled through a ViewHolder kept in the row view's tag. Each
 * bind writes the current position into the tags of the clickable views, and the click listeners
 * read those tags to find their item. Thumbnails load through ImageLoader from the picture map's
 * keys and are cached in AppCacheManager when loaded, while the map's values form the list handed
 * to the image browser. Comment, like and detail clicks first check Contsts.isLogin and send the
 * user to login when it is false.
 */
package com.vallenix.smartcam.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.MsgItem;
import com.vallenix.smartcam.managers.AppCacheManager;
import com.vallenix.smartcam.managers.CommunityManager;
import com.vallenix.smartcam.ui.EditorForwardCommentActivity;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.HTTPClient;
import com.vallenix.smartcam.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getCount and getItem treat a null list as empty, so an adapter built with null shows no rows.
 */
public class CommunityMsgAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources and start activities; picture clicks cast it to
	 * Activity, so those clicks need an Activity here.
	 */
	private Context context;
	/**
	 * The caller's list is stored by reference, so the caller's changes to it show here after the
	 * adapter is notified.
	 */
	private List<MsgItem> msgs;
	/**
	 * Like clicks call this singleton, and the comment click sends its broadcast only when it is
	 * non-null.
	 */
	private CommunityManager manager;

	public CommunityMsgAdapter(Context context, List<MsgItem> list) {
		this.context = context;
		this.msgs = list;
		manager = CommunityManager.getInstance();
	}

	@Override
	public int getCount() {
		return msgs == null ? 0 : msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs == null ? null : msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View cv, ViewGroup parent) {

		final MsgItem dataItem = msgs.get(position);
		// A null entry produces no row view.
		if (dataItem == null) {
			return null;
		}
		DebugUtil.e("cs-----","OnTravelMsgAdapter##" + "getview item = "
				+ dataItem.toString());
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; its subviews are looked up once
		// and kept in a ViewHolder stored as the row's tag.
		if (cv == null) {
			viewHolder = new ViewHolder();
			cv = View.inflate(context, R.layout.community_msg_item_layout, null);
			viewHolder.userIcon = (CircleImageView) cv
					.findViewById(R.id.msg_icon);
			viewHolder.userName = (TextView) cv
					.findViewById(R.id.msg_item_name);
			viewHolder.sendTime = (TextView) cv
					.findViewById(R.id.msg_item_time);
			viewHolder.content = (TextView) cv
					.findViewById(R.id.msg_item_content_text);
			// parent is the content text's own container, and the detail click listener is
			// attached to it.
			viewHolder.parent = (LinearLayout) viewHolder.content.getParent();
			viewHolder.contentImgGroup = (LinearLayout) cv
					.findViewById(R.id.msg_item_content_img);
			viewHolder.attentionBtn = (TextView) cv
					.findViewById(R.id.attention_btn);
			viewHolder.videoAndImage = (RelativeLayout) cv.findViewById(R.id.video_and_img);

			viewHolder.itemPicture = (RelativeLayout) cv.findViewById(R.id.item_picture);
			viewHolder.contentFourImgGroup = (LinearLayout) cv.findViewById(R.id.msg_item_four_img);
			viewHolder.onlyOne = (ImageView) cv.findViewById(R.id.img_only_one);
			viewHolder.playBtn = (ImageView) cv.findViewById(R.id.community_play);
			// Ids are resolved by name at runtime: image0 to image3 inside the four-picture group
			// fill images, and img0 to img8 inside the general group fill imgs.
			for (int i = 0; i < viewHolder.images.length; i++) {
				int imgId = context.getResources().getIdentifier(
						"image" + i, "id", context.getPackageName());
				viewHolder.images[i] = (ImageView) viewHolder.contentFourImgGroup.findViewById(imgId);
			}

			for (int i = 0; i < viewHolder.imgs.length; i++) {
				int imgId = context.getResources().getIdentifier(
						"img" + i, "id", context.getPackageName());
				viewHolder.imgs[i] = (ImageView) viewHolder.contentImgGroup.findViewById(imgId);
			}
			viewHolder.commentAction = (RadioButton) cv
					.findViewById(R.id.comment_msg);
			viewHolder.agreeAction = (RadioButton) cv
					.findViewById(R.id.argee_msg);


			cv.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) cv.getTag();
		}

			// Positions are written again on every bind because a recycled row may now show
			// another item; click handlers read these tags when clicked.
			viewHolder.commentAction.setTag(position);
			viewHolder.agreeAction.setTag(position);
			viewHolder.contentImgGroup.setTag(position);
			viewHolder.content.setTag(position);
			viewHolder.itemPicture.setTag(position);
		    viewHolder.attentionBtn.setTag(position);
			viewHolder.videoAndImage.setTag(position);
		    viewHolder.playBtn.setTag(position);


		// 加载头像
		String url = dataItem.getIconUrl();
		viewHolder.userIcon.setTag(url);

		// Every thumbnail starts invisible and tagged with the row position; the picture branches
		// below re-tag the ones they show with their picture index.
		for (ImageView imgView : viewHolder.imgs) {
			imgView.setTag(position);
			imgView.setVisibility(View.INVISIBLE);
		}
		for (ImageView imgView : viewHolder.images) {
			imgView.setTag(position);
			imgView.setVisibility(View.INVISIBLE);
		}
		// Only http and file URLs are handled; any other icon URL leaves what the recycled view
		// showed before.
		if (url.startsWith("http")) {
			// 如果是网络图片
			HTTPClient client = new HTTPClient(url, viewHolder.userIcon);
		} else if (url.startsWith("file")) {
			// 如果是本地图片
			Uri uri = Uri.parse(url);
			String path = uri.getAuthority() + uri.getPath();
			DebugUtil.e("cs-----","ontravelmsgadapter## icon = "+path);
			// If the file cannot be decoded, decodeFile returns null and the icon is cleared.
			Bitmap icon = BitmapFactory.decodeFile(path);
			viewHolder.userIcon.setImageBitmap(icon);
		}

		// 设置名称，过长则插入...
		String name = dataItem.getNameStr();
		// An empty name leaves the recycled row's previous name in place.
		if (!TextUtils.isEmpty(name)) {
			// A 12-character name such as ABCDEFGHIJKL becomes ABCDEFGHIJ followed by three dots.
			if (name.length() > 10) {
				name = name.substring(0, 10).concat("...");
			}
			viewHolder.userName.setText(name);
		}

		// 设置时间
		String time = dataItem.getMsgDate(context);
		// An empty date falls back to the time_one string.
		if (TextUtils.isEmpty(time))
			time = context.getString(R.string.time_one);
		viewHolder.sendTime.setText(time);
		// 设置内容
		viewHolder.content.setText(dataItem.getContent());

		// 设置图片
		for (int i = 0; i < viewHolder.contentImgGroup.getChildCount(); i++) {
			viewHolder.contentImgGroup.getChildAt(i).setVisibility(View.GONE);
		}


			// 设置评论和点赞的数量
			if (TextUtils.isEmpty(dataItem.getCommentNum())
					|| dataItem.getCommentNum().equals("0")) {
				// A missing or "0" count shows the default label instead of a number, and the like
				// count below follows the same rule.
				viewHolder.commentAction.setText(R.string.msg_item_comment_text);
			} else {
				viewHolder.commentAction.setText(dataItem.getCommentNum());
			}

			// The icon reflects whether the current user has already liked this post.
			if (dataItem.isMyAgree()) {
				viewHolder.agreeAction.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(
								R.drawable.icon_dianzan_on), null, null, null);
			} else {
				viewHolder.agreeAction.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(
								R.drawable.icon_zan), null, null, null);
			}
			if (TextUtils.isEmpty(dataItem.getAgreeNum())
					|| dataItem.getAgreeNum().equals("0")) {
				viewHolder.agreeAction.setText(R.string.msg_item_agree_text);
			} else {
				viewHolder.agreeAction.setText(dataItem.getAgreeNum());
			}

			DebugUtil.e("cs-----------dataItementrySet", String.valueOf(dataItem.getPicUrls().size()));
			// Comparing the size's text with "0" works the same as size == 0: a post with no
			// pictures hides the whole picture area.
			if(String.valueOf(dataItem.getPicUrls().size()).equals("0")) {
				viewHolder.itemPicture.setVisibility(View.GONE);
			}else {
				// images holds the map values in iteration order, and each shown thumbnail's tag
				// is its position in this list, which is passed to the image browser.
				final ArrayList<String> images = new ArrayList<String>();
				viewHolder.itemPicture.setVisibility(View.VISIBLE);
				for (Map.Entry<String, String> e : dataItem.getPicUrls().entrySet()) {
					images.add(e.getValue());
				}

				// Exactly one picture uses the single large view, exactly four use the four-slot
				// grid, and any other count uses the general group.
				if (dataItem.getPicUrls().size() == 1) {

					int index = 0;
					for (final Map.Entry<String, String> e : dataItem.getPicUrls()
							.entrySet()) {
						final ImageView iv = viewHolder.onlyOne;
						// index goes from 0 to 1, so index-1 below is slot 0 of both grids, which
						// are hidden together with their rows.
						iv.setTag(index++);
						iv.setVisibility(View.VISIBLE);
						((RelativeLayout)iv.getParent()).setVisibility(View.VISIBLE);
						ImageView imagesone = viewHolder.images[index-1];
						imagesone.setVisibility(View.GONE);
						((LinearLayout) imagesone.getParent()).setVisibility(View.GONE);
						ImageView img = viewHolder.imgs[index-1];
						img.setVisibility(View.GONE);
						((LinearLayout) img.getParent()).setVisibility(View.GONE);
						// The thumbnail loads from the map key while clicks check the map value;
						// each finished bitmap is handed to AppCacheManager under its URI.
						ImageLoader.getInstance().displayImage(e.getKey(), iv,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
																 View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
																View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri,
																  View view, Bitmap loadedImage) {
										AppCacheManager
												.getInstance()
												.cacheOnTravelImg(imageUri,
														loadedImage);

									}

									@Override
									public void onLoadingCancelled(String imageUri,
																   View view) {
									}
								});
						// 设置点击事件
						iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// pos is 0 here, the tag set above, so the browser opens on the
								// first value.
								int pos = (Integer) v.getTag();
								String oneurl = e.getValue();
								if (!TextUtils.isEmpty(oneurl)) {
									// 启动图片浏览
									Activity activity = (Activity) context;

									Contsts.startImageBrowseActivity(activity, images, pos,
											0);

								}
							}
						});
					}

				} else if (dataItem.getPicUrls().size() == 4) {
					// index and index1 advance together, so the k-th entry shows images[k] tagged
					// k and hides imgs[k]; the third entry, for example, shows images[2] tagged 2.
					int index = 0;
					int index1 = 0;
					for (final Map.Entry<String, String> e : dataItem.getPicUrls()
							.entrySet()) {
						ImageView iv = viewHolder.onlyOne;
						iv.setVisibility(View.GONE);
						((RelativeLayout)iv.getParent()).setVisibility(View.GONE);
						ImageView img = viewHolder.images[index1++];
						img.setTag(index++);
						img.setVisibility(View.VISIBLE);
						((LinearLayout) img.getParent()).setVisibility(View.VISIBLE);
						ImageView imgother = viewHolder.imgs[index1-1];
						imgother.setVisibility(View.GONE);
						((LinearLayout) imgother.getParent()).setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(e.getKey(), img,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
																 View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
																View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri,
																  View view, Bitmap loadedImage) {
										AppCacheManager
												.getInstance()
												.cacheOnTravelImg(imageUri,
														loadedImage);

									}

									@Override
									public void onLoadingCancelled(String imageUri,
																   View view) {
									}
								});
						// 设置点击事件
						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int pos = (Integer) v.getTag();
								String url = e.getValue();
								if (!TextUtils.isEmpty(url)) {
									// 启动图片浏览
									Activity activity = (Activity) context;

									Contsts.startImageBrowseActivity(activity, images, pos,
											0);

								}
							}
						});
					}

				} else {
					DebugUtil.e("cs-----------其他几张图片",
							String.valueOf(dataItem.getPicUrls().entrySet()));
					int index = 0;
					for (final Map.Entry<String, String> e : dataItem.getPicUrls()
							.entrySet()) {
						ImageView iv = viewHolder.onlyOne;
						iv.setVisibility(View.GONE);
						((RelativeLayout)iv.getParent()).setVisibility(View.GONE);
						// The guard keeps indexes 0 to 3 inside the four-slot images array. With
						// six pictures, images[0..3] are hidden and imgs[0..5] are shown with tags
						// 0 to 5, while imgs[6..8] stay invisible from the reset above.
						if (index<4) {
							ImageView img = viewHolder.images[index];
							img.setVisibility(View.GONE);
							((LinearLayout) img.getParent()).setVisibility(View.GONE);
						}
						// index is incremented here, after the guard above has used it, so the
						// guard and this slot see the same value on each pass.
						ImageView img = viewHolder.imgs[index];
						img.setTag(index++);
						img.setVisibility(View.VISIBLE);
						((LinearLayout) img.getParent()).setVisibility(View.VISIBLE);
						DebugUtil.e("cs-----","onTravelmsgAdapter ##" + "getview imgUrl = "
								+ e.getKey());
						ImageLoader.getInstance().displayImage(e.getKey(), img,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
																 View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
																View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri,
																  View view, Bitmap loadedImage) {
										AppCacheManager
												.getInstance()
												.cacheOnTravelImg(imageUri,
														loadedImage);

									}

									@Override
									public void onLoadingCancelled(String imageUri,
																   View view) {
									}
								});
						// 设置点击事件
						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int pos = (Integer) v.getTag();
								String url = e.getValue();
								if (!TextUtils.isEmpty(url)) {
									// 启动图片浏览
									Activity activity = (Activity) context;

									Contsts.startImageBrowseActivity(activity, images, pos,
											0);

								}
							}
						});
					}
				}

			}

		/**
		 * 设置关注点击事件
		 */
		viewHolder.attentionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int pos = (Integer) v.getTag();
				// The follow button only shows a short toast.
				Toast.makeText(context, "关注", Toast.LENGTH_SHORT).show();

			}
		});

		// 设置评论事件
		viewHolder.commentAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When not logged in, the tip is shown and login opens instead of the action; the
				// like and detail clicks below follow the same rule.
				if (!Contsts.isLogin) {
					Toast.makeText(context, R.string.no_login_tips,
							Toast.LENGTH_SHORT).show();
					Contsts.startLoginActivity(context);

				} else {
					// Broadcast code 301 with the comment action goes out before the editor or the
					// comment page opens.
					if (manager != null) {
						//如果动作发生了，就进行广播
						Contsts.actionBroadcast(context, 301, "com.longse.acesmart.commentmsg");
					}
					// With no comments, the editor opens in comment mode to add one. Otherwise the
					// comment page opens.
					int pos = (Integer) v.getTag();
					// 无评论则去添加评论
					if (TextUtils.isEmpty(msgs.get(pos).getCommentNum())
							|| msgs.get(pos).getCommentNum().equals("0")) {
						Contsts.startEditorForwardCommentActivity(context,
								EditorForwardCommentActivity.TYPE_COMMENT_EDITOR_TAG,
								msgs.get(pos).getMsgId());
					} else {
						// 有评论则到评论页面
						Contsts.startContentActivity(context, msgs.get(pos)
								.getMsgId());
					}
				}
			}
		});
		// 设置点赞事件
		viewHolder.agreeAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Contsts.isLogin) {
					Toast.makeText(context, R.string.no_login_tips,
							Toast.LENGTH_SHORT).show();
					Contsts.startLoginActivity(context);
				} else {
					// The position comes from the tag, while the like state comes from the
					// dataItem captured at bind; the listener is replaced on each bind, so both
					// refer to the item this row last showed.
					int pos = (Integer) v.getTag();
					String id = msgs.get(pos).getMsgId();
						if (manager != null) {
							// A click toggles the like: it cancels an existing like or adds a new
							// one through the manager.
							if (dataItem.isMyAgree()) {
								manager.cancelAgreeMsg(id);
							} else {
								manager.agreeMsg(id);
							}
						}
				}

			}
		});

		// 详情页
		viewHolder.parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Contsts.isLogin) {
					Toast.makeText(context, R.string.no_login_tips,
							Toast.LENGTH_SHORT).show();
					Contsts.startLoginActivity(context);
				} else {
					// The listener sits on the text's parent, so the position is read from the
					// content text view found inside it; if that view is missing, the click does
					// nothing.
					View text = v.findViewById(R.id.msg_item_content_text);
					if (text != null) {
						int pos = (Integer) text.getTag();
						Contsts.startContentActivity(context, msgs.get(pos)
								.getMsgId());
					}
				}
			}
		});
		return cv;
	}

	/**
	 * Caches one row's subviews so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		// 用户名
		TextView userName;
		// 时间
		TextView sendTime;
		// 头像
		CircleImageView userIcon;
		// 内容
		TextView content;
		// 内容图片区
		LinearLayout contentImgGroup;
		// 关注
		TextView attentionBtn;

		// 图片
		ImageView firstImage;
		/**
		 * The arrays below copy these fields' values when a holder is created, and those values
		 * are null then, so every array slot is filled by getView's id lookup rather than through
		 * these fields.
		 */
		ImageView secondImage;
		ImageView thirdImage;

		ImageView fourthImage;
		ImageView fifthImage;
		ImageView sixthImage;
		ImageView seventhImage;
		ImageView eighthImage;
		ImageView ninthImage;

		// 评论
		RadioButton commentAction;
		// 赞
		RadioButton agreeAction;

		//图片视频区
		RelativeLayout videoAndImage;
		//播放按钮
		ImageView playBtn;

		//图片区
		RelativeLayout itemPicture;

		//单张图片
        ImageView onlyOne;
		//四张图片
		LinearLayout contentFourImgGroup;

		// 保存图片
		ImageView[] imgs = { firstImage, secondImage, thirdImage, fourthImage,
				fifthImage, sixthImage, seventhImage, eighthImage, ninthImage };
        //四张图片
		ImageView[] images ={firstImage, secondImage, thirdImage, fourthImage};
		// 父窗体
		LinearLayout parent;
	}

	/**
	 * Counts rows of three for a given number of items: 3 gives 1, 4 gives getTabRow(1)+1 = 2, and
	 * 7 gives 3; a size of zero or less also returns 1.
	 */
	private int getTabRow(int size) {
		int diff = size - 3;
		return diff > 0 ? getTabRow(diff) + 1 : 1;
	}

}
