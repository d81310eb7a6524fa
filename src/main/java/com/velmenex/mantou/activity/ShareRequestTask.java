/*
 * Uploads the file at filePath as a multipart request to the signature upload url, sending the
 * cookie and params with it. The response string then goes to the activity's requestHandler with
 * arg1 203, where it is parsed and opens the share screen on success.
 */
package com.velmenex.mantou.activity;

import android.os.Message;

import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.MultipartUploader;

import java.util.HashMap;

class ShareRequestTask implements Runnable {

	final MainActivity activity;
	private final String filePath;
	private final HashMap params;
	private final String cookie;

	ShareRequestTask(MainActivity mainactivity, String path, String cookieString, HashMap hashmap) {
		activity = mainactivity;
		filePath = path;
		params = hashmap;
		cookie = cookieString;
	}

	@Override
	public void run() {
		String result = MultipartUploader.uploadWithParams(ApiUrls.UPLOAD_SIGNATURE_URL, filePath, cookie,
				params);
		Message message = new Message();
		message.arg1 = 203;
		message.obj = result;
		activity.requestHandler.sendMessage(message);
	}
}
