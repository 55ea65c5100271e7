/*
 * Collects an account for either registration or a password reset, chosen by the "check_type"
 * intent extra. validate shows a progress dialog and runs the matching HTTP request on a new
 * thread. The callback reads "code" and "msg" from the JSON reply, stores msg in massage, and
 * posts a result id to handler. On the main thread, handler dismisses the dialog and then either
 * opens the find-password screen with the account and finishes, or toasts massage. account and
 * massage are the state shared between the worker thread and handler.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TitleView registerTitle;
	private EditText registerAccount;
	private TextView registerBt;
	private String account;
	private String massage = null ;

	/**
	 * Values carried in "check_type"; the same value is passed on to startFindPasswordActivity on
	 * success.
	 */
	public final static int FORGET_CHECK_EMIL = 0;
	public final static int REGISTER_CHECK_EMIL = 1;
	/**
	 * -1 means no mode was supplied.
	 */
	private int TYPE_CLASS = -1;
	private static final int REGISTER_CHECK_MAIL_SUCCESS = 301;
	private static final int RESPONSE_ERROR = 302;
	private static final int SEND_RESET_SUCCESS = 303;

	@Override
	protected void onCreate(Bundle savedStatedBundle) {
		super.onCreate(savedStatedBundle);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		TYPE_CLASS = getIntent().getIntExtra("check_type", -1);
		// finish() does not return early, so the rest of initView still runs on an activity that
		// is closing.
		if (TYPE_CLASS == -1) {
			finish();
		}
		registerTitle = (TitleView) findViewById(R.id.register_title);
		registerAccount = (EditText) findViewById(R.id.register_account);
		registerBt = (TextView) findViewById(R.id.register_bt);
		switch (TYPE_CLASS) {
			case FORGET_CHECK_EMIL:
				registerTitle.setTitle(R.string.forget_the_password);
				break;
			case REGISTER_CHECK_EMIL:
				registerTitle.setTitle(R.string.register);
				break;
		}
		// The back button is hidden, so this screen is left only through a successful request or
		// the system's own navigation.
		registerTitle.setLeftButtonVisibility(View.INVISIBLE);

		registerBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_bt:
				validate();
				break;
			default:
				break;
		}

	}

	private void validate() {
		// Trimmed, so whitespace-only input shows the empty-email toast and no request is made.
		account = registerAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, R.string.email_isemptry, Toast.LENGTH_SHORT).show();
		} else {

			showProgressDialog();
			DebugUtil.e("account", account);
			// The request is started from a worker thread; its results come back to the UI only
			// through handler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {

						// Any TYPE_CLASS other than 0 or 1 sends no request, and then no message
						// ever dismisses the progress dialog.
						switch (TYPE_CLASS) {
							case FORGET_CHECK_EMIL:
								actionSendResetpwdMail(account);
								break;
							case REGISTER_CHECK_EMIL:
								actionCheckUsername();
								break;
						}
				}
			}).start();

		}
	}

	/**
	 * Uses the account field set by validate rather than a parameter.
	 */
	private void actionCheckUsername() {
		Map<String, String> param = new HashMap<>();
		param.put("user_name", account);

		HttpInferaceFactory.getPostResponse("account/checkUsername", param, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String response) {
				DebugUtil.e("actionCheckUsername", response);
				try {
					JSONObject jobject = new JSONObject(response);
					// A code of 0 means success; any other code is routed to RESPONSE_ERROR, and
					// msg becomes the toast text.
					int code = jobject.getInt("code");
					massage = jobject.getString("msg");
					if (code == 0) {//验证成功
						DebugUtil.e("msg", massage);
						Message m = handler.obtainMessage();
						m.what = REGISTER_CHECK_MAIL_SUCCESS;
						handler.sendMessage(m);
					} else {
						Message m = handler.obtainMessage();
						m.what = RESPONSE_ERROR;
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RESPONSE_ERROR);
				}
			}

			@Override
			public void responseError(int errorCode) {
				DebugUtil.e("actionCheckUsername", String.valueOf(errorCode));
				Message m = handler.obtainMessage();
				m.what = RESPONSE_ERROR;
				handler.sendMessage(m);
			}
		});
	}

	private void actionSendResetpwdMail(String username) {
		Map<String, String> param = new HashMap<>();
		param.put("user_name", username);

		HttpInferaceFactory.getPostResponse("account/sendResetpwdMail", param, new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String response) {
				DebugUtil.e("actionCheckUsername", response);

				try {
					JSONObject jobject = new JSONObject(response);
					int code = jobject.getInt("code");
					massage = jobject.getString("msg");
					if (code == 0) {//验证成功
						DebugUtil.e("msg", massage);
						Message m = handler.obtainMessage();
						m.what = SEND_RESET_SUCCESS;
						handler.sendMessage(m);
					} else {
						Message m = handler.obtainMessage();
						m.what = RESPONSE_ERROR;
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RESPONSE_ERROR);
				}
			}

			@Override
			public void responseError(int errorCode) {
				DebugUtil.e("actionCheckUsername", String.valueOf(errorCode));
				Message m = handler.obtainMessage();
				m.what = RESPONSE_ERROR;
				handler.sendMessage(m);
			}
		});
	}

	/**
	 * Created in a field initializer on the main thread, so it binds to the main looper;
	 * handleMessage therefore runs where the dialog and toast calls are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REGISTER_CHECK_MAIL_SUCCESS:
					dismissProgressDialog();
					// Passes the registration type and the checked account on, then closes this
					// screen.
					Contsts.startFindPasswordActivity(RegisterActivity.this ,REGISTER_CHECK_EMIL ,account,null);
					finish();
					break;
				case RESPONSE_ERROR:
					dismissProgressDialog();
					Toast.makeText(RegisterActivity.this, massage, Toast.LENGTH_SHORT).show();
					break;
				case SEND_RESET_SUCCESS:
					dismissProgressDialog();
					// Same flow as registration, but with the reset type, so the next screen knows
					// which case it is handling.
					Contsts.startFindPasswordActivity(RegisterActivity.this ,FORGET_CHECK_EMIL,account,null);
					finish();
					break;
				default:
					break;
			}
		}
	};
}
