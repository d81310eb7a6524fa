package com.velmenex.mantou.activity;

import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Requests the images for the chosen category with reply code 2 and resets the selection to the
 * first item.
 */
class DelayedSelectTask implements Runnable {

	final MenuItemClickListener parent;
	private final int position;

	DelayedSelectTask(MenuItemClickListener menuItemClickListener, int position) {
		this.parent = menuItemClickListener;
		this.position = position;
	}

	@Override
	public void run() {
		parent.activity.loadingDialog.showLoading(); // 加载动画
		Map<String, String> map = new HashMap<String, String>();
		try {
			// If the lookup fails, the request is still sent, with no id.
			map.put("id", parent.activity.categoryList.getJSONObject(position).getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtils.postForm(2, parent.activity.requestHandler, ApiUrls.IMAGES_URL, map);
		// It is reset to 0 so that the 202 reply indexes the first image, which matches the 2
		// reply marking index 0.
		parent.activity.selectedIndex = 0;
	}
}
