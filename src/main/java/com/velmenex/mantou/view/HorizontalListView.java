/*
 * Lays out every adapter item side by side in one row and scrolls the row with a horizontal drag.
 * setAdapter creates one child per item up front, and onMeasure sums their widths into
 * contentWidth. onLayout places the children from the left padding, shifted left by scrollOffset.
 * The list takes every touch: a move past the touch slop becomes a drag that changes scrollOffset
 * and lays the row out again. A tap lifted over a child fires performItemClick for that child.
 */
package com.velmenex.mantou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的所有项排成一行，手指拖动横向滚动，点击某项交给 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** 横向滚动距离和所有项的总宽度 */
	private int scrollOffset, contentWidth;
	/**
	 * downX is where the gesture started and is used for the slop test; lastX is the x of the
	 * previous event and gives each step of scrolling.
	 */
	private float downX, lastX;
	private boolean dragging;
	private final int touchSlop;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// The default layout params are wrap_content in both directions, so every child has
			// params by the time onMeasure reads them.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Width is measured against an unspecified spec, so each child keeps its own width
			// however narrow the list is. Height follows the list's spec minus the vertical
			// padding.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			contentWidth += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Scrolling is done only by laying the children out again at a shifted x.
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** 所有触摸都由列表自己处理 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Children never receive touches; item clicks come from the hit test in onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
				// Once the gesture is a horizontal drag, parents cannot take the rest of it.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// The largest offset brings the last item to the right padding. For example,
				// contentWidth 500 in a 300 px view with 10 px padding on each side leaves 280 px
				// visible and a maximum offset of 220. The maximum is 0 when the content fits.
				int maxOffset = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
				// Moving the finger left raises the offset: from 200, a 30 px move gives 230,
				// which is clamped to 220.
				scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) (x - lastX)));
				requestLayout();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a gesture that never became a drag counts as a tap. The first child whose
			// bounds contain the lift point is clicked with its position and adapter id.
			for (int i = 0; !dragging && i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
					performItemClick(child, i, adapter.getItemId(i));
					break;
				}
			}
			break;
		}
		// lastX is recorded after every event, including the down, so the first move is measured
		// from the touch-down point.
		lastX = x;
		return true;
	}
}
