/*
 * Shows a web page for adding a bank card. It posts form data to a URL from the intent and closes
 * when the page flow reaches a caller-given return URL. onCreate reads the extras url, param,
 * pageReturnUrl and from before initView uses them. The header back icon, the system back key and
 * reaching the return page all set the same result: code 900 when from is "safepass", otherwise
 * 500, then the activity finishes.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class SafepassWebActivity extends Activity {
	private ImageView back;
	private TextView titleTv;
	private ProgressWebView webView;
	
	private String url;

	private String ParamData;
	private String pageReturnUrl;
	/**
	 * Only the value "safepass" changes the behaviour. Anything else, including a missing extra,
	 * picks result 500.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.safepass_web_layout);
		url = getIntent().getStringExtra("url");
		ParamData = getIntent().getStringExtra("param");
		pageReturnUrl = getIntent().getStringExtra("pageReturnUrl");
		from = getIntent().getStringExtra("from");
		initView();
	}

	private void initView() {
		back = (ImageView) this.findViewById(R.id.cashier_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("safepass".equals(from)){
					Intent intent = new Intent(SafepassWebActivity.this, SafepassActivity.class);
					// The intent's target class is not started; the intent only carries the result
					// back to the caller's onActivityResult.
					setResult(900, intent);
					finish();
				}else{
					Intent intent = new Intent(SafepassWebActivity.this, CashierActivity.class);
					setResult(500, intent);
					finish();
				}
			}
		});
		titleTv = (TextView) this.findViewById(R.id.head_tv);
		titleTv.setText("添加银行卡");
		webView = (ProgressWebView) this.findViewById(R.id.safe_webview);
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// param is converted to GBK bytes and sent as the POST body, so the server receives it in
		// that charset.
		webView.postUrl(url,
				EncodingUtils.getBytes(ParamData,
					"gbk"));
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in the same view, which keeps the user inside this activity.
			// Returning true stops the system from also handling the link.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			Log.e("startUrl", url);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			Log.e("finishUrl", url);
			// Matching is by prefix, so the return URL with any query string appended also ends
			// the activity. The pageReturnUrl extra must be present, or startsWith throws.
			if (url.startsWith(pageReturnUrl)) {
				if("safepass".equals(from)){
					Intent intent = new Intent(SafepassWebActivity.this, SafepassActivity.class);
					setResult(900, intent);
					finish();
				}else{
					Intent intent = new Intent(SafepassWebActivity.this, CashierActivity.class);
					setResult(500, intent);
					finish();
				}
			}
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses any page that has a certificate problem, so that page is not
			// loaded.
			handler.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Loading is stopped only when the activity is going away, not on a plain pause.
		if(isFinishing()){
		    webView.stopLoading();
		}
	}
	@Override
	public void onBackPressed() {
		if("safepass".equals(from)){
			Intent intent = new Intent(SafepassWebActivity.this, SafepassActivity.class);
			setResult(900, intent);
			finish();
		}else{
			Intent intent = new Intent(SafepassWebActivity.this, CashierActivity.class);
			setResult(500, intent);
			finish();
		}
	}
}
