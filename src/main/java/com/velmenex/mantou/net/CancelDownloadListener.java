/*
 * Cancels a running download: it hides the progress dialog and sets the cancelled flag that
 * ApkDownloadTask checks after each chunk it writes.
 */
package com.velmenex.mantou.net;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {

	final UpdateManager manager;

	CancelDownloadListener(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.progressDialog.dismiss();
		manager.cancelled = true;
	}
}
