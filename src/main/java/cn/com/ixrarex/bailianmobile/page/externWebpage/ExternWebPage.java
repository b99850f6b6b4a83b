/*
 * Shows an external web page, whose address comes from the page's JSON params, inside a WebView
 * with JavaScript, DOM storage, database and app cache turned on. onCreate wires the title bar and
 * configures the WebView. It registers ExternWebPageExposeJsApi under the name _ExPageJsApi so
 * page scripts can open native pages or close this one. It then appends a v=1 query parameter,
 * writes the login cookie for that address and loads it. Titles reported by the WebView flow into
 * the title bar through setTitleName, load errors reveal error_view, and the back key walks the
 * WebView history before leaving the page.
 */
package cn.com.ixrarex.bailianmobile.page.externWebpage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternWebPage extends NativePage {

    private WebView mWebView;
    private LinearLayout error_view;
    private ExternWebPageExposeJsApi jsApi;

    ImageView iv_back;
    TextView tv_close,tv_title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.extern_webpage);
        // Title-bar views must be looked up before initdata attaches click listeners to them.
        initview();
        initdata();
        mWebView = (WebView) findViewById(R.id.webView);

        error_view = (LinearLayout) findViewById(R.id.error_view);

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSaveFormData(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Database storage and the app cache below both live in the same app-private cms_database
        // directory.
        String dir = getApplicationContext().getDir("cms_database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);
        // The cap works out to 1024 * 1024 * 100 = 104,857,600 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 100);
        String appCachePath = getApplicationContext().getDir("cms_database", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Clears any objects registered under these three names, so the only named bridge pages
        // can reach is the _ExPageJsApi added next.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        // The bridge holds this activity weakly, so script calls arriving after the page is gone
        // do nothing.
        jsApi = new ExternWebPageExposeJsApi(this);
        mWebView.addJavascriptInterface(jsApi, "_ExPageJsApi");

        // A failed load shows error_view over the page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                error_view.setVisibility(View.VISIBLE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleName(title);
            }
        });

        // Only a back press with history to return to is consumed. Every other key, and back on
        // the first loaded page, returns false so the activity handles it as usual.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) // 表示按返回键
                    {
                        mWebView.goBack(); // 后退
                        return true; // 已处理
                    }
                }
                return false;
            }
        });

        // params must be a JSON object with a url string. A missing key throws JSONException,
        // which is only printed, so nothing is loaded.
        try {
            JSONObject jsonObject = new JSONObject(this.params);
            String url = jsonObject.getString("url");
            if (url != null && !"".equals(url)) {
                // Picks the separator for v=1, so page becomes page?v=1 and page?a=2 becomes
                // page?a=2&v=1; the cookie is then set against this suffixed address.
                if (url.indexOf("?") != -1) {
                    url += "&v=1";
                } else {
                    url += "?v=1";
                }
                //加上我们登陆以后获取的cookie
                ExternWebPage.this.syncCookie(this, url, AppContext.getInstance().isLogin() ? AppContext.getInstance().getUserInfo().getMember_id() : "");
            }
            mWebView.loadUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Back arrow and close text behave identically: both hand this page to PageManager.back with
     * no result data.
     */
    private void initdata() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageManager.getInstance().back(ExternWebPage.this,null,null);
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageManager.getInstance().back(ExternWebPage.this,null,null);
            }
        });
    }
    /**
     * Called from onReceivedTitle, so the title bar follows the document title of each page
     * loaded.
     */
    public void setTitleName(String titlename) {
        tv_title_name.setText(titlename);
    }
    private void initview() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
    }


    /**
     * Tears the WebView down with the page; mWebView must not be used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Wipes every session and persistent cookie, then stores a single mld cookie holding memberID
     * for the given url. For a logged-out user memberID is an empty string, giving mld=;.
     * CookieSyncManager is created first because its getInstance call at the end requires that.
     * Any failure is only logged, and the page still loads.
     */
    private void syncCookie(Context context, String url, String memberID) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String cookie = "mld=" + memberID + ";";
            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("Nat: webView.syncCookie failed", e.toString());
        }
    }
}
