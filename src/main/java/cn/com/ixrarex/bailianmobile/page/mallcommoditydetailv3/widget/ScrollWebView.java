/*
 * Reports the scroll position of a WebView to one optional listener, so a parent can track where
 * the page is scrolled.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 报告滚动位置的 WebView。
 */
public class ScrollWebView extends WebView {

	public interface OnScrollListener {
		void onScrollChanged(int l, int t);
	}

	private OnScrollListener onScrollListener;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class runs first, then only the new offsets l and t are passed on.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(l, t);
		}
	}
}
