/*
 * Ties the activity's loading dialog to one image load started by MainActivityHandler. The dialog
 * is shown when loading starts and dismissed when the load completes, fails or is cancelled, so
 * every outcome ends with it hidden.
 */
package com.velmenex.mantou.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

class ImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

	final MainActivityHandler owner;

	ImageLoadListener(MainActivityHandler mainActivityHandler) {
		super();
		this.owner = mainActivityHandler;
	}

	@Override
	public void onLoadingStarted(String s, View view) {
		this.owner.activity.loadingDialog.showLoading();
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		this.owner.activity.loadingDialog.dismissLoading();
	}

	@Override
	public void onLoadingFailed(String s, View view, FailReason failreason) {
		this.owner.activity.loadingDialog.dismissLoading();
	}

	@Override
	public void onLoadingCancelled(String s, View view) {
		this.owner.activity.loadingDialog.dismissLoading();
	}
}
