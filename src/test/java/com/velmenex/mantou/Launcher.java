package com.velmenex.mantou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velmenex.mantou.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		MainActivity main = Env.launch();
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: target/main-screen.png");
	}
}
