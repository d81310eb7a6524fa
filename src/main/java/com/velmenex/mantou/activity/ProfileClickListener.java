/*
 * Chooses where a profile tap goes from the stored login flag: WoActivity when logged in,
 * otherwise the login popup at the bottom of the parent view.
 */
package com.velmenex.mantou.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.velmenex.mantou.R;
import com.velmenex.mantou.application.FBApplication;

class ProfileClickListener implements View.OnClickListener {

	final MainActivity activity; // 外部类对象

	ProfileClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void onClick(View view) {
		// A missing flag defaults to an empty string and counts as logged out.
		if (activity.userPrefs.getString(FBApplication.KEY_IS_LOGIN, "").equals("true"))
			activity.startActivity(new Intent(activity, WoActivity.class));
		else
			activity.popupWindow.showAtLocation((View) activity.findViewById(R.id.parent), Gravity.BOTTOM, 0, 0);
	}
}
