package com.velmenex.mantou.activity;

import android.os.Handler;
import android.os.Message;

import com.velmenex.mantou.application.FBApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a third-party profile reply into an uploadUserInfo call. what 200 and 201 match the codes
 * passed to the QQ and Weibo login calls.
 */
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
			String s = (String) msg.obj;
			try {
				JSONObject jsonobject = new JSONObject(s);
				String s1 = jsonobject.getString("nickname").toString();
				String s2 = jsonobject.getString("figureurl_qq_2").toString();
				String s3;
				// The gender code is "2" only for this exact value; anything else, including an
				// empty value, becomes "1".
				if (jsonobject.getString("gender").toString().equals("\u5973"))
					s3 = "2";
				else
					s3 = "1";
				activity.uploadUserInfo(FBApplication.platformUserId, s1, s2, s3);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 201:
			String s4 = (String) msg.obj;
			try {
				JSONObject jsonobject1 = new JSONObject(s4);
				String s5 = jsonobject1.getString("name").toString();
				String s6 = jsonobject1.getString("avatar_large").toString();
				String s7;
				// Here the rule is reversed: only "m" maps to "1", and every other value maps to
				// "2".
				if (jsonobject1.getString("gender").toString().equals("m"))
					s7 = "1";
				else
					s7 = "2";
				activity.uploadUserInfo(FBApplication.platformUserId, s5, s6, s7);
			} catch (JSONException e1) {
				e1.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		// what 5 only hides the loading dialog.
		case 5:
			activity.loadingDialog.dismissLoading();
			break;
		}
	}
}
