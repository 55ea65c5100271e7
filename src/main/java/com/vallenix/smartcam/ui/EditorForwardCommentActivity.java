/*
 * Text editor for posting on a community message, in one of three modes chosen by the "class_type"
 * extra: forward (0), comment (1) or reply to a comment (2). The mode picks the title, hint and
 * label. The send button passes the text and the message id from "wid_extra" (plus the parent
 * comment id for replies) to CommunityManager behind a progress dialog. Results arrive in
 * action(): success stores a flag through AppCacheManager and closes the editor, while server
 * failure codes pick a toast.
 */
package com.vallenix.smartcam.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.managers.AppCacheManager;
import com.vallenix.smartcam.managers.CommunityManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class EditorForwardCommentActivity extends BaseActivity {

	public static final int TYPE_FORWARD_EDITOR_TAG = 0;
	public static final int TYPE_COMMENT_EDITOR_TAG = 1;
	public static final int TYPE_P_COMMENT_EDITOR_TAG = 2;

	//编辑器是 转播(0) 还是评论(1) 还是回复(2)
	private int classType = 0;

	private String wid;
	private String pcommentid;
	private String huifu_username;

	private EditText editorContent;
	private CheckedTextView checkText;
	private CommunityManager manager;
	private TitleView titleView;

	private final int TITLE_LEFT_TEXT = R.string.dialog_cancel;
	/**
	 * Indexed by classType, so the extra must be 0, 1 or 2; any other value throws when the title
	 * is set.
	 */
	private final int[] TITLE_CENTER_TEXT =
			{R.string.about,
					R.string.msg_item_comment_text,
					R.string.huifu};
	private final int TITLE_RIGHT_TEXT = R.string.send_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_forward_comment);
		manager = CommunityManager.getInstance();
		init();
	}

	@SuppressLint("ResourceAsColor")
	public void init() {
		Intent i = getIntent();
		classType = i.getIntExtra("class_type", TYPE_FORWARD_EDITOR_TAG);
		wid = i.getStringExtra("wid_extra");
		pcommentid = i.getStringExtra("pcommentid");
		huifu_username = i.getStringExtra("huifu_username");
		// finish() does not return from this method, so the views below are still set up even when
		// the message id is missing.
		if (TextUtils.isEmpty(wid)) {
			Toast.makeText(this, R.string.system_error, Toast.LENGTH_SHORT).show();
			finish();
		}
		titleView = (TitleView) findViewById(R.id.title_edit);
		titleView.setTitleleftText(TITLE_LEFT_TEXT);
		titleView.setTitle(TITLE_CENTER_TEXT[classType]);
		titleView.setTitleRightText(TITLE_RIGHT_TEXT);
		titleView.setLeftButtonOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
		);
		titleView.setRightTextOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editorContent.getText().toString();
				// Sending needs a message id, a manager and non-empty text; only empty text gets a
				// message, and the other misses do nothing. The text is not trimmed, so spaces
				// alone count as content.
				if (!TextUtils.isEmpty(wid) && manager != null && !TextUtils.isEmpty(content)) {
					showProgressDialog();
					// Comments carry only the message id, while replies also carry the parent
					// comment id from the "pcommentid" extra.
					if (classType == TYPE_COMMENT_EDITOR_TAG) {
						showProgressDialog();
						manager.commentMsg(wid, content);
					} else if (classType == TYPE_P_COMMENT_EDITOR_TAG) {
						showProgressDialog();
						manager.pCommentMsg(wid, pcommentid, content);
					}
				} else {
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(EditorForwardCommentActivity.this, R.string.no_input, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		editorContent = (EditText) findViewById(R.id.add_content);
		checkText = (CheckedTextView) findViewById(R.id.add_action);
		checkText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckedTextView cv = (CheckedTextView) v;
				boolean isChecked = cv.isChecked();
				cv.setChecked(!isChecked);
			}
		});
		checkText.setVisibility(View.GONE);

		// Each hint fills the shared editor_hint template with the mode's own title word, while
		// the hidden check label names the other mode. Replies use the huifu_hint template with
		// the name of the user being answered.
		if (classType == TYPE_FORWARD_EDITOR_TAG) {
			editorContent.setHint(String.format(getString(R.string.editor_hint), getString(R.string.about)));
			checkText.setText(String.format(getString(R.string.editor_action), getString(R.string.msg_item_comment_text)));
		} else if (classType == TYPE_COMMENT_EDITOR_TAG) {
			editorContent.setHint(String.format(getString(R.string.editor_hint), getString(R.string.msg_item_comment_text)));
			checkText.setText(String.format(getString(R.string.editor_action), getString(R.string.about)));
		} else if (classType == TYPE_P_COMMENT_EDITOR_TAG) {
			editorContent.setHint(String.format(getString(R.string.huifu_hint), huifu_username));
			checkText.setVisibility(View.GONE);
		}
	}

	@Override
	public List<String> getActions() {
		List<String> action = new ArrayList<String>();
		action.add("com.longse.acesmart.commentmsg");
		action.add("com.longse.acesmart.pcommentmsg");
		return action;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		LogUtil.debugLog("EditorForwardCommentActivity ##action action = " + action);
		dismissProgressDialog();
		// A missing result key is read as 404, so it takes the failure path.
		int code = intent.getIntExtra("com.longse.acesmartresultKey", 404);
		if (code == 200) {
			// On success, saveUpgrade(0, true) is recorded before the editor closes.
			AppCacheManager.getInstance().saveUpgrade(0, true);
			finish();
		} else if (code == 404) {
			LogUtil.debugLog("EditorForwardCommentActivity ##action failed");
			// When the server code is absent it falls back to 404, which matches no case, so toast
			// stays 0 and nothing is shown. Codes 3601 to 3605 each map to their own message.
			int toast = 0;
			// The server's own code travels under the action as extra key.
			switch (intent.getIntExtra(action, code)) {
				case 3601:
					toast = R.string.msg_is_del;
					break;
				case 3602:
					toast = R.string.comment_faild;
					break;
				case 3603:
					toast = R.string.comment_is_del;
					break;
				case 3604:
					toast = R.string.dont_comment_self;
					break;
				case 3605:
					toast = R.string.huifu_faild;
					break;
				default:
					break;
			}
			if (toast != 0) {
				Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
				// Commenting on one's own message is the only failure that also closes the editor;
				// the others leave the text in place.
				if (toast == R.string.dont_comment_self) {
					finish();
				}

			}
		}
	}
}
