/*
 * Turns a third-party profile reply into the app's user fields and passes them to uploadUserInfo
 * with FBApplication.platformUserId. QQ replies (what 200) use nickname and figureurl_qq_2, and
 * Weibo replies (201) use name and avatar_large. What 5 only closes the loading dialog.
 */
package com.velmenex.mantou.activity;

import android.os.Handler;
import android.os.Message;

import com.velmenex.mantou.application.FBApplication;

import org.json.JSONException;
import org.json.JSONObject;

class ThirdPartyInfoHandler extends Handler {

	final MainActivity activity;

	ThirdPartyInfoHandler(MainActivity mainactivity) {
		super();
		this.activity = mainactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 200:
			String qqResult = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(qqResult);
				String nickname = json.getString("nickname");
				String avatar = json.getString("figureurl_qq_2");
				String genderCode;
				// Only the exact value 女 gives code 2; anything else, including an empty value,
				// becomes 1.
				if (json.getString("gender").equals("女"))
					genderCode = "2";
				else
					genderCode = "1";
				// The loading dialog is left open after this call; in this handler only a JSON
				// error closes it.
				activity.uploadUserInfo(FBApplication.platformUserId, nickname, avatar, genderCode);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 201:
			String weiboResult = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(weiboResult);
				String nickname = json.getString("name");
				String avatar = json.getString("avatar_large");
				String genderCode;
				// Here the mapping is reversed: only m gives 1, so f or any other value gives 2.
				if (json.getString("gender").equals("m"))
					genderCode = "1";
				else
					genderCode = "2";
				activity.uploadUserInfo(FBApplication.platformUserId, nickname, avatar, genderCode);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 5:
			activity.loadingDialog.dismissLoading();
			break;
		}
	}
}
