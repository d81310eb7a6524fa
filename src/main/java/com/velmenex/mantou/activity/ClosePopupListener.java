/*
 * Click handler for the avatar popup's cancel row; it dismisses the popup when one exists.
 */
package com.velmenex.mantou.activity;

import android.view.View;

class ClosePopupListener implements View.OnClickListener {
	private final WoActivity activity;

	ClosePopupListener(WoActivity woActivity) {
		this.activity = woActivity;
	}

	@Override
	public void onClick(View arg0) {
		if (activity.avatarPopup != null)
			activity.avatarPopup.dismiss();
	}
}
