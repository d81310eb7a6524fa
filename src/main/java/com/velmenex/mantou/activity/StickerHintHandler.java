package com.velmenex.mantou.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the update prompt only when a what 1 message carries Boolean true.
 */
class StickerHintHandler extends Handler {

	final MainActivity activity;

	StickerHintHandler(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// obj must be a Boolean, or the cast throws.
			boolean hasNewVersion = (Boolean) msg.obj;
			if (hasNewVersion)
				activity.updateManager.showUpdatePrompt();
		}
	}
}
