/*
 * Pull-down layer whose content child is a web view; all dragging and the release callback come
 * from PullDownRefreshLayout.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图文详情的下拉层：child 0 是 ScrollWebView，在网页顶部下拉并松手时运行监听（返回商品简介）。
 */
public class WebViewRefreshLayout extends PullDownRefreshLayout {

	public WebViewRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
