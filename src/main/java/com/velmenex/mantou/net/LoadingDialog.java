/*
 * A loading indicator: a Dialog whose layout shows an image and a text line, starts with the
 * default loading text, and does not close on outside touches.
 */
package com.velmenex.mantou.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenex.mantou.R;

/**
 * 加载动画
 * 
 */
public class LoadingDialog extends Dialog {
	String loadingText = "玩命加载中...";
	TextView messageView;
	ImageView imageView;
	
	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 显示加载提示
	 */
	public void showLoading() {
		if (this != null) {
			showLoadingWithMessage(null);
		}
	}
	
	/**
	 * 显示加载提示 - 加载信息
	 */
	public void showLoadingWithMessage(String msg) {
		if (this != null) {
			if (!this.isShowing()) {
				// show() must come first, because the first show runs onCreate, which is where
				// messageView is looked up. A null msg keeps the current text.
				show();
			}
			if (msg != null) {
				messageView.setText(msg);
			}
		}
	}
	
	/**
	 * 结束加载提示
	 */
	public void dismissLoading() {
		if (this != null && isShowing()) {
			dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		imageView = (ImageView) findViewById(R.id.imageView);
		messageView = (TextView) findViewById(R.id.messageView);
		messageView.setText(loadingText);
	}
	
	@Override
	public void show() {
		super.show();
	}
}
