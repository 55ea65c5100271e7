/*
 * Runs the login screen. checkInput reads the trimmed account and password, then a worker thread
 * posts the account and the MD5 hash of the password to "account/login". If the IM client is not
 * logged in yet, it logs in there too. LOGIN_SUCCESS then starts a second request to
 * "user/getUserInfo", and GETINFOSUCCESS marks the user logged in, saves the account to history
 * and opens the main activity. Every result from a network callback returns to the UI through
 * handler messages, with server text passed in the shared massage field. Past accounts are kept as
 * one comma-joined string in the "p2pUser" preferences and offered by prefix in a dropdown popup.
 */
package com.vallenix.smartcam.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.DelLoginHistoryAdapter;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.base.JPushHelper;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.managers.DeviceNativeManager;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.utils.MD5Util;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements DelLoginHistoryAdapter.DelHistoryListener so that rows in the account popup call back
 * into clickItem and delHistory.
 */
@SuppressLint("ShowToast")
public class LoginActivity extends BaseActivity implements View.OnClickListener, DelLoginHistoryAdapter.DelHistoryListener {


    private TitleView loginTitle;
    private EditText loginAccount;   //邮箱
    private EditText loginPassword;  //密码
    private CheckBox autoLoginCheck; //自动登录按钮
    private CheckBox rememberPasswordCheck; //记住密码
    private TextView loginForgetPsw;//忘记密码
    private TextView loginRegister; //注册
    private TextView loginBt;

    /**
     * Server message text, written by network callbacks just before they send a handler message;
     * null makes the handler fall back to R.string.network_server, and handleMessage resets it
     * after every message.
     */
    private String massage;
    /**
     * Message "what" codes: LOGIN_SUCCESS starts the user info request, GETINFOSUCCESS completes
     * login, and CHECKEMIL_ERROR is also what a failed user info request sends.
     */
    private static final int LOGIN_SUCCESS = 303;
    private static final int LOGIN_ERROR = 304;
    private static final int GETINFOSUCCESS = 307;
    private static final int CHECKEMIL_SUCCESS = 313;
    private static final int CHECKEMIL_ERROR = 314;
    /**
     * Captured in checkInput before the worker thread starts, so actionLogin reads values fixed at
     * the moment the button was pressed.
     */
    private String account;//用户名
    private String pwd;//密码
    private String email;
    private String session_id;

