/*
 * Builds a dialog with no title bar from a layout that holds a title, a message and two buttons;
 * the four views are looked up once in the constructor. Setters change their texts and click
 * listeners. The negative button stays hidden until showBothButtons is called. Nothing here
 * dismisses the dialog on a click, so each listener has to do that itself.
 */
package com.velmenex.mantou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velmenex.mantou.R;

/**
 * 提示对话框：标题、内容和按钮。默认只显示确定按钮，showBothButtons() 同时显示取消按钮。
 */
public class CustomDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private Button negativeButton;
	private Button positiveButton;

	public CustomDialog(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_custom_dialog);
		titleView = (TextView) findViewById(R.id.tv_custom_dialog_title);
		messageView = (TextView) findViewById(R.id.tv_custom_dialog_message);
		negativeButton = (Button) findViewById(R.id.btn_custom_dialog_negative);
		positiveButton = (Button) findViewById(R.id.btn_custom_dialog_positive);
		negativeButton.setVisibility(View.GONE);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setMessageText(String text) {
		messageView.setText(text);
	}

	public void setNegativeText(String text) {
		negativeButton.setText(text);
	}

	public void setPositiveText(String text) {
		positiveButton.setText(text);
	}

	public void showBothButtons() {
		negativeButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}
}
