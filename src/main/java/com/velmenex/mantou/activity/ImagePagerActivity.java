/*
 * Shows the images listed in the shared FBApplication.imageRecords JSON array as swipeable
 * full-screen pages. onCreate inflates one page per record, starts an asynchronous ImageLoader
 * load with a progress-bar listener, and hands all pages to ImagePagerAdapter at once. A "current
 * of total" indicator is kept up to date by PageIndicatorListener, and tapping any image triggers
 * FinishClickListener. The starting page comes from the "image_index" extra, or from saved state
 * after recreation.
 */
package com.velmenex.mantou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenex.mantou.R;
import com.velmenex.mantou.adapter.HackyViewPager;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ImagePagerActivity extends Activity {

	/**
	 * Page to open on; defaults to 0 when the intent carries no "image_index".
	 */
	private int currentPosition;
	private DisplayImageOptions displayOptions;
	TextView pageIndicator;
	HackyViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		displayOptions = AppUtils.createImageOptions(R.drawable.icon404_photo);
		currentPosition = getIntent().getIntExtra("image_index", 0);

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		// Every page is built up front, so memory grows with the record count; with 5 records, 5
		// views are inflated here.
		List<View> pageViews = new ArrayList<View>(FBApplication.imageRecords.length());
		for (int index = 0; index < FBApplication.imageRecords.length(); index++) {
			View pageView = getLayoutInflater()
					.inflate(R.layout.item_pager_image, null);
			ImageView pageImage = (ImageView) pageView.findViewById(R.id.image);
			pageImage.setOnClickListener(new FinishClickListener(this));
			ProgressBar loadingProgress = (ProgressBar) pageView
					.findViewById(R.id.loading);
			try {
				ImageLoader.getInstance().displayImage(
						FBApplication.imageRecords.getJSONObject(index)
								.getString("src"), pageImage,
						displayOptions,
						new ProgressImageLoadListener(this, loadingProgress));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pageViews.add(pageView);
		}
		viewPager.setAdapter(new ImagePagerAdapter(this, pageViews));

		pageIndicator = (TextView) findViewById(R.id.page_indicator);
		// The indicator starts at 1 out of the adapter count, e.g. "1/5" for five records, even
		// when a later page is selected below.
		String indicatorText = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter()
				.getCount());
		pageIndicator.setText(indicatorText);

		viewPager
				.setOnPageChangeListener(new PageIndicatorListener(this));
		// A saved position takes priority over the intent extra, so rotating the screen keeps the
		// user on the page they had reached.
		if (savedInstanceState != null)
			currentPosition = savedInstanceState.getInt("STATE_POSITION");
		viewPager.setCurrentItem(currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the visible page under the same key onCreate reads back.
		outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
	}
}
