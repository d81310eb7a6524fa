/*
 * Pairs the loading dialog with the preview load started from a sticker-strip tap. It shows the
 * dialog on start and dismisses it on complete, failure or cancel. It reaches the activity through
 * the click listener that created it.
 */
package com.velmenex.mantou.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

class ItemImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

	final ImageItemClickListener parent;

	ItemImageLoadListener(ImageItemClickListener imageitemclicklistener) {
		parent = imageitemclicklistener;
	}

	@Override
	public void onLoadingStarted(String s, View view) {
		parent.activity.loadingDialog.showLoading();
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		parent.activity.loadingDialog.dismissLoading();
	}

	@Override
	public void onLoadingFailed(String s, View view, FailReason failreason) {
		parent.activity.loadingDialog.dismissLoading();
	}

	@Override
	public void onLoadingCancelled(String s, View view) {
		parent.activity.loadingDialog.dismissLoading();
	}
}
