/*
 * A PostFormTask that sends an empty cookie string, with the same URL, form, message code and
 * handler.
 */
package com.velmenex.mantou.net;

import android.os.Handler;

import java.util.Map;

class PostFormNoCookieTask extends PostFormTask {
	
	PostFormNoCookieTask(String url, Map params, int what, Handler handler) {
		super(url, "", params, what, handler);
	}
}
