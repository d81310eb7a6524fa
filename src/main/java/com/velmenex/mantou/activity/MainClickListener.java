package com.velmenex.mantou.activity;

import android.content.Intent;
import android.view.View;

import com.velmenex.mantou.net.ShareLogin;

/**
 * 主界面中控件点击事件的监听器
 * 
 *
 */
class MainClickListener implements View.OnClickListener {

	final MainActivity activity; // 外部类对象

	MainClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void onClick(View view) {
		// The cases are raw resource ids, so they must be updated if the layout ids change.
		switch (view.getId()) {
		default:
			break;

		case 2131165219: // 起名按钮
			activity.startActivityForResult(new Intent(activity, InputNameActivity.class), 111111);
			break;

		case 2131165213: // 选字体按钮
			// Without a loaded font list, the naming screen opens with request code 202. Otherwise
			// the toolbar visibility is toggled.
			if (activity.fontList == null)
				activity.startActivityForResult(new Intent(activity, GenerateNameActivity.class), 202);
			else if (activity.toolbarLayout.getVisibility() == 0)
				activity.toolbarLayout.setVisibility(8);
			else
				activity.toolbarLayout.setVisibility(0);
			break;

		case 2131165215:
			// This ends editing of the current sticker, if there is one.
			if (activity.activeSticker != null)
				activity.activeSticker.setInEdit(false);
			break;

		case 2131165298:
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.popupWindow.dismiss();
			break;

		case 2131165299:
			activity.startActivity(new Intent(activity, RegisterActivity.class));
			activity.popupWindow.dismiss();
			break;

		case 2131165189:
			activity.popupWindow.dismiss();
			break;

		case 2131165293:
			// The loading dialog stays visible until uiHandler receives reply 200 or 201, or what
			// 5.
			activity.loadingDialog.showLoading();
			ShareLogin.loginWithQq(activity.uiHandler, 200);
			activity.popupWindow.dismiss();
			break;

		case 2131165295:
			activity.loadingDialog.showLoading();
			ShareLogin.loginWithWeibo(activity.uiHandler, 201);
			activity.popupWindow.dismiss();
			break;
		}
	}
}
