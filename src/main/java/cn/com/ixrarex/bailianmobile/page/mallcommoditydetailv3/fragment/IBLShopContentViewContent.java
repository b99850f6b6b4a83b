/*
 * A product page with two tabs, a web view and a scrollable spec list, plus a go-to-top button.
 * Setup waits for the first layout pass with a size change; it then finds the child views, wires
 * the listeners and asks the controller for details. When details arrive it chains a request for
 * prop info. Scroll positions and the chosen tab are copied into the controller through a weak
 * reference, and setSysView replays values from there into this page.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.IBLShopContentController;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ListenerScrollView;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ScrollViewUpRefreshLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ScrollWebView;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.WebViewRefreshLayout;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLGoodsPropInfo;
import cn.com.ixrarex.data.entity.BLProductDetails;

import java.lang.ref.WeakReference;

/********************************************
 * 功能说明: Content View
 * 
 * 
********************************************/
public class IBLShopContentViewContent extends RelativeLayout implements View.OnClickListener,IBLShopContentController.OnResultFunctioner{
  
    Context context;//上下文件
    WebViewRefreshLayout  webViewRefreshLayout;//刷新控制
    ScrollWebView webView;//产品介绍
    ListenerScrollView linListenerScrollView;//规格参数
    ScrollViewUpRefreshLayout scrollViewUpRefreshLayout;//调整页面

