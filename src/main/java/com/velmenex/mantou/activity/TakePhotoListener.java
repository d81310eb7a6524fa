/*
 * Avatar popup row that launches camera capture and then closes the popup.
 */
package com.velmenex.mantou.activity;

import android.view.View;

class TakePhotoListener implements View.OnClickListener {
	private final WoActivity activity;

	TakePhotoListener(WoActivity woActivity) {
		this.activity = woActivity;
	}

	@Override
	public void onClick(View v) {
		activity.takePhoto();

		activity.avatarPopup.dismiss();
	}
}
