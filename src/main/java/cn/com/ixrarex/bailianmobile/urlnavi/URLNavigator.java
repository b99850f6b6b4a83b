/*
 * Routes custom-scheme URLs to in-app pages. navigate asks the URLSchemaManager to turn the URL
 * into an InnerComponentDesc and, only when one comes back, passes its page id and parameter to
 * the PageManager singleton along with the caller's activity. isNavigable and
 * getNavigableComponentTypes delegate to the same manager, which each navigator creates for
 * itself.
 */
package cn.com.ixrarex.bailianmobile.urlnavi;

import android.app.Activity;

import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.urlnavi.urlparser.InnerComponentDesc;
import cn.com.ixrarex.bailianmobile.urlnavi.urlparser.URLSchemaManager;

import java.util.List;

/**
 * BLApp schema中回到内嵌页面的路由器
 */
public class URLNavigator {
    protected URLSchemaManager um;

    public URLNavigator(){
        um = new URLSchemaManager();
    }

    /**
     * 尝试将URL解析为内嵌页面并导航过去
     * @param url,用于跳转页面的URL
     * @param act,传入的安卓当前活动
     * @return true表示URL被解析为内嵌页面并已交给PageManager跳转；false表示本路由器无法处理该URL
     */
    public boolean navigate(String url, Activity act){
        boolean ret = false;
        // null here covers both a URL no adapter recognizes and a recognized URL whose id the
        // adapter rejected, so neither reaches PageManager.
        InnerComponentDesc icd = um.parseURL(url);
        if (icd!=null){
            PageManager.getInstance().navigate(act,icd.pageId,icd.param);
            ret = true;
        }
        return ret;
    }

    /**
     * 询问本路由器能否对某个指定url进行处理
     */
    public boolean isNavigable(String url){
        return um.isRecognized(url);
    }

    /**
     * 获取URLNavigator 支持的组件类型列表
     */
    public List<String> getNavigableComponentTypes(){
        return um.getAdapterTypes();
    }
}
