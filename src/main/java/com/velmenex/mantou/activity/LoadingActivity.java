/*
 * Shows a splash image and then runs LaunchMainTask after a short delay. When the launch intent
 * only brings an existing task to the front, the activity finishes at once without showing
 * anything.
 */
package com.velmenex.mantou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.velmenex.mantou.R;
import com.velmenex.mantou.net.BitmapHelper;

public class LoadingActivity extends Activity {
	private ImageView splashImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// skip the splash screen when the task is only brought back to front
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_loading);
			splashImage = (ImageView) findViewById(R.id.splashImage);
			// The splash bitmap is loaded through BitmapHelper rather than set as a drawable
			// resource directly.
			splashImage.setImageBitmap(BitmapHelper.loadBitmap(this, R.drawable.bg403));
			Handler handler = new Handler();
			// The 700 ms delay is how long the splash stays on screen before LaunchMainTask runs.
			handler.postDelayed(new LaunchMainTask(this), 700);
		}
	}
}
