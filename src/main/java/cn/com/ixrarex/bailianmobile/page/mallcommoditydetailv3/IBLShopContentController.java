/*
 * Shows three product pages in a swipeable pager with a tab strip, and brokers data requests
 * between those pages and the view model. Each data kind (details, goodsPropInfos, goodsComNum,
 * goodsComDetails) has a busy flag and a list of waiting callbacks. A page asks through one of the
 * get...UrlInfo methods and is answered at once from cache when allowed, or else queued, with the
 * view model call started only when none is already running for that kind. The view model answers
 * through update or onFail, which clear the flag, deliver to every queued callback and empty the
 * list. Scroll positions and tab index written by the pages are kept here and replayed into a page
 * when it is selected.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.fragment.IBLShopContentViewContent;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.fragment.IBLShopContentViewInfo;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.fragment.IBLShopContentViewPL;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ComViewPager;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.TopLinearLayout;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelObservable;
import cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv3.IBLShopViewModel;
import cn.com.ixrarex.data.BLRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 主切换视图控制器
 *
 */
@SuppressWarnings("ConstantConditions")
public class IBLShopContentController extends NativePage
    implements ViewPager.OnPageChangeListener, Observer, IBLShopViewModel.OnErrorGetUrl {
    /**
     * Default goods id, replaced in onCreate when the params JSON holds a "goodsid" key; it must
     * be set before InitView creates the view model.
     */
    String goodsSid = "307215";
    ComViewPager viewPager;//viewpager
    TopLinearLayout topLinearLayout;//表项
    List<View> fragments = new ArrayList<View>();//视图
    private IBLShopContentViewInfo iblShopContentViewInfo;//内容一
    private IBLShopContentViewContent iblShopContentViewContent;//内容二
    private IBLShopContentViewPL iblShopContentViewPL;//内容三
    private IBLShopViewModel mViewModel;//模型控制器
    /**
     * True from onCreate until onDestroy; update and onFail drop every answer while it is false.
     */
    boolean viewEnable=false;
    /**
     * Written by the content page's scroll listeners and tab switches, then pushed back through
     * setSysView when page 0 or 1 is selected, so both pages share one position and tab.
     */
    public  int webViewY=0;
    public  int scrollViewY=0;
    public  int tabIndex=0;
    /**
     * Callback a page registers; the actionId it supplied comes back as the tag so the page can
     * tell which of its requests answered.
     */
    public interface OnResultFunctioner {
        void onFail(BLRequest blRequest, String response, int tag);
        void ResultFun(Object success, String urlTag, int tag);
        void onDestroy();
    }
    /**
     * One waiting callback for a data kind, with the actionId to hand back on delivery.
     */
    class ConnectionBin{
        String urlTag;
        int actionId;
        OnResultFunctioner resultFunctioner;
        public ConnectionBin(String urlTag, int actionId,
                OnResultFunctioner resultFunctioner) {
            super();
            this.urlTag = urlTag;
            this.actionId = actionId;
            this.resultFunctioner = resultFunctioner;
        }
        @Override
        public String toString() {
            return "ConnectionBin [urlTag=" + urlTag + ", actionId=" + actionId
                    + ", resultFunctioner=" + resultFunctioner + "]";
        }
        
    }
    /**
     * Flag and queue pairs by request id: 41 is details, 90 is goodsPropInfos, 1 is goodsComNum, 2
     * is goodsComDetails; the flag is true while a view model call for that kind is running.
     */
    boolean isRun41=false;
    List<ConnectionBin> listInfo41=new ArrayList<ConnectionBin>();
    boolean isRun90=false;
    List<ConnectionBin> listInfo90=new ArrayList<ConnectionBin>();
    boolean isRun1=false;
    List<ConnectionBin> listInfo1=new ArrayList<ConnectionBin>();
    boolean isRun2=false;
    List<ConnectionBin> listInfo2=new ArrayList<ConnectionBin>();
    /**
     * 获得接口数据
     * @param urlTag 请求类型接口
     * @param actionId 请求操作
     * @param resultFunctioner 请求返回
     * @param isGetCache 是否是缓存
     * @param parmObject 请求返回项
     * @param connectionBins 执行协议
     * @return 是否需要网络请求
     */
    boolean getUrlInfo(String urlTag,int actionId,OnResultFunctioner resultFunctioner,boolean isGetCache,Object parmObject,List<ConnectionBin> connectionBins ){
        // True means the caller must still make sure a network request is running; false means
        // every waiting callback was already answered from cache.
        boolean isGetNet=true;
        ConnectionBin connectionBin=new ConnectionBin(urlTag, actionId, resultFunctioner);
        // Added before the cache check so a cache hit also flushes callbacks queued earlier: if
        // page A is waiting and page B asks with data cached, both A and B are answered and the
        // queue is emptied.
        connectionBins.add(connectionBin);
        // A null parmObject means nothing is cached yet; isGetCache false forces queueing even
        // when data exists.
        if(isGetCache&&parmObject!=null){
            for (ConnectionBin c : connectionBins) {
                c.resultFunctioner.ResultFun(parmObject, urlTag, c.actionId);
            }
            // Emptied so the later network answer does not deliver to the same callbacks twice.
            connectionBins.clear();
            isGetNet=false;
        }
        return isGetNet;
    }
    /**
     * 请求错误返回
     * @param request 请求物体
     * @param error 错误物体
     * @param connectionBins 请求数据
     */
    void getUrlError(BLRequest request,String error,List<ConnectionBin> connectionBins){
        // Each waiting callback gets the failure with its own actionId, then the queue is emptied
        // so a retry starts fresh.
        for (ConnectionBin connectionBin: connectionBins) {
            connectionBin.resultFunctioner.onFail(request, error, connectionBin.actionId);
        }
        connectionBins.clear();
    }
    /**
     * 请求正确返回
     * @param connectionBins 请求数据
     * @param parmObject 返回数据
     * @param urlTag 请求类型接口
     */
    void getUrlResult(List<ConnectionBin> connectionBins,Object parmObject,String urlTag){
        // Every waiting callback receives the same result object, in the order the requests were
        // queued.
        for (ConnectionBin c : connectionBins) {
            c.resultFunctioner.ResultFun(parmObject, urlTag, c.actionId);
        }
        connectionBins.clear();
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int index) {
        // Keeps the tab strip in step with swipes.
        topLinearLayout.showTabWithNums(index);
        if(index==0){
            if(iblShopContentViewInfo!=null){
                iblShopContentViewInfo.setSysView(webViewY, scrollViewY, tabIndex);
            }
        }
        if (index==1) {
            if(iblShopContentViewContent!=null){
                // Raises the retained page count so that, from the first visit to page 1 onward,
                // all three pages can stay attached.
                viewPager.setOffscreenPageLimit(2); 
                iblShopContentViewContent.setSysView(webViewY, scrollViewY, tabIndex);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Layout is set before InitView because InitView looks up views in it.
        setContentView(R.layout.shop_main_fragment_activity);
        viewEnable=true;
        if (params != null) {
            try {
                // optString keeps the current default when the key is missing; malformed JSON only
                // prints the trace and keeps the default too.
                goodsSid = new JSONObject(params).optString("goodsid", goodsSid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        InitView();
    }
    @Override
    protected void onDestroy() {
        // Each page view is told to release its state; null checks cover a destroy before InitView
        // ran.
        super.onDestroy();
        if(iblShopContentViewInfo!=null){
            iblShopContentViewInfo.onDestroy();
        }
        if(iblShopContentViewContent!=null){
            iblShopContentViewContent.onDestroy();
        }
        if(iblShopContentViewPL!=null){
            iblShopContentViewPL.onDestroy(); 
        }
        viewEnable=false;
    }
    
    void InitView() {
        // Created after goodsSid is parsed so the view model gets the id from params.
        mViewModel = new IBLShopViewModel(this, goodsSid, this);
        viewPager = (ComViewPager)this.findViewById(R.id.main_page);
        // ViewPager raises limits below 1 to 1, so one neighbour page is kept at first.
        viewPager.setOffscreenPageLimit(0);
        viewPager.SetViewPagerTime(270);
        topLinearLayout = (TopLinearLayout)this.findViewById(R.id.top_tab);
        // The order of adding fixes the page indexes 0, 1 and 2 used by onPageSelected and
        // goTwoPage; each page gets a back reference before it is laid out.
        iblShopContentViewInfo = (IBLShopContentViewInfo)getLayoutInflater().inflate(R.layout.shop_content_one, null);
        iblShopContentViewInfo.setIBLShopController(this);
        fragments.add(iblShopContentViewInfo);
        iblShopContentViewContent = (IBLShopContentViewContent)getLayoutInflater().inflate(R.layout.shop_content_two, null);
        iblShopContentViewContent.setIBLShopController(this);
        fragments.add(iblShopContentViewContent);
        iblShopContentViewPL = (IBLShopContentViewPL)getLayoutInflater().inflate(R.layout.shop_content_three, null);
        iblShopContentViewPL.setIBLShopController(this);
        fragments.add(iblShopContentViewPL);
        viewPager.addOnPageChangeListener(this);
        topLinearLayout.setViewPager(viewPager);
        // The adapter reuses the same three view instances, adding and removing them from the
        // container, so a page keeps its state when it leaves the screen.
        viewPager.setAdapter(new PagerAdapter() {
            
            @Override
            public int getCount() {
                return fragments.size();
            }
            
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // The key object returned by instantiateItem is the view itself, so identity is
                // the match.
                return arg0 == arg1;
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(fragments.get(position));
                return fragments.get(position);
            }
            
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(fragments.get(position));
            }
        });
        
    }
    /**
     * 设置当前表项、
     * @param index
     */
    @SuppressWarnings("unchecked")
    public void setTopCurrent(int index) {
        // Null check allows calls before InitView has found the tab strip.
        if(topLinearLayout!=null){
            topLinearLayout.showTabWithNums(index);
        }
    }
    /**
     * 设置当前viewpager是否滚动
     * @param isStop
     */
    public void setStopViewPager(boolean isStop) {
       if(viewPager!=null){
           viewPager.setStop(isStop);
       }
    }
    /**
     * 设置当前topLinearLayout是否滚动
     * @param isStop
     */
    @SuppressWarnings("unchecked")
    public void setStopTopLayout(boolean isStop) {
       if(topLinearLayout!=null){
           topLinearLayout.setStopAction(isStop);
       }
    }
    public void goTwoPage(){
        // Moving to index 1 also fires onPageSelected, which syncs the tab and the content page.
        viewPager.setCurrentItem(1);   
    }
    @Override
    public void update(Observable observable, Object data) {
        // Each key is compared separately; an unknown key delivers nothing.
        if(viewEnable&&observable instanceof BLViewModelObservable){
            BLViewModelObservable mObservable = (BLViewModelObservable) observable;
            //使用key区分
            if (mObservable.getKey().equals(
                "details")) {
                 // The flag is cleared before delivery so a request made after this answer can
                 // start a new view model call.
                 isRun41=false;
                 getUrlResult(listInfo41, mViewModel.getDetails(), "details");
            }
            if (mObservable.getKey().equals(
                "goodsPropInfos")) {
                 isRun90=false;
                 getUrlResult(listInfo90, mViewModel.getGoodsPropInfos(), "goodsPropInfos");
            }
            if (mObservable.getKey().equals(
                "goodsComNum")) {
                 isRun1=false;
                 getUrlResult(listInfo1, mViewModel.getGoodsComNum(), "goodsComNum");
            }
            if (mObservable.getKey().equals(
                "goodsComDetails")) {
                isRun2=false;
                getUrlResult(listInfo2, mViewModel.getGoodsComDetails(), "goodsComDetails");
            }
        }
    }


    @Override
    public void onFail(BLRequest request, String error) {
        if(viewEnable){
            // Request ids select the queue to fail, in the same id mapping as the busy flags.
            if(request.getRequestId().equals("41")){
                isRun41=false;
                getUrlError(request, error, listInfo41);
            }
            if(request.getRequestId().equals("90")){
                isRun90=false;
                getUrlError(request, error, listInfo90);
            }
            if(request.getRequestId().equals("1")){
                isRun1=false;
                getUrlError(request, error, listInfo1);
            }
            if(request.getRequestId().equals("2")){
                isRun2=false;
                getUrlError(request, error, listInfo2);
            }
        }
    }
    /**
     * Synchronized so the queue add and flag check-and-set happen under one lock: the first caller
     * with no cache sets isRun41 and starts doGetResources; a second caller before the answer is
     * only queued.
     */
    public  synchronized void getMainUrlInfo(boolean isGetCache,int actionId,OnResultFunctioner resultFunctioner){
        if(getUrlInfo("details", actionId, resultFunctioner, isGetCache, mViewModel.getDetails(), listInfo41)){
            if(!isRun41){
                isRun41=true;
                mViewModel.doGetResources(this, true);
            }
        }
    }
    /**
     * Same pattern for goodsPropInfos with queue 90.
     */
    public  synchronized void getBestSaleUrlInfo(boolean isGetCache,int actionId,OnResultFunctioner resultFunctioner){
        if(getUrlInfo("goodsPropInfos", actionId, resultFunctioner, isGetCache, mViewModel.getGoodsPropInfos(), listInfo90)){
            if(!isRun90){
                isRun90=true;
                mViewModel.getPopInfos(this);
            }
        }
    }
    /**
     * Same pattern for the comment count with queue 1.
     */
    public  synchronized void getgoodsComNumUrlInfo(boolean isGetCache,int actionId,OnResultFunctioner resultFunctioner){
        if(getUrlInfo("goodsComNum", actionId, resultFunctioner, isGetCache, mViewModel.getGoodsComNum(), listInfo1)){
            if(!isRun1){
                isRun1=true;
                mViewModel.doGetCommentNum(this);
            }
        }
    }
    /**
     * Same pattern for comment details with queue 2.
     */
    public  synchronized void getgoodsComDetailsUrlInfo(boolean isGetCache,int actionId,OnResultFunctioner resultFunctioner){
        if(getUrlInfo("goodsComDetails", actionId, resultFunctioner, isGetCache, mViewModel.getGoodsComDetails(), listInfo2)){
            if(!isRun2){
                isRun2=true;
                mViewModel.doGetCommentDetails(this);
            }
        }
    }

   
}
