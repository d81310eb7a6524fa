/*
 * Handles login replies for the login screen, reading the JSON string in msg.obj when arg1 is 0.
 * On status y it stores the user fields from data in userPreferences and calls
 * FBApplication.onLoginSuccess. On status n it shows the server's message.
 */
package com.velmenex.mantou.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velmenex.mantou.application.FBApplication;

import org.json.JSONException;
import org.json.JSONObject;

class LoginHandler2 extends Handler {
	
	final LoginActivity activity;

	LoginHandler2(LoginActivity loginactivity) {
		super();
		activity = loginactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case 0:
			String result = (String) msg.obj;
			try {
				// A missing field in data, e.g. no avatar, throws before commit, so none of the
				// fields are saved.
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				// Any status other than y or n goes straight to the dismiss call without a toast.
				if (status.equals("y")) {
					JSONObject data = json.getJSONObject("data");
					SharedPreferences.Editor editor = activity.userPreferences.edit();
					editor.putString(FBApplication.KEY_UID, data.getString("uid"));
					editor.putString(FBApplication.KEY_USERNAME, data.getString("username"));
					editor.putString(FBApplication.KEY_STATUS, data.getString("status"));
					editor.putString(FBApplication.KEY_AVATAR, data.getString("avatar"));
					editor.putString(FBApplication.KEY_GENDER, data.getString("gender"));
					editor.putString(FBApplication.KEY_NICKNAME, data.getString("nickname"));
					editor.putString(FBApplication.KEY_AUTH_K, data.getString("auth_k"));
					editor.putString(FBApplication.KEY_AUTH_V, data.getString("auth_v"));
					editor.putString(FBApplication.KEY_IS_LOGIN, "true");
					// commit writes the values before returning, so they are stored before
					// onLoginSuccess is called.
					editor.commit();
					FBApplication.onLoginSuccess();
				} else if (status.equals("n")) {
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// The loading indicator is dismissed for both "y" and "n", and on a parse failure
				// in the catch.
				activity.loadingHelper.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingHelper.dismissLoading();
			}
		// Case 0 ends without break and falls into default, which only breaks.
		default:
			break;
		}
	}
}
