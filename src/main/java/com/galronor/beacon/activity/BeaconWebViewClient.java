/*
 * Keeps link navigation inside the WebView by loading each requested URL itself; load errors are
 * ignored.
 */
package com.galronor.beacon.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BeaconWebViewClient extends WebViewClient {
    final BeaconShowActivity activity;
    BeaconWebViewClient(BeaconShowActivity act) {
        activity = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the host app handled the URL, so it is not handed to
        // another app.
        view.loadUrl(url);
        return true;
    }

    /*
     * onReceivedError 方法是当加载错误的时候会回调的，这里不做处理。
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

}
