/*
 * ScrollView with a single optional listener that receives each scroll change after the ScrollView
 * has handled it.
 */
package cn.com.ixrarex.bailianmobile.view.blpull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a ScrollListener (用于吸顶的分类栏).
 */
public class BLScrollView extends ScrollView {

	public interface ScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private ScrollListener scrollListener;

	public BLScrollView(Context context) {
		super(context);
	}

	public BLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BLScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		// Only one listener is kept; setting another replaces it, and null stops the callbacks.
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// The arguments pass through unchanged: the new and old horizontal and vertical
			// offsets in pixels.
			scrollListener.onScroll(l, t, oldl, oldt);
		}
	}
}