    private PopupWindow popupWindow;
    private DelLoginHistoryAdapter delLoginHistoryAdapter;
    /**
     * True only while the account field has focus, so text set from code without focus does not
     * open the history popup.
     */
    private boolean isFilter = false;
    /**
     * localhistory is the filtered list the popup adapter holds by reference; Allhistories holds
     * every saved account parsed from preferences.
     */
    private List<String> localhistory = new ArrayList<String>();
    private List<String> Allhistories = new ArrayList<String>();
    private int height = 0;
    private boolean jpushLogin = false;
    private boolean isTempRegister = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // The user info request is a network call, so it runs on a new thread rather
                    // than on the UI thread where this handler runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadInfoFromServer();
                        }
                    }).start();
                    break;
                case LOGIN_ERROR:
                    dismissProgressDialog();
                    // arg1 holds the server code set in actionLogin; for 2005 the saved cookie is
                    // emptied and a generic "again" toast replaces the server text.
                    if (msg.arg1 == 2005) {
                        massage = null;
                        Contsts.aceApplication.saveBusinessDate("cookie", "");
                        Toast.makeText(LoginActivity.this, R.string.again, Toast.LENGTH_SHORT).show();
                    } else {
                        if (massage != null) {
                            Toast.makeText(LoginActivity.this, massage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.network_server, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case GETINFOSUCCESS: {//获取信息成功
                    dismissProgressDialog();
                    // Broadcasts the account and result value 200 to any receivers before local
                    // login state is set.
                    Intent loginsuccess = new Intent("com.longse.acesmart.loginsuccess");
                    loginsuccess.putExtra("responseDatakey", account);
                    loginsuccess.putExtra("com.longse.acesmartresultKey", 200);
                    sendBroadcast(loginsuccess);
                    Contsts.aceApplication.saveBooleanPreference("islogin", true);
                    Contsts.isLogin = true;
                    DeviceNativeManager.getInstance().RegisterToJni();
                    if (massage != null) {
                        Toast.makeText(LoginActivity.this, massage, Toast.LENGTH_SHORT).show();
                    }
                    // History is saved only after both requests succeed, so failed attempts never
                    // enter the dropdown.
                    saveLoginHistory("history", loginAccount);
                    DebugUtil.e("ce================", "登陆成功");
                    Contsts.startMainActivity(LoginActivity.this);
                    finish();
                }
                break;
                case CHECKEMIL_SUCCESS:   //验证邮箱成功
                    dismissProgressDialog();

                    if (massage != null) {
                        Toast.makeText(LoginActivity.this, massage, Toast.LENGTH_SHORT).show();
                    }
                    Contsts.startFindPasswordActivity(getApplicationContext(), 0, email, session_id);
                    break;
                case CHECKEMIL_ERROR:   //验证邮箱失败
                    dismissProgressDialog();
                    DebugUtil.e("ce================", "登陆错误");
                    if (massage != null) {
                        Toast.makeText(LoginActivity.this, massage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.network_server, Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    dismissProgressDialog();
                    if (massage != null) {
                        Toast.makeText(LoginActivity.this, massage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.network_server, Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
            // Cleared after every message so stale server text cannot appear with a later,
            // unrelated message.
            massage = null;
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        loginTitle = findViewById(R.id.login_title);
        loginAccount = findViewById(R.id.login_account);
        loginPassword = findViewById(R.id.login_password);
        autoLoginCheck = findViewById(R.id.auto_login_check);
        rememberPasswordCheck = findViewById(R.id.remember_password_check);
        loginForgetPsw = findViewById(R.id.login_forget_psw);
        loginRegister = findViewById(R.id.login_register);
        loginBt = findViewById(R.id.login_bt);

        // Gives the password field the same typeface as the account field.
        loginPassword.setTypeface(loginAccount.getTypeface()); //设置字体
        loginForgetPsw.setText(getString(R.string.forget_the_password) + "?");    //设置忘记密码文字

        loginTitle.setTitle(R.string.login);
        loginTitle.setLeftButtonVisibility(View.INVISIBLE);
        autoLoginCheck.setOnClickListener(this);
        rememberPasswordCheck.setOnClickListener(this);
        loginBt.setOnClickListener(this);
        loginForgetPsw.setOnClickListener(this);
        loginRegister.setOnClickListener(this);

        // The stored string looks like "a,b,"; split drops trailing empty strings, giving [a, b],
        // while an empty string gives [""], an entry that never matches because filtering only
        // runs on non-empty input.
        String history = getSharedPreferences("p2pUser", MODE_PRIVATE).getString("history", ""); //获取历史记录

        LogUtil.debugLog("##LoginAtivity history===" + history);
        String[] histories = history.split(",");
        for (String string : histories) {
            Allhistories.add(string);
        }
        LogUtil.debugLog("Allhistories=====" + Allhistories.size());

        loginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tracks focus so inputFilter runs only for user typing in the account field.
                isFilter = hasFocus;

            }
        });
        loginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtil.debugLog("loginactivity##watch onTextChanged str = %s", s.toString());
                // Editing the account wipes the password: typing at index 2 of "ab" (start 2,
                // before 0) or deleting the last char of "abc" (start 2, before 1) both clear it;
                // a same-length replacement at start 1, before 1 does not.
                if (start != before) {
                    loginPassword.setText("");  //密码清空
                }
                if (TextUtils.isEmpty(s)) {
                    // popupWindow stays null until the post at the end of initView runs, hence the
                    // null check.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        loginPassword.setEnabled(true);
                    }
                } else {
                    if (isFilter) {
                        inputFilter(s.toString());
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtil.debugLog("loginactivity##watch beforeTextChanged str = %s", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.debugLog("loginactivity##watch afterTextChanged str = %s", s.toString());
            }
        });
        // The account is restored before the password, because the watcher may clear the password
        // when the account text changes.
        loginAccount.setText(Contsts.aceApplication.getPreference("user_name"));
        if (Contsts.aceApplication.getBooleanPreference("rememberPassword")) {
            rememberPasswordCheck.setChecked(true);
            loginPassword.setText(Contsts.aceApplication.getPreference("password"));
        }
        // Posted so it runs after layout, when the account field's measured width is known; the
        // popup is sized to match that width.
        loginAccount.post(new Runnable() {

            @Override
            public void run() {
                height = loginAccount.getMeasuredHeight();
                getLocaleHistoryMenu(loginAccount.getMeasuredWidth());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only stores the autologin flag; the login itself happens elsewhere.
            case R.id.auto_login_check: //自动登录按钮
                if (autoLoginCheck.isChecked()) {
                    Contsts.aceApplication.saveBooleanPreference("autologin", true);
                } else {
                    Contsts.aceApplication.saveBooleanPreference("autologin", false);
                }

                break;

            case R.id.login_bt: //登录
                checkInput();   //判断用户账户和密码是否规范
                break;

            case R.id.login_forget_psw:  //找回密码
                Contsts.startRegisterActivity(this, 0);
                break;

            case R.id.login_register:  //注册
                Contsts.startFindPasswordActivity(this, 1, null, null);
                break;

            case R.id.remember_password_check:
                if (rememberPasswordCheck.isChecked()) {
                    Contsts.aceApplication.saveBooleanPreference("rememberPassword", true);
                } else {
                    Contsts.aceApplication.saveBooleanPreference("rememberPassword", false);
                }
                break;

            default:
                break;
        }
    }

    private void getLocaleHistoryMenu(int width) {
        // Width matches the account field; height grows with the number of rows.
        popupWindow = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(this, R.layout.username_listview, null);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        // Lets the popup sit alongside the soft keyboard without the window resizing under it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ListView listView = (ListView) view.findViewById(R.id.down_username);
        // The adapter shares the localhistory list, so changing that list and calling
        // notifyDataSetChanged refreshes the rows.
        delLoginHistoryAdapter = new DelLoginHistoryAdapter(this, localhistory, this);
        listView.setAdapter(delLoginHistoryAdapter);
    }

    /**
     * 保存用户名至历史记录
     *
     * @param field    史记录字段值
     * @param autoEdit 用户名输入框 *
     */
    public void saveLoginHistory(String field, EditText autoEdit) {
        String text = autoEdit.getText().toString().trim();
        SharedPreferences sp = getSharedPreferences("p2pUser", MODE_PRIVATE);
        String history = sp.getString(field, "");
        LogUtil.debugLog("##saveLoginHistory  history===" + history);
        // A leading comma lets the first entry match too: with "a,b," the text "a" gives ",a,b,"
        // containing ",a,", so nothing is added; a new "c" is inserted to give "c,a,b,".
        if (!("," + history).contains("," + text + ",")) //当没有相同的值时执行插入
        {
            StringBuilder sb = new StringBuilder(history);
            sb.insert(0, text + ","); //历史记录中插入最新的值
            // commit writes synchronously, so the history is stored before the activity finishes.
            sp.edit().putString("history", sb.toString()).commit();
        }
    }

    /**
     * 输入框值的变化去比对
     *
     * @param str
     */
    private void inputFilter(String str) {
        // Keeps accounts that start with the input but differ from it: [ann, anna, bob] with input
        // "ann" gives [anna].
        localhistory.clear();
        for (String s : Allhistories) {
            if (!s.equals(str) && s.startsWith(str)) {
                localhistory.add(s);
            }
        }
        LogUtil.debugLog("##inputFilter   localhistory.size()=====" + localhistory.size());
        if (localhistory.size() == 0) { //当没有历史记录的时候提示框消失
            if (popupWindow != null) {
                popupWindow.dismiss();
                loginAccount.setEnabled(true);
            }
        } else {
            // Shows the popup only when it is hidden, so typing more characters does not re-show
            // it on every keystroke.
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.showAsDropDown(loginAccount);
                loginPassword.setEnabled(true);
            }
        }
        delLoginHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 验证用户名和密码
     */
    private void checkInput() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        account = loginAccount.getText().toString().trim();
        pwd = loginPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            loginAccount.requestFocus();
            Toast.makeText(this, R.string.email_isemptry, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            loginPassword.requestFocus();
            Toast.makeText(this, R.string.password_isemptry, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown here and dismissed by the handler on every outcome path.
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    actionLogin();
                }
            }).start();
        }
    }

    /**
     * 登陆验证
     */
    private void actionLogin() {
        Map<String, String> param = new HashMap<String, String>(); //HashMap：无序的，value可为null
        DebugUtil.e("cs-----------------account", account);
        param.put("user_name", account);
        param.put("pwd", MD5Util.getMD5Encoding(pwd)); //对密码进行md5加密
        HttpInferaceFactory.getPostResponse("account/login", param, new HttpInferaceFactory.postCallBack() { //以post方式访问网络
            @Override
            public void responseSuccess(String response) { //访问网络成功
                LogUtil.debugLog("acesmart login response = %s", response);
                try {
                    JSONObject jobject = new JSONObject(response);
                    // Code 0 means success; any other code sends LOGIN_ERROR with the code in arg1
                    // and the server's msg text in massage.
                    int code = jobject.getInt("code");
                    DebugUtil.e("ce------------code", String.valueOf(code));
                    if (code != 0) {
                        Message m = handler.obtainMessage();
                        DebugUtil.e("ce------------code", String.valueOf(code));
                        String msg = jobject.getString("msg");
                        // Set before sendMessage so the handler sees the text when it runs.
                        massage = msg;
                        m.what = LOGIN_ERROR;
                        m.arg1 = code;
                        handler.sendMessage(m);
                        return;
                    } else {
                        // Account and plain password are saved on every successful login; the
                        // rememberPassword flag only decides whether the password is filled back
                        // in.
                        Contsts.aceApplication.savePreference("user_name", account);
                        Contsts.aceApplication.savePreference("password", pwd);
                        JSONObject data = jobject.optJSONObject("data");
                        // A missing data object or an empty userId falls out of these blocks to
                        // the generic LOGIN_ERROR at the end.
                        if (data != null) {
                            final String userId = data.optString("userId");
                            if (!TextUtils.isEmpty(userId)) {
                                // A static flag skips the IM login if it already succeeded in this
                                // process.
                                if (!AceApplication.jpushIsLogin) {
                                    // The IM login uses the same MD5 hash that was sent to the
                                    // server.
                                    JMessageClient.login(account, MD5Util.getMD5Encoding(pwd), new BasicCallback() {
                                        @Override
                                        public void gotResult(int status, String desc) {
                                            if (status == 0) {
                                                // On IM success the push helper starts with the
                                                // server's userId, and LOGIN_SUCCESS moves on to the
                                                // user info request.
                                                JPushHelper.getInstance().startJPush(userId);
                                                Message m = handler.obtainMessage();
                                                m.what = LOGIN_SUCCESS;
                                                handler.sendMessage(m);
                                                AceApplication.jpushIsLogin = true;
                                                LogUtil.debugLog("jpush login success login");
                                                ChatManager.getInstance().getEventMg(0);
                                                Contsts.actionBroadcast(getApplication(), 0, "com.longse.acesmart.jpushloginsuccess");
                                                LogUtil.e("JNI=======", "手动登录");
                                            } else {
                                                Log.i("LoginController", "status = " + status + "  ## desc = " + desc);
                                                Message m = handler.obtainMessage();
                                                massage = null;
                                                m.what = LOGIN_ERROR;
                                                handler.sendMessage(m);
                                            }
                                        }
                                    });
                                } else {
                                    Message m = handler.obtainMessage();
                                    m.what = LOGIN_SUCCESS;
                                    massage = null;
                                    handler.sendMessage(m);
                                }
                                // Skips the generic error below; the IM path reports its own
                                // result from its callback.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message m = handler.obtainMessage();
                m.what = LOGIN_ERROR;
                massage = null;
                handler.sendMessage(m);
            }

            @Override
            public void responseError(int errorCode) { //访问网络失败
                DebugUtil.e("actionLogin", String.valueOf(errorCode));
                Message m = handler.obtainMessage();
                m.what = LOGIN_ERROR;
                massage = null;
                handler.sendMessage(m);
            }
        });
    }

    /**
     * 获取信息
     */
    private void loadInfoFromServer() {
        // The request sends no parameters.
        Map<String, String> params = new HashMap<>();
        DebugUtil.e("CS-----------------------Loginjobject",
                String.valueOf(params));
        HttpInferaceFactory.getPostResponse("user/getUserInfo", params,
                new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // On code 0 the whole data object is stored as "user_info" and its
                            // userId saved separately.
                            if (code == 0) {
                                JSONObject jobject = object.getJSONObject("data");
                                Contsts.aceApplication.savePreference("user_info",
                                        String.valueOf(jobject));
                                Contsts.aceApplication.savePreference("userId", String.valueOf(jobject.optString("userId")));
               /*
                登录成功 获取用户信息成功
                */
                                Message m = new Message();
                                m.what = GETINFOSUCCESS;
                                handler.sendMessage(m);
                            } else {
                                // massage is not set on this path, so the handler shows
                                // R.string.network_server.
                                Message m = new Message();
                                m.what = CHECKEMIL_ERROR;
                                handler.sendMessage(m);
                            }
                        } catch (Exception e) {
                            Message m = new Message();
                            m.what = CHECKEMIL_ERROR;
                            handler.sendMessage(m);
                        }
                    }

                    @Override
                    public void responseError(int errorCode) {
                        Message m = new Message();
                        m.what = CHECKEMIL_ERROR;
                        handler.sendMessage(m);
                    }
                });
    }

    @Override
    public void clickItem(int position) {
        // The bounds check guards against a click on a row whose entry is no longer in
        // localhistory.
        if (position < localhistory.size()) {
            String str = localhistory.get(position);
            loginAccount.setText(str);
            loginAccount.setSelection(str.length());
            final String name = Contsts.aceApplication.getPreference("user_name");
            // The password is filled in only for the most recent successful account, and only when
            // remembering is enabled.
            if (str.equals(name) && Contsts.aceApplication.getBooleanPreference("rememberPassword")) {
                final String pa = Contsts.aceApplication.getPreference("password");
                if (!TextUtils.isEmpty(pa)) {
                    loginPassword.setText(pa);
                }
            }
        }
        // The popup is dismissed even when the position was out of range.
        popupWindow.dismiss();
        loginPassword.setEnabled(true);
    }

    @Override
    public void delHistory(int history) {
        // Removes the account from both lists, clears the saved name and password if it was the
        // last logged-in account, then rewrites the whole history string.
        if (history < localhistory.size()) {
            SharedPreferences sp = getSharedPreferences("p2pUser",
                    MODE_PRIVATE);
            final String str = localhistory.get(history);
            if (!TextUtils.isEmpty(str)) {
                // remove(Object) drops only the first equal entry from Allhistories, while
                // localhistory is removed by index.
                Allhistories.remove(str);
                localhistory.remove(history);
                final String name = Contsts.aceApplication.getPreference("user_name");
                if (str.equals(name)) {
                    Contsts.aceApplication.savePreference("user_name", "");
                    Contsts.aceApplication.savePreference("password", "");
                }
                StringBuilder build = new StringBuilder();
                // Rebuilds with a trailing comma in the same format saveLoginHistory writes: [a,
                // b] minus a gives "b,".
                for (String s : Allhistories) {
                    build.append(s + ",");
                }
                LogUtil.debugLog("loginactivity##delusername locale = %s", build.toString());
                sp.edit().putString("history", build.toString()).commit();
                // Once the last matching entry is deleted, the empty popup is closed.
                if (localhistory.size() == 0) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        loginPassword.setEnabled(true);
                    }
                }
                delLoginHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    ;
}
