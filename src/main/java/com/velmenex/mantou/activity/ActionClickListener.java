/*
 * Forwards every click on the view it is set on to the activity's shareApp method.
 */
package com.velmenex.mantou.activity;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final MainActivity activity;

	ActionClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void onClick(View view) {
		activity.shareApp();
	}
}
