/*
 * Composes a message of text plus up to nine pictures and sends it through the shared
 * SendMSGManager. A send tap calls sendMsg(content, 0) when no pictures are attached. Otherwise it
 * uploads the pictures, and each upload reports back as a "sendimage" broadcast. Once successful
 * uploads equal the picked count, sendMsg(content, 1) runs, and a "sendmsg" result of 200 closes
 * the screen. The counters size, errorSize, errorNumber and the errorFile list are shared between
 * the send tap and action(). They carry one send attempt through up to three retry rounds of
 * failed pictures.
 */
package com.vallenix.smartcam.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.SendAddSrcAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.managers.AppCacheManager;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.managers.SendMSGManager;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送新信息，写内容和发送给
 * 
 *
 */
public class SendNewMSGActivity extends BaseActivity {

	private SendMSGManager manager;

	/**
	 * A string resource id passed to setTitle.
	 */
	private final int TITLE_CENTER_TEXT = R.string.send_title_text;

	private GridView addSrc;
	private SendAddSrcAdapter adapter;
	/**
	 * Holds file paths or Uri strings of the picked pictures; the grid adapter shares this list.
	 */
	private List<String> pathList = new ArrayList<String>();
	private int size = 0;// 记录发送图片的张数
	private int errorSize = 0;
	private int errorNumber = 0;

	private String content;// 发送的内容

	private List<File> errorFile = new ArrayList<File>();// 记录错误的图片

