/*
 * Turns a date picked in WoActivity's dialog into a birthday string, posts it with the session
 * cookie under code 1, and shows the loading dialog until the handler answers.
 */
package com.velmenex.mantou.activity;

import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;

import java.util.HashMap;
import java.util.Map;

class BirthdayPickListener implements net.simonvt.datepicker.DatePickDialog.OnDateSetListener {
	private final WoActivity activity;

	BirthdayPickListener(WoActivity woActivity) {
		this.activity = woActivity;
	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
		// Stored on the activity so the handler can show it on success. For example, monthOfYear 0
		// and dayOfMonth 5 give "<year>-1-5", with no zero padding.
		activity.birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

		Map<String, String> params = new HashMap<String, String>();
		params.put("birthday", activity.birthday);

		AppUtils.postFormWithCookie(1, AppUtils.getCookieString(activity), activity.messageHandler, ApiUrls.SET_BIRTHDAY_URL, params);
		activity.loadingDialog.showLoading();
	}
}
