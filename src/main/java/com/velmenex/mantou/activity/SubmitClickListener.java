/*
 * Handles the submit button for a logged-in user. With no stored signature name, the name screen
 * opens with request code 202. With no placed stickers, a toast appears. Otherwise the autograph
 * is captured to a file and passed to saveAndUpload with the session cookie and the id of the
 * sticker at selectedIndex.
 */
package com.velmenex.mantou.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velmenex.mantou.R;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.AppUtils;

import java.util.HashMap;

import org.json.JSONException;

class SubmitClickListener implements View.OnClickListener {

	final MainActivity activity;

	SubmitClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void onClick(View view) {
		if (activity.userPrefs.getString(FBApplication.KEY_IS_LOGIN, "").equals("true")) {
			// The checks run in order: login first, then the stored name, then at least one placed
			// sticker.
			if (activity.signaturePrefs.getString("name", "").equals("")) {
				activity.startActivityForResult(new Intent(activity, GenerateNameActivity.class), 202); // 启动起名界面RequestCode为202
			} else if (activity.stickers.size() < 1) {
				Toast.makeText(activity, "请贴上您的签名！！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// A missing id throws before captureAutograph, so nothing is captured or
					// uploaded.
					String stickerId = activity.stickerList.getJSONObject(activity.selectedIndex)
							.getString("id");
					String filePath = activity.captureAutograph();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", stickerId);
					activity.saveAndUpload(AppUtils.getCookieString(activity), filePath, map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// When not logged in, the login popup is shown at the bottom of the parent view.
			activity.popupWindow.showAtLocation((View) activity.findViewById(R.id.parent), Gravity.BOTTOM, 0, 0);
		}
	}
}
