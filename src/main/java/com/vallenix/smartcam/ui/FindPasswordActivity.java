/*
 * Drives two account screens chosen by the "type_class" extra: resetting a forgotten password for
 * the address passed in "e_mail", or registering a new account behind an image captcha. Click and
 * focus handlers check the fields on the main thread, then start a plain Thread that posts to the
 * server through HttpInferaceFactory or fetches the captcha through HttpUtils. Each outcome comes
 * back as a Message to RegisterHandler, which runs on the looper it was built with in initView and
 * does all view updates, dialog dismissal and finishing. Fields such as massage, bitmap,
 * userHasAdd and mCount carry data from those worker threads and the countdown Timer to the
 * handler.
 */
package com.vallenix.smartcam.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.net.HttpInferaceFactory;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.utils.HttpUtils;
import com.vallenix.smartcam.utils.MD5Util;
import com.vallenix.smartcam.view.TitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click and focus listener: onClick dispatches by view id, and onFocusChange
 * reacts only to the login_account field.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * 忘记密码
     */
    public static final int FORGET_THE_PASSWORD = 0;
    /**
     * 注册密码
     */
    public static final int REGISTER_PASSWORD = 1;

    /**
     * Message.what codes shared by RegisterHandler and the network callbacks; their values stay
     * apart from the countdown tick codes 0 and 1 that the Timer sends.
     */
    public static final int RESPONSE_ERROR=404;
    public static final int LOADIMAGESUCCESS=1557;
    public static final int REGISTER_REGISTER_SUCCESS=1558;
    public static final int FINDPWD_SUCCESS=1559;

    /**
     * Private result codes: 301 clears userHasAdd after a usable user name, and 303 restarts the
     * countdown after the reset mail was sent.
     */
    private static final int REGISTER_CHECK_MAIL_SUCCESS = 301;
    private static final int SEND_RESET_SUCCESS = 303;

    private RelativeLayout accountRel;
    private LinearLayout mailRelat;
    /**
     * Written by the captcha thread in getCaptcha and read by the handler on LOADIMAGESUCCESS, so
     * the handler shows whatever the last successful fetch stored.
     */
    private Bitmap bitmap;
    private View checkImage;
    private TextView findPasswordMail;
    private EditText findPasswordEt, findPasswordAgainEt, loginAccount,securityCodeEt;
    private TextView securityCode2mail;
    private TextView timeCountdown;
    private TextView findPasswordOk;
    /**
     * Seconds left. The Timer thread decrements it and the handler displays it; onClick resets it
     * to 60 before a resend.
     */
    private int mCount = 60;// 设置倒计时时间为60s
    /**
     * While true, each timer tick counts down. It is set false when mCount reaches 0, so later
     * ticks of the still-scheduled Timer do nothing.
     */
    private boolean timer = true;
    private Timer mTimer;
    /**
     * Address from the "e_mail" extra. It is shown in findPasswordMail and sent as user_name or
     * email in the reset requests.
     */
    private String content;
    private String sessionId;
    /**
     * newPsw and code are filled on the main thread before the reset thread starts, so
     * checkFindPwd and the code read must run before actionResetPassword.
     */
    private String newPsw,newPswAgain,code;
    private TitleView findPasswordTitle;
    private RegisterHandler handlers;
    /**
     * Set true by actionCheckUsername when the server rejects the name. While it is true,
     * registerCheckInput returns with no request and no toast, until a later check answers code 0.
     */
    private boolean userHasAdd=false;
    private final int TIME_TIPS_TAG = 10;
    private boolean showTips = false;
    /**
     * Stays -1 when the "type_class" extra is missing, and initView then closes the screen.
     */
    private int TYPE_CLASS = -1;
    /**
     * Last "msg" from a server reply. It is written on the network callback before RESPONSE_ERROR
     * is sent, and the handler toasts it.
     */
    private String massage;
    private final int BASE_TITLE_CENTER_TEXT=R.string.title_setting;
    /**
     * Indexed by TYPE_CLASS, so FORGET_THE_PASSWORD (0) picks find_password and REGISTER_PASSWORD
     * (1) picks register. The picked string is then put into the title_setting format string.
     */
    private final int[] TITLE_CENTER_TEXT={
            R.string.find_password,
            R.string.register
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // A missing extra gives -1, and the activity finishes before any view or handler is set
        // up.
        TYPE_CLASS = intent.getIntExtra("type_class", -1);
        content = intent.getStringExtra("e_mail");
        sessionId=intent.getStringExtra("session_id");
        if (TYPE_CLASS == -1) {
            finish();
            return;
        }
        // initView runs from onCreate, so Looper.myLooper() is the main looper here and every
        // message from the worker threads is handled on the UI thread.
        handlers = new RegisterHandler(Looper.myLooper());
        findPasswordTitle = (TitleView) findViewById(R.id.find_password_title);
        findPasswordMail = (TextView) findViewById(R.id.find_password_mail);
        findPasswordEt = (EditText) findViewById(R.id.find_password_et);
        findPasswordAgainEt = (EditText) findViewById(R.id.find_password_again_et);
        loginAccount = (EditText) findViewById(R.id.login_account);
        securityCodeEt = (EditText) findViewById(R.id.security_code_et);
        timeCountdown = (TextView) findViewById(R.id.time_countdown);
        findPasswordOk = (TextView) findViewById(R.id.find_password_ok);
        securityCode2mail=(TextView)findViewById(R.id.security_code2mail);
        mailRelat=(LinearLayout)findViewById(R.id.mail_relat);
        accountRel=(RelativeLayout)findViewById(R.id.account_rel);
        checkImage=(View)findViewById(R.id.checkImage);
        findPasswordMail.setText(content);
        // Reset mode hides account entry and the captcha and starts the 60 s countdown at once, so
        // resend stays disabled for the first minute. Register mode shows the account field,
        // checks the name when the field loses focus and loads the first captcha.
        switch (TYPE_CLASS) {
            case FORGET_THE_PASSWORD:
                accountRel.setVisibility(View.GONE);
                checkImage.setVisibility(View.GONE);
                timeCountdown.setVisibility(View.VISIBLE);
                countDown();
                break;
            case REGISTER_PASSWORD:
                findPasswordMail.setVisibility(View.GONE);
                securityCode2mail.setVisibility(View.GONE);
                accountRel.setVisibility(View.VISIBLE);
                timeCountdown.setVisibility(View.GONE);
                checkImage.setVisibility(View.VISIBLE);
                loginAccount.setOnFocusChangeListener(this);
                getCaptcha();
                break;
            default:break;
        }
        // For example, with TYPE_CLASS 1 the register string is formatted into title_setting to
        // form the header text.
        findPasswordTitle.setTitle(String.format(getString(BASE_TITLE_CENTER_TEXT),getString(TITLE_CENTER_TEXT[TYPE_CLASS])));
        findPasswordTitle.setLeftButtonVisibility(View.INVISIBLE);
        timeCountdown.setOnClickListener(this);
        findPasswordOk.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        // Both password fields take the mail label's typeface, so they render in the same font as
        // the label.
        findPasswordEt.setTypeface(findPasswordMail.getTypeface());
        findPasswordAgainEt.setTypeface(findPasswordMail.getTypeface());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_password_ok:
                switch (TYPE_CLASS) {
                    case FORGET_THE_PASSWORD:
                        // The reset path validates in findPwdcheckInput and the register path in
                        // registerCheckInput.
                        findPwdcheckInput();
                        break;
                    case REGISTER_PASSWORD:
                        registerCheckInput();
                        break;
                    default:break;
                }
                break;
            case R.id.time_countdown:
                // The counter and flag are reset before the request, so the countdown that
                // SEND_RESET_SUCCESS restarts begins again from 60.
                mCount = 60;
                timer = true;
                showProgressDialog();
                // The network call runs off the UI thread, and its outcome returns through
                // handlers.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        actionSendResetpwdMail(content);
                    }
                }).start();
                break;
            case R.id.checkImage:
                showProgressDialog();
                // Tapping the captcha image replaces it with a freshly fetched one.
                getCaptcha();
                break;
            default:break;
        }
    }

    /**
     * 计时器
     */
    private void countDown() {
        // Disables the resend label for the countdown. Any earlier Timer is cancelled first, so
        // two tasks never decrement mCount together.
        timeCountdown.setEnabled(false);
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        timeCountdown.setText(mCount + " " + getResources().getString(R.string.count_down));
        // The first tick comes after 1 s, then one every second. Starting from 60, ticks post what
        // 0 showing 59, 58 … 1. The sixtieth tick brings mCount to 0, clears timer and posts what
        // 1, which re-enables the label with resend_text.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Once timer is false the ticks are no-ops. The Timer itself keeps running until
                // the next countDown or onDestroy cancels it.
                if (timer) {
                    mCount--;
                    if (mCount != 0) {
                        Message m = handlers.obtainMessage();
                        m.what = 0;
                        handlers.sendMessage(m);
                    } else {
                        timer = false;
                        Message m = new Message();
                        m.what = 1;
                        handlers.sendMessage(m);
                    }
                }
            }

        }, 1000, 1000);

    }

    @Override
    public void onFocusChange(View view, boolean hasfous) {
        switch (view.getId()) {
            case R.id.login_account:
                // Reacts only when login_account loses focus while it is visible, which happens
                // only in register mode.
                if(!hasfous && loginAccount.getVisibility()==View.VISIBLE){
                    final String name = loginAccount.getText().toString().trim();
                    if (name.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,"
                            + "3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}"
                            + "|[0-9]{1,3})(\\]?)$")) {
                        // A well-formed address is checked with the server on a worker thread, and
                        // the reply sets or clears userHasAdd.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                actionCheckUsername(name);
                            }
                        }).start();
                    } else {
                        Toast.makeText(FindPasswordActivity.this, R.string.emailTypeError, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Checks run in this order: the name is not flagged by the server, the e-mail format matches,
     * the password rules in checkInput hold, and the captcha text is not empty. Only then is the
     * sign-up posted.
     */
    private void registerCheckInput() {
        String user=loginAccount.getText().toString().trim();
        if (!userHasAdd) {
            if (user.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,"
                    + "3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}"
                    + "|[0-9]{1,3})(\\]?)$")) {
                if(checkInput()){
                    if (!securityCodeEt.getText().toString().trim().equals("")) {
                        showProgressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                actionSignUpURl(loginAccount.getText().toString().trim(), findPasswordEt.getText().toString().trim(),
                                        securityCodeEt.getText().toString().trim());
                            }
                        }).start();
                    } else {
                        Toast.makeText(FindPasswordActivity.this, R.string.checkStringNot, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(FindPasswordActivity.this, R.string.emailTypeError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the typed code in a field so the worker thread can read it. In reset mode it then
     * validates the passwords and posts the address, the new password and the code.
     */
    private void findPwdcheckInput() {
        code = securityCodeEt.getText().toString().trim();
        switch (TYPE_CLASS) {
            case FORGET_THE_PASSWORD:
                if (checkFindPwd()) {
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            actionResetPassword(content, newPsw, code);
                        }
                    }).start();
                }
                break;
            case REGISTER_PASSWORD:
                content = loginAccount.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            actionCheckUsername(content);
                        }
                    }).start();
                } else {
                    Toast.makeText(this, R.string.email_isemptry, Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }
    }

    /**
     * 找回密码输入功能校验
     */
    private boolean checkFindPwd() {
        // Fills newPsw and newPswAgain and returns true only for a trimmed password of 6 to 64
        // characters that equals the confirmation, showing a toast otherwise. For example, "abc12"
        // fails with less_length, "abc123" typed twice passes, and 65 characters typed twice fails
        // with lenthfailed.
        boolean flag = false;
        newPsw = findPasswordEt.getText().toString().trim();
        newPswAgain = findPasswordAgainEt.getText().toString().trim();
        // The length test runs before the equality test, so a short password is reported as too
        // short even when the two entries differ.
        if (newPsw != null && newPsw.length() < 6) {
            Toast.makeText(FindPasswordActivity.this, R.string.less_length,Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!newPsw.equals(newPswAgain)) {
            Toast.makeText(FindPasswordActivity.this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!newPsw.equals("") && newPsw.length() < 65) {
            flag = true;
            return flag;
        } else if (newPsw.length() > 64) {
            Toast.makeText(FindPasswordActivity.this, R.string.lenthfailed, Toast.LENGTH_SHORT).show();
            return flag;
        } else {
            Toast.makeText(FindPasswordActivity.this, R.string.new_password_not_empty, Toast.LENGTH_SHORT).show();
            return flag;
        }
    }

    /**
     * Applies the same rules as checkFindPwd to the register form without storing the values: 6 to
     * 64 trimmed characters, with both entries equal.
     */
    private boolean checkInput() {
        boolean flag = false;
        String pwd = findPasswordEt.getText().toString().trim();
        String ensure = findPasswordAgainEt.getText().toString().trim();
        if (pwd != null && pwd.length() < 6) {
            Toast.makeText(FindPasswordActivity.this, R.string.less_length,Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!pwd.equals(ensure)) {
            Toast.makeText(FindPasswordActivity.this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
            return flag;
        } else if (pwd.equals("")) {
            Toast.makeText(FindPasswordActivity.this, R.string.new_password_not_empty, Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!pwd.equals("") && pwd.length() < 6) {
            Toast.makeText(this, R.string.pwd_least, Toast.LENGTH_SHORT).show();
            return flag;
        } else if (pwd.length() < 65) {
            flag = true;
            return flag;
        } else if (pwd.length() > 64) {
            Toast.makeText(FindPasswordActivity.this, R.string.lenthfailed,Toast.LENGTH_SHORT).show();
            return flag;
        }
        return flag;
    }

    /**
     * 注册信息找回密码处理类
     */
    class RegisterHandler extends Handler {
        /**
         * Runs on the looper passed in initView and maps each what value to one UI reaction. Each
         * case for a request that showed the progress dialog dismisses it.
         */
        @SuppressLint("HandlerLeak")
        private RegisterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER_CHECK_MAIL_SUCCESS:
                    // A usable user name lifts the block that registerCheckInput honours.
                    userHasAdd = false;
                    break;
                case SEND_RESET_SUCCESS:
                    dismissProgressDialog();
                    // The reset mail went out, so the resend countdown restarts from the mCount
                    // set in onClick.
                    countDown();
                    break;
                case RESPONSE_ERROR:
                    dismissProgressDialog();
                    // Shows the msg from the most recent server reply.
                    Toast.makeText(FindPasswordActivity.this, massage, Toast.LENGTH_SHORT).show();
                    break;
                case LOADIMAGESUCCESS:
                    dismissProgressDialog();
                    // Wraps the bitmap stored by getCaptcha as the captcha view's background. The
                    // next successful fetch replaces it.
                    Drawable drawable=new BitmapDrawable(bitmap);
                    checkImage.setBackgroundDrawable(drawable);
                    break;
                case REGISTER_REGISTER_SUCCESS:
                    dismissProgressDialog();
                    Toast.makeText(FindPasswordActivity.this, R.string.registerSucces, Toast.LENGTH_SHORT).show();
                    // Registration succeeded, so the toast is shown and the activity closes.
                    finish();
                    break;
                case FINDPWD_SUCCESS:
                    dismissProgressDialog();
                    finish();
                    break;
                // Countdown tick posted from the Timer thread.
                case 0:
                    timeCountdown.setText(mCount + "s " + getResources().getString(R.string.count_down));
                    break;
                // The countdown has ended, so the label becomes a tappable resend button.
                case 1:
                    timeCountdown.setEnabled(true);
                    timeCountdown.setText(getResources().getString(R.string.resend_text));
                    break;
                default:break;
            }
        }
    }

    /**
     * Fetches the captcha image on a worker thread with an empty parameter map. Success stores it
     * in bitmap and sends LOADIMAGESUCCESS. A null result only dismisses the progress dialog, so
     * the previous image stays.
     */
    private void getCaptcha(){
        final Map<String,String> params=new HashMap<String,String>();
        new Thread(new Runnable() {//获取登录验证码
            @Override
            public void run() {
                System.out.println("RegisterActivity:::::: getcapchaUrl ==http://www.camserver.example/vrp/account/getcaptcha");
                bitmap= HttpUtils.getNetWorkBitmap("http://www.camserver.example/vrp/account/getcaptcha", params);
                if(bitmap!=null){
                    System.out.println("~~~image~~");
                    Message message=new Message();
                    message.what=LOADIMAGESUCCESS;
                    handlers.sendMessage(message);
                } else {
                    // post runs the dismissal on the handler's looper, because dialogs must be
                    // touched from the UI thread.
                    handlers.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts user_name, the encoded password and the captcha code to account/signUp. A JSON reply
     * whose code is 0 sends REGISTER_REGISTER_SUCCESS. Any other code, a reply lacking code or
     * msg, unparsable text or a transport error sends RESPONSE_ERROR.
     */
    private void actionSignUpURl(String username, String pwd, String code){
        Map<String, String> param = new HashMap<String,String>();
        param.put("user_name", username);
        // The request carries the MD5Util encoding of the password, not the typed text.
        param.put("pwd", MD5Util.getMD5Encoding(pwd));
        param.put("code", code);
        HttpInferaceFactory.getPostResponse("account/signUp", param, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String response) {
                DebugUtil.e("actionCheckUsername",response);
                try {
                    JSONObject jobject = new JSONObject(response);
                    int code=jobject.getInt("code");
                    // massage is set before the what value is chosen, so the handler's
                    // RESPONSE_ERROR toast shows this reply's msg.
                    massage = jobject.getString("msg");
                    if(code==0){
                        DebugUtil.e("msg",massage);
                        Message ms=handlers.obtainMessage();
                        ms.what=REGISTER_REGISTER_SUCCESS;
                        handlers.sendMessage(ms);
                    }else{
                        Message ms=handlers.obtainMessage();
                        ms.what=RESPONSE_ERROR;
                        handlers.sendMessage(ms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures land here and are reported as RESPONSE_ERROR, leaving massage
                    // at its previous value when msg could not be read.
                    handlers.sendEmptyMessage(RESPONSE_ERROR);
                }
            }

            @Override
            public void responseError(int errorCode) {

                DebugUtil.e("actionCheckUsername",errorCode+"");
                Message ms=handlers.obtainMessage();
                ms.what=RESPONSE_ERROR;
                handlers.sendMessage(ms);

            }
        });
    }

    /**
     * Uses the same request and reply pattern as actionSignUpURl against account/resetPassword,
     * with the address under "email". Code 0 sends FINDPWD_SUCCESS, which closes the screen.
     */
    private void actionResetPassword(String username, String pwd, String code){
        Map<String, String> param = new HashMap<String,String>();
        param.put("email", username);
        param.put("pwd", MD5Util.getMD5Encoding(pwd));
        param.put("code", code);
        HttpInferaceFactory.getPostResponse("account/resetPassword", param, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String response) {
                DebugUtil.e("actionCheckUsername",response);
                try {
                    JSONObject jobject = new JSONObject(response);
                    int code=jobject.getInt("code");
                    massage = jobject.getString("msg");
                    if(code==0){
                        DebugUtil.e("msg",massage);
                        Message ms=handlers.obtainMessage();
                        ms.what=FINDPWD_SUCCESS;
                        handlers.sendMessage(ms);
                    }else{
                        Message ms=handlers.obtainMessage();
                        ms.what=RESPONSE_ERROR;
                        handlers.sendMessage(ms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handlers.sendEmptyMessage(RESPONSE_ERROR);
                }
            }

            @Override
            public void responseError(int errorCode) {
                DebugUtil.e("actionCheckUsername",errorCode+"");
                Message ms=handlers.obtainMessage();
                ms.what=RESPONSE_ERROR;
                handlers.sendMessage(ms);
            }
        });
    }

    /**
     * Asks account/sendResetpwdMail to act for user_name. Code 0 sends SEND_RESET_SUCCESS, which
     * restarts the countdown. Any failure leaves the resend label enabled for another try.
     */
    private void actionSendResetpwdMail(String username){
        Map<String, String> param = new HashMap<String,String>();
        param.put("user_name", username);
        HttpInferaceFactory.getPostResponse("account/sendResetpwdMail", param, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String response) {
                DebugUtil.e("actionSendResetpwdMail",response);
                try {
                    JSONObject jobject = new JSONObject(response);
                    int code=jobject.getInt("code");
                    massage = jobject.getString("msg");
                    if(code==0){
                        DebugUtil.e("msg",massage);
                        Message ms=handlers.obtainMessage();
                        ms.what=SEND_RESET_SUCCESS;
                        handlers.sendMessage(ms);
                    }else{
                        Message ms=handlers.obtainMessage();
                        ms.what=RESPONSE_ERROR;
                        handlers.sendMessage(ms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handlers.sendEmptyMessage(RESPONSE_ERROR);
                }
            }

            @Override
            public void responseError(int errorCode) {
                DebugUtil.e("actionCheckUsername",errorCode+"");
                Message ms=handlers.obtainMessage();
                ms.what=RESPONSE_ERROR;
                handlers.sendMessage(ms);
            }
        });
    }

    /**
     * Asks account/checkUsername about the name. Code 0 means the name is usable and clears
     * userHasAdd through REGISTER_CHECK_MAIL_SUCCESS. A non-zero code sets userHasAdd here on the
     * callback before the error toast is triggered. Parse and transport failures only toast and
     * leave userHasAdd unchanged.
     */
    private void actionCheckUsername(String account){
        Map<String, String> param = new HashMap<String,String>();
        param.put("user_name", account);
        HttpInferaceFactory.getPostResponse("account/checkUsername", param, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String response) {
                DebugUtil.e("actionCheckUsername",response);
                try {
                    JSONObject jobject = new JSONObject(response);
                    int code=jobject.getInt("code");
                    massage = jobject.getString("msg");
                    if(code==0){
                        DebugUtil.e("msg",massage);
                        Message ms=handlers.obtainMessage();
                        ms.what=REGISTER_CHECK_MAIL_SUCCESS;
                        handlers.sendMessage(ms);
                    }else{
                        userHasAdd = true;
                        Message ms=handlers.obtainMessage();
                        ms.what=RESPONSE_ERROR;
                        handlers.sendMessage(ms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handlers.sendEmptyMessage(RESPONSE_ERROR);
                }
            }

            @Override
            public void responseError(int errorCode) {
                DebugUtil.e("actionCheckUsername",errorCode+"");
                Message ms=handlers.obtainMessage();
                ms.what=RESPONSE_ERROR;
                handlers.sendMessage(ms);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown Timer so its thread stops posting ticks once the activity is gone.
        if (mTimer != null) mTimer.cancel();
    }
}
