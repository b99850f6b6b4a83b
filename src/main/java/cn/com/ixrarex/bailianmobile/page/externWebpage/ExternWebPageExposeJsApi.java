/*
 * Lets scripts in the external web page drive native navigation. navigate turns a hash-style route
 * such as #productshowlistpage/5 into a PageManager page id plus an optional JSON params string,
 * and close pops the hosting page. The host activity is held through a WeakReference, and both
 * methods do nothing once it has been collected.
 */
package cn.com.ixrarex.bailianmobile.page.externWebpage;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;

import java.lang.ref.WeakReference;

/**
 * 活动页面js接口
 *
 */
public class ExternWebPageExposeJsApi {

    /**
     * Weak so that the bridge, which the WebView keeps referenced, does not hold the activity in
     * memory.
     */
    private WeakReference<Activity> mHost;

    public ExternWebPageExposeJsApi(Activity host) {
        mHost = new WeakReference<Activity>(host);
    }
    /**
     *  跳转活动页面H5
     * @param url url
     */
    @JavascriptInterface
    public void navigate(String url) {
        Activity activity = mHost.get();
        if (activity != null) {
            String pageId = null;
            String params = null;
            // Routes are matched by prefix in this order, and a url matching none leaves pageId
            // null so nothing happens. Text after the first / becomes a parameter:
            // #mallcommoditydetailpage/123 splits into #mallcommoditydetailpage and 123, yielding
            // {"goodsid":123}.
            if (url.startsWith("#mallcommoditydetailpage")) {
                //商城系统商品详情页
                pageId = "mallcommoditydetailv2";
                if (url.contains("/")) {
                    String path[] = url.split("/");
                    if (path.length > 1) {
                        // The segment is inserted without quotes, so a numeric id becomes a JSON
                        // number.
                        params = String.format("{\"goodsid\":%s}", path[1]);
                    }
                }
            } else if (url.startsWith("#productshowlistpage")) {
                //商品陈列列表页
                pageId = "productshowlist";
                if (url.contains("/")) {
                    String path[] = url.split("/");
                    if (path.length > 1) {
                        params = String.format("{\"categoryid\":%s}", path[1]);
                    }
                }
            } else if (url.startsWith("#flashsalemainpage")) {
                //限时抢购首页
                pageId = "flashSaleMain";
            } else if (url.startsWith("#boomsalepage")) {
                pageId = "boomSale";
            } else if (url.startsWith("#quickhomepage")) {
                //快递到家
                if (AppContext.getInstance().isLogin()) {
                    // Login-gated routes send a logged-out user to the login page instead of the
                    // target.
                    pageId = "quickhomeaddress";
                } else {
                    pageId = "login";
                }
            } else if (url.startsWith("#basketorderpage")) {
                pageId = "newBasket";
            } else if (url.startsWith("#freshchannelpage")) {
                pageId = "freshchannel2";
            } else if (url.startsWith("#globalbuyhomepage")) {
                pageId = "globalBuyHome";
            } else if (url.startsWith("#seasonfreshpage")) {
                //应季首页
                pageId = "productshownewlist";
            } else if (url.startsWith("#shakephonepage")) {
                //摇一摇
                if (AppContext.getInstance().isLogin()) {
                    pageId = "shake";
                } else {
                    pageId = "login";
                }
            } else if (url.startsWith("#couponCenterPage")) {
                //优惠券中心
                pageId = "couponCenter";
                if (url.contains("/")) {
                    String path[] = url.split("/");
                    if (path.length > 1) {
                        // Unlike the other routes, this segment is quoted, so couponCenter
                        // receives it as a JSON string.
                        params = String.format("{\"param\":\"%s\"}", path[1]);
                    }
                }
            } else if (url.startsWith("#basketorderlistpagev2")) {
                pageId = "basketorderlistv2";
                if (url.contains("/")) {
                    String path[] = url.split("/");
                    if (path.length > 1) {
                        params = String.format("{\"basketId\":%s}", path[1]);
                    }
                }
            } else if (url.startsWith("#flashsaleproductspage")) {
                //限时抢购商品列表
                pageId = "flashSaleProducts";
                if (url.contains("/")) {
                    String path[] = url.split("/");
                    // Needs two segments: #flashsaleproductspage/7/1 yields
                    // {"flashId":7,"isStart":"1"}. With fewer segments the page still opens, with
                    // null params.
                    if (path.length > 2) {
                        params = String.format("{\"flashId\":%s,\"isStart\":\"%s\"}", path[1], path[2]);
                    }
                }
            }

            // Routes without segments reach PageManager with params still null.
            if (pageId != null) {
                PageManager.getInstance().navigate(activity, pageId, params);
            }
        }
    }

    @JavascriptInterface
    public void close() {
        Activity activity = mHost.get();
        if (activity != null) {
            // 与关闭按钮相同: 出栈并关闭本页
            PageManager.getInstance().back(activity, null, null);
        }
    }
}
