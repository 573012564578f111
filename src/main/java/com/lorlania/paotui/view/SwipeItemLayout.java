package com.lorlania.paotui.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A row that swipes left: the content is on the left and the menu hidden on the right; swiping left
 * reveals the menu (SwipeListView handles the swiping).
 */
public class SwipeItemLayout extends ViewGroup {
	private View content;
	private View menu;
	private Scroller openScroller;
	private Scroller closeScroller;
	private Scroller scroller;

	public SwipeItemLayout(View content, View menu, Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(content.getContext());
		this.content = content;
		this.menu = menu;
		openScroller = new Scroller(getContext(), openInterpolator);
		closeScroller = new Scroller(getContext(), closeInterpolator);
		scroller = closeScroller;
		addView(content);
		addView(menu);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = content.getMeasuredHeight();
		menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		content.layout(0, 0, width, content.getMeasuredHeight());
		menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
	}

	public int getMenuWidth() {
		return menu.getMeasuredWidth();
	}

	// Follows the finger to x (0 is closed, the menu width is fully open).
	public void swipe(int x) {
		scroller.abortAnimation();
		scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
	}

	public void smoothOpen() {
		scroller = openScroller;
		scroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 300);
		invalidate();
	}

	public void smoothClose() {
		scroller = closeScroller;
		scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
