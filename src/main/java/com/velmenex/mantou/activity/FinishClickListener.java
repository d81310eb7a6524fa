/*
 * Click handler that closes the ImagePagerActivity it was built with.
 */
package com.velmenex.mantou.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final ImagePagerActivity activity;

	FinishClickListener(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.finish();
	}
}
