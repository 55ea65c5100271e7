/*
 * Edits one user account field, chosen by the "type_class" extra: nickname, real name, phone or
 * password. init builds the page for that type, and the OK button either validates the password
 * inputs or goes straight to setUserinfo. setUserinfo runs on a worker thread and calls one of the
 * request methods. Their HTTP callbacks store the server's "msg" in a shared field and post a
 * result code to handler. handler runs on the main thread, updates the cached user_info JSON or
 * the login state, shows the message and closes the screen on success.
 */
package com.vallenix.smartcam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.net.HttpInferaceFactory.postCallBack;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.MD5Util;
import com.vallenix.smartcam.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity {

  /**
   * This is the page type from the "type_class" extra, or -1 when the extra is missing. Values 0
   * to 3 are the *_PAGE_TAG constants, which also index TITLE_CENTER_TEXT.
   */
  private int TYPE_CLASS = -1;
  private final int BASE_TITLE_CENTER_TEXT = R.string.title_setting;
  /**
   * The entries follow the page tag order 0 to 3, so tag 2 picks usercenter_phone_title.
   */
  private final int[] TITLE_CENTER_TEXT = new int[] {
      R.string.usercenter_account_title, R.string.usercenter_realname_title,
      R.string.usercenter_phone_title, R.string.usercenter_changepwd_title};
  private final int  TITLE_RIGHT_TEXT= R.string.ok;

  public static final int USER_NAME_SETTING_PAGE_TAG = 0;
  public static final int USER_REAL_NAME_SETTING_PAGE_TAG = 1;
  public static final int USER_PHONE_SETTING_PAGE_TAG = 2;
  public static final int USER_PASSWORD_SETTING_PAGE_TAG = 3;

  /**
   * These are the codes the request callbacks send to handler. Any other code, such as 404 or a
   * page tag, falls through to the handler's default branch.
   */
  public static final int CHANGED_NICKNAME_SUCCESS = 306;
  public static final int CHANGED_NICENAME_ERROR = 307;
  public static final int CHANGED_REALNAME_SUCCESS = 308;
  public static final int CHANGED_REALNAME_ERROR = 309;
  public static final int CHANGED_PASSWORD_SUCCESS = 310;
  public static final int CHANGED_PASSWORD_ERROR = 311;

  /**
   * This is the current value passed in under "user_set". It is compared with the edited text so
   * that an unchanged name sends no request.
   */
  private String content;
  private TitleView titleView;
  private EditText edtView;
  private EditText changePasswordNew;
  private EditText changePasswordAgainNew;
  /**
   * This snapshot of edtView is taken when OK is clicked. On the password page it holds the old
   * password.
   */
  private String contentEt;
  /**
   * The callbacks write the server's "msg" text here just before they send a message, and handler
   * shows it in a toast.
   */
  private String massage;
  /**
   * checkInput sets this field. A value only reaches actionSetPassword after it matches the first
   * new-password field.
   */
  private String newPasswordAgain;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_user_setting);
    init();

  }

  private void init() {
    Intent i = getIntent();
    TYPE_CLASS = i.getIntExtra("type_class", -1);
    content = i.getStringExtra("user_set");
    // With no page type there is nothing to edit, and the TITLE_CENTER_TEXT lookup below would use
    // index -1, so the screen closes before any view lookup.
    if (TYPE_CLASS == -1) {
      finish();
      return;
    }
    titleView = (TitleView) findViewById(R.id.user_set_title);
    edtView = (EditText) findViewById(R.id.edt_view);
    changePasswordNew = (EditText) findViewById(R.id.change_password_new);
    changePasswordAgainNew =
        (EditText) findViewById(R.id.change_password_again_new);

    switch (TYPE_CLASS) {
      case USER_NAME_SETTING_PAGE_TAG: // 修改昵称
        if (!TextUtils.isEmpty(content)) {
          edtView.setText(content);
        }
        break;
      case USER_REAL_NAME_SETTING_PAGE_TAG:// 修改真实姓名
        if (!TextUtils.isEmpty(content)) {
          DebugUtil.e("cs----------------content", content);
          edtView.setText(content);
        }
        break;
      case USER_PHONE_SETTING_PAGE_TAG: // 修改电话号码
        if (!TextUtils.isEmpty(content)) {
          edtView.setText(content);
        }
        break;
      // Only the password page shows the two new-password fields. On that page edtView takes the
      // old password, as the hint set below says.
      case USER_PASSWORD_SETTING_PAGE_TAG: // 修改密码
        changePasswordNew.setVisibility(View.VISIBLE);
        changePasswordAgainNew.setVisibility(View.VISIBLE);
      break;
    }
    // title_setting is a format string filled with the page's title; for example, tag 1 fills it
    // with usercenter_realname_title.
    titleView.setTitle(String.format(getString(R.string.title_setting),
        getString(TITLE_CENTER_TEXT[TYPE_CLASS])));
    titleView.setTitleRightText(R.string.ok);
    titleView.setLeftButtonOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // The password page validates first and shows the progress dialog only when the input passes.
    // Every other page shows the dialog and sends the request at once.
    titleView.setRightTextOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        contentEt = edtView.getText().toString();
        if (TYPE_CLASS == USER_PASSWORD_SETTING_PAGE_TAG) {
          checkInput();// 检查合法性
        } else {
          showProgressDialog();
          setUserinfo();
        }
      }
    });

    if (TYPE_CLASS == USER_PASSWORD_SETTING_PAGE_TAG) {
      edtView.setHint(String.format(getString(R.string.input_user_setting_hint),
          getString(R.string.input_old_password_hint)));
    } else {
      edtView.setHint(String.format(getString(R.string.input_user_setting_hint),
          getString(TITLE_CENTER_TEXT[TYPE_CLASS])));
    }
  }

  private void setUserinfo() {
    // The requests start off the main thread, and each action method reports its result back
    // through handler.
    new Thread(new Runnable() {
      @Override
      public void run() {
        switch (TYPE_CLASS) {
          case USER_NAME_SETTING_PAGE_TAG:
            DebugUtil.e("cs-----userNamechange", edtView.getText().toString());
            DebugUtil.e("cs-----userNamechange", content);
            // An unchanged nickname closes the screen without a request; for example, content
            // "Tom" and edited text "Tom" skip actionSetNickName.
            if (edtView.getText().toString().equals(content)) {
              finish();
            } else {
              actionSetNickName();
            }
            break;
          case USER_REAL_NAME_SETTING_PAGE_TAG:
            if (edtView.getText().toString().equals(content)) {
              finish();
            } else {
              actionSetRealName();
            }
            break;
          case USER_PASSWORD_SETTING_PAGE_TAG:
            actionSetPassword();
            break;
          case USER_PHONE_SETTING_PAGE_TAG: // no request changes the phone number: the handler's default ends the wait
            handler.sendEmptyMessage(USER_PHONE_SETTING_PAGE_TAG);
            break;
        }
      }
    }).start();
  }

  /**
   * The checks run in order: old password, new password, then the repeat. The first empty field
   * shows its toast and stops the check, and both new-password fields use the same message. The
   * request starts only when the two trimmed new values are equal.
   */
  private void checkInput() {
    String oldPassword = edtView.getText().toString().trim();
    if (TextUtils.isEmpty(oldPassword)) {

      Toast.makeText(this, R.string.old_password_not_empty, Toast.LENGTH_SHORT)
          .show();
    } else {
      String newPassword = changePasswordNew.getText().toString().trim();
      newPasswordAgain = changePasswordAgainNew.getText().toString().trim();
      if (TextUtils.isEmpty(newPassword)) {
        Toast.makeText(this, R.string.new_password_not_empty,
            Toast.LENGTH_SHORT).show();
      } else if (TextUtils.isEmpty(newPasswordAgain)) {
        Toast.makeText(this, R.string.new_password_not_empty,
            Toast.LENGTH_SHORT).show();
      } else if (newPassword.equals(newPasswordAgain)) {
        showProgressDialog();
        setUserinfo();
      } else {
        Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
      }
    }

  }

  /**
   * handler is created as an activity field, so it is bound to the main thread's looper. Its cases
   * can therefore touch views and show toasts, and every branch dismisses the progress dialog.
   */
  private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      // The stored user profile JSON is read for every message, but only the two name-success
      // branches rewrite it.
      String userInfo = Contsts.aceApplication.getPreference("user_info");
      JSONObject jsonObject = null;
      switch (msg.what) {
        case CHANGED_NICKNAME_SUCCESS:
          dismissProgressDialog();
          try {
            // The cached profile is parsed, given the new nickname from contentEt, and saved back
            // under "user_info", so the stored copy matches the server.
            jsonObject = new JSONObject(userInfo);
            jsonObject.put("nickName", contentEt);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          Contsts.aceApplication.savePreference("user_info",jsonObject.toString());
          Toast.makeText(UserSettingActivity.this, massage, 0).show();
          finish();
          break;
        case CHANGED_NICENAME_ERROR:
          dismissProgressDialog();
          Toast.makeText(UserSettingActivity.this, massage, 0).show();
          break;
        case CHANGED_REALNAME_SUCCESS:
          dismissProgressDialog();
          try {
            jsonObject = new JSONObject(userInfo);
            jsonObject.put("realName", contentEt);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          Contsts.aceApplication.savePreference("user_info",jsonObject.toString());
          Toast.makeText(UserSettingActivity.this, massage, 0).show();
          finish();
          break;
        case CHANGED_REALNAME_ERROR:
          dismissProgressDialog();
          Toast.makeText(UserSettingActivity.this, massage, 0).show();
          break;
        // A changed password ends the session. The login flags are cleared in preferences and in
        // static state, exist() is called on the application, and LoginActivity is started.
        case CHANGED_PASSWORD_SUCCESS: {
          dismissProgressDialog();          
          Toast.makeText(UserSettingActivity.this, massage, 0).show();
          Contsts.aceApplication.saveBooleanPreference("islogin",false);
          Contsts.isLogin = false;
          AceApplication.registerJni = false;
          Contsts.aceApplication.exist();      
          Intent intent = new Intent(UserSettingActivity.this,LoginActivity.class);
          startActivity(intent);
        }
          break;
        case CHANGED_PASSWORD_ERROR:
          dismissProgressDialog();
          Toast.makeText(UserSettingActivity.this, massage, 0).show();
          break;
        // This branch is reached by code 404, which comes from failed or unreadable responses, and
        // by the phone page's tag.
        default:
          dismissProgressDialog();
          Toast.makeText(UserSettingActivity.this, R.string.system_error, 0)
              .show();
      }
    };
  };

  /**
   * Posts the new nickname to the server. A "code" of 0 in the JSON reply means success, and any
   * other code brings an error "msg". A reply that cannot be parsed and a transport error both
   * send 404.
   */
  private void actionSetNickName() {
    Map<String, String> param = new HashMap<String, String>();
    param.put("nickname", contentEt);
    HttpInferaceFactory.getPostResponse("user/changeNickName", param,
        new postCallBack() {

          @Override
          public void responseSuccess(String response) {
            try {
              JSONObject jobject = new JSONObject(response);
              int code = jobject.getInt("code");
              if (code == 0) {
                massage = jobject.getString("msg");
                DebugUtil.e("msg", massage);
                Message m = handler.obtainMessage();
                m.what = CHANGED_NICKNAME_SUCCESS;
                handler.sendMessage(m);
              } else {
                Message m = handler.obtainMessage();
                DebugUtil.e("ce------------code", String.valueOf(code));
                massage = jobject.getString("msg");
                m.what = CHANGED_NICENAME_ERROR;
                handler.sendMessage(m);
              }
            } catch (Exception e) {
              e.printStackTrace();
              handler.sendEmptyMessage(404);
            }
          }

          @Override
          public void responseError(int errorCode) {
            DebugUtil.e("actionLogin", String.valueOf(errorCode));
            Message m = handler.obtainMessage();
            m.what = 404;
            handler.sendMessage(m);
          }
        });
  }

  /**
   * Follows the same flow as actionSetNickName, but posts to user/realName and reports with the
   * real-name success and error codes.
   */
  private void actionSetRealName() {
    Map<String, String> param = new HashMap<String, String>();
    param.put("nickname", contentEt);
    HttpInferaceFactory.getPostResponse("user/realName", param,
        new postCallBack() {

          @Override
          public void responseSuccess(String response) {
            try {
              JSONObject jobject = new JSONObject(response);
              int code = jobject.getInt("code");
              if (code == 0) {
                massage = jobject.getString("msg");
                DebugUtil.e("msg", massage);
                Message m = handler.obtainMessage();
                m.what = CHANGED_REALNAME_SUCCESS;
                handler.sendMessage(m);
              } else {
                Message m = handler.obtainMessage();
                DebugUtil.e("ce------------code", String.valueOf(code));
                massage = jobject.getString("msg");
                m.what = CHANGED_REALNAME_ERROR;
                handler.sendMessage(m);
              }
            } catch (Exception e) {
              e.printStackTrace();
              handler.sendEmptyMessage(404);
            }
          }

          @Override
          public void responseError(int errorCode) {
            DebugUtil.e("actionLogin", String.valueOf(errorCode));
            Message m = handler.obtainMessage();
            m.what = 404;
            handler.sendMessage(m);
          }
        });
  }

  /**
   * The old and new passwords are sent only as MD5Util hashes. contentEt holds the old password
   * typed into edtView.
   */
  private void actionSetPassword() {
    Map<String, String> param = new HashMap<String, String>();
    param.put("old_pwd", MD5Util.getMD5Encoding(contentEt));
    param.put("new_pwd", MD5Util.getMD5Encoding(newPasswordAgain));
    HttpInferaceFactory.getPostResponse("user/setPasswordWithTheOldOne", param,
        new postCallBack() {

          @Override
          public void responseSuccess(String response) {
            DebugUtil.e("cs-----------------responseSuccess",
                "-----responseSuccess-----"+response);
            try {
              JSONObject jobject = new JSONObject(response);
              int code = jobject.getInt("code");
              if (code == 0) {
                massage = jobject.getString("msg");
                DebugUtil.e("msg", massage);
                Message m = handler.obtainMessage();
                m.what = CHANGED_PASSWORD_SUCCESS;
                handler.sendMessage(m);
              } else {
                Message m = handler.obtainMessage();
                DebugUtil.e("ce------------code", String.valueOf(code));
                massage = jobject.getString("msg");
                DebugUtil.e("ce------------massage", massage);
                m.what = CHANGED_PASSWORD_ERROR;
                handler.sendMessage(m);
              }
            } catch (Exception e) {
              e.printStackTrace();
              handler.sendEmptyMessage(404);
            }
          }

          @Override
          public void responseError(int errorCode) {
            DebugUtil.e("actionLogin", String.valueOf(errorCode));
            Message m = handler.obtainMessage();
            m.what = 404;
            handler.sendMessage(m);
          }
        });

  }
}
