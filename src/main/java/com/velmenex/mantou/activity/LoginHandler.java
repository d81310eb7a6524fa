/*
 * Parses a third-party profile reply on the main thread and passes nickname, avatar URL and a
 * gender code to LoginActivity's login call. Codes 200 and 201 on msg.what select between two
 * profile JSON shapes. A parse failure only dismisses the loading helper, and no login call is
 * made.
 */
package com.velmenex.mantou.activity;

import android.os.Handler;
import android.os.Message;

import com.velmenex.mantou.application.FBApplication;

import org.json.JSONException;
import org.json.JSONObject;

class LoginHandler extends Handler {
	private final LoginActivity activity;

	LoginHandler(LoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200: {
			String result = (String) msg.obj;

			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String nickname = obj.getString("nickname");
				String avatar = obj.getString("figureurl_qq_2");
				String gender = obj.getString("gender");

				// Maps the profile gender to the app's codes: "女" gives "2", and any other value
				// gives "1".
				String genderCode = gender.equals("女") ? "2" : "1";

				activity.loginWithThirdParty(FBApplication.platformUserId, nickname, avatar, genderCode);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingHelper.dismissLoading();
			}
		}
			break;
		case 201: {
			String result = (String) msg.obj;

			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String nickname = obj.getString("name");
				String avatar = obj.getString("avatar_large");
				String gender = obj.getString("gender");

				// Here only "m" gives "1" and every other value gives "2", which is the opposite
				// default from code 200.
				String genderCode = gender.equals("m") ? "1" : "2";

				// Both cases log in with the id stored in FBApplication.platformUserId.
				activity.loginWithThirdParty(FBApplication.platformUserId, nickname, avatar, genderCode);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingHelper.dismissLoading();
			}
		}
			break;
		}
	}
}
