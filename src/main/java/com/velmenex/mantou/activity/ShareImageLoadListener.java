/*
 * Hides the share screen's loading dialog once an image load ends, whether it fails, completes or
 * is cancelled; the start callback does nothing.
 */
package com.velmenex.mantou.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ShareImageLoadListener implements ImageLoadingListener {
	private final ShareOrSaveActivity activity;

	ShareImageLoadListener(ShareOrSaveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		activity.loadingDialog.dismissLoading();
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		// The loaded bitmap is not used here; only the dialog state changes.
		activity.loadingDialog.dismissLoading();
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		activity.loadingDialog.dismissLoading();
	}
}
