/*
 * Runs on the thread that created the UpdateManager and turns messages from the download thread
 * into UI work. Code 1 refreshes the progress dialog and code 2 launches installation.
 */
package com.velmenex.mantou.net;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	
	final UpdateManager updater;
	
	UpdateHandler(UpdateManager updater) {
		this.updater = updater;
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 正在下载
		case 1:
			// Both bars show the same value, read from the manager's progress field.
			updater.progressDialog.setProgress(updater.progress);
			updater.progressDialog.setSecondaryProgress(updater.progress);
			break;
		// 下载结束
		case 2:
			updater.installApk();
			break;
		default:
			break;
		}
	}
}
