/*
 * Registers a user with a phone number, an SMS code and a password. The send-code button checks
 * the phone number and asks the SMS SDK for a code, with SmsEventHandler receiving the SDK's
 * events. startCountdown runs a CountdownThread that reports to countdownHandler. The register
 * button checks all three inputs, stores them in fields and sends a local message with arg1 = 2 to
 * requestHandler. verifyAndRegister (code 1, register endpoint) and submitRegistration (code 4,
 * login endpoint) both read those fields and post with requestHandler as the callback.
 */
package com.velmenex.mantou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.velmenex.mantou.R;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.AppUtils;
import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.CountdownThread;
import com.velmenex.mantou.net.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements OnClickListener {
    /** 界面控件 */
    private ImageView backButton, avatarView, registerButton;
    /** 发送验证码按钮 */
    ImageView sendCodeButton;
    /** 用户名、验证码、密码的输入控件 */
    private EditText phoneInput, codeInput, passwordInput;
    /** 显示发送验证码间隔的控件 */
    TextView countdownText;
    /** 计时线程 */
    private CountdownThread countdownThread;
    /** 短信Handler */
    private EventHandler smsEventHandler;
    /** 对话框 */
    LoadingDialog loadingDialog;
    /** SharePreference */
    SharedPreferences userPrefs;
    /** 短信验证码、用户名、密码 */
    private String verifyCode, phone, password;
    /** 注册请求Handler */
    Handler requestHandler = new RegisterHandler(this);
    /** 定时控制Handler */
    private Handler countdownHandler = new CountdownHandler(this);

    /**
     * 设置界面
     */
    private void initViews() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        avatarView = (ImageView) findViewById(R.id.iv_register_avatar);
        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        // The avatar is a square a third of the screen width, for example 360 x 360 px on a 1080px
        // screen.
        params.width = width / 3;
        params.height = width / 3;
        avatarView.setLayoutParams(params);

        backButton = (ImageView) findViewById(R.id.iv_register_back);
        backButton.setOnClickListener(this);

        codeInput = (EditText) findViewById(R.id.tv_register_vertify);
        phoneInput = (EditText) findViewById(R.id.tv_register_phone);
        passwordInput = (EditText) findViewById(R.id.tv_register_password);
        sendCodeButton = (ImageView) findViewById(R.id.iv_register_send_vertify_code);
        registerButton = (ImageView) findViewById(R.id.iv_register_btn_register);
        countdownText = (TextView) findViewById(R.id.tv_register_get_vertify_words);
        registerButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        loadingDialog = new LoadingDialog(this);
        userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ((FBApplication) getApplication()).addActivity(RegisterActivity.this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_back:
                finish();
                break;
            case R.id.iv_register_send_vertify_code: {
                // This local phone shadows the field, so sending a code leaves the field
                // unchanged; only the register branch sets it.
                String phone = phoneInput.getText().toString().trim().replace(" ", "");
                if (phone.equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (AppUtils.isValidPhone(phone)) {
                    loadingDialog.showLoading();
                    sendVerificationCode(phone);
                } else {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.iv_register_btn_register:
                // The fields are assigned before validation, so they hold the latest typed values
                // even when a check fails.
                phone = phoneInput.getText().toString().trim().replace(" ", "");
                verifyCode = codeInput.getText().toString().trim().replace(" ", "");
                password = passwordInput.getText().toString().trim().replace(" ", "");
                // Checks run in order, phone then code then password, and only the first problem
                // is reported.
                if (phone.equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isValidPhone(phone)) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (verifyCode.equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog.showLoading();
                    // The register step is not posted from here; it goes to requestHandler as a
                    // message marked by arg1 = 2 rather than by what.
                    Message message = new Message();
                    message.arg1 = 2;
                    requestHandler.sendMessage(message);
                }
                break;
        }
    }

    /**
     * 倒计时
     * 
     * @param i
     *            时间
     */
    void startCountdown(int i) {
        // Any running countdown is told to stop before a new one starts, so through this method
        // only one thread at a time posts to countdownHandler.
        if (countdownThread == null) {
            countdownThread = new CountdownThread(RegisterActivity.this, countdownHandler, i);
            countdownThread.start();
        } else {
            countdownThread.setRunning(false);
            countdownThread = new CountdownThread(RegisterActivity.this, countdownHandler, i);
            countdownThread.start();
        }
    }

    /**
     * 调用SMSSDK接口发送验证码
     * 
     * @param phone
     *            手机号
     */
    private void sendVerificationCode(String phone) {
        // The SDK is initialised on every send, and the event handler of an earlier send is
        // replaced, so each event is handled once and onDestroy unregisters the only handler.
        SMSSDK.initSDK(this, FBApplication.smsAppKey, FBApplication.smsAppSecret);
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        smsEventHandler = new SmsEventHandler(RegisterActivity.this);
        SMSSDK.registerEventHandler(smsEventHandler);
        // "86" is the country calling code, so phone is passed without it.
        SMSSDK.getVerificationCode("86", phone);
    }

    /**
     * 提交手机号和密码
     */
    final void submitRegistration() {
        // Must follow a register click, which is what fills phone and password.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        AppUtils.postForm(4, requestHandler, ApiUrls.LOGIN_URL, params);
    }

    /**
     * 验证用户注册信息
     */
    final void verifyAndRegister() {
        // Adds the SMS code to the same fields and posts to the register endpoint under code 1.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("vcode", verifyCode);
        AppUtils.postForm(1, requestHandler, ApiUrls.REGISTER_URL, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back always finishes this screen and is consumed, stopping the countdown first.
            if (countdownThread!=null) {
                countdownThread.setRunning(false);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the SMS handler registered by the last send, so the SDK stops calling into this
        // activity.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        // However the screen was left, the countdown stops posting to it.
        if (countdownThread != null) {
            countdownThread.setRunning(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end here pairs with the page start in onResume under the same name.
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);
    }
}
