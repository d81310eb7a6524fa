/*
 * Dismisses WoActivity's avatar popup when its full-screen background layout is tapped.
 */
package com.velmenex.mantou.activity;

import android.view.View;

class DismissPopupListener implements View.OnClickListener {
	private final WoActivity activity;

	DismissPopupListener(WoActivity woActivity) {
		this.activity = woActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.avatarPopup.dismiss();
	}
}
