package com.velmenex.mantou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Gallery;

import com.velmenex.mantou.activity.LoadingActivity;
import com.velmenex.mantou.activity.MainActivity;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.LoadingDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.MantouServer;

/**
 * Test environment: the stub server, started in-process once (unless -Dmantou.server names a running
 * one), and a wait that lets the app's worker threads and Handlers finish.
 */
public final class Env {
	/**
	 * The class initialiser runs once per JVM, so every test shares one server.
	 */
	public static final MantouServer SERVER = startServer();

	/** Call before the app is started, so that ApiUrls reads the server's address. */
	public static MantouServer start() {
		return SERVER;
	}

	private static MantouServer startServer() {
		// An already running server named by the property is used. SERVER is then null.
		if (System.getProperty("mantou.server") != null)
			return null;
		try {
			// Port 0 lets the system pick a free port.
			MantouServer server = MantouServer.start(0);
			// Must be set before the app is started, because the app reads the server address from
			// this property.
			System.setProperty("mantou.server", server.baseUrl());
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static final AtomicInteger PHONES = new AtomicInteger();

	/** A phone number that the server has not seen yet in this run. */
	public static String newPhone() {
		// The first call gives "13900000001". Numbers are unique within one JVM run. After 9999
		// calls the number grows to 12 digits.
		return "1390000" + String.format("%04d", PHONES.incrementAndGet());
	}

	/** Starts the app from its launcher activity and waits for the main screen to be filled. */
	public static MainActivity launch() throws Exception {
		start();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Advances the main looper clock 700 ms, so delayed messages posted by LoadingActivity
		// within that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Intent next = shadowOf(loading).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Done only when the strip has items and no loading dialog is left open.
		until(() -> ((Gallery) main.findViewById(R.id.gallery_main_font)).getCount() > 0 && !loading());
		return main;
	}

	/** Whether a loading dialog of the app is showing. */
	public static boolean loading() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof LoadingDialog && dialog.isShowing())
				return true;
		return false;
	}

	/** Posts a form to the server as the app's setup would, returning the JSON reply. */
	public static JSONObject post(String path, String... form) throws Exception {
		start();
		HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("mantou.server") + path).openConnection();
		con.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = con.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter reads the whole reply as one token. An empty reply throws
			// NoSuchElementException.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}

	/** Registers a new user with the server and stores its login in userInfo, as a login does. */
	public static String logIn(Context context) throws Exception {
		String phone = newPhone();
		post("/register", "phone", phone, "password", "secret", "vcode", "1234");
		JSONObject data = post("/login", "phone", phone, "password", "secret").getJSONObject("data");
		SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", 0).edit();
		for (String key : new String[] { FBApplication.KEY_UID, FBApplication.KEY_USERNAME, FBApplication.KEY_STATUS,
				FBApplication.KEY_AVATAR, FBApplication.KEY_GENDER, FBApplication.KEY_NICKNAME,
				FBApplication.KEY_AUTH_K, FBApplication.KEY_AUTH_V })
			editor.putString(key, data.getString(key));
		// is_login is stored as the string "true", written last and committed synchronously.
		editor.putString(FBApplication.KEY_IS_LOGIN, "true").commit();
		return phone;
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			// The condition is checked before the deadline, so a success on the last pass still
			// counts.
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting");
			// Idling runs posted Handler messages, and the sleep gives worker threads time to post
			// theirs.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