    Button tabOne;//选项卡一
    Button tabTwo;//选项卡二
    Button goTop;//置顶
    /**
     * Stays true until the first layout pass with a change, so setup runs only once.
     */
    boolean isLoading=true;//是否触发insterView
    /**
     * Set once child views are found; setSysView does nothing before then because the view fields
     * are still null.
     */
    boolean isInit=false;//是否第一次加载东西
    /**
     * The go-to-top button shows only above this offset: y 101 shows it, y 100 hides it.
     */
    int  ScrollHeight=100;//超过多少才显示 置顶按钮
    int  webViewY=0;
    int  scrollViewY=0;
    /**
     * Null until setIBLShopController is called; every use checks both the reference and get()
     * before calling into the controller.
     */
    WeakReference<IBLShopContentController> iblReference;//父控制器控制事件
    /**
     * Passed to the controller as actionId and returned in ResultFun and onFail to tell the
     * details answer (410) from the prop info answer (900).
     */
    int mainActionTag=410;
    int bestActionTag=900;
    public IBLShopContentViewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
 
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onLayout runs on every layout pass; changed together with isLoading limits setup to the
        // first pass with a size change.
        if(changed&&isLoading){
            //只触发一次 process 控件,加载实际拿到customView Layout View
            isLoading=false;
            InitView();//控件加载,实际添加控件view
            isInit=true;//加载一次
            BindData();//数据绑定
        }
    }

    private void BindData() {
        // Cache is allowed, so if the controller already holds details the answer arrives before
        // this call returns.
        getUrlAction(mainActionTag,true);
    }
    /**
     *  获取网络
     * @param tag 类型tag
     * @param isGetCache 是否时缓存
     */
   void  getUrlAction(int tag,boolean isGetCache){
       // Without a live controller nothing is requested; tags other than the two action tags are
       // ignored.
       if(iblReference!=null&&iblReference.get()!=null){
           if(tag==mainActionTag){
               iblReference.get().getMainUrlInfo(isGetCache,tag, this);
           }else if(tag==bestActionTag){
               iblReference.get().getBestSaleUrlInfo(isGetCache,tag, this);
           }
       }
    }
    private void InitView() {
       tabOne=(Button) findViewById(R.id.shop_html_content_tab);
       tabTwo=(Button) findViewById(R.id.shop_fromat_tab);
       webView=(ScrollWebView) findViewById(R.id.shop_webview);
       webViewRefreshLayout =(WebViewRefreshLayout)findViewById(R.id.webview_shop_content);
       scrollViewUpRefreshLayout=(ScrollViewUpRefreshLayout)findViewById(R.id.shop_format);
       linListenerScrollView =(ListenerScrollView)findViewById(R.id.shop_content_guige);
       goTop=(Button)findViewById(R.id.go_top);
       tabOne.setOnClickListener(this);
       tabTwo.setOnClickListener(this);
       goTop.setOnClickListener(this);
       webViewRefreshLayout.setOpenRefresh(false);//禁用刷新
       scrollViewUpRefreshLayout.setOpenRefresh(false);//禁用刷新
    
       webView.loadUrl("http://blog.3g.cnfol.com/");
       webView.setOnScrollListener(new ScrollWebView.OnScrollListener() {
        
            @Override
            public void onScrollChanged(int x, int y) {
                 // Kept locally for tab switches and copied into the controller for the other page
                 // to replay.
                 webViewY=y;
                 isShowGoTop(y);
                 if(iblReference!=null&&iblReference.get()!=null){
                     iblReference.get().webViewY=y;
                 }
            }  
        });
       linListenerScrollView.setOnScrollListener(new ListenerScrollView.OnScrollListener() {
            
            @Override
            public void onScrollChanged(int x, int y) {
                scrollViewY=y;
                isShowGoTop(y);
                if(iblReference!=null&&iblReference.get()!=null){
                    iblReference.get().scrollViewY=y;
                }
            }
        });
       
       // The web tab is shown first and the controller's tab index is set to 0.
       ChangeTab(R.id.shop_html_content_tab);
       
    }
    void goTop(){
        // Both views are reset whichever tab is visible, so the other tab also starts at the top.
        webView.scrollTo(0, 0);
        linListenerScrollView.scrollTo(0, 0);
        goTop.setVisibility(View.GONE);
    }
    void ChangeTab(int rid) {
        // Both panes are hidden first; an id other than the two tabs leaves both hidden.
        webViewRefreshLayout.setVisibility(View.GONE);
        scrollViewUpRefreshLayout.setVisibility(View.GONE);
        if(rid==R.id.shop_html_content_tab){
            // The button state comes from the saved offset of the tab being shown, not from the
            // one being left.
            isShowGoTop(webViewY);
            webViewRefreshLayout.setVisibility(View.VISIBLE);
            if(iblReference!=null&&iblReference.get()!=null){
                iblReference.get().tabIndex=0;
            }
        }else if(rid==R.id.shop_fromat_tab){
            isShowGoTop(scrollViewY);
            scrollViewUpRefreshLayout.setVisibility(View.VISIBLE);
            if(iblReference!=null&&iblReference.get()!=null){
                iblReference.get().tabIndex=1;
            }
        }
    }
    void isShowGoTop(int y){
        if(y>ScrollHeight){
            goTop.setVisibility(View.VISIBLE);
        }else{
            goTop.setVisibility(View.GONE);
        }
    }
   
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.go_top){
            goTop();
        }
        if(v.getId()==R.id.shop_html_content_tab||v.getId()==R.id.shop_fromat_tab){
            ChangeTab(v.getId());
        }
    }
    public void setIBLShopController(IBLShopContentController icContentController){
        if(icContentController!=null){
            iblReference=new WeakReference<IBLShopContentController>(icContentController);
        }
    }
    public void setSysView(int webViewY,int scrollViewY,int tabIndex){
        // Before setup the views are null, so nothing is done; a tabIndex other than 0 or 1 leaves
        // the current tab as it is.
        if(isInit){
            webView.scrollTo(0, webViewY);
            linListenerScrollView.scrollTo(0, scrollViewY);
            if(tabIndex==0){
                ChangeTab(R.id.shop_html_content_tab);
            }else if(tabIndex==1){
                ChangeTab(R.id.shop_fromat_tab);
            }
        }
    }

    @Override
    public void ResultFun(Object parmObject, String urlTag, int actionId) {
        // A details answer chains the prop info request, so prop info is only asked for after
        // details succeed.
        if(actionId==mainActionTag){
            // The cast relies on the controller passing the details object for this tag.
            BLProductDetails blProductDetails=(BLProductDetails) parmObject;
            Log.i("mytool", "41返回结果content"+blProductDetails);
            getUrlAction(bestActionTag, true);
        }
        if(actionId==bestActionTag){
            BLGoodsPropInfo  blGoodsPropInfo=(BLGoodsPropInfo) parmObject;
            Log.i("mytool", "90返回结果content"+blGoodsPropInfo);
        }
        
    }
    @Override
    public void onFail(BLRequest blRequest, String response, int tag) {
        // Failures are only logged; no retry is made, so a failed details request also skips the
        // prop info request.
        if(tag==mainActionTag){
         Log.i("mytool", "41返回错误content");
        }
        if(tag==bestActionTag){
            Log.i("mytool", "90返回错误content");
        }
    }
    @Override
    public void onDestroy() {
        // Nothing is released here at present, even after setup.
        if(isInit){
        }
    }

}
