/*
 * Splash screen that decides how the app starts once the getlocaleip action reaches action(). With
 * a saved login it signs in again using the stored user name and password; otherwise it asks the
 * server for a visitor session. Each network outcome becomes a message code posted to the handler,
 * which updates the saved login state, moves on to the next screen and finishes this activity. A
 * saved login runs three steps in order: native device registration, the account login request,
 * then a JMessage login unless one is already recorded. Failures clear the saved login state
 * instead of retrying.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.base.JPushHelper;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.managers.LoginManager;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LodingActivity extends BaseActivity {

	private boolean isTempRegister=false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.loding_activity_layout);
		// Login does not start here; loginStart runs only when the getlocaleip action arrives in
		// action().
		LoginManager.getInstance().getLocaleIP();
	}
	
	private void loginStart() {
		// The persisted islogin flag picks the path and is mirrored into Contsts.isLogin. Both
		// paths do their network work on a new thread so the calling thread is not blocked.
		boolean isLogin=Contsts.aceApplication.getBooleanPreference("islogin");
		DebugUtil.e("cs-----------------lodingisLogin",String.valueOf(isLogin));
		Contsts.isLogin = isLogin;
		if (isLogin) {
			// Only the saved-login path shows the progress dialog; the handler dismisses it on
			// LOGIN_SUCCESS or LOGIN_ERROR.
			showProgressDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// RegisterToJni is called before actionLogin on the same worker thread.
					DeviceNativeManager.getInstance().RegisterToJni();
					actionLogin();
					LogUtil.e("JNI=======", "自动登录");
				}
			}).start();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					actionForVisitor();
				}
			}).start();
		}
	}
								 
	private void actionLogin() {								
		Map<String, String> param = new HashMap<String, String>();					  
		String username = Contsts.aceApplication.getPreference("user_name");
		param.put("user_name", username);
		// The stored password is sent as its MD5 digest, and the same digest is used for the
		// JMessage login below.
		param.put("pwd", MD5Util.getMD5Encoding(Contsts.aceApplication.getPreference("password")));
		HttpInferaceFactory.getPostResponse("account/login", param,new HttpInferaceFactory.postCallBack() {
					@Override
					public void responseSuccess(String response) {
						LogUtil.debugLog("acesmart autologin response = %s",response);
						try {
							JSONObject jobject = new JSONObject(response);
							int code = jobject.getInt("code");
							// Success requires code 0, a data object and a non-empty userId. Any
							// other response shape falls through to the LOGIN_ERROR message at the
							// end.
							if (code == 0) {
								JSONObject data=jobject.optJSONObject("data");
								if(data!=null){
									final String userId=data.optString("userId");
									if(!TextUtils.isEmpty(userId)){
										// jpushIsLogin is a process-wide flag. When it is already
										// set, the second IM login is skipped and LOGIN_SUCCESS is
										// posted at once.
										if(!AceApplication.jpushIsLogin){
											JMessageClient.login(Contsts.aceApplication.getPreference("user_name"), MD5Util.getMD5Encoding(Contsts.aceApplication.getPreference("password")), new BasicCallback() {
												@Override
												public void gotResult(int status,String desc) {
													if (status == 0) {
														if(JMessageClient.getMyInfo()!=null){
															// The app key is captured only when getMyInfo
															// returns a user.
															Contsts.JPUSH_APP_KEY=JMessageClient.getMyInfo().getAppKey();
															LogUtil.debugLog("jpush_appkey = %s",Contsts.JPUSH_APP_KEY);
														}
														JPushHelper.getInstance().startJPush(userId);
														// Setting the flag after startJPush makes later
														// passes through this method skip the IM login.
														AceApplication.jpushIsLogin=true;
														LogUtil.debugLog("jpush login success loding");
														ChatManager.getInstance().getEventMg(0);
														Message m = handler.obtainMessage();
														m.what = LOGIN_SUCCESS;
														handler.sendMessage(m);
														Contsts.actionBroadcast(getApplication(), 0, "com.longse.acesmart.jpushloginsuccess");
													}else{
														Log.i("LoginController", "status = " + status);
														Message m = handler.obtainMessage();
														m.what = LOGIN_ERROR;
														handler.sendMessage(m);
													}
												}
											});
										}else{
											Message m = handler.obtainMessage();
											m.what = LOGIN_SUCCESS;
											handler.sendMessage(m);
										}
										// Returning here skips the fallback LOGIN_ERROR below,
										// because the IM callback posts its own result later.
										return;
									} 
								}   
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached on a non-zero code, missing data, an empty userId, or any
						// exception while parsing.
						Message m = handler.obtainMessage();
				        m.what = LOGIN_ERROR;
				        handler.sendMessage(m);
					}
					@Override
					public void responseError(int errorCode) {
						Message m = handler.obtainMessage();
                        m.what = LOGIN_ERROR;
                        handler.sendMessage(m);
					}
				});
	}
	
	private final static int NET_WORK_NOT_AVLIABLE = 2;
	private final static int LOGIN_SUCCESS = 3;
	private final static int VISITOR_SUCCESS = 4;
	private final static int LOGIN_ERROR = 5;
	/**
	 * The handler is created with the activity on the main thread, so it uses the main looper.
	 * Messages posted from worker threads and callbacks therefore run their toasts, dialogs and
	 * activity starts on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NET_WORK_NOT_AVLIABLE:
				Contsts.startMainActivity(LodingActivity.this);
				finish();
				break;
			case LOGIN_SUCCESS:
				// A successful login persists islogin=true, so the next launch takes the
				// auto-login path again.
				Contsts.aceApplication.saveBooleanPreference("islogin", true);
				Contsts.isLogin=true;
				dismissProgressDialog();
				Intent i = new Intent(LodingActivity.this,MainActivity.class);
				startActivity(i);
				finish();
				break;
			// A failed login clears islogin and user_info, so the next launch takes the visitor
			// path.
			case LOGIN_ERROR:
				dismissProgressDialog();
				Toast.makeText(LodingActivity.this, R.string.login_failure, Toast.LENGTH_SHORT).show();
				Contsts.aceApplication.saveBooleanPreference("islogin", false);
				Contsts.aceApplication.savePreference("user_info", "");
				Contsts.isLogin=false;
				Contsts.startMainActivity(LodingActivity.this);
				finish();
				break;
			// VISITOR_SUCCESS and NET_WORK_NOT_AVLIABLE lead to the same screen change; neither
			// touches the saved login state.
			case VISITOR_SUCCESS:
				Contsts.startMainActivity(LodingActivity.this);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** 游客登录 */
	private void actionForVisitor() {
		Map<String, String> param = new HashMap<String, String>();
		HttpInferaceFactory.getPostResponse("account/forVisitor", param,new
					HttpInferaceFactory.postCallBack() {
						@Override
						public void responseSuccess(String response) {
							DebugUtil.e("cs----actionForVisitor", response);
							JSONObject jobject;
							try {
								jobject = new JSONObject(response);
								int code = jobject.getInt("code");
								if (code == 0) {
										Message m = handler.obtainMessage();
										m.what = VISITOR_SUCCESS;
										handler.sendMessage(m);
								}else{
									// A non-zero visitor response code is handled the same way as
									// a network failure.
									Message m = handler.obtainMessage();
									m.what = NET_WORK_NOT_AVLIABLE;
									handler.sendMessage(m);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(NET_WORK_NOT_AVLIABLE);
							}
						}
						@Override
						public void responseError(int errorCode) {
								Message m = handler.obtainMessage(); 
								m.what = NET_WORK_NOT_AVLIABLE;
								handler.sendMessage(m);
							}
					},null);
	}

	@Override
	public List<String> getActions() {
		// These are the broadcast action names this screen handles in action().
		List<String> actions = new ArrayList<String>();
		actions.add("com.longse.acesmart.networkerror");
		actions.add("com.longse.acesmart.getlocaleip");
		return actions;
	}
	
	@Override
	public void action(String action, Intent intent,BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		DebugUtil.e("cs---startMainActivity",action);
		// getlocaleip starts the login flow. Any other action, such as networkerror, gets the same
		// handling as LOGIN_ERROR, done inline rather than through the handler.
		if("com.longse.acesmart.getlocaleip".equals(action)){
			loginStart();
		}else{
			Toast.makeText(this, R.string.login_failure, Toast.LENGTH_SHORT).show();
			Contsts.aceApplication.saveBooleanPreference("islogin", false);
			Contsts.aceApplication.savePreference("user_info", "");
			Contsts.isLogin=false;
			Contsts.startMainActivity(LodingActivity.this);
			finish();
		}
	}
	
}
