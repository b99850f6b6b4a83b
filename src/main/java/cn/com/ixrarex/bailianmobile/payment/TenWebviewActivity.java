/*
 * Hosts an external payment page in a WebView and closes itself when the flow reaches a return URL
 * taken from a string resource. The page is fetched with a GET of the url extra. Three JavaScript
 * interface names are removed before the first load and again before each followed link. The
 * header icon and the back key both walk the WebView history first and leave the activity only
 * when no history remains.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

@SuppressLint("SetJavaScriptEnabled")
public class TenWebviewActivity extends Activity {
	private ImageView back;
	private TextView titleTv;
	private ProgressWebView webView;
	
	private String url;
	private String param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tenpayweb);
		url = getIntent().getStringExtra("url");
		param = getIntent().getStringExtra("param");
		initView();
	}

	private void initView() {
		back = (ImageView) this.findViewById(R.id.cashier_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
		});
		titleTv = (TextView) this.findViewById(R.id.head_tv);
		titleTv.setText("财付通");
		webView = (ProgressWebView) this.findViewById(R.id.tenpaywebview);
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Removed before loading, so the first page already runs without these names.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.loadUrl(url);
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = true;
		// Returns true after going back, so the key is consumed. Any other key, or back with no
		// history, falls to the default handling, which finishes the activity on back.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isFinishing()){
		    webView.stopLoading();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Repeated here because every followed link is loaded through this path.
			view.removeJavascriptInterface("searchBoxJavaBridge_");
			view.removeJavascriptInterface("accessibility");  
		    view.removeJavascriptInterface("accessibilityTraversal"); 
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			Log.e("startUrl", url);
			// The return address is matched by prefix as soon as loading starts, so the activity
			// closes without rendering that page, and super is skipped in that case.
			String resultUrl = getString(R.string.payment_tenpay_return_url);
			if (url.startsWith(resultUrl)) {
				finish();
			}else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			Log.e("finishUrl", url);
			
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
