/*
 * A grid view with header and footer support that tells a pull-to-refresh container when pulls are
 * allowed. Pulling down is allowed only at the top, pulling up only at the bottom, and a flag
 * blocks both.
 */
package cn.com.ixrarex.bailianmobile.view.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.ixrarex.bailianmobile.view.widget.GridViewWithHeaderAndFooter;

public class PullableGridViewWithHeaderAndFooter extends
		GridViewWithHeaderAndFooter implements Pullable {
	/**
	 * When true, both checks return false whatever the scroll position.
	 */
	protected boolean requestCancelPull; 
	
	public PullableGridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public PullableGridViewWithHeaderAndFooter(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridViewWithHeaderAndFooter(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		boolean canPull = false;
		if (!requestCancelPull) {
			// An empty grid allows pulling. Otherwise position 0 must be visible, with its first
			// child not scrolled above the grid's top edge.
			if (getCount() == 0) {
				// 没有item的时候也可以下拉刷新
				canPull = true;
			} else if (getFirstVisiblePosition() == 0
					&& getChildAt(0).getTop() >= 0) {
				// 滑到GridView可以滑动的顶部了
				canPull = true;
			} else {
				canPull = false;
			}
		}
		return canPull;
	}

	@Override
	public boolean canPullUp() {
		boolean canPull = false;
		if (!requestCancelPull) {
			// The child index is the last visible position minus the first. With positions 8 to 19
			// visible in a 20-item grid, it is 11, and that child's bottom must fit within the
			// measured height.
			if (getCount() == 0) {
				// 没有item的时候也可以上拉加载
				canPull = true;
			} else if (this.getLastVisiblePosition() == (this.getCount() - 1)
					&& getChildAt(getLastVisiblePosition()
							- getFirstVisiblePosition()) != null
					&& getChildAt(
							getLastVisiblePosition()
									- getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) {
				// 滑到底部了
				canPull = true;
			}else{
				canPull=false;
			}
		}
		return canPull;
	}
	
	/**
	 * Sets the flag that both checks read.
	 */
	public void requestCancalPull(boolean stopPull) {
		this.requestCancelPull = stopPull;
	}

}
