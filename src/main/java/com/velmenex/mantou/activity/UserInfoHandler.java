/*
 * Main-thread receiver for WoActivity's network replies, switched on msg.arg1 rather than
 * msg.what. Its codes match the first arguments of the AppUtils post calls and the 101 set by
 * AvatarUploadTask. Most branches read a "status" of "y" or "n": on "y" they update views or
 * preferences, and on "n" they toast the server's "msg". Two branches chain a follow-up request
 * instead of closing the dialog: user info (0) asks for the signature list (3), and logout (200)
 * asks for a new session (201). A JSONException in any branch prints the trace and dismisses the
 * loading dialog.
 */
package com.velmenex.mantou.activity;

import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenex.mantou.R;
import com.velmenex.mantou.adapter.DateRecordAdapter;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoHandler extends Handler {
	private final WoActivity activity;

	UserInfoHandler(WoActivity woActivity) {
		this.activity = woActivity;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		switch (msg.arg1) {
		// User profile reply: fills the header texts and avatar, then requests the signature list
		// under code 3. On success the loading dialog stays up until that reply arrives.
		case 0: {
			String result = (String) msg.obj;
			try {
				JSONObject obj = new JSONObject(result);

				String status = obj.getString("status");

				if (status.equals("y")) {
					JSONObject dataObj = obj.getJSONObject("data");

					activity.nicknameText.setText(dataObj.getString("nickname"));
					activity.genderText.setText(dataObj.getString("gender"));
					activity.birthdayText.setText(dataObj.getString("birthday"));
					ImageLoader.getInstance().displayImage(dataObj.getString("avatar"), activity.avatarView, activity.displayOptions);

					AppUtils.postWithCookie(3, AppUtils.getCookieString(activity), activity.messageHandler, ApiUrls.ACCOUNT_SIGNATURE_LIST_URL);

				} else if (status.equals("n")) {
					String msgStr = obj.getString("msg");
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();

					activity.loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;

		// Birthday update reply. On success it shows the string that BirthdayPickListener stored
		// before posting, so the text changes only after the server accepts it.
		case 1: {
			String result = (String) msg.obj;
			try {
				JSONObject obj = new JSONObject(result);

				String status = obj.getString("status");

				if (status.equals("y")) {
					activity.birthdayText.setText(activity.birthday);
				} else if (status.equals("n")) {
					String msgStr = obj.getString("msg");
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
				}

				// This is reached for "y", "n" and any other status; an unknown status leaves the
				// text as it was and still closes the dialog.
				activity.loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;
		// Gender update reply: a confirmed genderCode of "1" shows "男", and any other code shows
		// "女".
		case 2: {
			String result = (String) msg.obj;
			try {
				JSONObject obj = new JSONObject(result);

				String status = obj.getString("status");

				if (status.equals("y")) {
					String genderString = activity.genderCode.equals("1") ? "男" : "女";
					activity.genderText.setText(genderString);
				} else if (status.equals("n")) {
					String msgStr = obj.getString("msg");
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
				}

				activity.loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;
		// Signature list reply. On "y" it adds the footer, shows the year and lists every record.
		// On "n" it hides the header info and image and sets an adapter over an empty array, so
		// the list renders with no rows.
		case 3: {
			String result = (String) msg.obj;

			// This empty array is used only by the "n" branch.
			JSONArray dataArray = new JSONArray();

			try {
				JSONObject obj = new JSONObject(result);

				String status = obj.getString("status");

				if (status.equals("y")) {
					View footView = activity.getLayoutInflater().inflate(R.layout.footer, null);
					// The footer is added before setAdapter, which older ListView versions
					// require.
					activity.listView.addFooterView(footView);

					JSONArray dataArr = obj.getJSONArray("data");
					// Assumes a non-empty array; getJSONObject(0) throws on an empty one, and the
					// catch then hides the dialog.
					JSONObject firstObj = dataArr.getJSONObject(0);
					String date = firstObj.getString("date");

					// The year text is the first four characters of the first record's date
					// string.
					activity.yearText.setText(date.substring(0, 4));

					DateRecordAdapter adapter = new DateRecordAdapter(activity, dataArr);
					activity.listView.setAdapter(adapter);

				} else if (status.equals("n")) {
					String msgStr = obj.getString("msg");
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();

					activity.headerInfoLayout.setVisibility(View.GONE);
					activity.headerImage.setVisibility(View.GONE);
					DateRecordAdapter adapter = new DateRecordAdapter(activity, dataArray);
					activity.listView.setAdapter(adapter);
				}

				activity.loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;
		// Nickname update reply under 100, the same value WoActivity uses as its nickname request
		// code; success shows the nickname stored before posting.
		case 100: {
			String result = (String) msg.obj;
			try {
				JSONObject obj = new JSONObject(result);

				String status = obj.getString("status");

				if (status.equals("y")) {
					activity.nicknameText.setText(activity.nickname);
				} else if (status.equals("n")) {
					String msgStr = obj.getString("msg");
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
				}

				activity.loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;
		// 更改头像接口
		case 101: {
			String result = (String) msg.obj;
			try {
				JSONObject obj = new JSONObject(result);

				String status = obj.getString("status");

				// Shows the bitmap kept from the crop result, then saves the server's avatar URL
				// from "data" under the avatar key in the userInfo preferences.
				if (status.equals("y")) {
					activity.avatarView.setImageBitmap(activity.avatarBitmap);

					Editor editor = activity.prefs.edit();
					String avatarUrl = obj.getString("data");

					editor.putString(FBApplication.KEY_AVATAR, avatarUrl);

					editor.commit();

				} else if (status.equals("n")) {
					String msgStr = obj.getString("msg");
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
				}

				activity.loadingDialog.dismissLoading();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;
		// Logout reply. On "y" it marks the user logged out and requests a fresh session without a
		// cookie under 201, leaving the dialog up; on "n" it closes the dialog here.
		case 200: {
			String result = (String) msg.obj;

			try {
				JSONObject obj = new JSONObject(result);

				String status = obj.getString("status");

				if (status.equals("y")) {
					Editor editor = activity.prefs.edit();
					editor.putString(FBApplication.KEY_IS_LOGIN, "false");
					editor.commit();

					AppUtils.postNoCookie(201, activity.messageHandler, ApiUrls.AUTHORIZE_SESSION_URL);

				} else if (status.equals("n")) {
					String msgStr = obj.getString("msg");
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
					activity.loadingDialog.dismissLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;
		// Session reply: saves session_id, closes the dialog and finishes WoActivity, which ends
		// the logout flow. No status field is checked.
		case 201: {
			String result = (String) msg.obj;
			try {
				JSONObject obj = new JSONObject(result);

				String sessionId = obj.getString("session_id");

				Editor editor = activity.prefs.edit();
				editor.putString("session_id", sessionId);
				editor.commit();

				activity.loadingDialog.dismissLoading();
				activity.finish();

			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
		}
			break;
		}
	}
}