	private TitleView titleView;
	private EditText contentEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Contsts.isLogin) {
			// 没有登录
			Toast.makeText(this, R.string.no_login_tips, Toast.LENGTH_SHORT)
					.show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		manager = SendMSGManager.getInstance();
		setContentView(R.layout.send_msg_layout);
		init(this);
	}

	@SuppressLint("ResourceAsColor")
	public void init(Activity activity) {
		titleView = (TitleView) findViewById(R.id.title_send);
		titleView.setTitle(TITLE_CENTER_TEXT);
		titleView.setTitleleftText(R.string.dialog_cancel);
		titleView.setTitleRightText(R.string.send_text);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setRightTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = contentEdt.getText().toString();
				if (manager != null && !TextUtils.isEmpty(content)) {
					showProgressDialog();
					// Clears the success and round counters from any earlier attempt.
					size = 0;
					errorNumber = 0;
					if (pathList.size() == 0) {
						// 没有图片
						manager.sendMsg(content, 0);
					} else {
						manager.sendImages(null, pathList);
					}
				} else if (TextUtils.isEmpty(content)) {
					//提示无任何内容
					Toast.makeText(SendNewMSGActivity.this, R.string.no_input, Toast.LENGTH_SHORT).show();
				}
			}
		});
		addSrc = (GridView) findViewById(R.id.send_add);

		contentEdt = (EditText) findViewById(R.id.add_content_send);

		// Built once around pathList, so later additions only need notifyDataSetChanged.
		if (adapter == null) {
			adapter = new SendAddSrcAdapter(activity, pathList);
			addSrc.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public List<String> getActions() {
		List<String> action = new ArrayList<String>();
		action.add("com.longse.acesmart.sendmsg");
		action.add("com.longse.acesmart.sendimage");
		return action;
	}

	@Override
	public void action(String action, Intent intent,
			BroadcastReceiver broadcastReceiver) {
		// A missing result extra defaults to 404 and is handled as a failure.
		int result = intent.getIntExtra("com.longse.acesmartresultKey", 404);
		if (action.equals("com.longse.acesmart.sendmsg")) {
			// 发送信息后返回
			dismissProgressDialog();
			if (result == 200) {
				// 发送成功
				Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT)
						.show();
				AppCacheManager.getInstance().saveUpgrade(0, true);
				pathList.clear();
				finish();
			} else {
				// 发送失败；文件过大
				int code = intent.getIntExtra(action, -1);
				if (code == Contsts.actionEmptyError) {
					// 图片有错误或者文件过大
					Toast.makeText(this, R.string.choose_pic,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.send_error, Toast.LENGTH_SHORT).show();
				}

			}
		}

		if (action.equals("com.longse.acesmart.sendimage")) {
			if (result == 200) {

				size++;
				DebugUtil.e("cs---------sendMsgActivitysize",
						String.valueOf(size));
				// Successes accumulate across retry rounds. With 3 pictures, 2 succeed and 1 fails
				// on the first pass; after its resend succeeds, size reaches 3 and the message is
				// sent.
				if (size == pathList.size()) {
					// 如果图片全部发送完毕
					manager.sendMsg(content, 1);
				}
			} else {
				// 601 (network) carries the File in the "responseDatakey" Bundle and is sent again;
				// 701 (no picture could be read) and the server's codes carry none and end the send.
				DebugUtil.e("cs====sendNewMsg=======sendErrorFile", "图片传输失败");
				Bundle bundle = intent.getBundleExtra("responseDatakey");
				File file = bundle != null ? (File) bundle.getSerializable("file") : null;
				if (file != null) {
					errorFile.add(file);
				}
				errorSize++;
				// A retry round starts once successes plus failures account for every picked image.
				if (file == null || size + errorSize == pathList.size()) {
					errorNumber++;
					// The third round, or a failure that can't be sent again, stops the send and
					// resets the counters and failed-file list.
					if (file == null || errorNumber == 3) {
						dismissProgressDialog();
						Toast.makeText(SendNewMSGActivity.this, R.string.send_error, Toast.LENGTH_SHORT).show();
						errorNumber = 0;
						size = 0;
						errorSize = 0;
						errorFile.clear();
					} else {
						errorSize = 0;
						// The failures are copied before clearing so the next round's failures
						// collect in an empty list.
						List<File> again = new ArrayList<File>(errorFile);
						errorFile.clear();
						for (File picFile : again) {
							manager.sendImage(picFile, null);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Batch from the picture chooser. New paths are added, skipping duplicates, until the
			// list holds 9. At that point everything added in this batch is removed and deselected
			// in the manager. For example, with 7 picked and 4 new, two are added to make 9, and
			// the third check rolls both back to 7.
			case 15:
				List<String> p = new ArrayList<String>();
				List<String> re = manager.getChoosePath();
				if (re != null) {
					for (String s : re) {
						if (pathList.size() >= 9) {
							Toast.makeText(this, R.string.six_pic,
									Toast.LENGTH_SHORT).show();
							pathList.removeAll(p);
							for (String se : p) {
								manager.delChoose(se);
							}
							break;
						}
						if (!pathList.contains(s)) {
							p.add(s);
							pathList.add(s);
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case 77:
				// More than 8 means 9 are already picked, the limit.
				if (pathList.size() > 8) {
					Toast.makeText(this, R.string.six_pic, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				Uri uri = data.getData();
				if (pathList.contains(uri.toString())) {
					// 已经包含了
					Toast.makeText(this, R.string.has_pic, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				DebugUtil.e("cs-----uri.toString()", uri.toString());

				// Stored as the Uri string, not a file path.
				pathList.add(uri.toString());
				adapter.notifyDataSetChanged();
				break;
			case 88:
				// 本地拍照的返回
				DebugUtil.e("cs-----拍照返回", "-----");
				if (pathList.size() > 8) {
					Toast.makeText(this, R.string.six_pic, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String file = AppCacheManager.getInstance().getPai();
				if (!TextUtils.isEmpty(file)) {
					// The camera picture's file name comes from the cache manager, and its path is
					// built under the picture cache folder's "pai" subfolder.
					String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH)
							+ "/pai";
					String uri_path = path + File.separator + file;
					DebugUtil.e("cs-----uri_path", uri_path);
					if (pathList.contains(uri_path)) {
						// 已经包含了
						Toast.makeText(this, R.string.has_pic, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					pathList.add(uri_path);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is a singleton that outlives this screen, so its state is cleared here.
		manager.clear();
		finish();
	}

}
