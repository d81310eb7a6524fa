/*
 * Login screen offering phone and password login plus QQ and Weibo login. Phone login checks its
 * input locally, shows the loading dialog, and posts the form through AppUtils.postForm. The reply
 * is delivered to loginHandler, a LoginHandler2 bound to this activity. Third-party buttons start
 * ShareLogin with thirdPartyHandler, a LoginHandler, using codes 200 and 201. loginWithThirdParty
 * posts the returned account details to the same login URL and the same loginHandler, so both
 * paths end in one response handler. onCreate creates loadingHelper and registers the activity
 * with FBApplication before initViews wires the buttons.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velmenex.mantou.R;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;
import com.velmenex.mantou.net.LoadingDialog;
import com.velmenex.mantou.net.ShareLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the header avatar, the close and register buttons, and the three login buttons.
	 */
	private ImageView avatarView, closeButton, registerButton, loginButton, qqLoginButton, weiboLoginButton;
	private EditText phoneInput, passwordInput;
	/**
	 * Opened in onCreate on the "userInfo" preferences file.
	 */
	SharedPreferences userPreferences;
	LoadingDialog loadingHelper;

	/**
	 * Receives the QQ and Weibo login results; the request codes 200 and 201 passed to ShareLogin
	 * tell the two apart.
	 */
	private Handler thirdPartyHandler = new LoginHandler(this);

	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new LoginHandler2(this);

	private void initViews() {
		// The avatar is made a square one third of the screen width, e.g. a 1080 px wide display
		// gives a 360 x 360 view.
		int avatarWidth = getWindowManager().getDefaultDisplay().getWidth();
		avatarView = (ImageView) findViewById(R.id.show_avatar);
		ViewGroup.LayoutParams param = avatarView.getLayoutParams();
		param.width = avatarWidth / 3;
		param.height = avatarWidth / 3;
		avatarView.setLayoutParams(param);

		closeButton = (ImageView) findViewById(R.id.btn_close);
		registerButton = (ImageView) findViewById(R.id.btn_reg);
		closeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.edit_phone);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		loginButton = (ImageView) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		qqLoginButton = (ImageView) findViewById(R.id.btn_qq_login);
		weiboLoginButton = (ImageView) findViewById(R.id.btn_weibo_login);
		qqLoginButton.setOnClickListener(this);
		weiboLoginButton.setOnClickListener(this);
	}

	private void login(String phone, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		// The first argument is 0 for both login requests, so the reply alone identifies the
		// result.
		AppUtils.postForm(0, loginHandler, ApiUrls.LOGIN_URL,
				params);
	}

	/**
	 * Sends the third-party account's openid, nickname, avatar URL and gender in place of phone
	 * and password, to the same URL and handler as login.
	 */
	final void loginWithThirdParty(final String openid, final String nickname,
			final String figureurl, final String gender) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("openid", openid);
		param.put("nickname", nickname);
		param.put("avatar", figureurl);
		param.put("gender", gender);
		AppUtils.postForm(0, loginHandler, ApiUrls.LOGIN_URL,
				param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_reg:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			// Phone and password both lose every space, so "138 0013 8000" is checked and sent as
			// "13800138000".
			String phone = phoneInput.getText().toString().trim()
					.replace(" ", "");
			String password = passwordInput.getText().toString().trim()
					.replace(" ", "");
			// Checks run in order: empty phone, phone rejected by AppUtils.isValidPhone, then
			// empty password. Only the first failing check shows its toast, and no request is
			// sent.
			if (phone.equals(""))
				Toast.makeText(LoginActivity.this, "请输入手机号",
						Toast.LENGTH_SHORT).show();
			else if (!AppUtils.isValidPhone(phone))
				Toast.makeText(LoginActivity.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
			else if (password.equals(""))
				Toast.makeText(LoginActivity.this, "请输入密码",
						Toast.LENGTH_SHORT).show();
			else {
				// The loading dialog is shown before the request starts.
				loadingHelper.showLoading();
				login(phone, password);
			}
			break;
		case R.id.btn_qq_login:
			// The loading dialog is shown before ShareLogin starts.
			loadingHelper.showLoading();
			ShareLogin.loginWithQq(thirdPartyHandler, 200);
			break;
		case R.id.btn_weibo_login:
			loadingHelper.showLoading();
			ShareLogin.loginWithWeibo(thirdPartyHandler, 201);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		loadingHelper = new LoadingDialog(this);
		userPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		FBApplication application = (FBApplication) getApplication();
		// Registers this screen with the application object, which keeps its own list of
		// activities.
		application.addActivity(this);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}
}
