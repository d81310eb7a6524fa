/*
 * Avatar popup row that starts the gallery picker and then closes the popup.
 */
package com.velmenex.mantou.activity;

import android.view.View;

class PickPhotoListener implements View.OnClickListener {
	private final WoActivity activity;

	PickPhotoListener(WoActivity woActivity) {
		this.activity = woActivity;
	}

	@Override
	public void onClick(View v) {
		activity.pickImage();

		activity.avatarPopup.dismiss();
	}
}
