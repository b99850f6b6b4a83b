/*
 * Pull-to-refresh container whose refreshable view is a BLScrollView, so a scroll listener can be
 * set on getRefreshableView(). The base class calls createRefreshableView to build the inner view.
 * It then asks isReadyForPullStart and isReadyForPullEnd whether the top or bottom edge has been
 * reached before a pull may begin. The inner view also forwards over-scrolls to OverscrollHelper.
 */
package cn.com.ixrarex.bailianmobile.view.blpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * PullToRefreshScrollView (Chris Banes, Apache 2.0) over a BLScrollView, so that the page can
 * listen to the scroll position of the refreshable view.
 */
public class BLPullToRefreshScrollView extends PullToRefreshBase<BLScrollView> {

	public BLPullToRefreshScrollView(Context context) {
		super(context);
	}

	public BLPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BLPullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public BLPullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected BLScrollView createRefreshableView(Context context, AttributeSet attrs) {
		BLScrollView scrollView = new InternalScrollView(context, attrs);
		// Gives the inner view the library's scrollview id, so its state can be saved and restored
		// with the view hierarchy.
		scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = getRefreshableView().getChildAt(0);
		if (null != scrollViewChild) {
			// Ready once the scroll offset covers the child's extra height. A 1500 px child in a
			// 1000 px view is ready at scrollY 500.
			return getRefreshableView().getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}

	final class InternalScrollView extends BLScrollView {

		public InternalScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Passes the inner view's own scroll range, so the helper can tell an over-scroll past
			// either end from a normal scroll.
			OverscrollHelper.overScrollBy(BLPullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY,
					getScrollRange(), isTouchEvent);
			return returnValue;
		}

		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// The range excludes vertical padding, and a child shorter than the viewport gives
				// 0 rather than a negative range.
				scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}
}
