/*
 * Shows an HTML fragment inside a pull-to-refresh web view, where the pull gesture only hands
 * control back to the commodity activity's first layout. The url field is not fetched as an
 * address: it is inserted as the body of a generated page whose viewport scale is derived from the
 * device width. Links clicked inside the page load in the same view.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.IBLCommodityMainViewController;
import cn.com.ixrarex.bailianmobile.utils.DeviceInfoUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class WebViewFragment extends Fragment{
	private static final String TAG = WebViewFragment.class.getSimpleName();
	
	private PullToRefreshWebView webView;
	/**
	 * Holds HTML body markup, not an address; it starts as an empty string, so only an explicit
	 * null passed to the constructor reaches the noData page.
	 */
	private String url = "";
	private View v;
	private String noData = "<html><body><font size='16px'>暂无数据</font></body></html>";
	
	public WebViewFragment() {
		super();
	}
	public WebViewFragment(String data) {
		super();
		this.url = data;
	}
	@SuppressLint("SetJavaScriptEnabled") @Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_web_view, null);
		webView = (PullToRefreshWebView) v.findViewById(R.id.webView_in_commodity);
		webView.getLoadingLayoutProxy().setPullLabel("下拉返回商品详情");
		webView.getLoadingLayoutProxy().setReleaseLabel("释放返回商品详情");
		webView.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		webView.getLoadingLayoutProxy().setLoadingDrawable(null);
		webView.getLoadingLayoutProxy().setTextSize(12);
		webView.getLoadingLayoutProxy().setShopDetails();
		webView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				webView.onRefreshComplete();
				if (getActivity() instanceof IBLCommodityMainViewController) {
					((IBLCommodityMainViewController) getActivity()).backToFirstLayout();
				}
				
			}
		});

		// JavaScript, zoom without on-screen controls, and a wide-viewport overview layout let the
		// injected markup be scaled to fit the screen.
		webView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
		webView.getRefreshableView().getSettings().setSupportZoom(true);
		webView.getRefreshableView().getSettings().setBuiltInZoomControls(true);
		webView.getRefreshableView().getSettings().setDisplayZoomControls(false);
		webView.getRefreshableView().getSettings().setUseWideViewPort(true);
		webView.getRefreshableView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getRefreshableView().getSettings().setLoadWithOverviewMode(true);

		webView.getRefreshableView().setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				view.loadUrl(url);
				return true;
			}
		});


		if(url != null) {
			// Maps a 750-unit page width onto the device width less 10 pixels; for a
			// 1080-pixel-wide device, (1080 - 10) / 750 ≈ 1.427.
			Float initialscale = (DeviceInfoUtil.getDeviceWidth(getActivity()) - 10) / 750.f;
			String htmlString =
					String.format("<html><head><meta name='viewport' content='user-scalable=yes, initial-scale=%f, maximum-scale=2.0, minimum-scale=0.1'/>" +
							"<script type='text/javascript' src='jquery.min.js'></script></head><body>%s</body></html>", initialscale, url);

			webView.getRefreshableView().loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
			// setInitialScale takes a percentage, so 1.427 becomes 142 after truncation, matching
			// the initial-scale in the viewport meta tag.
			webView.getRefreshableView().setInitialScale((int)(initialscale * 100f));

		} else {
			webView.getRefreshableView().loadDataWithBaseURL(null, noData, "text/html", "utf-8", null);
		}
		return v;
	}
}
