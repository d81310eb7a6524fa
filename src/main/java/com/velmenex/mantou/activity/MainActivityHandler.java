/*
 * Receives network replies for MainActivity keyed by msg.arg1 and turns each JSON string in
 * msg.obj into activity state and adapters. The calls chain: the category reply (1) posts a
 * request for the first category's images (2). When a signature name is stored, the images reply
 * either reorders the existing grid or posts the signature list request (202), which builds the
 * font grid. Reply 203 opens the share screen with the uploaded image url, 205 stores a login and
 * 0 saves a session id. Branches 1, 2, 202, 203 and 205 dismiss the loading dialog on status n and
 * on a JSON error.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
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

class MainActivityHandler extends Handler {

	final MainActivity activity;

	MainActivityHandler(MainActivity mainactivity) {
		super();
		this.activity = mainactivity;
	}

	@Override
	@SuppressLint("NewApi")
	public void handleMessage(Message msg) {
		// The reply code travels in arg1, not what; e.g. ShareRequestTask sets 203.
		switch (msg.arg1) {
		case 0:
			String session = (String) msg.obj;
			JSONObject jsonobject = null;
			try {
				// A reply that fails to parse or lacks session_id is only logged, and the stored
				// session_id is left as it was.
				jsonobject = new JSONObject(session);
				String sessionId = jsonobject.getString("session_id");
				SharedPreferences.Editor editor = activity.userPrefs.edit();
				editor.putString("session_id", sessionId);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			/*
			 * if fontlists
			 */
			String categoriesResult = (String) msg.obj;
			JSONObject jsonobj;
			try {
				// arg1 1 receives the category list. It then requests the images for the first
				// category with reply code 2.
				jsonobj = new JSONObject(categoriesResult);
				String status = jsonobj.getString("status");
				if (status.equals("y")) {
					// categoryList and categoryAdapter are replaced on every y reply. An empty
					// data array makes getJSONObject(0) throw, which lands in the catch and
					// dismisses the dialog.
					activity.categoryList = jsonobj.getJSONArray("data");
					activity.categoryAdapter = new IconTextAdapter(this.activity,
							this.activity.categoryList);
					activity.listView.setAdapter(activity.categoryAdapter);
					Map<String, String> form = new HashMap<String, String>();
					form.put("id", activity.categoryList.getJSONObject(0).getString("id"));
					// The dialog is not dismissed on this path; handling of reply 2 or 202 ends
					// it.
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
			String imagesResult = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(imagesResult);
				String status = json.getString("status");
				if (status.equals("y")) {
					// arg1 2 receives the sticker images for a category. The first image is
					// previewed and marked selected.
					activity.stickerList = json.getJSONArray("data");
					// The first image is previewed with ImageLoadListener driving the dialog. An
					// empty data array throws here and is caught, which dismisses the dialog.
					ImageLoader.getInstance().displayImage(activity.stickerList.getJSONObject(0).getString("src"),
							activity.previewView, activity.displayOptions, new ImageLoadListener(this));
					// One flag per image with only index 0 true, e.g. three images give
					// true,false,false; the new UserListAdapter reads this list.
					this.activity.stickerSelected = new ArrayList<Boolean>(this.activity.stickerList
							.length());
					for (int i = 0; i < activity.stickerList.length(); i++)
						if (i != 0)
							activity.stickerSelected.add(false);
						else
							activity.stickerSelected.add(true);

					activity.stickerAdapter = new UserListAdapter(activity, activity.stickerList,
							activity.stickerSelected);
					activity.gallery.setAdapter(activity.stickerAdapter);
					// A stored signature name decides the next step. Without one, no font grid is
					// needed and the dialog is closed.
					if (!activity.signaturePrefs.getString("name", "").equals("")) {
						// With a grid already built, only the font order changes, keyed by the
						// first image's id, and no request is sent.
						if (this.activity.gridAdapter != null) {
							String stickerId = activity.stickerList.getJSONObject(0).getString("id");
							activity.moveFontToFront(stickerId);
							activity.gridAdapter.notifyDataSetChanged();
							activity.scrollView.smoothScrollTo(0, 0);
							activity.loadingDialog.dismissLoading();
						} else {
							// Otherwise the signature list for the stored name is fetched with
							// reply code 202, and that reply builds the grid.
							activity.loadingDialog.showLoading();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", activity.signaturePrefs.getString("name", ""));
							AppUtils.postForm(202, activity.requestHandler, ApiUrls.SIGNATURE_LIST_URL, map);
						}
					} else {
						activity.loadingDialog.dismissLoading();
					}
				} else if (status.equals("n")) {
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
					activity.loadingDialog.dismissLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 202:
			String signaturesResult = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(signaturesResult);
				String status = json.getString("status");
				if (status.equals("y")) {
					// images and data come from the same reply and replace any earlier fontIdList
					// and fontList.
					activity.fontIdList = json.getJSONArray("images");
					activity.fontList = json.getJSONArray("data");
					activity.setupGalleryGrid();
					// Only the first font is marked; e.g. four fonts give true,false,false,false.
					this.activity.fontSelected = new ArrayList<Boolean>(activity.fontList.length());
					for (int i = 0; i < activity.fontList.length(); i++)
						if (i != 0)
							activity.fontSelected.add(false);
						else
							activity.fontSelected.add(true);
					// The order follows the sticker at selectedIndex, not index 0, so a strip tap
					// made before this reply is kept. When 202 was posted from reply 2 above,
					// stickerList is already set. moveFontToFront is called before the adapter is
					// created from fontList and fontSelected.
					String stickerId = activity.stickerList.getJSONObject(activity.selectedIndex).getString("id");
					activity.moveFontToFront(stickerId);
					activity.gridAdapter = new SelectableImageAdapter(activity, activity.fontList,
							activity.fontSelected);
					activity.gridView.setAdapter(activity.gridAdapter);
					activity.toolbarLayout.setVisibility(View.VISIBLE);
					activity.loadingDialog.dismissLoading();
				} else if (status.equals("n")) {
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
					activity.loadingDialog.dismissLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 203:
			String uploadResult = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(uploadResult);
				String status = json.getString("status");
				if (status.equals("y")) {
					// data holds the uploaded image's url, passed on as the imgUrl extra.
					String imageUrl = json.getString("data");
					Intent intent = new Intent(activity, ShareOrSaveActivity.class);
					intent.putExtra("imgUrl", imageUrl);
					activity.startActivity(intent);
				} else if (status.equals("n")) {
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// A parse failure hides the loading dialog in the catch.
				activity.loadingDialog.dismissLoading();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		case 205:
			String loginResult = (String) msg.obj;
			try {
				// Stores the same user fields as the login screen, but into userPrefs; a missing
				// field throws before commit, so nothing is saved.
				JSONObject json = new JSONObject(loginResult);
				String status = json.getString("status");
				if (status.equals("y")) {
					JSONObject data = json.getJSONObject("data");
					SharedPreferences.Editor editor = activity.userPrefs.edit();
					editor.putString(FBApplication.KEY_UID, data.getString("uid"));
					editor.putString(FBApplication.KEY_USERNAME, data.getString("username"));
					editor.putString(FBApplication.KEY_STATUS, data.getString("status"));
					editor.putString(FBApplication.KEY_AVATAR, data.getString("avatar"));
					editor.putString(FBApplication.KEY_GENDER, data.getString("gender"));
					editor.putString(FBApplication.KEY_NICKNAME, data.getString("nickname"));
					editor.putString(FBApplication.KEY_AUTH_K, data.getString("auth_k"));
					editor.putString(FBApplication.KEY_AUTH_V, data.getString("auth_v"));
					editor.putString(FBApplication.KEY_IS_LOGIN, "true");
					editor.commit();
					FBApplication.onLoginSuccess();
				} else if (status.equals("n")) {
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// dismiss runs for y, n and any other status, while a parse error goes through
				// dismissLoading in the catch.
				activity.loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				activity.loadingDialog.dismissLoading();
			}
			break;
		default:
			break;
		}
	}
}
