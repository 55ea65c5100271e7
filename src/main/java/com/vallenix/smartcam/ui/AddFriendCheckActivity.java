/*
 * Inflates the friend-check layout and keeps references to its nickname, user-name, avatar and
 * tip-message views.
 */
package com.vallenix.smartcam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.view.CircleImageView;

public class AddFriendCheckActivity extends Activity{
	private TextView nickName;
	private TextView userName;
	private CircleImageView img;
	private TextView checkInfo;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_check);
		nickName  = (TextView)findViewById(R.id.friend_nick);
		userName = (TextView)findViewById(R.id.is_regist);
		img      = (CircleImageView)findViewById(R.id.friend_image);
		checkInfo = (TextView)findViewById(R.id.tip_message);
	}

}
