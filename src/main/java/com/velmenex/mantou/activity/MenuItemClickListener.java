/*
 * Handles taps in the sliding menu's category list. The request itself runs in DelayedSelectTask,
 * posted to a Handler bound to the calling thread, and that task also resets selectedIndex to 0.
 */
package com.velmenex.mantou.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Selecting a category closes the menu, clears all placed stickers, then loads its images after a
 * delay.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	private final SlidingMenu menu;

	MenuItemClickListener(MainActivity mainactivity, SlidingMenu slidingmenu) {
		activity = mainactivity;
		menu = slidingmenu;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, final int position, long l) {
		// The menu is toggled first, and the category request waits 120 ms.
		menu.toggle();
		if (activity.stickers != null && activity.stickers.size() > 0) {
			for (int i = 0; i < activity.stickers.size(); i++)
				activity.stickerContainer.removeView(activity.stickers.get(i));

			activity.stickers.clear();
		}
		(new Handler()).postDelayed(new DelayedSelectTask(this, position), 120L);
	}
}
