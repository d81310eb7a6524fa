/*
 * Runnable that opens MainActivity and then finishes the loading screen, so going back from the
 * main screen does not return to it.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;

class LaunchMainTask implements Runnable {
	private final LoadingActivity activity;

	LaunchMainTask(LoadingActivity loadingActivity) {
		this.activity = loadingActivity;
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void run() {
		activity.startActivity(new Intent(activity, MainActivity.class));

		activity.finish();
	}
}
