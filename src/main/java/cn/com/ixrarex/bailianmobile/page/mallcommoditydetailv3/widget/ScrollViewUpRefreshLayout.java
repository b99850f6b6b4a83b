/*
 * Pull-down layer whose content child is a scroll view; all dragging and the release callback come
 * from PullDownRefreshLayout.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 规格参数的下拉层：child 0 是 ListenerScrollView，在顶部下拉并松手时运行监听（返回商品简介）。
 */
public class ScrollViewUpRefreshLayout extends PullDownRefreshLayout {

	public ScrollViewUpRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
