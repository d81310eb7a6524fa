/*
 * A Runnable that POSTs the given map as a UTF-8 url-encoded form, with a Cookie header and the
 * app user agent, then passes the response body to a Handler. AppUtils.postFormWithCookie starts
 * it on a new thread, and the Handler's own thread receives the result.
 */
package com.velmenex.mantou.net;

import android.os.Handler;
import android.os.Message;

import com.velmenex.mantou.application.FBApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class PostFormTask implements Runnable {
	private final String url;
	private final String cookie;
	/**
	 * A raw Map whose entries are read as String pairs in run. A key or value that is not a String
	 * therefore fails there with a ClassCastException.
	 */
	private final Map params;
	private final int what;
	private final Handler handler;
	
	PostFormTask(String url, String cookie, Map params, int what,
			Handler handler) {
		this.url = url;
		this.cookie = cookie;
		this.params = params;
		this.what = what;
		this.handler = handler;
	}
	
	public void run() {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		post.addHeader("Cookie", cookie);
		post.setHeader("User-Agent", FBApplication.userAgent);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		Set<Map.Entry<String, String>> entrys = params.entrySet();
		for (Map.Entry<String, String> entry : entrys) {
			parameters.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}
		try {
			// If UTF-8 were rejected, the request would still be sent, only without a body.
			post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			HttpResponse response = client.execute(post);
			String json = EntityUtils.toString(response.getEntity());
			// The request code goes in arg1 and the body text in obj, while what stays 0, so
			// receivers must switch on arg1. On a protocol or I/O failure no message is sent.
			Message msg = new Message();
			msg.arg1 = what;
			msg.obj = json;
			handler.sendMessage(msg);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
