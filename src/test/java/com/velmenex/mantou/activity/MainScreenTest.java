/*
 * Robolectric tests of the main screen against the stub server. They cover the first load of
 * categories, pictures and preview, switching category and picture, entering a name to fetch the
 * signature grid, placing and editing stickers, and the back-key exit. Helpers read the image
 * loader's memory and disk caches to prove that a view shows a given URL. Touches are sent through
 * the sticker container, so the container picks which sticker receives them. Some tests call
 * handlers and moveFontToFront directly with hand-made data.
 */
package com.velmenex.mantou.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.velmenex.mantou.Env;
import com.velmenex.mantou.R;
import com.velmenex.mantou.view.StickerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * True when the view's bitmap is one of those the image loader's memory cache holds for that
	 * URL, that is, when the view shows that URL's picture.
	 */
	static boolean shows(ImageView v, String url) {
		return v.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) v.getDrawable()).getBitmap());
	}

	static List<String> col(JSONArray a, String key) throws Exception {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++)
			list.add(a.getJSONObject(i).getString(key));
		return list;
	}

	/**
	 * Stores the name in the "autograph" preferences before launch, so the main screen loads that
	 * name's grid. It then waits for the grid adapter and for the loading dialog to close.
	 */
	static MainActivity named(String name) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("autograph", 0).edit().putString("name", name).commit();
		MainActivity m = Env.launch();
		Env.until(() -> m.gridAdapter != null && !Env.loading());
		return m;
	}

	/**
	 * Opens a name screen from the main screen, checks that the field starts with the saved name,
	 * types the new name and confirms. When the screen finishes, its result code goes back to the
	 * main screen as the system would deliver it. The screen is returned so callers can check
	 * whether it stayed open.
	 */
	static <T extends Activity> T enter(MainActivity m, int button, Class<T> type, String name) throws Exception {
		m.findViewById(button).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		T a = Robolectric.buildActivity(type, i).setup().get();
		EditText e = a.findViewById(R.id.edit_name);
		assertEquals(m.signaturePrefs.getString("name", ""), e.getText().toString());
		e.setText(name);
		a.findViewById(type == InputNameActivity.class ? R.id.btn_confirm : R.id.btn_generate).performClick();
		if (a.isFinishing())
			shadowOf(m).receiveResult(i, shadowOf(a).getResultCode(), null);
		return a;
	}

	/**
	 * The server's list for the name is the reference. URLs are compared as sets, so the order the
	 * app keeps does not matter.
	 */
	static void grid(MainActivity m, String name) throws Exception {
		List<String> urls = col(Env.post("/Autograph/signatureList", "name", name).getJSONArray("data"), "url");
		Env.until(() -> !Env.loading() && new HashSet<String>(col(m.fontList, "url")).equals(new HashSet<String>(urls)));
		assertEquals(4, m.gridView.getCount());
		assertEquals(View.VISIBLE, m.toolbarLayout.getVisibility());
	}

	/**
	 * Waits until the item's picture is in the disk cache, taps the item, then waits until the new
	 * sticker has a size. The decoded file gives the bitmap size that the sticker draws.
	 */
	static Bitmap pick(MainActivity m, int i) throws Exception {
		File f = ImageLoader.getInstance().getDiskCache().get(m.fontList.getJSONObject(i).getString("url"));
		Env.until(f::exists);
		m.gridView.performItemClick(null, i, i);
		Env.until(() -> m.activeSticker.getWidth() > 0);
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * Idling after each event lets the work the event posts run before the next assert.
	 */
	static void touch(MainActivity m, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		m.stickerContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void drag(MainActivity m, float x, float y, float x1, float y1) {
		touch(m, MotionEvent.ACTION_DOWN, x, y);
		touch(m, MotionEvent.ACTION_MOVE, x1, y1);
		touch(m, MotionEvent.ACTION_UP, x1, y1);
	}

	/**
	 * Renders the view and tests a pixel just off the given corner for the red delete handle. The
	 * offset of (−10, −4) stays within the handle and off the cross's diagonals.
	 */
	static boolean red(View v, float x, float y) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel((int) x - 10, (int) y - 4) == Color.RED;
	}

	@Test
	public void launch() throws Exception {
		MainActivity m = Env.launch();
		Env.until(() -> !m.userPrefs.getString("session_id", "null").equals("null"));
		// The stub server's three categories, with "古风" first.
		assertEquals(3, m.listView.getCount());
		View row = m.categoryAdapter.getView(0, null, m.listView);
		assertEquals("古风", ((TextView) row.findViewById(R.id.name)).getText().toString());
		Env.until(() -> shows((ImageView) row.findViewById(R.id.icon), m.categoryList.getJSONObject(0).getString("icon")));
		assertEquals(Arrays.asList("1", "2", "3"), col(m.stickerList, "id"));
		assertEquals(3, m.gallery.getCount());
		assertEquals(View.VISIBLE, m.stickerAdapter.getView(0, null, m.gallery).findViewById(R.id.check).getVisibility());
		assertEquals(View.GONE, m.stickerAdapter.getView(1, null, m.gallery).findViewById(R.id.check).getVisibility());
		Env.until(() -> shows(m.previewView, m.stickerList.getJSONObject(0).getString("src")));
		assertFalse(Env.loading());
	}

	@Test
	public void category() throws Exception {
		MainActivity m = Env.launch();
		View content = m.findViewById(R.id.parent);
		m.findViewById(R.id.iv_main_menu).performClick();
		// The menu slides the content right by two fifths of the screen width in integer steps; a
		// 480 px screen gives 192.
		assertEquals(m.screenWidth / 5 * 2, content.getTranslationX(), 0);
		m.listView.performItemClick(null, 2, 2);
		assertEquals(0, content.getTranslationX(), 0);
		// Advances the clock 120 ms before waiting for category 2's pictures, whose ids are 7 to
		// 9.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
		Env.until(() -> m.stickerList.getJSONObject(0).getString("id").equals("7") && !Env.loading());
		assertEquals(Arrays.asList("7", "8", "9"), col(m.stickerList, "id"));
		assertEquals(3, m.gallery.getCount());
	}

	@Test
	public void picture() throws Exception {
		MainActivity m = named("王五");
		pick(m, 0);
		m.gallery.performItemClick(null, 1, 1);
		Env.until(() -> shows(m.previewView, m.stickerList.getJSONObject(1).getString("src")));
		assertTrue(m.stickers.isEmpty());
		assertEquals(1, m.stickerContainer.getChildCount());
		// Choosing picture 1 clears all stickers, leaves only the preview in the container and
		// marks just that picture.
		assertEquals(Arrays.asList(false, true, false), m.stickerSelected);
		assertEquals("2", m.fontList.getJSONObject(0).getString("font_id"));
		assertTrue(m.fontSelected.get(0));
	}

	@Test
	public void name() throws Exception {
		MainActivity m = Env.launch();
		enter(m, R.id.layout_main_bottom, GenerateNameActivity.class, "张 三");
		// The space typed in "张 三" is dropped from the saved name.
		assertEquals("张三", m.signaturePrefs.getString("name", ""));
		grid(m, "张三");
		enter(m, R.id.iv_main_menu_button, InputNameActivity.class, "李四");
		grid(m, "李四");
	}

	@Test
	public void stickers() throws Exception {
		MainActivity m = named("孙七");
		Bitmap ba = pick(m, 0);
		StickerView a = m.activeSticker;
		assertEquals(Arrays.asList(a), m.stickers);
		assertSame(a, m.stickerContainer.getChildAt(1));
		assertTrue(m.fontSelected.get(0));
		assertEquals(View.GONE, m.toolbarLayout.getVisibility());
		// The sticker starts centred in the view. w and h are half the bitmap's size, and d is the
		// bitmap's full height, the distance of a later drag.
		float x = a.getWidth() / 2f, y = a.getHeight() / 2f, w = ba.getWidth() / 2f, h = ba.getHeight() / 2f, d = 2 * h;
		assertTrue(red(a, x - w, y - h));
		// Dragging the bottom-right handle from (+w, +h) to (−w/2, −h/2) relative to the centre
		// halves the distance and turns the direction by 180 degrees. That scales the sticker by
		// 0.5 and rotates it half a turn, so its top-left corner lands at (x + w/2, y + h/2).
		drag(m, x + w, y + h, x - w / 2, y - h / 2);
		assertTrue(red(a, x + w / 2, y + h / 2));
		// A drag from the centre moves the whole sticker down by d.
		drag(m, x, y, x, y + d);
		assertTrue(red(a, x + w / 2, y + d + h / 2));
		Bitmap bb = pick(m, 1);
		StickerView b = m.activeSticker;
		// Picking a second sticker takes the first out of edit state, so its delete handle
		// disappears.
		assertFalse(red(a, x + w / 2, y + d + h / 2));
		assertTrue(red(b, x - bb.getWidth() / 2f, y - bb.getHeight() / 2f));
		// A tap on empty space at (1, 1) takes b out of edit state.
		drag(m, 1, 1, 1, 1);
		assertFalse(red(b, x - bb.getWidth() / 2f, y - bb.getHeight() / 2f));
		// Tapping a's picture selects it, raises it above b in the container and moves it to the
		// end of the list.
		drag(m, x, y + d, x, y + d);
		assertSame(a, m.activeSticker);
		assertSame(a, m.stickerContainer.getChildAt(2));
		assertEquals(Arrays.asList(b, a), m.stickers);
		// A down on a's delete handle removes a from the list and from the container.
		touch(m, MotionEvent.ACTION_DOWN, x + w / 2, y + d + h / 2);
		assertEquals(Arrays.asList(b), m.stickers);
		assertEquals(2, m.stickerContainer.getChildCount());
		View bottom = m.findViewById(R.id.layout_main_bottom);
		bottom.performClick();
		assertEquals(View.VISIBLE, m.toolbarLayout.getVisibility());
		bottom.performClick();
		assertEquals(View.GONE, m.toolbarLayout.getVisibility());
	}

	@Test
	public void emptyName() throws Exception {
		MainActivity m = Env.launch();
		assertFalse(enter(m, R.id.layout_main_bottom, GenerateNameActivity.class, " ").isFinishing());
		assertEquals("请输入你的姓名", ShadowToast.getTextOfLatestToast());
		m.signaturePrefs.edit().putString("name", "周八").commit();
		ShadowToast.reset();
		assertFalse(enter(m, R.id.iv_main_menu_button, InputNameActivity.class, " ").isFinishing());
		assertEquals("请输入你的姓名", ShadowToast.getTextOfLatestToast());
		assertEquals("周八", m.signaturePrefs.getString("name", ""));
	}

	@Test
	public void exit() throws Exception {
		MainActivity m = Env.launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出馒头", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(m.isFinishing());
	}

	@Test
	public void moveFontToFront() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
		// Item id "5" maps to font_id "b", which is selected. After the move the expected order is
		// b, c, a, and the selection flag follows b to index 0.
		m.fontIdList = new JSONArray("[{id:'8',font_id:'9'},{id:'5',font_id:'b'}]");
		m.fontList = new JSONArray("[{font_id:'a'},{font_id:'b'},{font_id:'c'}]");
		m.fontSelected = new ArrayList<Boolean>(Arrays.asList(false, true, false));
		m.moveFontToFront("5");
		assertEquals(Arrays.asList("b", "c", "a"), col(m.fontList, "font_id"));
		assertEquals(Arrays.asList(true, false, false), m.fontSelected);
	}

	@Test
	public void failedReplies() throws Exception {
		MainActivity m = Env.launch();
		for (int code : new int[] { 1, 2, 202 }) {
			m.loadingDialog.showLoading();
			// Each failure code shows the reply's msg as a toast and closes the loading dialog.
			m.requestHandler.handleMessage(Message.obtain(null, 0, code, 0, "{status:'n',msg:'错" + code + "'}"));
			assertEquals("错" + code, ShadowToast.getTextOfLatestToast());
			assertFalse(Env.loading());
		}
	}
}
