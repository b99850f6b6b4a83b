package com.galronor.beacon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.util.LogUtil;

public class BeaconShowActivity extends Activity implements View.OnClickListener {
    /**
     * Extra key that callers use to pass the page address; read by loadUrlFromIntent for both the
     * first Intent and later ones.
     */
    public static final String INTENT_BEACONSHOW_URL = "beaconshow_url";

    private WebView webView;

    private ImageView indexIcon0;
    private ImageView indexIcon1;
    private ImageView indexIcon2;
    private ImageView indexIcon3;
    private ImageView indexIcon4;

    /**
     * Last address taken from an Intent, stored before any scheme is added; null until the first
     * load.
     */
    private String currentUrl = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history and consumes the key while history exists; only
        // with no history left does the activity handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_globalbuytwolevelpage);
        initFindViewById();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.v("BeaconShowActivity","onResume->initFindViewById");
    }

    @Override
    public void onNewIntent(Intent intent) {
        loadUrlFromIntent(intent);
    }

    private void initFindViewById() {
        webView = (WebView) findViewById(R.id.BeaconWebView);
        indexIcon0 = (ImageView) findViewById(R.id.index_icon_0);
        indexIcon1 = (ImageView) findViewById(R.id.index_icon_1);
        indexIcon2 = (ImageView) findViewById(R.id.index_icon_2);
        indexIcon3 = (ImageView) findViewById(R.id.index_icon_3);
        indexIcon4 = (ImageView) findViewById(R.id.index_icon_4);

        LogUtil.v("BeaconShowActivity","OnCreate->initFindViewById");
        // Scripts and zoom are set up before the first load so the initial page gets them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // 体验用WebChromeClient来实现。其是WebViewClient的辅助并且其功能要比WebViewClient强大得多
        webView.setWebChromeClient(new WebChromeClient());
        loadUrlFromIntent(getIntent());

        //绑定按钮事件
        indexIcon0.setOnClickListener(this);
        indexIcon1.setOnClickListener(this);
        indexIcon2.setOnClickListener(this);
        indexIcon3.setOnClickListener(this);
        indexIcon4.setOnClickListener(this);
    }

    private void loadUrlFromIntent(Intent intent) {
        String url = intent.getStringExtra(INTENT_BEACONSHOW_URL);
        // Loads when nothing was loaded yet or the address changed; a second Intent with the same
        // address in different case loads nothing.
        if (this.currentUrl == null || this.currentUrl.trim().equals("")
                || !this.currentUrl.equalsIgnoreCase(url)) {
            currentUrl = url;
            if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                url = "http://" + url;
            }

            webView.loadUrl(url);

            // 如果不设置WebViewClient，请求会跳转系统浏览器
            webView.setWebViewClient(new BeaconWebViewClient(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each icon only shows its index as a short toast.
            case R.id.index_icon_0:
                Toast.makeText(this, "0", Toast.LENGTH_SHORT).show();
                break;
            case R.id.index_icon_1:
                Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
                break;
            case R.id.index_icon_2:
                Toast.makeText(this, "2", Toast.LENGTH_SHORT).show();
                break;
            case R.id.index_icon_3:
                Toast.makeText(this, "3", Toast.LENGTH_SHORT).show();
                break;
            case R.id.index_icon_4:
                Toast.makeText(this, "4", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
