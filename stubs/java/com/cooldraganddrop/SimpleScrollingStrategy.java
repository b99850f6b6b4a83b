package com.cooldraganddrop;

import android.graphics.Rect;
import android.widget.ScrollView;

/**
 * Stand-in for the CoolDragAndDrop library (not served): scrolls the ScrollView that holds the grid by a fixed step while the dragged item is within a
 * band at the top or bottom of the visible part.
 */
public class SimpleScrollingStrategy implements ScrollingStrategy {

	private final ScrollView mScrollView;
	private final Rect mVisible = new Rect();

	public SimpleScrollingStrategy(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	@Override
	public boolean performScrolling(int x, int y, CoolDragAndDropGridView view) {
		if (mScrollView == null || !view.getLocalVisibleRect(mVisible)) {
			return false;
		}
		int band = Math.max(1, mVisible.height() / 8);
		int step = Math.max(1, band / 4);
		if (y < mVisible.top + band && mScrollView.getScrollY() > 0) {
			mScrollView.smoothScrollBy(0, -step);
			return true;
		}
		if (y > mVisible.bottom - band && mScrollView.canScrollVertically(1)) {
			mScrollView.smoothScrollBy(0, step);
			return true;
		}
		return false;
	}
}
