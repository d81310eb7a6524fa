/*
 * Updates the page counter text whenever the pager settles on a page; the scroll callbacks are
 * left empty.
 */
package com.velmenex.mantou.activity;

import android.support.v4.view.ViewPager;

import com.velmenex.mantou.R;

class PageIndicatorListener implements ViewPager.OnPageChangeListener {
	final ImagePagerActivity activity;

	PageIndicatorListener(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position is zero-based, so the first of five pages formats with 1 and 5.
		String text = activity.getString(R.string.viewpager_indicator, position + 1, activity.viewPager.getAdapter().getCount());
		activity.pageIndicator.setText(text);
	}
}
