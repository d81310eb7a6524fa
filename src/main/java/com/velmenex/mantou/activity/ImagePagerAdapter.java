/*
 * Pager adapter over a fixed list of prebuilt views. Each page's view is also its key: it is added
 * to the pager when instantiated and removed when destroyed.
 */
package com.velmenex.mantou.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class ImagePagerAdapter extends PagerAdapter {
	final ImagePagerActivity activity;
	List<View> views;

	public ImagePagerAdapter(ImagePagerActivity imagePagerActivity, List list) {
		this.activity = imagePagerActivity;
		views = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// An identity check is enough because instantiateItem returns the view itself as the page
		// key.
		return arg0 == arg1;
	}
}
