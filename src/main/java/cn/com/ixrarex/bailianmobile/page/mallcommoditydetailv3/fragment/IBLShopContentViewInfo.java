/*
 * Displays a product detail page inside a RelativeLayout and fills it from data that a controller
 * fetches. On the first changed layout it looks up its child views, wires scroll, click and
 * pull-to-refresh listeners, and asks the controller for the main product record. When that record
 * arrives, the view requests a best-sale list and posts an update that fills the price, label,
 * supplier and service views. Scroll offsets and the chosen tab are written back into the
 * controller, and setSysView restores them. setIBLShopController must be called before that first
 * layout; otherwise getUrlAction finds no controller and no data is ever requested.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommdityService;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.IBLShopContentController;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ListenerScrollView;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ScrollViewRefreshLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ScrollViewUpRefreshLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ScrollWebView;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.ViewPagerHorizontalScrollView;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget.WebViewRefreshLayout;
import cn.com.ixrarex.bailianmobile.utils.DateUtil;
import cn.com.ixrarex.bailianmobile.view.widget.RushBuyCountDownTimerView;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLGoodsPropInfo;
import cn.com.ixrarex.data.entity.BLProductDetails;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as both the click handler for its own buttons and the result callback for the controller's
 * requests, so every request passes this view as the receiver.
 */
public class IBLShopContentViewInfo extends RelativeLayout implements View.OnClickListener,IBLShopContentController.OnResultFunctioner {

    Button goTop,tabOne,tabTwo;
    ListenerScrollView linListenerScrollView;
    TextView updFont;
    ScrollWebView webView;
    WebViewRefreshLayout webViewRefreshLayout;
    ScrollViewUpRefreshLayout scrollViewUpRefreshLayout;
    ScrollViewRefreshLayout scrollViewRefreshLayout;
    ViewPagerHorizontalScrollView viewPagerHorizontalScrollView;

    ViewFlipper viewFlipper;

    /**
     * Holds the controller weakly so this view does not keep it alive; every use checks both the
     * reference and get() because either can be null.
     */
    WeakReference<IBLShopContentController> iblReference;

    /**
     * isLoading lets onLayout run setup only once. isInit turns true after InitView, so setSysView
     * and onDestroy do not touch view fields before they are looked up.
     */
    boolean isLoading=true;
    boolean isInit=false;

    FrameLayout frameLayout;

    Handler handler=new Handler();

    Context context;

    /**
     * These tags go out with each controller request and come back in ResultFun and onFail, which
     * compare them to tell the main product result from the best-sale result.
     */
    final int mainUrlTag=41;
    final int bestSaleTag=90;

    private RelativeLayout rBuyContent;
    private TextView limitBuy;
    private RushBuyCountDownTimerView mTimeView;
    private TextView restTime;
    private TextView realPrice;
    private TextView originalPrice;
    private TextView goodType;
    private TextView isBook;
    private LinearLayout pricesArea;
    private TextView priceTag;
    private TextView priceReduce;
    private TextView supKind;
    private TextView goodName;
    private TextView subGoodName;
    private TextView supplier;
    private LinearLayout serviceArea;
    private TextView if7Return;
    private TextView ifPickup;
    private TextView ifCOD;
    /**
     * Set only from a main-url result; updateGoodInfo, restTime and threePriceCompare read it
     * without a null check, so they must run after a non-null result.
     */
    private BLProductDetails detailsData;
    private FrameLayout couponsFL;

