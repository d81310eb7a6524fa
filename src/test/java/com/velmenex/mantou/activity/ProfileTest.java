/*
 * Robolectric tests drive the profile screen, WoActivity, against the test server. Each test calls
 * open(), which logs in through MainActivity, uploads zero or more signature pictures and builds
 * WoActivity from the intent started by the login icon. open() stores that MainActivity in main,
 * and logsOut reuses it. Each edit is checked twice: on the live screen, then on a fresh
 * WoActivity built with a null intent, which has to show the value read back after saving.
 */
package com.velmenex.mantou.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmenex.mantou.Env;
import com.velmenex.mantou.R;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;
import com.velmenex.mantou.net.MultipartUploader;
import com.velmenex.mantou.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	MainActivity main;

	/**
	 * Each upload sends the same PNG with id "1", so pictures sets how many signatures the history
	 * holds. open(0) gives an account with no history.
	 */
	WoActivity open(int pictures) throws Exception {
		main = Env.launch();
		Env.logIn(main);
		File file = new File(main.getCacheDir(), "s.png");
		// cropped() also writes user_photo.jpg to external storage as a side effect; here only its
		// red bitmap is wanted, saved as a PNG in the cache directory.
		cropped().compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		HashMap<String, String> id = new HashMap<String, String>();
		id.put("id", "1");
		for (int i = 0; i < pictures; i++)
			MultipartUploader.uploadWithParams(ApiUrls.UPLOAD_SIGNATURE_URL, file.getPath(), AppUtils.getCookieString(main), id);
		// When the user is logged in, the login icon starts WoActivity instead of showing the
		// login popup (logsOut checks the other case). The started intent is taken from the shadow
		// and built by wo().
		main.findViewById(R.id.iv_main_user_login).performClick();
		return wo(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The intent may be null; the tests use that to build a second screen that must load its
	 * values on its own. The wait on Env.until makes the returned activity show the finished
	 * server reply.
	 */
	static WoActivity wo(Intent intent) throws Exception {
		WoActivity wo = Robolectric.buildActivity(WoActivity.class, intent).setup().get();
		Env.until(() -> !Env.loading());
		return wo;
	}

	/**
	 * Compares only the latest toast text, so a test that expects the same message twice calls
	 * ShadowToast.reset() in between.
	 */
	static void toast(String text) throws Exception {
		Env.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Waits for the text and also for loading to end, so a caller can go on without a request
	 * still running.
	 */
	static void shows(TextView view, String text) throws Exception {
		Env.until(() -> text.equals(view.getText().toString()) && !Env.loading());
	}

	@Test
	public void showsProfileAndHistory() throws Exception {
		WoActivity wo = open(3);
		// The nickname shown falls back to the username stored in the "userInfo" preferences at
		// login.
		assertEquals(main.getSharedPreferences("userInfo", 0).getString(FBApplication.KEY_USERNAME, ""), wo.nicknameText.getText().toString());
		assertEquals("男", wo.genderText.getText().toString());
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), wo.yearText.getText().toString());
		assertEquals(3, wo.listView.getAdapter().getCount());
		View row = wo.listView.getChildAt(1);
		// Rows are read through getChildAt, so row 1 must already be laid out; its date is today
		// because the uploads in open() just happened.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) row.findViewById(R.id.date)).getText().toString());
		HorizontalListView records = (HorizontalListView) row.findViewById(R.id.record_list);
		assertEquals(3, records.getChildCount());
		// The records lie in one horizontal line: the third starts right of the second, and both
		// share the same top.
		assertTrue(records.getChildAt(2).getLeft() > records.getChildAt(1).getLeft() && records.getChildAt(1).getTop() == records.getChildAt(2).getTop());

		// Clicking record position 1 opens the pager at item 1. The indicator is one-based, so it
		// reads "2/3", and "3/3" after moving to item 2.
		records.performItemClick(records.getChildAt(1), 1, 1);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(wo).getNextStartedActivity()).setup().get();
		assertEquals(3, pager.viewPager.getAdapter().getCount());
		assertEquals(1, pager.viewPager.getCurrentItem());
		assertEquals("2/3", pager.pageIndicator.getText().toString());
		pager.viewPager.setCurrentItem(2);
		assertEquals("3/3", pager.pageIndicator.getText().toString());
		((ImagePagerAdapter) pager.viewPager.getAdapter()).views.get(2).findViewById(R.id.image).performClick();
		assertTrue(pager.isFinishing());
	}

	@Test
	public void noHistoryShowsServerMessage() throws Exception {
		// With no uploads, the server's message arrives as a toast and both header parts are
		// hidden. The adapter still reports one row.
		WoActivity wo = open(0);
		toast("暂无签名记录");
		assertEquals(View.GONE, wo.headerImage.getVisibility());
		assertEquals(View.GONE, wo.headerInfoLayout.getVisibility());
		assertEquals(1, wo.listView.getAdapter().getCount());
	}

	@Test
	public void changesNickname() throws Exception {
		WoActivity wo = open(0);
		wo.findViewById(R.id.nickname_layout).performClick();
		Intent request = shadowOf(wo).getNextStartedActivity();
		ModifyNameActivity modify = Robolectric.buildActivity(ModifyNameActivity.class, request).setup().get();
		// Confirming with an empty field toasts a prompt and keeps the activity open.
		modify.findViewById(R.id.iv_modify_name_confirm).performClick();
		toast("请输入你的姓名");
		assertFalse(modify.isFinishing());
		((EditText) modify.findViewById(R.id.et_shareorsave_share_name)).setText(" 小 明 ");
		modify.findViewById(R.id.iv_modify_name_confirm).performClick();
		assertTrue(modify.isFinishing());
		// Robolectric does not deliver the result by itself, so the result code and intent of the
		// finished activity are passed to wo by hand.
		shadowOf(wo).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		shows(wo.nicknameText, "小明");
		assertEquals("小明", wo(null).nicknameText.getText().toString());
	}

	@Test
	public void changesGender() throws Exception {
		WoActivity wo = open(0);
		// Picking female in the popup selects only its icon, before anything is confirmed.
		View popup = gender(wo, R.id.female_layout);
		assertTrue(popup.findViewById(R.id.female_icon).isSelected());
		assertFalse(popup.findViewById(R.id.male_icon).isSelected());
		popup.findViewById(R.id.confirm).performClick();
		shows(wo.genderText, "女");
		assertEquals("女", wo(null).genderText.getText().toString());
		gender(wo, R.id.male_layout).findViewById(R.id.confirm).performClick();
		shows(wo.genderText, "男");
		assertEquals("男", wo(null).genderText.getText().toString());
		// Cancel closes the popup without a request: loading is off and the gender stays "男".
		gender(wo, R.id.female_layout).findViewById(R.id.cancel).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(Env.loading());
		assertEquals("男", wo.genderText.getText().toString());
	}

	/**
	 * Opens the gender popup, clicks the given choice and returns the popup's content view, so the
	 * caller picks confirm or cancel.
	 */
	static View gender(WoActivity wo, int choice) {
		wo.findViewById(R.id.gender_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(choice).performClick();
		return popup.getContentView();
	}

	@Test
	public void changesBirthday() throws Exception {
		WoActivity wo = open(0);
		wo.findViewById(R.id.birthday_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March. The screen shows it unpadded as
		// "2015-3-8".
		picker.getDatePicker().updateDate(2015, 2, 8);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shows(wo.birthdayText, "2015-3-8");
		assertEquals("2015-3-8", wo(null).birthdayText.getText().toString());
	}

	@Test
	public void changesAvatar() throws Exception {
		WoActivity wo = open(0);
		// The camera path has no result data (null), and its crop intent points at a file named
		// user.jpg.
		Intent crop = chooseAvatar(wo, R.id.take_photo, "android.media.action.IMAGE_CAPTURE", null);
		assertEquals("user.jpg", crop.getData().getLastPathSegment());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// From the gallery, the crop input is the picked URI itself and the output extra names
		// user_photo.jpg.
		crop = chooseAvatar(wo, R.id.pick_photo, Intent.ACTION_PICK, new Intent().setData(picked));
		assertEquals(picked, crop.getData());
		assertEquals("user_photo.jpg", ((Uri) crop.getParcelableExtra("output")).getLastPathSegment());
		Bitmap bitmap = cropped();
		// The crop result hands back the bitmap in the "data" extra. The avatar must show that
		// same bitmap object once loading ends.
		shadowOf(wo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		Env.until(() -> !Env.loading() && ((BitmapDrawable) wo.avatarView.getDrawable()).getBitmap() == bitmap);
		Bitmap shot = Bitmap.createBitmap(wo.avatarView.getWidth(), wo.avatarView.getHeight(), Bitmap.Config.ARGB_8888);
		wo.avatarView.draw(new Canvas(shot));
		// A pixel near the corner (1,1) is fully transparent while the centre keeps the pure red
		// of the bitmap, so the avatar is drawn with its corners cut away.
		assertEquals(0, Color.alpha(shot.getPixel(1, 1)));
		assertEquals(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
		String url = wo.prefs.getString(FBApplication.KEY_AVATAR, "");
		// After the upload, the avatar preference holds a URL under the server's /files/ path.
		assertTrue(url.startsWith(Env.SERVER.baseUrl() + "/files/"));
	}

	/**
	 * Opens the avatar popup and clicks a button, which closes the popup and starts an app with
	 * the given action. It then feeds result back as RESULT_OK and returns the crop intent that
	 * follows.
	 */
	static Intent chooseAvatar(WoActivity wo, int button, String action, Intent result) {
		wo.findViewById(R.id.avatar_view).performClick();
		PopupWindow popup = wo.avatarPopup;
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		Intent app = shadowOf(wo).getNextStartedActivity();
		assertEquals(action, app.getAction());
		shadowOf(wo).receiveResult(app, Activity.RESULT_OK, result);
		Intent crop = shadowOf(wo).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		return crop;
	}

	/**
	 * Makes a 250×250 solid red bitmap and also writes it as user_photo.jpg (JPEG, quality 90) to
	 * external storage.
	 */
	static Bitmap cropped() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(dir, "user_photo.jpg")));
		return bitmap;
	}

	@Test
	public void serverRefusalsShowItsMessage() throws Exception {
		WoActivity wo = open(0);
		// With the auth value replaced, every later request is refused and answered with "请先登录".
		// Each check below makes sure no value changed.
		wo.prefs.edit().putString(FBApplication.KEY_AUTH_V, "gone").commit();
		gender(wo, R.id.female_layout).findViewById(R.id.confirm).performClick();
		toast("请先登录");
		assertEquals("男", wo.genderText.getText().toString());
		wo.findViewById(R.id.birthday_layout).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowToast.reset();
		toast("请先登录");
		assertEquals("", wo.birthdayText.getText().toString());
		ShadowToast.reset();
		Intent crop = chooseAvatar(wo, R.id.pick_photo, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://x/1")));
		shadowOf(wo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped()));
		toast("请先登录");
		// The null default would come back if the key were missing. "" means the refused avatar
		// upload left an empty string stored.
		assertEquals("", wo.prefs.getString(FBApplication.KEY_AVATAR, null));
		ShadowToast.reset();
		wo.findViewById(R.id.nickname_layout).performClick();
		shadowOf(wo).receiveResult(shadowOf(wo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("name", "x"));
		toast("请先登录");
		// a reply that is no JSON, as the uploader's "" after a failed upload
		for (int code : new int[] { 0, 1, 2, 3, 100, 101, 200, 201 }) {
			wo.loadingDialog.showLoading();
			// Each arg1 code is sent with an empty obj, and each one must still close the loading
			// dialog that was opened just before.
			wo.messageHandler.handleMessage(android.os.Message.obtain(null, 0, code, 0, ""));
			assertFalse(String.valueOf(code), Env.loading());
		}
	}

	@Test
	public void logsOut() throws Exception {
		WoActivity wo = open(0);
		// After logout, session_id must hold a new value. A missing key would return this same
		// value as the default and fail the check.
		String session = wo.prefs.getString("session_id", "");
		wo.findViewById(R.id.logout).performClick();
		Env.until(() -> wo.isFinishing());
		assertEquals("false", wo.prefs.getString(FBApplication.KEY_IS_LOGIN, ""));
		assertNotEquals(session, wo.prefs.getString("session_id", session));
		// Built with no intent after logout, the screen only toasts the login prompt and leaves
		// the nickname empty.
		WoActivity again = Robolectric.buildActivity(WoActivity.class).setup().get();
		toast("请先登录");
		assertFalse(Env.loading());
		assertEquals("", again.nicknameText.getText().toString());
		// Logged out, the login icon starts no activity; it shows MainActivity's own popup
		// instead.
		main.findViewById(R.id.iv_main_user_login).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertSame(main.popupWindow, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(main.popupWindow.isShowing());
	}
}
