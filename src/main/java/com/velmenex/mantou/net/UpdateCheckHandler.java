/*
 * Parses the version-check response and tells a caller whether an update exists. The response JSON
 * arrives in msg.obj when arg1 is 1. When its status is "y", the notes and download URL are stored
 * on UpdateManager, then a what=1 message is sent to callback. That message carries Boolean true
 * if the server version differs from the installed one.
 */
package com.velmenex.mantou.net;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class UpdateCheckHandler extends Handler {

	private final Handler callback;
	final UpdateManager manager;

	UpdateCheckHandler(UpdateManager manager, Handler callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.arg1) {
		case 1:
			String updateInfo = (String) msg.obj;
			try {
				JSONObject upgradeData = new JSONObject(updateInfo);
				if (upgradeData.getString("status").equals("y")) {
					JSONObject data = upgradeData.getJSONObject("data");
					String latestVersion = data.getString("no");
					manager.updateNotes = data.getString("des");
					manager.downloadUrl = data.getString("src");
					Message handlerMsg = new Message();
					handlerMsg.what = 1;
					// Any difference counts as an update, not just a higher number: server "1.2"
					// against installed "1.3" still gives true.
					if (latestVersion.equals(manager.getVersionName()))
						handlerMsg.obj = false;
					else
						handlerMsg.obj = true;
					callback.sendMessage(handlerMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
