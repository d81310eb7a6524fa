/*
 * Ties a progress bar to an image load. The bar is shown when loading starts and hidden on each of
 * the three ending callbacks (failure, completion or cancellation), so it does not stay visible
 * after the load ends.
 */
package com.velmenex.mantou.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ProgressImageLoadListener implements ImageLoadingListener {
	private final ProgressBar progressBar;
	private final ImagePagerActivity activity;

	ProgressImageLoadListener(ImagePagerActivity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		// If the same listener is used for a later load, the bar becomes visible again.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		progressBar.setVisibility(View.GONE);
	}
}
