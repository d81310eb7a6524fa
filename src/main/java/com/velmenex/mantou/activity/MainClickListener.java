/*
 * Routes clicks on the main screen by view id. The name and font buttons open other screens for a
 * result, and a tap on the main image ends sticker editing. The login popup's entries open the
 * login or register screen or start a QQ or Weibo login, closing the popup each time.
 */
package com.velmenex.mantou.activity;

import android.content.Intent;
import android.view.View;

import com.velmenex.mantou.R;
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
		switch (view.getId()) {
		default:
			break;

		case R.id.iv_main_menu_button: // 起名按钮
			// The result comes back to the activity under request code 111111.
			activity.startActivityForResult(new Intent(activity, InputNameActivity.class), 111111);
			break;

		case R.id.layout_main_bottom: // 选字体按钮
			// Without a font list, the name screen opens with request code 202. Once fonts are
			// loaded, the button only toggles the toolbar between VISIBLE and GONE.
			if (activity.fontList == null)
				activity.startActivityForResult(new Intent(activity, GenerateNameActivity.class), 202);
			else if (activity.toolbarLayout.getVisibility() == View.VISIBLE)
				activity.toolbarLayout.setVisibility(View.GONE);
			else
				activity.toolbarLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_main_image:
			// activeSticker is null until a sticker has been selected, so the check avoids a null
			// call.
			if (activity.activeSticker != null)
				activity.activeSticker.setInEdit(false);
			break;

		case R.id.ll_main_dialog_third_line:
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.popupWindow.dismiss();
			break;

		case R.id.tv_main_save_to_my_autograph:
			activity.startActivity(new Intent(activity, RegisterActivity.class));
			activity.popupWindow.dismiss();
			break;

		case R.id.iv_dialog_go_back:
			activity.popupWindow.dismiss();
			break;

		case R.id.btn_main_upload_photo:
			// The loading dialog stays visible until thirdPartyHandler receives reply 200 or 201,
			// or what 5.
			activity.loadingDialog.showLoading();
			// 200 is the what code that ThirdPartyInfoHandler reads as a QQ profile reply.
			ShareLogin.loginWithQq(activity.thirdPartyHandler, 200);
			activity.popupWindow.dismiss();
			break;

		case R.id.ll_main_dialog_second_line:
			activity.loadingDialog.showLoading();
			// 201 is the what code for the Weibo branch of ThirdPartyInfoHandler.
			ShareLogin.loginWithWeibo(activity.thirdPartyHandler, 201);
			activity.popupWindow.dismiss();
			break;
		}
	}
}
