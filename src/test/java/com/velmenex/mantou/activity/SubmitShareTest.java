/*
 * Robolectric tests for the main screen: naming, placing a sticker, uploading the capture, and
 * then saving, sharing or closing it in ShareOrSaveActivity. They also cover the side menu's app
 * share and the login popup. Helpers build on one another: ready() stores a name, logs in and
 * calls placeSticker(), and uploaded() submits and returns the ShareOrSaveActivity intent. Each
 * test keeps its MainActivity in main.
 */
package com.velmenex.mantou.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenex.mantou.Env;
import com.velmenex.mantou.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitShareTest {
	MainActivity main;

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	void submit() {
		click(main, R.id.iv_main_submit);
	}

	void placeSticker() throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gridview_main_font);
		Env.until(() -> grid.getCount() > 0 && !Env.loading());
		// The first font entry's URL is the key of its image in ImageLoader's disk cache. The test
		// waits until that file exists before clicking the grid cell.
		String url = main.fontList.getJSONObject(0).getString("url");
		Env.until(() -> ImageLoader.getInstance().getDiskCache().get(url).exists());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Runs the work posted to the main looper by the click, so the sticker is placed when the
		// method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches with a stored name, logs in and places a sticker. */
	void ready() throws Exception {
		// A name stored in "autograph" preferences lets submit go straight to upload. Without it,
		// submitUploadsCapture gets the naming request first.
		RuntimeEnvironment.getApplication().getSharedPreferences("autograph", 0).edit().putString("name", "张三").commit();
		main = Env.launch();
		Env.logIn(main);
		placeSticker();
	}

	Intent uploaded() throws Exception {
		submit();
		// Waits until an activity has been started and loading has ended; peek leaves the intent
		// queued for the next line to take.
		Env.until(() -> shadowOf(main).peekNextStartedActivity() != null && !Env.loading());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareOrSaveActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void submitUploadsCapture() throws Exception {
		main = Env.launch();
		Env.logIn(main);
		submit();
		org.robolectric.shadows.ShadowActivity.IntentForResult named = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GenerateNameActivity.class.getName(), named.intent.getComponent().getClassName());
		// Submitting with no stored name asks for one through GenerateNameActivity with request
		// code 202.
		assertEquals(202, named.requestCode);
		Activity gen = Robolectric.buildActivity(GenerateNameActivity.class, named.intent).setup().get();
		((EditText) gen.findViewById(R.id.edit_name)).setText("李四");
		click(gen, R.id.btn_generate);
		// The result goes back with no data intent; the name reaches main some other way than the
		// result extras.
		shadowOf(main).receiveResult(named.intent, shadowOf(gen).getResultCode(), null);
		GridView grid = (GridView) main.findViewById(R.id.gridview_main_font);
		Env.until(() -> grid.getCount() > 0 && !Env.loading());
		submit();
		// With a name but no sticker, submit only toasts and uploads nothing.
		assertEquals("请贴上您的签名！！", ShadowToast.getTextOfLatestToast());
		placeSticker();
		Intent next = uploaded();
		String url = next.getStringExtra("imgUrl");
		byte[] stored;
		// The uploaded bytes are fetched from imgUrl and must equal Autograph/mantou.png on
		// external storage byte for byte.
		try (InputStream in = new URL(url).openStream()) {
			stored = com.google.common.io.ByteStreams.toByteArray(in);
		}
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Autograph/mantou.png").toPath()), stored);
		Bitmap shot = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// Counts dark pixels in the top two-thirds. The packed RGB is compared as one number, so
		// the test mainly checks red below 0x40. More than 500 are needed.
		int dark = 0;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight() * 2 / 3; y++)
				if ((shot.getPixel(x, y) & 0xffffff) < 0x404040)
					dark++;
		assertTrue(dark > 500);
		ShareOrSaveActivity share = Robolectric.buildActivity(ShareOrSaveActivity.class, next).setup().get();
		Env.until(() -> !Env.loading());
		Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_editorupload_image)).getDrawable()).getBitmap();
		// The preview shows a bitmap with the same size as the uploaded image.
		assertEquals(shot.getWidth(), shown.getWidth());
		assertEquals(shot.getHeight(), shown.getHeight());
	}

	@Test
	public void shareOrSave() throws Exception {
		ready();
		Intent next = uploaded();
		ShareOrSaveActivity share = Robolectric.buildActivity(ShareOrSaveActivity.class, next).setup().get();
		Env.until(() -> !Env.loading());
		click(share, R.id.ll_shareorsave_save);
		// Saving finishes on the looper, so one second of looper time runs before the toast is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The first insert into the media store names the picture with a .jpg ending.
		ContentValues row = shadowOf(share.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertTrue(row.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg"));
		assertFalse(Env.loading());
		// Deleting the cached copy of the image makes the second save fail with "保存失败".
		ImageLoader.getInstance().getDiskCache().get(share.imageUrl).delete();
		click(share, R.id.ll_shareorsave_save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		click(share, R.id.ll_shareorsave_share);
		// Share starts a chooser wrapping an ACTION_SEND whose text is the fixed phrase plus the
		// image URL.
		Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("调戏好友绝佳利器 " + share.imageUrl, sent.getStringExtra(Intent.EXTRA_TEXT));
		click(share, R.id.ll_shareorsave_close);
		assertTrue(share.isFinishing());
	}

	@Test
	public void failedUploadShowsMessage() throws Exception {
		ready();
		// A stale auth value makes the upload request be refused: the login toast shows and
		// nothing is started.
		main.userPrefs.edit().putString("auth_v", "stale").commit();
		submit();
		Env.until(() -> !Env.loading());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// the uploader's reply when the upload itself fails
		main.loadingDialog.showLoading();
		// Message arg1 is 203 with an empty obj; the loading dialog must still close.
		main.requestHandler.handleMessage(android.os.Message.obtain(null, 0, 203, 0, ""));
		assertFalse(Env.loading());
	}

	@Test
	public void shareApp() throws Exception {
		main = Env.launch();
		// The side menu is opened first; its share entry starts a chooser.
		click(main, R.id.iv_main_menu);
		click(main, R.id.ll_left_menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("馒头——娱乐大众有态度", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://a.app.qq.com/o/simple.jsp?pkgname=com.velmenex.mantou"));
		// The shared picture is a file whose pixels must equal the share_picture drawable.
		Bitmap pic = BitmapFactory.decodeFile(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Bitmap art = BitmapFactory.decodeResource(main.getResources(), R.drawable.share_picture);
		assertTrue(art.sameAs(pic));
	}

	@Test
	public void loginPopup() throws Exception {
		main = Env.launch();
		click(main, R.id.iv_main_user_login);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		menu.findViewById(R.id.iv_dialog_go_back).performClick();
		assertFalse(popup.isShowing());
		submit();
		assertTrue(popup.isShowing());
		menu.findViewById(R.id.ll_main_dialog_third_line).performClick();
		assertFalse(popup.isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		submit();
		menu.findViewById(R.id.tv_main_save_to_my_autograph).performClick();
		assertFalse(popup.isShowing());
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// For each of two buttons, the login flag is cleared and the popup reopened. The click
		// shows loading at once and, after the reply, stores is_login "true" with the nickname
		// matching names[i].
		String[] names = { "馒头用户", "微博馒头" };
		int[] ids = { R.id.btn_main_upload_photo, R.id.ll_main_dialog_second_line };
		for (int i = 0; i < 2; i++) {
			main.userPrefs.edit().putString("is_login", "").commit();
			click(main, R.id.iv_main_user_login);
			menu.findViewById(ids[i]).performClick();
			assertFalse(popup.isShowing());
			assertTrue(Env.loading());
			Env.until(() -> !Env.loading());
			assertEquals("true", main.userPrefs.getString("is_login", ""));
			assertEquals(names[i], main.userPrefs.getString("nickname", ""));
		}
	}
}
