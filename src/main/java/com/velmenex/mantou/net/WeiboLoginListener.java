/*
 * Receives the result of a Sina Weibo login started by ShareLogin.loginWithWeibo. A cancel sends
 * code 5, a success sends the user data as JSON under the caller's code, and an error is logged
 * with no message sent.
 */
package com.velmenex.mantou.net;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.velmenex.mantou.application.FBApplication;

import java.util.HashMap;

class WeiboLoginListener implements PlatformActionListener {
	private final Platform platform;
	private final int what;
	private final Handler handler;
	
	WeiboLoginListener(Platform platform, int what, Handler handler) {
		this.platform = platform;
		this.what = what;
		this.handler = handler;
	}
	
	public void onCancel(Platform arg0, int arg1) {
		handler.sendEmptyMessage(5);
	}
	
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> hashMap) {
		// The user id is read first, because removeAccount runs after both success and error in
		// this listener.
		if (platform.isValid())
			FBApplication.platformUserId = platform.getDb().getUserId();
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(hashMap);
		Message message = new Message();
		// The code goes in what, not in arg1 as in the post tasks.
		message.what = what;
		message.obj = json;
		handler.sendMessage(message);
		platform.removeAccount();
	}
	
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		System.out.println("action" + arg1);
		platform.removeAccount();
	}
	
}
