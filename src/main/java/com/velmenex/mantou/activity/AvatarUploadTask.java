/*
 * Runs a multipart avatar upload off the main thread and posts the server's reply string to
 * WoActivity's handler, tagged 101 so the handler's avatar branch parses it.
 */
package com.velmenex.mantou.activity;

import android.os.Message;

import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.MultipartUploader;

class AvatarUploadTask implements Runnable {
	private final String filePath;
	private final String cookie;
	private final WoActivity activity;

	AvatarUploadTask(WoActivity userInfoActivity, String path, String cookieString) {
		this.activity = userInfoActivity;
		this.filePath = path;
		this.cookie = cookieString;
	}

	@Override
	public void run() {
		// This call blocks, which is why the task runs on its own thread.
		String result = MultipartUploader.upload(ApiUrls.AVATAR_URL, filePath, cookie);
		Message msg = new Message();

		msg.arg1 = 101;
		msg.obj = result;
		activity.messageHandler.sendMessage(msg);
	}
}
