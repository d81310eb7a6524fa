/*
 * Receives the result of a QQ login started by ShareLogin.loginWithQq and turns it into Handler
 * messages. A cancel sends code 5, a success sends the user data as JSON, and an error is only
 * logged, so the Handler gets nothing on failure.
 */
package com.velmenex.mantou.net;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.velmenex.mantou.application.FBApplication;

import java.util.HashMap;

class QqLoginListener implements PlatformActionListener {
	private final Handler handler;
	private final Platform platform;
	private final int what;
	
	QqLoginListener(Handler handler, Platform platform, int what) {
		this.handler = handler;
		this.platform = platform;
		this.what = what;
	}
	
	public void onCancel(Platform arg0, int arg1) {
		handler.sendEmptyMessage(5);
	}
	
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> hashMap) {
		// The user id is read here, before removeAccount runs at the end of this method.
		if (platform.isValid())
			FBApplication.platformUserId = platform.getDb().getUserId();
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(hashMap);
		Message message = new Message();
		// Unlike the post tasks, this listener puts the code in what, not in arg1.
		message.what = what;
		message.obj = json;
		handler.sendMessage(message);
		platform.removeAccount();
	}
	
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		System.out.println("action" + arg1);
	}
	
}
