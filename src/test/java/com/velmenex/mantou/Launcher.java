package com.velmenex.mantou;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmenex.mantou.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would: the launcher activity, its hand-over to MainActivity, and a
 * screenshot of the main screen in target/main-screen.png once the preview and the strip show the
 * server's pictures. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		MainActivity main = Env.launch();
		ImageView preview = (ImageView) main.findViewById(R.id.iv_main_image);
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.gallery_main_font);
		// Waits until the preview and every strip item show a picture loaded from the server.
		Env.until(() -> {
			boolean loaded = fromServer(preview) && strip.getChildCount() > 0;
			for (int i = 0; i < strip.getChildCount(); i++)
				loaded &= fromServer((ImageView) strip.getChildAt(i).findViewById(R.id.avatar));
			return loaded;
		});
		View screen = main.getWindow().getDecorView();
		// The decor view must already be laid out. A zero width or height makes createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The target directory must already exist, because FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: target/main-screen.png");
	}

	/** Whether the view shows a loaded picture rather than a placeholder from the app's resources. */
	private static boolean fromServer(ImageView view) {
		Drawable picture = view.getDrawable();
		// A resource id of 0 means the drawable was not created from an app resource.
		return picture != null && shadowOf(picture).getCreatedFromResId() == 0;
	}
}
