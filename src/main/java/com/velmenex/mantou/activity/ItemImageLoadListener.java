package com.velmenex.mantou.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Preview loader callbacks for image taps. The loading dialog is shown on start and hidden on
 * every kind of end.
 */
class ItemImageLoadListener implements com.nostra13.universalimageloader.core.d.a {

	final ImageItemClickListener parent;

	ItemImageLoadListener(ImageItemClickListener imageitemclicklistener) {
		parent = imageitemclicklistener;
	}

	@Override
	public void a(String s, View view) {
		parent.activity.loadingDialog.showLoading();
	}

	@Override
	public void a(String s, View view, Bitmap bitmap) {
		parent.activity.loadingDialog.hideLoading();
	}

	@Override
	public void a(String s, View view, FailReason failreason) {
		parent.activity.loadingDialog.hideLoading();
	}

	@Override
	public void b(String s, View view) {
		parent.activity.loadingDialog.hideLoading();
	}
}
