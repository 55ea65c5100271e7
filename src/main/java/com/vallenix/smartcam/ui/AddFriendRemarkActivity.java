/*
 * Sends a friend invitation with a verification message to the user passed in from the search
 * screen. startAddFriendRemarkActivity wraps the ChatUserInfo in a Bundle under "responseDatakey",
 * and getData unwraps it to fill the nickname and avatar. The title's right text sends
 * ContactManager.sendInvitationRequest when the message is at most 30 characters, and the callback
 * either closes the screen or shows a toast chosen by response code. A longer message goes to
 * vali(), which shows the too-long toast.
 */
package com.vallenix.smartcam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddFriendRemarkActivity extends BaseActivity {
	
	private TitleView addtiTitleView ;
	private EditText checktext ;
	private EditText remarktext ;
    private static String checkTexty;
    private ChatUserInfo addUserinfo;
    private TextView nickName;
    
    protected static final int CHECK_MESSAGE_SUCCESS = 104;
    protected static final int RESPONSE_ERROR = 106;
    
   
	private CircleImageView headIcon;
	
	
	public final static void startAddFriendRemarkActivity(Context ctx, ChatUserInfo chatUserInfo){
		// A null context or user returns without starting anything.
		if(null == ctx || null == chatUserInfo) return;
		Intent i = new Intent(ctx, AddFriendRemarkActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("responseDatakey", chatUserInfo);
		i.putExtra("responseDatakey", b);
		ctx.startActivity(i);
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_remark);
		findView();
		// findView must run first because getData writes into the nickName and headIcon views it
		// looks up.
		getData();
	}

	/**
	 * 获取要添加的用户信息
	 * 
	 * **/
	private void getData(){
		Intent i = getIntent();
		if(null != i){
			Bundle b = i.getBundleExtra("responseDatakey");
			if(null != b){
				addUserinfo = (ChatUserInfo)b.getSerializable("responseDatakey");
				if(null != addUserinfo){
					nickName.setText(addUserinfo.getUserName());
					
					// The avatar URL is a fixed host prefix joined directly to getUserImg().
					ImageLoader.getInstance().displayImage("http://www.camera-cloud.example" + addUserinfo.getUserImg(), headIcon);
				}
			}
		}
	}
	
	/**
	 * 初始化控件
	 * 
	 * **/
	public void findView( ){
		addtiTitleView = (TitleView) findViewById(R.id.addfriend_remark);
		checktext      = (EditText)findViewById(R.id.check_message);
		nickName       = (TextView)findViewById(R.id.friend_nick);
		headIcon         = (CircleImageView)findViewById(R.id.friend_image);
		addtiTitleView.setTitle(R.string.add_friend);
		addtiTitleView.setTitleRightText(R.string.add_friend);
		addtiTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addtiTitleView.setRightTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length counts the untrimmed text: exactly 30 characters is sent, and 31 goes
				// to vali().
				if (checktext.getText().length() <= 30) {
					showProgressDialog();
					// The configured key is used if it is non-empty; otherwise the signed-in
					// user's app key is used, or an empty string if there is no signed-in user
					// info.
					String appKey = Contsts.JPUSH_APP_KEY;
					if(TextUtils.isEmpty(appKey)){
						if (JMessageClient.getMyInfo() != null) {
							appKey = JMessageClient.getMyInfo().getAppKey();
						} else{
							appKey = "";
						}
					}
					// addUserinfo is set only in getData, and the message is sent untrimmed.
					ContactManager.sendInvitationRequest(addUserinfo.getUserName(),appKey, checktext.getText().toString(), new BasicCallback(){

						@Override
						public void gotResult(int responseCode, String responseMessage) {
							LogUtil.debugLog("request_add_friend code = %d,msg = %s , user = %s",responseCode,responseMessage,addUserinfo.toString());
							// The dialog is dismissed before either outcome is handled, and
							// response code 0 means success.
							dismissProgressDialog();
							if (responseCode == 0) {
								Toast.makeText(AddFriendRemarkActivity.this, R.string.send_add_friend_ver, Toast.LENGTH_SHORT).show();
								finish();
							}else {
								// Each of the six listed codes has its own string resource, and
								// any other non-zero code shows the general failure message.
								switch (responseCode) {
								case 801003:
									Toast.makeText(AddFriendRemarkActivity.this, R.string.jmui_server_801003, Toast.LENGTH_SHORT).show();
									break;
								case 802001:
									Toast.makeText(AddFriendRemarkActivity.this, R.string.jmui_server_802001, Toast.LENGTH_SHORT).show();
									break;
								case 803003:
									Toast.makeText(AddFriendRemarkActivity.this, R.string.jmui_server_803003, Toast.LENGTH_SHORT).show();
									break;
								case 803008:
									Toast.makeText(AddFriendRemarkActivity.this, R.string.jmui_server_803008, Toast.LENGTH_SHORT).show();
									break;
								case 805002:
									Toast.makeText(AddFriendRemarkActivity.this, R.string.jmui_server_805002, Toast.LENGTH_SHORT).show();
									break;
								case 805003:
									Toast.makeText(AddFriendRemarkActivity.this, R.string.jmui_server_805003, Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(AddFriendRemarkActivity.this, R.string.send_add_friend_ver_error, Toast.LENGTH_SHORT).show();
									break;
								}
							}
						}
						
					});
					
				} else {
					vali();
				}
			}
		});
	}
	/**
	 * 效验请求信息
	 * **/
	public void vali() {
		// This is reached only from the over-length branch, so on that path the length check
		// always passes and the toast always shows.
		checkTexty = checktext.getText().toString().trim();
		if (checktext.getText().length() > 30) {
			Toast.makeText(AddFriendRemarkActivity.this,R.string.is_too_long, Toast.LENGTH_LONG).show();
		}
	}
	
}
