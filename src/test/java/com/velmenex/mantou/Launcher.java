package com.velmenex.mantou;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velmenex.mantou.activity.LoadingActivity;
import com.velmenex.mantou.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would: the launcher activity, its hand-over to MainActivity, and a
 * screenshot of the main screen in target/main-screen.png once the preview is filled from the
 * server. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Env.start();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Intent next = shadowOf(loading).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		View screen = main.getWindow().getDecorView();
		Env.until(() -> ((android.widget.ImageView) main.findViewById(R.id.iv_main_image)).getDrawable() != null
				&& ((android.widget.ListView) main.findViewById(R.id.lv_left_menu)).getCount() > 0);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: target/main-screen.png");
	}
}
