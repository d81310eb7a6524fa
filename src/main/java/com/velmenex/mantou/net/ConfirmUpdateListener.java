/*
 * Handles the update dialog's confirm button: it closes that dialog and asks UpdateManager to show
 * the download dialog.
 */
package com.velmenex.mantou.net;

import android.view.View;

import com.velmenex.mantou.view.CustomDialog;

class ConfirmUpdateListener implements View.OnClickListener {

	private CustomDialog dialog;
	final UpdateManager manager;

	public ConfirmUpdateListener(UpdateManager manager, CustomDialog dialog) {
		this.manager = manager;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The update dialog is dismissed first, so only the download dialog remains on screen.
		manager.showDownloadDialog();
	}
}
