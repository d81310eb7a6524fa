/*
 * Toggles the sliding menu open or closed on each click of the view it is set on.
 */
package com.velmenex.mantou.activity;

import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

class MenuToggleListener implements View.OnClickListener {

	final MainActivity activity;
	private final SlidingMenu menu;

	MenuToggleListener(MainActivity mainactivity, SlidingMenu slidingmenu) {
		activity = mainactivity;
		menu = slidingmenu;
	}

	@Override
	public void onClick(View view) {
		menu.toggle();
	}

}
