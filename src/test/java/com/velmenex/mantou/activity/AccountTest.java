/*
 * Robolectric tests of phone login, registration and third-party login against the stub server
 * that Env starts. They check what each flow leaves in the "userInfo" preferences, the cookie
 * string, the loading dialog and toasts. Helpers open the main screen's login popup and follow
 * each started activity by building it from its intent. Some tests pass hand-made messages
 * straight to the app's handlers to cover particular reply codes and payloads. The last tests
 * check the order of the input checks and which numbers AppUtils.isValidPhone accepts.
 */
package com.velmenex.mantou.activity;

import static com.velmenex.mantou.application.FBApplication.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmenex.mantou.Env;
import com.velmenex.mantou.R;
import com.velmenex.mantou.net.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The "userInfo" preferences that the app's login writes; pref reads a key from them and gives
	 * "" when it is absent.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	private static String pref(String key) {
		return prefs().getString(key, "");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits until the app has marked the user as logged in.
	 */
	private static void loggedIn() throws Exception {
		Env.until(() -> pref(KEY_IS_LOGIN).equals("true"));
	}

	/** Profile button while logged out, then a row of the login popup. */
	private static void popup(MainActivity main, int row) {
		// Removing the login flag makes the profile button open the popup instead of the user's
		// page. The asserts check that tapping a row dismisses the popup.
		prefs().edit().remove(KEY_IS_LOGIN).commit();
		click(main, R.id.iv_main_user_login);
		assertTrue(main.popupWindow.isShowing());
		main.popupWindow.getContentView().findViewById(row).performClick();
		assertFalse(main.popupWindow.isShowing());
	}

	/**
	 * Checks which activity was started, then builds it from that intent through create, start and
	 * resume.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static LoginActivity openLogin(MainActivity main) {
		popup(main, R.id.ll_main_dialog_third_line);
		return next(main, LoginActivity.class).get();
	}

	@Test
	public void phoneLogin() throws Exception {
		String phone = Env.newPhone();
		Env.post("/register", "phone", phone, "password", "pw1", "vcode", "1");
		MainActivity main = Env.launch();
		// Waits until the first request has saved a session id, which then has to appear in the
		// cookie string.
		Env.until(() -> !pref("session_id").isEmpty());
		String cookie = "PHPSESSID=" + pref("session_id") + ";";
		assertEquals(cookie, AppUtils.getCookieString(main));
		LoginActivity login = openLogin(main);
		type(login, R.id.edit_phone, phone);
		type(login, R.id.edit_password, "bad");
		click(login, R.id.btn_login);
		// The loading dialog is expected to open as soon as the button is pressed, before any
		// reply arrives.
		assertTrue(Env.loading());
		// A wrong password must leave the dialog closed, the login screen open and no login flag
		// set.
		Env.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Env.loading() || login.isFinishing());
		assertEquals("", pref(KEY_IS_LOGIN));
		type(login, R.id.edit_password, "pw1");
		click(login, R.id.btn_login);
		loggedIn();
		assertTrue(login.isFinishing());
		assertFalse(Env.loading());
		// The server's own login reply for the same phone is the reference for each stored field.
		JSONObject data = Env.post("/login", "phone", phone, "password", "pw1").getJSONObject("data");
		for (String key : new String[] { KEY_UID, KEY_USERNAME, KEY_STATUS, KEY_AVATAR, KEY_GENDER, KEY_NICKNAME, KEY_AUTH_K })
			assertEquals(data.getString(key), pref(key));
		assertEquals(cookie + "mantou_auth=" + pref(KEY_AUTH_V), AppUtils.getCookieString(main));
		// Once logged in, the profile button goes to WoActivity instead of the popup.
		click(main, R.id.iv_main_user_login);
		assertEquals(WoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendCode() throws Exception {
		MainActivity main = Env.launch();
		popup(main, R.id.tv_main_save_to_my_autograph);
		ActivityController<RegisterActivity> controller = next(main, RegisterActivity.class);
		RegisterActivity reg = controller.get();
		TextView count = (TextView) reg.findViewById(R.id.tv_register_get_vertify_words);
		View send = reg.findViewById(R.id.iv_register_send_vertify_code);
		type(reg, R.id.tv_register_phone, Env.newPhone());
		send.performClick();
		assertTrue(Env.loading());
		Env.until(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("60s", count.getText().toString());
		assertEquals(View.GONE, send.getVisibility());
		assertFalse(Env.loading());
		Env.until(() -> count.getText().toString().equals("59s"));
		// the thread's last message (after 60 s)
		new CountdownHandler(reg).sendEmptyMessage(60);
		// After the last countdown message, the send button comes back and the count is hidden.
		Env.until(() -> send.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, count.getVisibility());
		reg.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(reg.isFinishing());
		controller.destroy();
		// a number the SMS service refuses
		ActivityController<RegisterActivity> refused = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(refused.get(), R.id.tv_register_phone, "13800000000");
		click(refused.get(), R.id.iv_register_send_vertify_code);
		Env.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("无法向该号码发送验证码"));
		assertFalse(Env.loading());
		assertEquals(View.VISIBLE, refused.get().findViewById(R.id.iv_register_send_vertify_code).getVisibility());
		// a second try is answered once
		int shown = ShadowToast.shownToastCount();
		// Pressing the button a second time must give exactly one new toast. The sleep and idle
		// let any late second reply show before the count is checked.
		click(refused.get(), R.id.iv_register_send_vertify_code);
		Env.until(() -> ShadowToast.shownToastCount() > shown);
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		refused.destroy();
	}

	@Test
	public void register() throws Exception {
		MainActivity main = Env.launch();
		LoginActivity login = openLogin(main);
		click(login, R.id.btn_reg);
		String phone = Env.newPhone();
		// Round 0 registers a new phone from the login screen and logs in. Round 1 opens
		// registration from the main screen's popup and tries the same phone, which must be
		// refused and must stay logged out.
		for (int i = 0; i < 2; i++) {
			RegisterActivity reg = next(i == 0 ? login : main, RegisterActivity.class).get();
			type(reg, R.id.tv_register_phone, phone);
			type(reg, R.id.tv_register_vertify, "1234");
			type(reg, R.id.tv_register_password, "pw2");
			click(reg, R.id.iv_register_btn_register);
			assertTrue(Env.loading());
			if (i == 0) {
				loggedIn();
				assertTrue(reg.isFinishing() && login.isFinishing());
				assertEquals(phone, pref(KEY_USERNAME));
				// The password given at registration must work for a direct server login.
				assertEquals("y", Env.post("/login", "phone", phone, "password", "pw2").getString("status"));
				popup(main, R.id.tv_main_save_to_my_autograph);
			} else {
				Env.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(reg.isFinishing());
				assertEquals("", pref(KEY_IS_LOGIN));
			}
			assertFalse(Env.loading());
		}
	}

	@Test
	public void qqAndWeibo() throws Exception {
		MainActivity main = Env.launch();
		String[] uid = new String[4];
		for (int i = 0; i < 4; i++) {
			Activity from = main;
			// Rounds 0 and 1 use the QQ and Weibo buttons of the login screen. Rounds 2 and 3 use
			// popup rows, and the username asserts show that these give QQ and Weibo in that
			// order.
			if (i < 2) {
				from = openLogin(main);
				click(from, i == 0 ? R.id.btn_qq_login : R.id.btn_weibo_login);
			} else
				popup(main, i == 2 ? R.id.btn_main_upload_photo : R.id.ll_main_dialog_second_line);
			assertTrue(Env.loading());
			loggedIn();
			assertFalse(Env.loading());
			// Only a login started from the login screen closes that screen.
			assertEquals(i < 2, from.isFinishing());
			assertEquals(i % 2 == 0 ? "QQ7D3A15C0" : "2093478152", pref(KEY_USERNAME));
			assertEquals(i % 2 == 0 ? "馒头用户" : "微博馒头", pref(KEY_NICKNAME));
			assertEquals("1", pref(KEY_GENDER));
			uid[i] = pref(KEY_UID);
		}
		assertNotEquals(uid[0], uid[1]);
		// The same platform gives the same uid each time, and the two platforms give different
		// uids.
		assertArrayEquals(new String[] { uid[0], uid[1] }, new String[] { uid[2], uid[3] });
	}

	@Test
	public void genderMappings() throws Exception {
		MainActivity main = Env.launch();
		LoginActivity login = openLogin(main);
		// Each case holds the message code in its first three characters, then the gender the
		// platform sends, then the gender expected in preferences. For example, "200 1" sends a
		// blank gender under code 200 and expects "1". Cases 0 to 5 go through LoginHandler and 6
		// to 11 through ThirdPartyInfoHandler.
		String[] cases = { "200女2", "200男1", "200 1", "201m1", "201f2", "201 2" };
		for (int i = 0; i < 12; i++) {
			String c = cases[i % 6];
			// A fresh platform id and cleared preferences for each case, so loggedIn waits for
			// this case's login and not an earlier one.
			platformUserId = "g" + System.nanoTime();
			prefs().edit().clear().commit();
			// The profile carries both sets of field names, so the same JSON serves both message
			// codes.
			String profile = new JSONObject().put("nickname", "n").put("figureurl_qq_2", "a").put("name", "n")
					.put("avatar_large", "a").put("gender", c.substring(3, 4).trim()).toString();
			Handler handler = i < 6 ? new LoginHandler(login) : new ThirdPartyInfoHandler(main);
			handler.handleMessage(Message.obtain(null, Integer.parseInt(c.substring(0, 3)), profile));
			loggedIn();
			assertEquals(c, c.substring(4), pref(KEY_GENDER));
		}
	}

	@Test
	public void replyWithoutDataClosesLoading() throws Exception {
		MainActivity main = Env.launch();
		LoginActivity login = openLogin(main);
		// A reply that succeeds but carries no data must still close the loading dialog and must
		// not log in.
		String reply = "{\"status\":\"y\"}";
		login.loadingHelper.showLoading();
		new LoginHandler2(login).handleMessage(Message.obtain(null, 0, 0, 0, reply));
		assertFalse(Env.loading());
		main.loadingDialog.showLoading();
		main.requestHandler.handleMessage(Message.obtain(null, 0, 205, 0, reply));
		assertFalse(Env.loading());
		assertEquals("", pref(KEY_IS_LOGIN));
	}

	@Test
	public void inputChecksInOrder() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Login checks the phone, then the password. Sending a code checks only the phone.
		// Registering checks the phone, the code, then the password.
		checks(login, R.id.btn_login, new int[] { R.id.edit_phone, R.id.edit_password }, "请输入密码");
		checks(reg, R.id.iv_register_send_vertify_code, new int[] { R.id.tv_register_phone });
		checks(reg, R.id.iv_register_btn_register,
				new int[] { R.id.tv_register_phone, R.id.tv_register_vertify, R.id.tv_register_password }, "请输入验证码", "请输入密码");
		assertFalse(Env.loading());
	}

	/** Empty phone, refused phone, then each later field left empty in turn. */
	private static void checks(Activity a, int button, int[] fields, String... later) {
		// Round 0 leaves the phone empty and round 1 uses a refused number. Each later round fills
		// one more field. For register, round 2 leaves the code empty and expects its message, and
		// round 3 fills the code but not the password.
		for (int i = 0; i < later.length + 2; i++) {
			// The accepted number contains spaces and still has to pass the activity's phone
			// check.
			type(a, fields[0], i == 0 ? "" : i == 1 ? "12012345678" : "139 1234 5678");
			for (int f = 1; f < fields.length; f++)
				type(a, fields[f], f <= i - 2 ? "x" : "");
			click(a, button);
			assertEquals(i == 0 ? "请输入手机号" : i == 1 ? "请输入正确的手机号" : later[i - 2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void phonePrefixes() {
		// Each listed prefix must be accepted and each of the second list refused. Null, empty, 10
		// digits, 12 digits and a leading space are all refused.
		for (String p : "130 139 150 153 155 159 170 179 180 189".split(" "))
			assertTrue(p, AppUtils.isValidPhone(p + "12345678"));
		for (String p : "110 120 140 147 154 160 190 1a0".split(" "))
			assertFalse(p, AppUtils.isValidPhone(p + "12345678"));
		for (String p : new String[] { null, "", "1391234567", "139123456789", " 13912345678" })
			assertFalse(p, AppUtils.isValidPhone(p));
	}
}
