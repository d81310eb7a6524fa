package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.velmenex.mantou.adapter.IconTextAdapter;
import com.velmenex.mantou.adapter.SelectableImageAdapter;
import com.velmenex.mantou.adapter.UserListAdapter;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches the main screen's network replies by arg1. Each reply carries the JSON string in obj.
 */
class MainActivityHandler extends Handler {

	final MainActivity activity;

	MainActivityHandler(MainActivity mainactivity) {
		super();
		this.activity = mainactivity;
	}

	@Override
	@SuppressLint("NewApi")
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		// arg1 0 stores the returned session_id. On a parse failure the old value is kept.
		case 0:
			String session = (String) msg.obj;
			JSONObject jsonobject = null;
			try {
				jsonobject = new JSONObject(session);
				String s1 = jsonobject.getString("session_id").toString();
				SharedPreferences.Editor editor = activity.userPrefs.edit();
				editor.putString("session_id", s1);
				editor.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case 1:
			/*
			 * if fontlists
			 */
			String httpReSult = (String) msg.obj;
			JSONObject jsonobj;
			try {
				// arg1 1 receives the font style list. It then requests the images for the first
				// style with reply code 2.
				jsonobj = new JSONObject(httpReSult);
				String status = jsonobj.getString("status");
				if (status.equals("y")) {
					activity.fontStyleList = jsonobj.getJSONArray("data");
					activity.stickerAdapter = new IconTextAdapter(this.activity,
							this.activity.fontStyleList);
					activity.listView.setAdapter(activity.stickerAdapter);
					Map<String, String> form = new HashMap<String, String>();
					// An empty data array throws here, which hides the loading dialog in the catch
					// block.
					form.put("id", activity.fontStyleList.getJSONObject(0).getString("id"));
					AppUtils.postForm(2, activity.requestHandler, ApiUrls.IMAGES_URL, form);
				} else if (status.equals("n")) {
					Toast.makeText(activity, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
					activity.loadingDialog.dismissLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 2:
			/*
			 * if stickerFont lists
			 */
			String s7 = (String) msg.obj;
			try {
				JSONObject jsonobject3 = new JSONObject(s7);
				String s8 = jsonobject3.getString("status");
				if (s8.equals("y")) {
					// arg1 2 receives the sticker images for a style. The first image is previewed
					// and marked selected.
					activity.stickerList = jsonobject3.getJSONArray("data");
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(activity.stickerList.getJSONObject(0).getString("src"),
							activity.previewView, activity.displayOptions, new ImageLoadListener(this));
					// The capacity argument only reserves space. The loop adds exactly one flag
					// per item, with true at index 0.
					this.activity.fontSelected = new ArrayList<Boolean>(this.activity.stickerList
							.length());
					for (int i = 0; i < activity.stickerList.length(); i++)
						if (i != 0)
							activity.fontSelected.add(Boolean.valueOf(false));
						else
							activity.fontSelected.add(Boolean.valueOf(true));

					activity.fontAdapter = new UserListAdapter(activity, activity.stickerList,
							activity.fontSelected);
					activity.gallery.setAdapter(activity.fontAdapter);
					// With a stored name, an existing grid is reordered in place. Without a grid,
					// the signature list is fetched with reply code 202.
					if (!activity.signaturePrefs.getString("name", "").equals("")) {
						if (this.activity.gridAdapter != null) {
							String s25 = activity.stickerList.getJSONObject(0).getString("id");
							activity.moveFontToFront(s25);
							activity.gridAdapter.notifyDataSetChanged();
							activity.scrollView.smoothScrollTo(0, 0);
							activity.loadingDialog.dismissLoading();
						} else {
							activity.loadingDialog.showLoading();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", activity.signaturePrefs.getString("name", ""));
							// The loading dialog stays visible until the 202 reply hides it.
							AppUtils.postForm(202, activity.requestHandler, ApiUrls.SIGNATURE_LIST_URL, map);
						}
					} else {
						activity.loadingDialog.dismissLoading();
					}
				} else if (s8.equals("n")) {
					Toast.makeText(activity, jsonobject3.getString("msg"), Toast.LENGTH_SHORT).show();
					activity.loadingDialog.dismissLoading();
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 202:
			String s23 = (String) msg.obj;
			try {
				JSONObject jsonobject7 = new JSONObject(s23);
				String s24 = jsonobject7.getString("status");
				if (s24.equals("y")) {
					// arg1 202 receives the signature images. The grid adapter is built only after
					// moveFontToFront has reordered the data.
					activity.fontIdList = jsonobject7.getJSONArray("images");
					activity.fontList = jsonobject7.getJSONArray("data");
					activity.setupGalleryGrid();
					this.activity.stickerSelected = new ArrayList<Boolean>(activity.fontList.length());
					for (int i = 0; i < activity.fontList.length(); i++)
						if (i != 0)
							activity.stickerSelected.add(Boolean.valueOf(false));
						else
							activity.stickerSelected.add(Boolean.valueOf(true));
					// selectedIndex must be within stickerList, or getJSONObject throws and the
					// catch hides the dialog.
					String s25 = activity.stickerList.getJSONObject(activity.selectedIndex).getString("id");
					activity.moveFontToFront(s25);
					activity.gridAdapter = new SelectableImageAdapter(activity, activity.fontList,
							activity.stickerSelected);
					activity.gridView.setAdapter(activity.gridAdapter);
					activity.toolbarLayout.setVisibility(View.VISIBLE);
					activity.loadingDialog.dismissLoading();
				} else if (s24.equals("n")) {
					Toast.makeText(activity, jsonobject7.getString("msg"), Toast.LENGTH_SHORT).show();
					activity.loadingDialog.dismissLoading();
				}
			} catch (JSONException e7) {
				e7.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		// arg1 203 is the share upload reply. On "y" the returned data string is passed on as
		// imgUrl.
		case 203:
			String s17 = (String) msg.obj;
			try {
				JSONObject jsonobject6 = new JSONObject(s17);
				String s18 = jsonobject6.getString("status");
				if (s18.equals("y")) {
					String s19 = jsonobject6.getString("data");
					Intent intent = new Intent(activity, ShareOrSaveActivity.class);
					intent.putExtra("imgUrl", s19);
					activity.startActivity(intent);
				} else if (s18.equals("n")) {
					Toast.makeText(activity, jsonobject6.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// A parse failure hides the loading dialog in the catch.
				activity.loadingDialog.dismissLoading();
			} catch (JSONException e6) {
				e6.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 205:
			// arg1 205 handles a third-party login reply, storing the same fields as the other
			// login handlers.
			String s9 = (String) msg.obj;
			try {
				JSONObject jsonobject4 = new JSONObject(s9);
				String s10 = jsonobject4.getString("status");
				if (s10.equals("y")) {
					JSONObject jsonobject5 = jsonobject4.getJSONObject("data");
					SharedPreferences.Editor editor1 = activity.userPrefs.edit();
					editor1.putString(FBApplication.KEY_UID, jsonobject5.getString("uid"));
					editor1.putString(FBApplication.KEY_USERNAME, jsonobject5.getString("username"));
					editor1.putString(FBApplication.KEY_STATUS, jsonobject5.getString("status"));
					editor1.putString(FBApplication.KEY_AVATAR, jsonobject5.getString("avatar"));
					editor1.putString(FBApplication.KEY_GENDER, jsonobject5.getString("gender"));
					editor1.putString(FBApplication.KEY_NICKNAME, jsonobject5.getString("nickname"));
					editor1.putString(FBApplication.KEY_AUTH_K, jsonobject5.getString("auth_k"));
					editor1.putString(FBApplication.KEY_AUTH_V, jsonobject5.getString("auth_v"));
					editor1.putString(FBApplication.KEY_IS_LOGIN, "true");
					editor1.commit();
					FBApplication.onLoginSuccess();
				} else if (s10.equals("n")) {
					Toast.makeText(activity, jsonobject4.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed here rather than hidden, unlike the other branches.
				activity.loadingDialog.dismiss();
			} catch (JSONException e3) {
				e3.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		default:
			break;
		}
	}
}
