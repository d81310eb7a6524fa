// Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), written from the app's
// calls: it holds the menu view behind the activity's content and toggle() slides the content
// aside by the behind width to show the menu, and back. No dragging, shadow or fade.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private View content;
	private boolean showing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only the left menu is used. */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	/** The menu leaves offset pixels of the content in view. */
	public void setBehindOffsetRes(int resId) {
		setBehindWidth(getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int width) {
		behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public void setFadeDegree(float degree) {
	}

	/** Moves the activity's content view into this container, in front of the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows the menu when it is hidden, hides it when it is shown. */
	public void toggle() {
		showing = !showing;
		behind.setVisibility(showing ? VISIBLE : GONE);
		content.setTranslationX(showing ? behind.getLayoutParams().width : 0);
	}
}
