/*
 * Drives the register screen from messages keyed by msg.arg1. 0 hides the send-code button, shows
 * countdownText and calls startCountdown(60). 2 calls verifyAndRegister, and 1 carries the
 * verification reply, calling submitRegistration on status y. 4 carries the login reply and stores
 * the user fields. 3 shows msg.obj as a toast and closes the dialog.
 */
package com.velmenex.mantou.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.velmenex.mantou.application.FBApplication;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterHandler extends Handler {

	final RegisterActivity activity;

	RegisterHandler(RegisterActivity registeractivity) {
		activity = registeractivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes with no case are ignored.
		switch (msg.arg1) {
		case 3:
			// toString turns whatever object msg.obj holds into the toast text.
			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			activity.loadingDialog.dismissLoading();
			break;

		case 2:
			activity.verifyAndRegister();// 验证并注册
			break;

		case 1: // 验证注册
			String verifyResult = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(verifyResult);
				String status = json.getString("status");
				// On y the loading dialog stays open while submitRegistration runs; only n or a
				// parse failure closes it here.
				if (status.equals("y"))
					activity.submitRegistration(); // 注册
				else if (status.equals("n")) {
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
					activity.loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;

		case 0:
			activity.loadingDialog.dismissLoading();
			activity.sendCodeButton.setVisibility(View.GONE);
			// The label is set to 60s before startCountdown, so the full value shows straight
			// away.
			activity.countdownText.setText("60s");
			activity.countdownText.setVisibility(View.VISIBLE);
			activity.startCountdown(60);
			break;

		case 4:
			String loginResult = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(loginResult);
				String status = json.getString("status");
				if (status.equals("y")) {
					JSONObject data = json.getJSONObject("data");
					// A missing field in data throws before commit, so a partial user is never
					// stored.
					SharedPreferences.Editor editor = activity.userPrefs.edit();
					editor.putString(FBApplication.KEY_UID, data.getString("uid"));
					editor.putString(FBApplication.KEY_USERNAME, data.getString("username"));
					editor.putString(FBApplication.KEY_STATUS, data.getString("status"));
					editor.putString(FBApplication.KEY_AVATAR, data.getString("avatar"));
					editor.putString(FBApplication.KEY_GENDER, data.getString("gender"));
					editor.putString(FBApplication.KEY_NICKNAME, data.getString("nickname"));
					editor.putString(FBApplication.KEY_AUTH_K, data.getString("auth_k"));
					editor.putString(FBApplication.KEY_AUTH_V, data.getString("auth_v"));
					editor.putString(FBApplication.KEY_IS_LOGIN, "true");
					editor.commit();
					FBApplication.onLoginSuccess();
				} else if (status.equals("n"))
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
				// A parse failure hides the dialog in the catch.
				activity.loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		}
	}
}