    public IBLShopContentViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }


    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed,l,t,r,b);
       // The changed flag plus isLoading restrict setup to the first layout pass that has a size,
       // even though onLayout runs many times.
       if(changed && isLoading)
       {

           isLoading=false;

           // InitView must come before BindData because the result path posts updateGoodInfo,
           // which writes into the fields InitView fills.
           InitView();
           isInit=true;
           BindData();
       }
    }

    void InitView()
    {
        tabOne=(Button)findViewById(R.id.shop_html_content_tab);
        tabTwo=(Button)findViewById(R.id.shop_fromat_tab);
        webView=(ScrollWebView)findViewById(R.id.shop_webview);
        webViewRefreshLayout=(WebViewRefreshLayout)findViewById(R.id.webview_shop_content);
        scrollViewUpRefreshLayout=(ScrollViewUpRefreshLayout)findViewById(R.id.shop_format);
        scrollViewRefreshLayout=(ScrollViewRefreshLayout)findViewById(R.id.shop_main_layout);
        viewFlipper=(ViewFlipper) findViewById(R.id.shop_main_tab);
        goTop=(Button)findViewById(R.id.to_top);
        updFont=(TextView)findViewById(R.id.refreshi_upd_font);

        frameLayout=(FrameLayout)findViewById(R.id.viewpager_img);
        linListenerScrollView=(ListenerScrollView)findViewById(R.id.shop_content_guige);
        // Both scroll listeners copy the vertical offset into the controller, which keeps it so
        // setSysView can later restore the same positions.
        webView.setOnScrollListener(new ScrollWebView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t) {
                if(iblReference!=null && iblReference.get()!=null)
                {
                    iblReference.get().webViewY=t;
                }
            }
        });
        linListenerScrollView.setOnScrollListener(new ListenerScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t) {
                if(iblReference!=null && iblReference.get()!=null)
                {
                    iblReference.get().scrollViewY=t;
                }
            }
        });




        viewPagerHorizontalScrollView=new ViewPagerHorizontalScrollView(context,new ImgViewPager());
        if(viewPagerHorizontalScrollView!=null)
        {
            if(viewPagerHorizontalScrollView.getParent()!=null)
            {
                ((ViewGroup)viewPagerHorizontalScrollView.getParent()).removeView(viewPagerHorizontalScrollView);
            }
        }
        // Index 0 puts the image pager beneath any other children already inside the frame.
        frameLayout.addView(viewPagerHorizontalScrollView,0);
        viewPagerHorizontalScrollView.setPageListener(new ViewPagerHorizontalScrollView.onPageChangeListener() {
            @Override
            public void currentPgae(int page) {
                Log.i("mytool","页码编号"+page);
            }

            @Override
            public void goRight() {
                if(iblReference!=null && iblReference.get()!=null)
                {
                    iblReference.get().goTwoPage();
                }
            }
        });


        // Pulling past the end of the main scroll view flips to the detail page, then ends the
        // refresh so the pull indicator resets.
        scrollViewRefreshLayout.setOnRefreshListener(new Runnable(){
            @Override
            public void run() {
                NextPage();
                scrollViewRefreshLayout.finishRefreshing();
            }
        });
        scrollViewRefreshLayout.setRefreshiFont(updFont);
        goTop.setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);

        // Pulling at the top of either detail tab, web or spec, returns to the main page.
        webViewRefreshLayout.setOnRefreshListener(new Runnable() {
            @Override
            public void run() {
                PrevPage();
                webViewRefreshLayout.finishRefreshing();
            }
        });
        scrollViewUpRefreshLayout.setOnRefreshListener(new Runnable() {
            @Override
            public void run() {
                PrevPage();
                scrollViewUpRefreshLayout.finishRefreshing();
            }
        });
        // Loads a fixed address into the web tab, independent of the product data.
        webView.loadUrl("http://blog.3g.cnfol.com/");

        // Starts on the web tab, which also records tabIndex 0 in the controller if one is already
        // set.
        ChangeTab(R.id.shop_html_content_tab);

        rBuyContent = (RelativeLayout) findViewById(R.id.rushing_buy_content);
        limitBuy = (TextView) findViewById(R.id.tv_limt_in_shop);
        mTimeView = (RushBuyCountDownTimerView) findViewById(R.id.tv_limt_in_timeview);
        restTime = (TextView) findViewById(R.id.tv_limt_in_time);
        realPrice = (TextView) findViewById(R.id.real_price_in_shop);
        originalPrice = (TextView) findViewById(R.id.original_price_in_shop);
        goodType = (TextView) findViewById(R.id.shop_type);
        isBook = (TextView) findViewById(R.id.book_in_shop);
        pricesArea = (LinearLayout) findViewById(R.id.app_price_area);
        priceTag = (TextView) findViewById(R.id.price_tag);
        priceReduce = (TextView) findViewById(R.id.price_reduce);
        supKind = (TextView) findViewById(R.id.sup_kind);
        goodName = (TextView) findViewById(R.id.good_name);
        subGoodName = (TextView) findViewById(R.id.sub_good_name);
        supplier = (TextView) findViewById(R.id.supplier);
        if7Return = (TextView) findViewById(R.id.if7Return);
        ifPickup = (TextView) findViewById(R.id.ifPickup);
        ifCOD = (TextView) findViewById(R.id.ifCOD);
        serviceArea = (LinearLayout) findViewById(R.id.good_service);
        serviceArea.setOnClickListener(this);
        //coupons area
        couponsFL = (FrameLayout) findViewById(R.id.shop_coupons);
        couponsFL.setOnClickListener(this);
    }


    void BindData()
    {
        getUrlAction(mainUrlTag,true);

    }

    /**
     * Maps a tag to the matching controller request; any other tag, or a missing controller, sends
     * nothing. getCache is passed through unchanged.
     */
    void getUrlAction(int tag,boolean getCache){
        if(iblReference!=null && iblReference.get()!=null ){
            if(tag==mainUrlTag){
                iblReference.get().getMainUrlInfo(getCache,tag,this);
            }else if(tag==bestSaleTag){
                iblReference.get().getBestSaleUrlInfo(getCache,tag,this);
            }
        }
    }


     /**
      * Acts only while the main layout is showing, so repeated pulls cannot step past the detail
      * page. It then shows the go-top button and tells the controller it is on page 1 with the
      * pager and top layout no longer stopped.
      */
     void NextPage()
    {
        if(viewFlipper.getCurrentView().getId()==R.id.shop_main_layout) {
            viewFlipper.setInAnimation(context, R.anim.go_next_in);
            viewFlipper.setOutAnimation(context, R.anim.go_next_out);
            viewFlipper.showNext();
            goTop.setVisibility(View.VISIBLE);
            if(iblReference!=null && iblReference.get()!=null)
            {
                iblReference.get().setTopCurrent(1);
                iblReference.get().setStopViewPager(false);
                iblReference.get().setStopTopLayout(false);
            }
        }
    }
    /**
     * Mirrors NextPage: it acts only away from the main layout and also advances with showNext,
     * but uses the reverse animations. It hides go-top and tells the controller it is on page 0
     * with the pager and top layout stopped.
     */
    void PrevPage()
    {
        if(viewFlipper.getCurrentView().getId()!=R.id.shop_main_layout) {
            viewFlipper.setInAnimation(context, R.anim.go_pre_in);
            viewFlipper.setOutAnimation(context, R.anim.go_pre_out);
            viewFlipper.showNext();
            goTop.setVisibility(View.GONE);
            if(iblReference!=null && iblReference.get()!=null)
            {
                iblReference.get().setTopCurrent(0);
                iblReference.get().setStopViewPager(true);
                iblReference.get().setStopTopLayout(true);
            }
        }
    }


    /**
     * Tab buttons switch the detail tab, go-top returns to the start, and the service row opens a
     * popup built from detailsData. That value is still null if no main result has arrived.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.shop_html_content_tab:
            case R.id.shop_fromat_tab:
                ChangeTab(view.getId());
                break;
            case R.id.to_top:
                goTop();
                break;
            case R.id.good_service:
                BLCommdityService blService = new BLCommdityService(context, this.detailsData);
                blService.show();
                break;
        }

    }

    /**
     * Hides both tab containers first, then shows the one matching id and records its index in the
     * controller. An unknown id leaves both hidden and tabIndex unchanged.
     */
    void ChangeTab(int id)
    {
        webViewRefreshLayout.setVisibility(View.GONE);
        scrollViewUpRefreshLayout.setVisibility(View.GONE);
        if(id==R.id.shop_html_content_tab){
            webViewRefreshLayout.setVisibility(View.VISIBLE);
            if(iblReference!=null && iblReference.get()!=null)
            {
                iblReference.get().tabIndex=0;
            }
        }else if(id==R.id.shop_fromat_tab){
            scrollViewUpRefreshLayout.setVisibility(View.VISIBLE);
            if(iblReference!=null && iblReference.get()!=null)
            {
                iblReference.get().tabIndex=1;
            }
        }

    }

    /**
     * Resets both detail scrolls at once and flips back to the main page. The main ScrollView,
     * taken as the first child of its refresh layout, is smooth-scrolled 400 ms later, after the
     * flip back has started.
     */
    void goTop()
    {
        webView.scrollTo(0,0);
        linListenerScrollView.scrollTo(0,0);
        PrevPage();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ScrollView)scrollViewRefreshLayout.getChildAt(0)).smoothScrollTo(0,0);
            }
        },400);
    }

    /**
     * A null argument is ignored and keeps any earlier controller.
     */
    public void setIBLShopController(IBLShopContentController iblShopContentController)
    {
        if(iblShopContentController!=null){
            this.iblReference=new WeakReference<IBLShopContentController>(iblShopContentController);
        }
    }


    /**
     * Does nothing before InitView has run. A tabIndex other than 0 or 1 restores the scroll
     * offsets but leaves the visible tab as it is.
     */
    public void setSysView(int webViewY,int scrollViewY,int tabIndex)
    {
        if(isInit)
        {
            webView.scrollTo(0,webViewY);
            linListenerScrollView.scrollTo(0,scrollViewY);
            if(tabIndex==0)
            {
                ChangeTab(R.id.shop_html_content_tab);
            }else if(tabIndex==1)
            {
                ChangeTab(R.id.shop_fromat_tab);
            }
        }
    }

    /**
     * A main result first triggers the best-sale request and then casts obj. The UI update goes
     * through handler, which posts to the thread that created this view, so the callback's own
     * thread does not matter. A best-sale result is only cast and logged.
     */
    @Override
    public void ResultFun(Object obj, String urlTag, int tag) {
        if(tag == mainUrlTag){
            //获取热销商品
            getUrlAction(bestSaleTag, true);
            detailsData = (BLProductDetails) obj;
            if (detailsData != null) {
                Log.i("mytool", "获取结果" + detailsData.getGoodsSalesName());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateGoodInfo();
                    }
                });
            }
        }
        if(tag == bestSaleTag){

            BLGoodsPropInfo blGoodsPropInfo = (BLGoodsPropInfo) obj;
            Log.i("mytool","90返回结果"+blGoodsPropInfo);
        }
    }

    /**
     * Failures are only logged by tag; no view changes.
     */
    @Override
    public void onFail(BLRequest request, String error, int tag) {
        if(tag == mainUrlTag){
            Log.i("mytool","41返回错误");
        }
        if(tag == bestSaleTag){
            Log.i("mytool","90返回错误");
        }
    }

    @Override
    public void onDestroy() {
        if(isInit)
        {
        }
    }

    /**
     * 更新商品信息
     */
    protected void updateGoodInfo() {

        // Formats prices with two decimals, for example "12.5" becomes "12.50". Double.valueOf
        // throws if the price string is null or not numeric.
        DecimalFormat df = new DecimalFormat("0.00");
        realPrice.setText(df.format(Double.valueOf(detailsData
                .getSalePrice())));
        // 预售
        if(TextUtils.isEmpty(detailsData.getEtdDays())) {
            isBook.setVisibility(View.GONE);

        }else {
            isBook.setVisibility(View.VISIBLE);

        }
        // 闪购
        if (6 == detailsData.getPriceType()) {
            goodType.setVisibility(View.VISIBLE);
            goodType.setText("闪购");
            if(detailsData.getPrice() != null) {
                originalPrice.setVisibility(View.VISIBLE);
                originalPrice.setText("¥" + df.format(Double.valueOf(detailsData
                        .getPrice())));
                originalPrice.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else if(13 == detailsData.getPriceType()){
            // 天天抢
            rBuyContent.setVisibility(View.VISIBLE);
            goodType.setVisibility(View.VISIBLE);
            goodType.setText("天天抢");

            // A limit of 0 is read as no limit, so the limit text stays hidden.
            if(detailsData.getLimitBuyPersonSum() != 0){
                limitBuy.setVisibility(View.VISIBLE);
                limitBuy.setText("(每人限购"
                        + detailsData.getLimitBuyPersonSum()
                        + "件)");
            }

            restTime();
        }
        // 3价比价
        threePriceCompare();


        goodName
                .setText(detailsData.getGoodsSalesName());
        // A yunType of "1" shows the fixed tag and an empty one hides it. Any other non-empty
        // value leaves supKind as it was.
        if(!TextUtils.isEmpty(detailsData.getYunType())){
            if(detailsData.getYunType().equals("1")){
                supKind.setVisibility(View.VISIBLE);
                supKind.setText("自营");
            }
        }else {
            supKind.setVisibility(View.GONE);
        }

        if(detailsData.getSellPoint() != null && detailsData.getSellPoint().getValue() != null) {
            subGoodName.setVisibility(View.VISIBLE);
            String value = detailsData.getSellPoint().getValue();
            // Removes the span from the first "<" to the first ">" and every other copy of that
            // exact span, for example "Soft<br/>cotton" becomes "Softcotton".
            if(value.contains("<") && value.contains(">")) {

                String str1 = value.substring(value.indexOf("<"), value.indexOf(">")+1);
                value = value.replace(str1, "");
            }
            // Strips a fixed prompt phrase wherever it appears in the selling point.
            if(value.contains("点击查看更多")) {
                value = value.replace("点击查看更多", "");
            }
            subGoodName.setText(value);
        }

        // Chooses a fixed supplier sentence by company id and calls getCom() without a null check.
        // Id "4000" names the store when one is present, and unknown ids fall through to a default
        // sentence.
        if(detailsData.getCom().getId().equals("1000")){
            supplier
                    .setText("由百联股份提供发货和售后服务");
        }else if(detailsData.getCom().getId().equals("2000")){
            supplier
                    .setText("由百联联华提供发货和售后服务");
        }else if(detailsData.getCom().getId().equals("3020")){
            supplier
                    .setText("由百联云商提供发货和售后服务");
        }else if(detailsData.getCom().getId().equals("3030")){
            supplier
                    .setText("由百联全球购提供发货和售后服务");
        }else if(detailsData.getCom().getId().equals("4000")){
            if(detailsData.getStore() != null) {
                supplier
                        .setText("本产品由"+detailsData.getStore().getStoreName()+"发货,"
                                + "并提供售后");
            }else {
                supplier
                        .setText("本产品由联营商家发货,"
                                + "并由百联提供售后");
            }
        }else{
            supplier
                    .setText("本产品由百联发货和售后服务");
        }
        // The service row and the 7-day-return line are always shown, with icon and text chosen by
        // the flag. COD and pickup appear only for "1". Writing "1".equals(...) keeps a null flag
        // from throwing.
        serviceArea.setVisibility(View.VISIBLE);
        if("1".equals(detailsData.getIf7Return())) {
            if7Return.setVisibility(View.VISIBLE);
            // setBounds is required because setCompoundDrawables draws with the drawable's own
            // bounds; without it the icon would have zero size.
            Drawable nav_up=getResources().getDrawable(R.drawable.icon_tips);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            if7Return.setCompoundDrawables(nav_up, null, null, null);
            if7Return.setText(getResources().getString(R.string.commodity_tips1));
        }else {
            if7Return.setVisibility(View.VISIBLE);
            Drawable nav_up=getResources().getDrawable(R.drawable.icon_tips2);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            if7Return.setCompoundDrawables(nav_up, null, null, null);
            if7Return.setText(getResources().getString(R.string.commodity_tips2));
        }
        if("1".equals(detailsData.getIfCOD())) {
            ifCOD.setVisibility(View.VISIBLE);
        }else {
            ifCOD.setVisibility(View.GONE);
        }
        if("1".equals(detailsData.getIfPickup())) {
            ifPickup.setVisibility(View.VISIBLE);
        }else {
            ifPickup.setVisibility(View.GONE);
        }


    }


    /**
     * 天天抢倒计时
     */
    protected void restTime() {
        // priceEndDate holds epoch milliseconds as a string. Formatting that to text and parsing
        // it back yields the same instant truncated to whole seconds, which is then measured
        // against DateUtil's current time.
        String endTimeStr = detailsData.getPriceEndDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime = sdf.format(Long.valueOf(endTimeStr));
        try {
            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(endTime);
            Long diff = endDate.getTime() - DateUtil.getCurrentTime();

            // The countdown shows only when 0 < diff <= 10,800,000 ms, that is, up to three hours
            // left. For example, 5,025,000 ms gives 5025 s, then 83 min 45 s, then 1 h 23 min 45
            // s, so the timer starts at 1:23:45.
            if (diff > 0 && diff <= 10800000) {
                mTimeView.setVisibility(View.VISIBLE);
                restTime.setVisibility(View.VISIBLE);
                int hour = 0, minute = 0;
                int second = diff.intValue() / 1000;
                if (second >= 60) {
                    minute = second / 60;
                    second = second % 60;
                }
                if (minute >= 60) {
                    hour = minute / 60;
                    minute = minute % 60;
                }
                if (hour > 24) {
                    hour = hour % 24;
                }
                mTimeView.setTime(hour, minute, second);
                mTimeView.start();
            } else {
                mTimeView.setVisibility(View.GONE);
                restTime.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * 3价比价
     */
    protected void threePriceCompare() {
        // All four fields must be non-empty, otherwise the comparison area hides. With app 89, h5
        // 89 and pc 99, app is below pc and equal to h5, so the mobile tag shows with a reduction
        // of "10.00".
        if(!TextUtils.isEmpty(detailsData.getPriceParityChannel()) &&
                !TextUtils.isEmpty(detailsData.getAppPrice()) &&
                !TextUtils.isEmpty(detailsData.getH5Price()) &&
                !TextUtils.isEmpty(detailsData.getPcPrice())){
            pricesArea.setVisibility(View.VISIBLE);
            Double appPric = Double.valueOf(detailsData.getAppPrice());
            Double h5Pric = Double.valueOf(detailsData.getH5Price());
            Double pcPric = Double.valueOf(detailsData.getPcPrice());
            Double reducePrice =  pcPric - appPric;
            // Double.equals compares exact values, so app and h5 prices that differ in any digit
            // fall to the next test. If app is not below both pc and h5, the area hides, but the
            // reduction text is still set.
            if(appPric < pcPric &&
                     appPric.equals(h5Pric)) {
                priceTag.setText(context.getString(R.string.moblie_exclusive));

            } else if(appPric < pcPric &&
                    appPric < h5Pric){
                priceTag.setText(context.getString(R.string.app_exclusive));
            }else {
                pricesArea.setVisibility(View.GONE);
            }
            DecimalFormat df = new DecimalFormat("0.00");

            priceReduce.setText(String.format(context.getString(R.string.reduce_by_pc), df.format(reducePrice)));
        }else {
            pricesArea.setVisibility(View.GONE);
        }



    }

    /**
     * Feeds the image pager from arrs: getCount is the array length, and getView builds a fresh
     * ImageView for each page, which must lie in 0..length-1.
     */
    class ImgViewPager implements ViewPagerHorizontalScrollView.PagerScrollAdapter {

        @Override
        public View getView(int page) {
            ImageView imageView=new ImageView(context);
            imageView.setImageDrawable(context.getResources().getDrawable(arrs[page]));
            return imageView;
        }

        @Override
        public int getCount() {
            return arrs.length;
        }
    }
    /**
     * The three drawables the image pager shows, in page order.
     */
    int[] arrs=new int[]{R.drawable.ic_launcher,R.drawable.a_22,R.drawable.add_disable};
}
