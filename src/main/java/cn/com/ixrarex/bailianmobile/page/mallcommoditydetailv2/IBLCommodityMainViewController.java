/*
 * Drives a commodity detail screen: it reads a goods id and device number from the page's launch
 * params, shows the launch-supplied image, price and title at once, then asks
 * IBLCommodityViewModel for the full details. The view model reports back through the Observer
 * update method with a string key, and each key's handler is posted to mHandler so widgets change
 * on the thread that created it. The "details" key fans out into further requests (promotions,
 * favourites, comments, ads, recommendations) whose own keys then fill their sections. A
 * pull-to-zoom scroll view holds the main content; dragging past its end slides a second panel
 * with the description and parameter fragments into view. Purchase, cart, favourite and share
 * actions open popups or navigate through PageManager, and the cart badge comes from a direct
 * BLDataManager request.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.adapter.GoodsCommentAdapter;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.adapter.GoodsSliderVPAdapter;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.fragment.ProductParamsFragment;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.fragment.WebViewFragment;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.FlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.GridViewGallery;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.PullToZoomScrollViewEx;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.TagFlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.TagAdapter;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommdityGroupGoods;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommdityService;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommdityShare;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommodityPromotion;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommoditySelectSp;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommodityTickets;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.bailianmobile.utils.DateUtil;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.view.widget.RushBuyCountDownTimerView;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.CircleFlowIndicator;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelObservable;
import cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv2.IBLCommodityViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.entity.BLConcernList;
import cn.com.ixrarex.data.entity.BLEveryOneBuying;
import cn.com.ixrarex.data.entity.BLGoodsCoupons;
import cn.com.ixrarex.data.entity.BLGoodsPropInfo;
import cn.com.ixrarex.data.entity.BLProductDetails;
import cn.com.ixrarex.data.entity.BLRequestOption;
import cn.com.ixrarex.data.entity.BLResourceItem;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import com.digitalanalytics.api.DigitalAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情控制器
 */
public class IBLCommodityMainViewController extends NativePage implements View.OnClickListener, Observer ,BLCommoditySelectSp.OnSelectGoodSidListener
{

	public static final String TAG = IBLCommodityMainViewController.class.getSimpleName();


    private LinearLayout selectGroupLayout;
    private LinearLayout contentLayout;
    private LinearLayout selectSpLayout;
    private LinearLayout evbuyingLayout;
    private RelativeLayout selectSp;
    private TagFlowLayout promotion_fl;
    private TagFlowLayout coupons_fl;
    private ViewPager viewpage;
    private TextView limtByPerson;
    private TextView restTime;
    private CirclePageIndicator indicator;
    private Button buyNow, addToCart, noStock;
    private RelativeLayout back, share, more;
    /**
     * Hosts zoomView as its zoomable header and contentView as its body; it reports scroll offsets
     * to scrollListener and over-pull drags to listener once initView has wired them.
     */
    private PullToZoomScrollViewEx scrollView;
    /**
     * Set to this activity in initData; the popups, adapters and toasts receive it, so it is null
     * until onCreate has reached initData.
     */
    private Context context;
    private GoodsSliderVPAdapter gSliderAdapter;
    private ViewFlow gViewFlow;
    private CircleFlowIndicator gFlowIndicator;
    /**
     * linearLayout is the second panel that slides up over the scroll view to show the description
     * fragments; commentLayout wraps the comment section inside contentView.
     */
    private LinearLayout commentLayout, linearLayout;
    private ListView applause_listview;
    /**
     * Filled by updateGoodsProps: entries with rule type 3 go to proCoupons and trigger the coupon
     * query, all others go to proInfos, which the promotion tags and promotion popup show.
     */
    private List<BLGoodsPropInfo.PropInfoItem> proCoupons;
    private List<BLGoodsPropInfo.PropInfoItem> proInfos;
    /**
     * Stays null until a goodsCoupons update reaches updateTickets; the tickets popup is built
     * from whatever it holds at click time.
     */
    private List<BLGoodsCoupons> goodsCoupons;
    private ImageView img_back, img_share;
    private RelativeLayout pup_gohome;
    /**
     * Both listeners exist from construction but only receive events after initView passes them to
     * scrollView.
     */
    private SecondTakeListener listener = new SecondTakeListener();
    private ScrollChangedListener scrollListener = new ScrollChangedListener();
    /**
     * Shown alternately in commodity_desc_content by the index1 and index2 tabs; webViewFragment
     * is also rebuilt on every details update, while productParamsFragment is created once on
     * first use.
     */
    private WebViewFragment webViewFragment;
    private ProductParamsFragment productParamsFragment;
    private RelativeLayout rushingLayout;
    private FrameLayout ban_layout;
    private FrameLayout promotionLayout;
    private FrameLayout ticketsLayout;
    /**
     * Count-down shown only for price type 13 within three hours of the end time; onDestroy stops
     * it and clears the reference.
     */
    private RushBuyCountDownTimerView mTimerView;
    private LinearLayout titleBar;
    private LinearLayout error_layout;
    private GridViewGallery evGallery;
    private TextView highestSave, finalBuy, priceReduce, evWatching, hotGoods;
    private TextView totalGroups;
    private LinearLayout appPriceLayout;
    private TextView priceTag;
    private TextView title, applause_num, applause_rate, applause_pic, index1, index2, drop_down_text, shopCartCount;
    private TextView ifCOD, if7Return, ifPickup, supplier, supKind;
    private ImageButton goTop;
    /**
     * Created in initData with the parsed goodsSid; every update handler reads its data through
     * this object's getters.
     */
    private IBLCommodityViewModel mViewModel;
    private ImageView img_more;
    /**
     * Created in initData on the thread running onCreate; every observer update and cart result is
     * posted through it, and onDestroy empties its queue and sets it to null so a late cart result
     * skips the badge update.
     */
    private Handler mHandler;
    private View zoomView;
    private View contentView;
    private View seperator;
    private ImageView concernImg;
    private RelativeLayout shoppingCart;
    /**
     * The latest spec-selection popup; kept so a tap while it is showing is ignored and so
     * dismissSelect can close it.
     */
    private BLCommoditySelectSp blSelectSp;
    /**
     * Goods id from the launch params, replaced by onSelect when another spec is chosen; it keys
     * the favourite check, the comments navigation and the analytics calls.
     */
    private String goodsSid;
    private String deviceNo = "";
    /**
     * Running sum of drag deltas from SecondTakeListener.taking; 0.6 of it becomes the panel
     * offset, and backToFirstLayout resets it to 0 when its animation ends.
     */
    private int upY;
    /**
     * Whether the goods is among the user's favourites; it decides whether a tap on
     * concernCommodity2 adds or removes it and is set only by the concern result handlers.
     */
    private boolean isConcern = false;

    /**
     * Container for the recommendation gallery; its single child is replaced each time a goods
     * list is shown.
     */
    private LinearLayout vpGalleryContianer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_commodity);
        // initView must run first: setDefaultValues writes into viewpage and contentView, and
        // initData builds the view model from the goodsSid that initView parses.
        initView();
        setDefaultValues();
        initData();
        initMore();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Tears down everything that could call back after the page is gone: the view model is
        // cleared, the timer stopped, and every pending handler runnable removed, since
        // removeCallbacksAndMessages with null matches all of them.
        if (mViewModel != null)
        {
            mViewModel.clear();
        }
        if (mTimerView != null)
        {
            mTimerView.stop();
            mTimerView = null;
        }
        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
            // updateCart checks for this null before posting its badge update.
            mHandler = null;
        }
    }

    private void initData()
    {
        // context is only assigned here, so code that uses it must run after initData.
        context = this;
        mViewModel = new IBLCommodityViewModel(context, goodsSid);
        // true is passed here and by the retry button; onSelect is the only caller that passes
        // false.
        mViewModel.doGetResources(this, true);

        // The guard keeps an existing handler if initData runs again.
        if (mHandler == null)
        {
            mHandler = new Handler();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation goes through PageManager rather than the default activity behaviour.
        PageManager.getInstance().back(this, null, null);
    }

    protected void setDefaultValues()
    {
        // Shows the header image, price and title from the launch params so the page is not blank
        // before the details request answers; updateGoodPics and updateGoodResource later
        // overwrite the same views. An unparsable params string returns here and leaves everything
        // untouched.
        JSONObject jo;
        try
        {
            jo = new JSONObject(params);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        // Wraps the single launch image URL in a Pictures object so MyViewAdapter can show it as a
        // one-page pager; no indicator is attached at this stage.
        String tmp = jo.optString("IMAGE_URL");
        if (tmp != null)
        {
            BLProductDetails bl = new BLProductDetails();
            BLProductDetails.Pictures picture = bl.new Pictures();
            picture.setUrl(tmp);
            MyViewAdapter ma = new MyViewAdapter();
            ma.pics = new ArrayList<BLProductDetails.Pictures>(1);
            ma.pics.add(picture);
            viewpage.setAdapter(ma);
        }

        // The price is formatted with two decimals, e.g. "12.5" shows as 12.50; a non-numeric
        // value throws inside the try, is printed, and leaves the price and currency tag
        // unchanged.
        if (!TextUtils.isEmpty(jo.optString("PRICE")))
        {
            try
            {
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView) (contentView.findViewById(R.id.real_price_in_commodity))).setText(df.format(Double.valueOf(jo.optString("PRICE"))));
                ((TextView) (contentView.findViewById(R.id.rmb_tag))).setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        ((TextView) (contentView.findViewById(R.id.title_name_in_commodity))).setText(jo.optString("TITLE"));

    }

    private void initView()
    {
        // goodsSid and deviceNo come from the page params; if parsing fails both keep their
        // initial values, goodsSid null and deviceNo empty, and the view model is later built with
        // them.
        try
        {
            JSONObject io = new JSONObject(params);
            goodsSid = io.optString("goodsid");
            deviceNo = io.optString("deviceNo");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_commodity);
        // Header and body are inflated without a parent and handed to the pull-to-zoom view, so
        // their children are looked up on zoomView and contentView rather than through the
        // activity's findViewById.
        zoomView = LayoutInflater.from(this).inflate(R.layout.commodity_zoom_view, null, false);
        contentView = LayoutInflater.from(this).inflate(R.layout.commodity_content, null, false);

        viewpage = ((ViewPager) (zoomView.findViewById(R.id.show_commodity)));
        indicator = ((CirclePageIndicator) (zoomView.findViewById(R.id.show_commodity_indicator)));

        //活动层
        rushingLayout = (RelativeLayout) contentView.findViewById(R.id.show_rushing_layout);
        limtByPerson = (TextView) contentView.findViewById(R.id.tv_limt_in_commodity);
        restTime = (TextView) contentView.findViewById(R.id.tv_limt_in_time);
        mTimerView = (RushBuyCountDownTimerView) contentView.findViewById(R.id.tv_limt_in_timeview);

        //整体内容
        contentLayout = (LinearLayout) contentView.findViewById(R.id.contentLayout);

        //有规格
        selectSpLayout = (LinearLayout) contentView.findViewById(R.id.selectSpLayout);
        selectSp = (RelativeLayout) contentView.findViewById(R.id.selectSp);
        selectSp.setOnClickListener(this);

        //优惠券,促销
        ticketsLayout = ((FrameLayout) contentView.findViewById(R.id.commodity_tickets));
        coupons_fl = (TagFlowLayout) contentView.findViewById(R.id.coupons_fl);
        contentView.findViewById(R.id.coupons_fl_v).setOnClickListener(this);
        promotionLayout = ((FrameLayout) contentView.findViewById(R.id.commodity_promotion));
        contentView.findViewById(R.id.promotion_fl_v).setOnClickListener(this);
        promotion_fl = (TagFlowLayout) contentView.findViewById(R.id.promotion_fl);
        contentView.findViewById(R.id.commodity_service).setOnClickListener(this);

        //关注，购买
        concernImg = (ImageView) findViewById(R.id.concernImg);
        buyNow = (Button) findViewById(R.id.buyNow);
        buyNow.setOnClickListener(this);
        addToCart = (Button) findViewById(R.id.addToCart);
        addToCart.setOnClickListener(this);
        noStock = (Button) findViewById(R.id.noStock);

        //顶部浮动
        titleBar = ((LinearLayout) findViewById(R.id.titleBar));
        // mutate gives the title bar its own copy of the background drawable, so the alpha changes
        // made here and in ScrollChangedListener do not affect other views sharing that drawable;
        // it starts fully transparent.
        titleBar.getBackground().mutate().setAlpha(0);
        seperator = findViewById(R.id.seperator);
        seperator.setVisibility(View.GONE);
        back = ((RelativeLayout) findViewById(R.id.title_btn_left));
        back.setOnClickListener(this);
        img_back = (ImageView) findViewById(R.id.img_left);
        share = ((RelativeLayout) findViewById(R.id.title_btn_share));
        share.setOnClickListener(this);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_more = ((ImageView) findViewById(R.id.img_more));
        title = ((TextView) findViewById(R.id.title_content));
        goTop = ((ImageButton) findViewById(R.id.goTop));
        goTop.setOnClickListener(this);
        index1 = (TextView) findViewById(R.id.index1);
        index1.setOnClickListener(this);
        index2 = (TextView) findViewById(R.id.index2);
        index2.setOnClickListener(this);

        linearLayout = ((LinearLayout) findViewById(R.id.second_layout_commodity));
        // Posted so it runs after the first layout pass, when getHeight is known: the second panel
        // is pushed down by its own height and stays out of view until a full pull slides it up.
        linearLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                linearLayout.setTranslationY(linearLayout.getHeight());
                linearLayout.requestLayout();
            }
        });
        // The header and body must be set on the scroll view before it scrolls; the two listeners
        // connect over-pull drags and scroll offsets back to this activity.
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        scrollView.setSecondTake(listener);
        scrollView.setScrollChangedListener(scrollListener);

        //运营广告位
        ban_layout = (FrameLayout) contentView.findViewById(R.id.ban_layout);
        gViewFlow = ((ViewFlow) contentView.findViewById(R.id.good_bannerview));
        gFlowIndicator = (CircleFlowIndicator) contentView.findViewById(R.id.good_indicator);

        //图文详情
        drop_down_text = (TextView) contentView.findViewById(R.id.drop_down_text);

        //评论
        commentLayout = ((LinearLayout) contentView.findViewById(R.id.comment_layout));
        applause_num = ((TextView) contentView.findViewById(R.id.applause_num));
        applause_rate = ((TextView) contentView.findViewById(R.id.applause_rate));
        applause_pic = ((TextView) contentView.findViewById(R.id.applause_pic));
        contentView.findViewById(R.id.applause_pic).setOnClickListener(this);
        contentView.findViewById(R.id.comment_layout).setOnClickListener(this);
        applause_listview = ((ListView) contentView.findViewById(R.id.applause_listview));

        //商家介绍
        supKind = (TextView) contentView.findViewById(R.id.sup_kind);
        supplier = ((TextView) contentView.findViewById(R.id.send_by_who));
        ifCOD = (TextView) contentView.findViewById(R.id.ifCOD);
        if7Return = ((TextView) contentView.findViewById(R.id.if7Return));
        ifPickup = ((TextView) contentView.findViewById(R.id.ifPickup));

        shoppingCart = (RelativeLayout) findViewById(R.id.shoppingCart);
        shoppingCart.setOnClickListener(this);
        // The favourite button is looked up on the activity layout, while concernImg only shows
        // its state.
        findViewById(R.id.concernCommodity2).setOnClickListener(this);
        shopCartCount = (TextView) findViewById(R.id.shopCartCount);

        error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
        // The retry button inside the error layout repeats the first resources request.
        findViewById(R.id.retry_ly).setOnClickListener(this);

        evbuyingLayout = (LinearLayout) contentView.findViewById(R.id.evbuying_layout);
        vpGalleryContianer = (LinearLayout) contentView.findViewById(R.id.vp_gallery);

        //优惠商品
        selectGroupLayout = (LinearLayout) contentView.findViewById(R.id.selectGroupLayout);
        contentView.findViewById(R.id.selectGroup).setOnClickListener(this);
        highestSave = (TextView) contentView.findViewById(R.id.t8_in_commodity);
        totalGroups = (TextView) contentView.findViewById(R.id.t10_in_commodity);

        //appPrice
        appPriceLayout = (LinearLayout) contentView.findViewById(R.id.appPriceLayout);
        priceTag = (TextView) contentView.findViewById(R.id.priceTag);
        priceReduce = (TextView) contentView.findViewById(R.id.priceReduce);

        //推荐商品
        evWatching = (TextView) contentView.findViewById(R.id.evWatching);
        evWatching.setOnClickListener(this);
        hotGoods = (TextView) contentView.findViewById(R.id.hotGoods);
        hotGoods.setOnClickListener(this);
        finalBuy = (TextView) contentView.findViewById(R.id.finalBuy);
        finalBuy.setOnClickListener(this);
    }

    public void backToFirstLayout()
    {
        // Reverses takeFinish: the second panel slides from 0 down by its own height while the
        // scroll view returns from one height above to 0, both over 500 ms, and upY is cleared
        // when the animation ends.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(linearLayout, "translationY", 0, linearLayout.getHeight()),ObjectAnimator.ofFloat(scrollView, "translationY", -scrollView.getHeight(), 0));
        set.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                upY = 0;
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
        set.setDuration(500).start();
    }

    public void onClick(View view)
    {
        // One handler for all clicks registered in initView, dispatched by view id.
        switch (view.getId())
        {
            case R.id.concernCommodity2:
            	/*商品收藏点击埋点*/
            	String Category = "";
				// Any link of this category chain may be absent, so any exception leaves Category
				// empty instead of aborting the click.
				try {
					Category = mViewModel.getDetails().getProdcut()
							.getMdmCategory().getMdmCategorySid();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	// Analytics payload of the standard name and category; without details the name is
            	// empty.
            	String[] str = {mViewModel.getDetails() == null ? "" : mViewModel.getDetails().getGoodsStandaName(),Category};
                if (isLogin())
                {
                	// isConcern chooses the direction: true removes the favourite, false adds it;
                	// the outcome arrives later under the disConResult or conResult key.
                	if(isConcern){
                		//取消收藏
                		DigitalAnalytics.firePageview("取消收藏", "APP_收藏", getString(R.string.app_controller)+goodsSid, goodsSid, str, null);
                		mViewModel.disconcerCommodity(this);
                	}else{
                		//收藏
                		DigitalAnalytics.firePageview("添加收藏", "APP_收藏", getString(R.string.app_controller)+goodsSid, goodsSid, str, null);
                		mViewModel.concernCommodity(this);
                	}
                   // The button stays unclickable until a result handler sees the expected code
                   // and re-enables it 3000 ms later, so repeated taps cannot send overlapping
                   // requests.
                   findViewById(R.id.concernCommodity2).setClickable(false);
                }
                else
                {
                    goToLogin();
                }
                break;

            case R.id.shoppingCart:

                if (isLogin())
                {
                    PageManager.getInstance().navigate(this, "shoppingcart2", null);
                }
                else
                {
                    goToLogin();
                }
                break;

            case R.id.buyNow:
            	// Ignored while a spec popup is already showing or before details have loaded,
            	// because the popup is built from the details.
            	if((blSelectSp != null && blSelectSp.isShowing()) || mViewModel.getDetails() == null){
            		return;
            	}
                // The mode string tells the popup which action it performs; these three cases
                // differ only in it, and only the SELECT case registers this activity to receive
                // onSelect.
                blSelectSp = new BLCommoditySelectSp(context, mViewModel.getDetails(), "BUY_NOW",deviceNo);
				blSelectSp.show();
                break;

            case R.id.addToCart:
            	if((blSelectSp != null && blSelectSp.isShowing()) || mViewModel.getDetails() == null){
            		return;
            	}
                blSelectSp = new BLCommoditySelectSp(context, mViewModel.getDetails(), "ADD_TO_CART",deviceNo);
				blSelectSp.show();
                break;

            case R.id.goTop:
                // Only shows a toast; the page is not scrolled.
                BLToast.showToast(context, "go top!");
                break;

            case R.id.selectSp:

            	if((blSelectSp != null && blSelectSp.isShowing()) || mViewModel.getDetails() == null){
            		return;
            	}
                blSelectSp = new BLCommoditySelectSp(context, mViewModel.getDetails(), "SELECT",deviceNo);
                blSelectSp.setOnSelectGoodSidListener(this);
				blSelectSp.show();
                break;

            case R.id.selectGroup:
                // Opens the package popup only when the details carry a package list; the popup
                // reads its data from the view model.
                if (mViewModel.getDetails().getPackageInfoList() != null)
                {
                    BLCommdityGroupGoods groupGoods = new BLCommdityGroupGoods(context, mViewModel);
                    groupGoods.show();
                }
                break;

            case R.id.comment_layout:
                // The comments page receives a "models" property holding a JSON string, so the
                // inner object is serialized once and the wrapper again, e.g.
                // {"models":"{\"productid\":\"123\",\"supplySid\":\"456\"}"}.
                JsonObject resources = new JsonObject();
                JsonObject parm = new JsonObject();
                resources.addProperty("productid", goodsSid);
                resources.addProperty("supplySid", mViewModel.getDetails().getProductSid());
                parm.addProperty("models", new Gson().toJson(resources));
                PageManager.getInstance().navigate(this, "mallcommoditycomments", new Gson().toJson(parm));
                break;

            case R.id.applause_pic:
                JsonObject resource = new JsonObject();
                JsonObject pm = new JsonObject();
                resource.addProperty("productid", goodsSid);
                resource.addProperty("supplySid", mViewModel.getDetails().getProductSid());
                // Same request as the comment_layout case plus tab=pic, carried inside the models
                // string.
                resource.addProperty("tab", "pic");

                pm.addProperty("models", new Gson().toJson(resource));
                PageManager.getInstance().navigate(this, "mallcommoditycomments", new Gson().toJson(pm));
                break;

            case R.id.evWatching:

                // Each recommendation tab colours itself with commodity_color_c and the other two
                // with commodity_color_d, then shows its own goods list; a null list leaves the
                // previous gallery in place.
                evWatching.setTextColor(getResources().getColor(R.color.commodity_color_c));
                hotGoods.setTextColor(getResources().getColor(R.color.commodity_color_d));
                finalBuy.setTextColor(getResources().getColor(R.color.commodity_color_d));
                // The no-argument getter returns the stored result; the overload taking this
                // activity is the one the update chain calls to load it.
                if (mViewModel.getEvBuying().getGoodsList() != null)
                {
                    updateRecommend(mViewModel.getEvBuying().getGoodsList());
                }
                break;

            case R.id.hotGoods:

                evWatching.setTextColor(getResources().getColor(R.color.commodity_color_d));
                hotGoods.setTextColor(getResources().getColor(R.color.commodity_color_c));
                finalBuy.setTextColor(getResources().getColor(R.color.commodity_color_d));
                if (mViewModel.getHotGoods().getGoodsList() != null)
                {
                    updateRecommend(mViewModel.getHotGoods().getGoodsList());
                }
                break;

            case R.id.finalBuy:

                evWatching.setTextColor(getResources().getColor(R.color.commodity_color_d));
                hotGoods.setTextColor(getResources().getColor(R.color.commodity_color_d));
                finalBuy.setTextColor(getResources().getColor(R.color.commodity_color_c));
                if (mViewModel.getFinalBuy().getGoodsList() != null)
                {
                    updateRecommend(mViewModel.getFinalBuy().getGoodsList());
                }
                break;

            case R.id.index1:
                index1.setTextColor(getResources().getColor(R.color.bl_red));
                index2.setTextColor(getResources().getColor(R.color.tabbar));
                findViewById(R.id.cursor1).setVisibility(View.VISIBLE);
                findViewById(R.id.cursor2).setVisibility(View.GONE);

                // Fragments are created on first use and reused afterwards; replace swaps them
                // into commodity_desc_content, and commitAllowingStateLoss lets the transaction
                // run even after the activity state has been saved.
                if (webViewFragment == null)
                {
                    webViewFragment = new WebViewFragment(mViewModel.getDetails().getGoodsDesc());
                    getFragmentManager().beginTransaction().replace(R.id.commodity_desc_content, webViewFragment).commitAllowingStateLoss();
                }
                else
                {
                    getFragmentManager().beginTransaction().replace(R.id.commodity_desc_content, webViewFragment).commitAllowingStateLoss();
                }

                // The other fragment is removed explicitly too, so only the selected tab's
                // fragment stays attached.
                if (productParamsFragment != null)
                {
                    getFragmentManager().beginTransaction().remove(productParamsFragment).commitAllowingStateLoss();
                }
                break;

            case R.id.index2:
                index1.setTextColor(getResources().getColor(R.color.tabbar));
                index2.setTextColor(getResources().getColor(R.color.bl_red));
                findViewById(R.id.cursor1).setVisibility(View.GONE);
                findViewById(R.id.cursor2).setVisibility(View.VISIBLE);

                if (productParamsFragment == null)
                {
                    // Built from the product's group properties, so details must have loaded
                    // before this tab is tapped.
                    productParamsFragment = new ProductParamsFragment(mViewModel.getDetails().getProdcut().getGroupProperties());
                    getFragmentManager().beginTransaction().replace(R.id.commodity_desc_content, productParamsFragment).commitAllowingStateLoss();
                }
                else
                {
                    getFragmentManager().beginTransaction().replace(R.id.commodity_desc_content, productParamsFragment).commitAllowingStateLoss();
                }

                if (webViewFragment != null)
                {
                    getFragmentManager().beginTransaction().remove(webViewFragment).commitAllowingStateLoss();
                }
                break;

            case R.id.coupons_fl_v:

                // The tickets popup receives goodsCoupons as last set by updateTickets; the
                // promotion popup below receives proInfos from updateGoodsProps, and both are null
                // before those updates.
                BLCommodityTickets blTickets = new BLCommodityTickets(context, goodsCoupons);
                blTickets.show();
                break;

            case R.id.promotion_fl_v:

                BLCommodityPromotion blPromotion = new BLCommodityPromotion(context, proInfos);
                blPromotion.show();
                break;

            case R.id.commodity_service:

                BLCommdityService blService = new BLCommdityService(context, mViewModel.getDetails());
                blService.show();
                break;

            case R.id.retry_ly:

                // Repeats the initial request; the next details update hides the error layout
                // again.
                mViewModel.doGetResources(this, true);

                break;
            case R.id.title_btn_left:
                goBackPage();
                finish();
                break;
            case R.id.title_btn_share:
                // The share popup is built from the currently loaded details.
                BLCommdityShare blShare = new BLCommdityShare(context, mViewModel.getDetails());
                blShare.show();
                break;
            default:
                break;
        }
    }
    
    protected void goBackPage()
	{
		// Unlike onBackPressed, this also finishes the activity after PageManager.back.
		PageManager.getInstance().back(this, null, null);
		finish();
	}

    public void update(Observable observable, Object data)
    {

        // Only BLViewModelObservable subjects are handled; the subject's key names which
        // view-model field changed, and each branch posts its work to mHandler so views are
        // touched on the handler's thread rather than the notifying one.
        if (observable instanceof BLViewModelObservable)
        {
            BLViewModelObservable subject = (BLViewModelObservable) observable;
            if (subject.getKey().equals("details"))
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	// Details arriving triggers all dependent requests and fills the header,
                    	// main content and group-goods sections; analytics runs first so it
                    	// records the freshly loaded details.
                    	DigitalAnalytics();
                        mViewModel.getPopInfos(IBLCommodityMainViewController.this);
                        
                        mViewModel.getConcernList(IBLCommodityMainViewController.this);
                        mViewModel.doGetCommentNum(IBLCommodityMainViewController.this);
                        mViewModel.doGetCommentDetails(IBLCommodityMainViewController.this);
                        mViewModel.queryAdDeploy(IBLCommodityMainViewController.this);
                        // Starts the recommendation chain: evBuying triggers hotGoods, hotGoods
                        // triggers finalBuy, and only finalBuy's arrival shows the section, so it
                        // appears once all three lists have loaded.
                        mViewModel.getEvBuying(IBLCommodityMainViewController.this);
                        error_layout.setVisibility(View.GONE);
                        updateGoodPics();
                        updateGoodResource();
                        updateGroupGoods();
                    }
                });
            }
            else if (subject.getKey().equals("goodsPropInfos"))
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateGoodsProps();
                    }
                });

            }
            else if (subject.getKey().equals("adDeploys"))
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Uses only the first "other resource" entry; an empty outer list or an
                        // empty advert list hides the banner.
                        List<BLResourceItem> rItems = mViewModel.getAdDeploys().getOtherResource().size() > 0 ? mViewModel.getAdDeploys().getOtherResource().get(0).getAdvList() : null;
                        if (rItems != null && rItems.size() > 0)
                        {
                            ban_layout.setVisibility(View.VISIBLE);
                            // The looping banner starts at size × 1000, e.g. 4 adverts give
                            // position 4000, a multiple of the advert count far from position 0;
                            // setmSideBuffer receives the advert count.
                            gSliderAdapter = new GoodsSliderVPAdapter(context, rItems, false, "" + mViewModel.getAdDeploys().getOtherResource().get(0).getResourceId()).setInfiniteLoop(true);
                            gViewFlow.setAdapter(gSliderAdapter);
                            gViewFlow.setmSideBuffer(rItems.size());
                            gViewFlow.setFlowIndicator(gFlowIndicator);
                            gViewFlow.setSelection(rItems.size() * 1000);
                        }
                        else
                        {
                            ban_layout.setVisibility(View.GONE);
                        }

                    }
                });

            }
            else if (subject.getKey().equals("goodsComNum"))
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Shows the total count, the share of 4- and 5-star reviews, and the
                        // with-picture count; e.g. 30 four-star and 60 five-star reviews out of
                        // 100 give BLUtils.perDoubleNums(90, 100) followed by "%". A null count
                        // object hides the whole comment block.
                        if (mViewModel.getGoodsComNum() != null)
                        {
                            applause_num.setText("(" + mViewModel.getGoodsComNum().getT_num() + "条评论)");
                            int sumReviews = mViewModel.getGoodsComNum().getStar_4() + mViewModel.getGoodsComNum().getStar_5();
                            String rate = BLUtils.perDoubleNums(sumReviews, mViewModel.getGoodsComNum().getT_num()) + "%";
                            applause_rate.setText(rate);
                            applause_pic.setText("有图评论(" + mViewModel.getGoodsComNum().getS_num() + ")");
                        }
                        else
                        {
                            commentLayout.setVisibility(View.GONE);
                        }
                    }
                });

            }
            else if (subject.getKey().equals("goodsComDetails"))
            {

                mHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        updateGoodsCom();
                    }
                });
            }
            else if (subject.getKey().equals("goodsCoupons"))
            {

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateTickets();
                    }
                });

            }
            else if (subject.getKey().equals("concernList"))
            {
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        // The favourite state is recomputed from the returned list by matching
                        // goodsSid, and both the icon and isConcern take that result.
                        updateConcern(isConMethod(mViewModel.getConcernList()));
                        isConcern = isConMethod(mViewModel.getConcernList());
                    }
                });

            }
			else if (subject.getKey().equals("disConResult"))
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// Only a result carrying exactly this code is treated as done: icon and
						// flag switch to not favourited, a toast confirms, and the button is
						// re-enabled 3 s later; any other outcome changes nothing.
						if (mViewModel.getDisConResult() != null
								&& "00100000".equals(mViewModel
										.getDisConResult().getResCode()))
						{
							updateConcern(false);
							isConcern = false;
							BLToast.showToast(context, "已取消关注");
							mHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									findViewById(R.id.concernCommodity2)
											.setClickable(true);
								}
							}, 3000);
						}
					}
				});

			}
			else if (subject.getKey().equals("conResult"))
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// Mirror of the disConResult branch for adding: same code check, icon and
						// flag set to favourited, same delayed re-enable.
						if (mViewModel.getConResult() != null
								&& "00100000".equals(mViewModel.getConResult()
										.getResCode()))
						{
							updateConcern(true);
							isConcern = true;
							BLToast.showToast(context, "已关注商品");
							mHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									findViewById(R.id.concernCommodity2)
											.setClickable(true);
								}
							}, 3000);
						}
					}
				});

			}
			else if (subject.getKey().equals("evBuying"))
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// Each step requests the next list only when its own data is non-null, so
						// a null result stops the chain before the section is shown.
						if (mViewModel.getEvBuying() != null)
						{
							mViewModel.getHotGoods(IBLCommodityMainViewController.this);
						}
					}
				});

			}
			else if (subject.getKey().equals("hotGoods"))
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if (mViewModel.getHotGoods() != null)
						{
							
							mViewModel.getFinalBuy(IBLCommodityMainViewController.this);
						}
					}
				});

			}
			else if (subject.getKey().equals("finalBuy"))
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if (mViewModel.getFinalBuy() != null)
						{
							// Although this branch waits for finalBuy, it displays the evBuying
							// list, the same list the evWatching tab shows.
							updateEveryBuying(mViewModel.getEvBuying().getGoodsList());
						}
					}
				});

			}
        }
    }

    protected void updateGoodPics()
    {
        // Replaces the launch-image adapter only when the details carry at least one picture;
        // otherwise the placeholder from setDefaultValues stays and no indicator is attached.
        if (mViewModel.getDetails().getPictures() != null && mViewModel.getDetails().getPictures().size() > 0)
        {
            MyViewAdapter ma = new MyViewAdapter();
            ma.pics = mViewModel.getDetails().getPictures();
            viewpage.setAdapter(ma);
            indicator.setViewPager(viewpage);
            indicator.setFillColor(getResources().getColor(R.color.bl_red));
        }
    }

    /**
     * Fills the main content from the loaded details: price and badges, the price-type blocks,
     * title, supplier text, sell point, spec row, service flags, the description fragment,
     * app-only price, and whether the buy buttons or the out-of-stock button show. getSalePrice
     * must be numeric, since Double.valueOf throws on anything else.
     */
    protected void updateGoodResource()
    {
        //价格
        DecimalFormat df = new DecimalFormat("0.00");
        ((TextView) (contentView.findViewById(R.id.real_price_in_commodity))).setText(df.format(Double.valueOf(mViewModel.getDetails().getSalePrice())));
        ((TextView) (contentView.findViewById(R.id.rmb_tag))).setVisibility(View.VISIBLE);
        TextView tv = ((TextView) (contentView.findViewById(R.id.price_hint_in_commodity)));
        TextView priceType = ((TextView) (contentView.findViewById(R.id.price_type_in_commodity)));
        TextView book = ((TextView) (contentView.findViewById(R.id.book_in_commodity)));

        // The book label shows whenever EtdDays is non-empty.
        if (TextUtils.isEmpty(mViewModel.getDetails().getEtdDays()))
        {
            book.setVisibility(View.GONE);
        }
        else
        {
            book.setVisibility(View.VISIBLE);
        }
        
        // Price type 6 shows the 闪购 badge and, when an original price exists, shows it struck
        // through beside the sale price, e.g. ¥99.00.
        if (6 == mViewModel.getDetails().getPriceType())
        {
            priceType.setVisibility(View.VISIBLE);
            priceType.setText("闪购");
            if (mViewModel.getDetails().getPrice() != null)
            {
                tv.setVisibility(View.VISIBLE);
                tv.setText("¥" + df.format(Double.valueOf(mViewModel.getDetails().getPrice())));
                // setFlags replaces all of the paint's flags with the strike-through flag rather
                // than adding to them.
                tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        else if (13 == mViewModel.getDetails().getPriceType())
        {
            //调整contentLayout位置，以显示抢购信息
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Price type 13 pulls the content block up by 40 dp and shows the rush-buy bar above
            // it; the bar includes the per-person limit when that limit is non-zero.
            params.setMargins(0, Displays.dp2px(context, -40.0f), 0, 0);
            contentLayout.setLayoutParams(params);

            rushingLayout.setVisibility(View.VISIBLE);
            priceType.setVisibility(View.VISIBLE);
            priceType.setText("天天抢");
            if (mViewModel.getDetails().getLimitBuyPersonSum() != 0)
            {
                limtByPerson.setVisibility(View.VISIBLE);
                limtByPerson.setText("(每人限购" + mViewModel.getDetails().getLimitBuyPersonSum() + "件)");
            }
            String endTimeStr = mViewModel.getDetails().getPriceEndDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The end date arrives as epoch milliseconds in a string; formatting and parsing it
            // again at second precision drops the milliseconds, e.g. 1500000000123 becomes
            // 1500000000000. A non-numeric value throws NumberFormatException, which the
            // ParseException catch below does not handle.
            String endTime = sdf.format(Long.valueOf(endTimeStr));

            try
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = simpleDateFormat.parse(endTime);
                Long endTimeMillis = date.getTime();
                Long nowtimeMillis = DateUtil.getCurrentTime();
                Long diff = endTimeMillis - nowtimeMillis;
                // The countdown appears only when 0 < diff ≤ 10,800,000 ms (3 hours); past or
                // farther end times hide both the timer and its label.
                if (diff > 0 && diff <= 3 * 60 * 60 * 1000) //剩余3小时内，显示倒计时
                {
                    mTimerView.setVisibility(View.VISIBLE);
                    restTime.setVisibility(View.VISIBLE);

                    // diff fits in an int here because it is at most 10,800,000.
                    Integer timeInMillis = diff.intValue();
                    int hour = 0;
                    int minute = 0;
                    // Splits milliseconds into h:m:s, e.g. 7,530,000 ms → 7530 s → 125 min 30 s →
                    // 2 h 5 min 30 s; with the 3-hour cap the hour is at most 3, so the modulo-24
                    // step never changes it.
                    int second = timeInMillis / 1000;
                    if (second >= 60)
                    {
                        minute = second / 60;
                        second = second % 60;
                    }
                    if (minute >= 60)
                    {
                        hour = minute / 60;
                        minute = minute % 60;
                    }
                    if (hour > 24)
                    {
                        hour = hour % 24;
                    }
                    mTimerView.setTime(hour, minute, second);
                    mTimerView.start();

                }
                else
                {
                    mTimerView.setVisibility(View.GONE);
                    restTime.setVisibility(View.GONE);
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        // The service row becomes visible once details exist; its click opens BLCommdityService.
        contentView.findViewById(R.id.commodity_service).setVisibility(View.VISIBLE);
        TextView name = ((TextView) (contentView.findViewById(R.id.title_name_in_commodity)));
        name.setText(mViewModel.getDetails().getGoodsSalesName());
        // Supplier text is chosen by company id: four fixed ids map to fixed texts, id 4000 names
        // the store when one is present, and any other id gets the generic text. getCom() must be
        // non-null here.
        if (mViewModel.getDetails().getCom().getId().equals("1000")) //商家介绍由产品详情获得
        {
            supplier.setText("由示例甲提供发货和售后服务");
        }
        else if (mViewModel.getDetails().getCom().getId().equals("2000"))
        {
            supplier.setText("由示例乙提供发货和售后服务");
        }
        else if (mViewModel.getDetails().getCom().getId().equals("3020"))
        {
            supplier.setText("由示例丙提供发货和售后服务");
        }
        else if (mViewModel.getDetails().getCom().getId().equals("3030"))
        {
            supplier.setText("由示例丁提供发货和售后服务");
        }
        else if (mViewModel.getDetails().getCom().getId().equals("4000"))
        {
            if (mViewModel.getDetails().getStore() != null)
            {
                supplier.setText("本产品由" + mViewModel.getDetails().getStore().getStoreName() + "发货,并提供售后");
            }
            else
            {
                supplier.setText("本产品由联营商家发货,并由示例提供售后");
            }
        }
        else
        {
            supplier.setText("本产品由示例发货和售后服务");
        }

        //显示是否是自营商品

        if (!TextUtils.isEmpty(mViewModel.getDetails().getYunType()))
        {
            // A yunType of "1" shows the 自营 label and an empty yunType hides it.
            if (mViewModel.getDetails().getYunType().equals("1"))
            {
                supKind.setVisibility(View.VISIBLE);
                supKind.setText("自营");
            }
        }
        else
        {
            supKind.setVisibility(View.GONE);
        }

        TextView hint_name = ((TextView) (contentView.findViewById(R.id.title_hint_in_commodity)));
        if (mViewModel.getDetails().getSellPoint() != null && mViewModel.getDetails().getSellPoint().getValue() != null)
        {
            hint_name.setVisibility(View.VISIBLE);
            String hintName = mViewModel.getDetails().getSellPoint().getValue();
            // Removes the span from the first '<' to the first '>' inclusive, along with every
            // other copy of that exact text, then drops the 点击查看更多 phrase; e.g. "<b>好物</b>"
            // becomes "好物</b>".
            if (hintName.contains("<") && hintName.contains(">"))
            {
                String str1 = hintName.substring(hintName.indexOf("<"), hintName.indexOf(">") + 1);
                hintName = hintName.replace(str1, "");
            }
            if (hintName.contains("点击查看更多"))
            {
                hintName = hintName.replace("点击查看更多", "");
            }

            hint_name.setText(hintName);
        }
        // The spec row shows only when the goods has a first property and the product lists at
        // least one goods entry; without prop1Sid its visibility is left unchanged.
        if (mViewModel.getDetails().getProp1Sid() != null)
        {
            if (mViewModel.getDetails().getProdcut().getGoodsList().size() > 0)
            {
                selectSpLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                selectSpLayout.setVisibility(View.GONE);
            }
        }

        // The return row is visible in both branches; if7Return only chooses between the two icon
        // and text pairs. setBounds is needed because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
        if ("1".equals(mViewModel.getDetails().getIf7Return()))
        {
            if7Return.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_tips);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if7Return.setCompoundDrawables(drawable, null, null, null);
            if7Return.setText(getResources().getString(R.string.commodity_tips1));
        }
        else
        {
            if7Return.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_tips2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if7Return.setCompoundDrawables(drawable, null, null, null);
            if7Return.setText(getResources().getString(R.string.commodity_tips2));
        }
        if ("1".equals(mViewModel.getDetails().getIfCOD()))
        {
            ifCOD.setVisibility(View.VISIBLE);
        }
        else
        {
            ifCOD.setVisibility(View.GONE);
        }
        if ("1".equals(mViewModel.getDetails().getIfPickup()))
        {
            ifPickup.setVisibility(View.VISIBLE);
        }
        else
        {
            ifPickup.setVisibility(View.GONE);
        }

        //商品详情：每次详情到达都换掉原来的图文详情
        webViewFragment = new WebViewFragment(mViewModel.getDetails().getGoodsDesc());
        getFragmentManager().beginTransaction().replace(R.id.commodity_desc_content, webViewFragment).commitAllowingStateLoss();

        appPrice();

        //是否可购买
        if (4 == mViewModel.getDetails().getProSellBit() && mViewModel.getDetails().getStor() > 0)
        {
            // The buy and cart buttons show only when proSellBit is 4 and stock is positive, the
            // same test updateCart uses when counting cart items; otherwise only the out-of-stock
            // button shows.
            buyNow.setVisibility(View.VISIBLE);
            addToCart.setVisibility(View.VISIBLE);
            noStock.setVisibility(View.GONE);
        }
        else
        {
            buyNow.setVisibility(View.GONE);
            addToCart.setVisibility(View.GONE);
            noStock.setVisibility(View.VISIBLE);
        }
    }

    protected void updateGoodsProps()
    {
        // Splits the promotion list by rule type: type 3 entries are not shown directly but
        // trigger a coupon query whose goodsCoupons update fills the tickets row later, and all
        // other entries become promotion tags. Without a list both rows are hidden.
        if (mViewModel.getGoodsPropInfos() != null && mViewModel.getGoodsPropInfos().getList() != null)
        {

            proInfos = new ArrayList<>();
            proCoupons = new ArrayList<>();
            for (int i = 0; i < mViewModel.getGoodsPropInfos().getList().size(); i++)
            {
                if (mViewModel.getGoodsPropInfos().getList().get(i).getRuletype() == 3)
                {
                    proCoupons.add(mViewModel.getGoodsPropInfos().getList().get(i));
                }
                else
                {
                    proInfos.add(mViewModel.getGoodsPropInfos().getList().get(i));
                }
            }
            if (proCoupons != null && proCoupons.size() > 0)
            {
                // The tickets row keeps its current visibility until updateTickets runs.
                mViewModel.queryCoupons(this);
            }
            else
            {
                ticketsLayout.setVisibility(View.GONE);
            }

            if (proInfos != null && proInfos.size() > 0)
            {
                promotionLayout.setVisibility(View.VISIBLE);
                // Tags are display-only (isTagable returns false). The first two promotions get
                // full width and show their memo; later ones show only the rule name from
                // BLUtils.getRuleName, e.g. five promotions give two full rows and three short
                // tags.
                promotion_fl.setAdapter(new TagAdapter<BLGoodsPropInfo.PropInfoItem>(proInfos)
                {
                    @Override
                    public View getView(FlowLayout parent, int position, BLGoodsPropInfo.PropInfoItem t, View convertView)
                    {
                        View view = LayoutInflater.from(IBLCommodityMainViewController.this).inflate(R.layout.tv_promotion, promotion_fl, false);
                        TextView tv1 = (TextView) view.findViewById(R.id.key);
                        TextView tv2 = (TextView) view.findViewById(R.id.value);
                        tv1.setText(BLUtils.getRuleName(t.getRuletype()));
                        if (position < 2)
                        {
                            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            view.setLayoutParams(params);
                            tv2.setVisibility(View.VISIBLE);
                            tv2.setText(t.getMemo());
                        }
                        else
                        {
                            tv2.setVisibility(View.GONE);
                        }
                        return view;
                    }

                    @Override
                    public boolean isTagable(int position)
                    {
                        return false;
                    }
                });
            }
            else
            {
                promotionLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            promotionLayout.setVisibility(View.GONE);
            ticketsLayout.setVisibility(View.GONE);
        }
    }

    protected void updateTickets()
    {
        // Copies the coupon names into an array for the tag adapter and keeps the full list in
        // goodsCoupons for the tickets popup; a null or empty result hides the row.
        if (mViewModel.getGoodsCoupons() != null && mViewModel.getGoodsCoupons().size() > 0)
        {
            ticketsLayout.setVisibility(View.VISIBLE);
            goodsCoupons = mViewModel.getGoodsCoupons();
            String[] mVals = new String[goodsCoupons.size()];
            for (int j = 0; j < goodsCoupons.size(); j++)
            {
                mVals[j] = goodsCoupons.get(j).getCouponName();
            }
            coupons_fl.setAdapter(new TagAdapter<String>(mVals)
            {
                @Override
                public View getView(FlowLayout parent, int position, String t, View convertView)
                {
                    TextView tv = (TextView) LayoutInflater.from(IBLCommodityMainViewController.this).inflate(R.layout.tv_coupons, coupons_fl, false);
                    tv.setText(t);
                    return tv;
                }

                @Override
                public boolean isTagable(int position)
                {
                    return false;
                }
            });
        }
        else
        {
            ticketsLayout.setVisibility(View.GONE);
        }
    }

    protected void updateGoodsCom()
    {
        // Shows the comment rows through a GoodsCommentAdapter keyed by goodsSid and the product
        // sid; getRows must be non-null whenever the details object exists. The ListView sits
        // inside the scroll view, so its height is set from its children and the scroll view is
        // asked to lay out again.
        if (mViewModel.getGoodsComDetails() != null && mViewModel.getGoodsComDetails().getRows().size() > 0)
        {
            commentLayout.setVisibility(View.VISIBLE);
            applause_listview.setAdapter(new GoodsCommentAdapter(context, mViewModel.getGoodsComDetails().getRows(), goodsSid, mViewModel.getDetails().getProductSid()));
            BLUtils.setListViewHeightBasedOnChildren(applause_listview);
            scrollView.requestLayout();
        }
        else
        {
            commentLayout.setVisibility(View.GONE);
            scrollView.requestLayout();
        }
    }

    protected void updateEveryBuying(List<BLEveryOneBuying.Goods> goods)
    {

        // Shows or hides the whole recommendation section; a new GridViewGallery replaces any
        // previous child of the container, and refreshViews runs in both cases.
        if (goods != null && goods.size() > 0)
        {

            evbuyingLayout.setVisibility(View.VISIBLE);
            evGallery = new GridViewGallery(context, goods);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            vpGalleryContianer.removeAllViews();
            vpGalleryContianer.addView(evGallery, params);
        }
        else
        {
            evbuyingLayout.setVisibility(View.GONE);
        }
        refreshViews();
    }

    protected boolean isLogin()
    {
        return AppContext.getInstance().isLogin();
    }

    /**
     * Shows a login prompt toast, then navigates to the login page.
     */
    protected void goToLogin()
    {
        BLToast.showToast(context, "亲，请先登录下哦:)");
        PageManager.getInstance().navigate(this, "login", null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on each return to the page: logged-in users get a fresh cart badge and favourite
        // list, others get no badge and the plain favourite icon. mViewModel exists here because
        // onCreate runs before onResume.
        if (isLogin())
        {
            updateCart();
            mViewModel.getConcernList(this);
        }
        else
        {
            shopCartCount.setVisibility(View.INVISIBLE);
            updateConcern(false);
        }
        scrollView.scroll(1);
        refreshViews();
    }

    private void updateCart()
    {
        // Reads the user info without a null check, so a logged-in user is required; onResume
        // calls this only after isLogin succeeds.
        String memId = AppContext.getInstance().getUserInfo().getMember_id();
        String memToken = AppContext.getInstance().getUserInfo().getMember_token();
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        JsonObject reqData = new JsonObject();
        reqData.addProperty("memberId", memId);
        reqData.addProperty("memeber_token", memToken);
        reqData.addProperty("orderSourceCode", "1");

        BLRequestOption option = new BLRequestOption();
        // Sent as a background request; the result is handled in the callback below and the view
        // change is posted back through mHandler.
        option.setBackground(true);
        BLDataManager.instance().getDataPromise("250", gson.toJson(reqData), option).done(new IBLPromiseResultHandler()
        {

            @Override
            public Object onResult(Object value)
            {
                if (value instanceof BLBaseDataResponse)
                {
                    BLBaseDataResponse rsp = (BLBaseDataResponse) value;
                    int count = 0;
                    try
                    {
                        JSONObject resultInfo = new JSONObject(rsp.getMsg()).optJSONObject("resultInfo");
                        JSONArray jsonArray = resultInfo == null ? null : resultInfo.optJSONArray("goodsList");
                        // Counts units, not lines: goodsNumber is summed only for items with
                        // proSellBit 4 and positive stock, e.g. lines of 2 and 3 buyable units
                        // plus one out-of-stock line give 5. A JSON error ends the loop and keeps
                        // the partial sum.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
                        {
                            JSONObject item = jsonArray.optJSONObject(i);
                            int proSellBit = (Integer) item.get("proSellBit");
                            int stor = (Integer) item.get("stor");
                            if (proSellBit == 4 && stor > 0)
                            {
                                count += (Integer) item.get("goodsNumber");
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    final int cartCount = count;
                    // Read once into a local so the null check and the post use the same
                    // reference; after onDestroy the badge update is skipped.
                    Handler handler = mHandler;
                    if (handler == null)
                    {
                        return null;
                    }
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Zero or less hides the badge; above 99 the text is capped, e.g. 120
                            // shows "99+".
                            if (cartCount <= 0)
                            {
                                shopCartCount.setVisibility(View.GONE);
                            }
                            else
                            {
                                shopCartCount.setVisibility(View.VISIBLE);
                            }

                            if (cartCount > 99)
                            {
                                shopCartCount.setText("99+");
                            }
                            else
                            {
                                shopCartCount.setText(String.valueOf(cartCount));
                            }
                        }
                    });
                }
                return null;
            }
        });
    }

    private void initMore()
    {
        // Each tap on the more button builds a new focusable PopupWindow around the same inflated
        // pup_go_home view; its go-home item passes "Main" and "home" to PageManager.back.
        more = (RelativeLayout) findViewById(R.id.title_btn_right);
        // This local contentView shadows the field of the same name; it is inflated once and
        // reused by every popup the button opens.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pup_go_home, null);
        pup_gohome = ((RelativeLayout) contentView.findViewById(R.id.pup_gohome));
        more.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setTouchInterceptor(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Returning false lets touches reach the popup's own views.
                        return false;
                    }
                });
                // On older Android releases a PopupWindow closes on an outside touch only when it
                // has a background, so one is set here; the popup then drops below the more
                // button, offset by -5 and -20 pixels.
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_visiable));
                popupWindow.showAsDropDown(more, -5, -20);
            }
        });

        pup_gohome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PageManager.getInstance().back(IBLCommodityMainViewController.this, "Main", "home");
            }
        });
    }

    protected boolean isConMethod(BLConcernList lists)
    {

        // Linear scan of the favourites for an entry whose product id equals goodsSid; a null list
        // object or null inner list returns false. goodsSid must be non-null.
        if (lists != null && lists.getList() != null)
        {
            for (int i = 0; i < lists.getList().size(); i++)
            {
                if (goodsSid.equals(lists.getList().get(i).getProductId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    protected void updateConcern(boolean isConcern)
    {
        // Only the icon changes here; callers set isConcern themselves.
        Drawable favorite_value;

        if (isConcern)
        {
            favorite_value = getResources().getDrawable(R.drawable.icon_favorited);
        }
        else
        {
            favorite_value = getResources().getDrawable(R.drawable.icon_favorite);
        }
        concernImg.setImageDrawable(favorite_value);
    }

    /**
     * Shows the network-error layout; the next details update hides it again.
     */
    public void handleError()
    {
        //提示界面
        error_layout.setVisibility(View.VISIBLE);
    }

    public void dismissSelect()
    {
        // Closes the spec popup if one was created, then re-queries the cart count for the badge.
        if (blSelectSp != null)
        {
            blSelectSp.dismiss();
        }
        updateCart();
    }

    protected void refreshViews()
    {
        // Forces a redraw of the title bar and a layout pass on both panels after content under
        // them changes size.
        titleBar.invalidate();
        scrollView.requestLayout();
        linearLayout.requestLayout();
    }

    /**
     * 埋点信息采集
     */
    protected void DigitalAnalytics(){
		// Called when details arrive: sends one page view and one product view carrying goodsSid,
		// the category sid, the member id when logged in and deviceNo, plus source and page data
		// from DigitalAnalyUtils. A missing category chain leaves the sid empty, while the details
		// object must be non-null because its sales name is read without a guard.
		String Category_sid = "";
		try {
			Category_sid = mViewModel.getDetails()
					.getProdcut().getMdmCategory().getSid();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String Member_id = "";
		if (AppContext.getInstance().isLogin())
		{
			Member_id = AppContext.getInstance().getUserInfo().getMember_id();
		}
		String versionName = "" ;
		try {
			PackageManager packageManager = getApplicationContext()
	                .getPackageManager();
		   versionName = packageManager.getPackageInfo(getPackageName(),
	                   0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DigitalAnalyUtils utils = DigitalAnalyUtils.getInstance();
		String[] vShop1 = {"", goodsSid, "", "", "", utils.getAPPMarket(),"Android", utils.getVersionName(), "",Member_id, utils.getSourcepagePureURL(), utils.getCurrentPagePureURL(), utils.getSourcePageLocationID(),utils.getSourcePageLocationContentID(),deviceNo,utils.getSourcePageLocationType()};
		DigitalAnalytics.firePageview(getString(R.string.app_controller)+goodsSid, "APP_"+mViewModel.getDetails().getGoodsSalesName(), Category_sid, "", vShop1, null);
		String name ="";
		try {
			name = mViewModel.getDetails().getGoodsStandaName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        String[] Product1 = {Category_sid, "", "",Member_id,"","","","",deviceNo};
        DigitalAnalytics.fireProductview("APP_"+mViewModel.getDetails().getGoodsSalesName(), goodsSid, name, "", Product1);
    }

    /**
     * Pager adapter over pics, which must be set before the adapter is attached since getCount
     * reads its size. Each ImageView is created once per position, cached in sa, added to the
     * container and loaded through ImageLoader; destroyItem removes it from both the container and
     * the cache, so a later instantiateItem for that position builds and loads it again.
     */
    public class MyViewAdapter extends PagerAdapter
    {
        protected List<BLProductDetails.Pictures> pics;
        protected SparseArray<ImageView> sa = new SparseArray<ImageView>();

        @Override
        public int getCount()
        {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView view;
            // A cached view is still attached to the container, so it is returned without being
            // added a second time.
            if (sa.get(position) != null)
            {
                view = sa.get(position);
            }
            else
            {
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                view = new ImageView(IBLCommodityMainViewController.this);
                view.setLayoutParams(mParams);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                sa.put(position, view);
                container.addView(view);
                // Images are cached on disk and decoded as RGB_565, 2 bytes per pixel instead of
                // 4, with IN_SAMPLE_INT letting the loader downsample by whole factors.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
                ImageLoader.getInstance().displayImage(pics.get(position).getUrl(), view, options);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (sa.get(position) != null)
            {
                container.removeView(sa.get(position));
                sa.remove(position);
            }
        }
    }

    private class ScrollChangedListener implements PullToZoomScrollViewEx.onScrollChangedListener
    {

        @Override
        public void onScroll(int l, int t, int oldl, int oldt)
        {
            // Any scroll resets the hint to the 上拉 text, undoing the 释放 text set while dragging.
            drop_down_text.setText("上拉查看图文详情");

            // Switches the title bar at a 200-pixel offset: above it the bar is opaque with black
            // icons, title and separator; at or below it the bar is transparent with white icons
            // on circle backgrounds. This runs on every scroll event, so the drawables are
            // reloaded each time.
            if (t > 200)
            {
                back.setBackground(null);
                share.setBackground(null);
                more.setBackground(null);
                img_back.setImageDrawable(getResources().getDrawable(R.drawable.iback_black));
                img_share.setImageDrawable(getResources().getDrawable(R.drawable.ishare_black));
                img_more.setImageDrawable(getResources().getDrawable(R.drawable.imore_black));
                title.setVisibility(View.VISIBLE);
                seperator.setVisibility(View.VISIBLE);

                titleBar.getBackground().setAlpha(255);
                titleBar.invalidate();
            }
            else
            {
                back.setBackgroundResource(R.drawable.circle_titlebar);
                share.setBackgroundResource(R.drawable.circle_titlebar);
                more.setBackgroundResource(R.drawable.circle_titlebar);
                img_back.setImageDrawable(getResources().getDrawable(R.drawable.iback_white));
                img_share.setImageDrawable(getResources().getDrawable(R.drawable.ishare_white));
                img_more.setImageDrawable(getResources().getDrawable(R.drawable.imore_white));
                title.setVisibility(View.GONE);
                seperator.setVisibility(View.GONE);

                titleBar.getBackground().setAlpha(0);
                titleBar.invalidate();
            }
        }
    }

    private class SecondTakeListener implements PullToZoomScrollViewEx.onSecondTakeListener
    {
        @Override
        public void takeFinish()
        {
            // Completes the switch to the second panel: the scroll view slides up by its full
            // height while the panel moves from its dragged position (height + 0.6 × upY) to 0
            // over 500 ms.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(scrollView, "translationY", -scrollView.getHeight()), ObjectAnimator.ofFloat(linearLayout, "translationY", linearLayout.getHeight() + upY * 0.6f, 0));
            set.addListener(new Animator.AnimatorListener()
            {

                @Override
                public void onAnimationStart(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    drop_down_text.setText("上拉查看图文详情");
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {

                }
            });
            set.setDuration(500).start();
        }

        @Override
        public void taking(int x)
        {
            // Each drag delta x adds to upY and 0.6 of the total moves the views: a negative total
            // lifts the scroll view by that amount, otherwise it is reset and scrolled by -x
            // instead. E.g. deltas -200 and -300 make upY -500 and move -300, so a 1000-pixel
            // panel sits at 700.
            drop_down_text.setText("释放查看图文详情");
            upY += x;
            float move = upY * 0.6f;
            if (move < 0)
            {
                scrollView.setTranslationY(move);
            }
            else
            {
                scrollView.setTranslationY(0);
                scrollView.scroll(-x);
            }
            scrollView.requestLayout();
            linearLayout.setTranslationY(linearLayout.getHeight() + move);
            linearLayout.requestLayout();
        }
    }

    protected void updateGroupGoods()
    {
        // The group row shows when the package list is non-null, with the largest saving and the
        // package count formatted into tv2_in_commodity; a non-null list must hold at least one
        // entry for getHighestSave.
        if (mViewModel.getDetails().getPackageInfoList() != null)
        {
            selectGroupLayout.setVisibility(View.VISIBLE);
            highestSave.setText(getHighestSave(mViewModel.getDetails().getPackageInfoList()));
            totalGroups.setText(String.format(context.getString(R.string.tv2_in_commodity), mViewModel.getDetails().getPackageInfoList().size()));
        }
        else
        {
            selectGroupLayout.setVisibility(View.GONE);
        }
    }

    protected String getHighestSave(List<BLProductDetails.GroupGoods> groupGoods)
    {
        // Starts from the first entry and keeps the larger reducePrice, so the list must not be
        // empty; e.g. 5, 12.5 and 8 give "12.50". The ##0.00 pattern always prints two decimals
        // and at least one integer digit, e.g. 0.5 → "0.50".
        float max = groupGoods.get(0).getReducePrice();
        for (int i = 0; i < groupGoods.size(); i++)
        {
            if (max < groupGoods.get(i).getReducePrice())
            {
                max = groupGoods.get(i).getReducePrice();
            }
        }
        DecimalFormat fnum = new DecimalFormat("##0.00");
        String result = fnum.format(max);
        return result;
    }

    protected void appPrice()
    {
        // The app-price row needs all four of channel, app, H5 and PC prices; any empty one hides
        // it, and each present price must parse as a double.
        if (TextUtils.isEmpty(mViewModel.getDetails().getPriceParityChannel()) ||
                TextUtils.isEmpty(mViewModel.getDetails().getAppPrice()) ||
                TextUtils.isEmpty(mViewModel.getDetails().getH5Price()) ||
                TextUtils.isEmpty(mViewModel.getDetails().getPcPrice()))
        {
            appPriceLayout.setVisibility(View.GONE);
        }
        else
        {
            appPriceLayout.setVisibility(View.VISIBLE);
            Double appPric = Double.valueOf(mViewModel.getDetails().getAppPrice());
            Double h5Pric = Double.valueOf(mViewModel.getDetails().getH5Price());
            Double pcPric = Double.valueOf(mViewModel.getDetails().getPcPrice());

            Double reducePrice = pcPric - appPric;
            // Tag choice: app below PC and equal to H5 uses moblie_exclusive, e.g. 89/89/99; app
            // below both uses app_exclusive, e.g. 85/89/99; anything else hides the row. The
            // saving is PC minus app to two decimals, e.g. 99 − 85 = 14.00, and is written even
            // when the row is hidden.
            if (appPric < pcPric && appPric.equals(h5Pric))
            {
                priceTag.setText(context.getString(R.string.moblie_exclusive));
            }
            else if (appPric < pcPric && appPric < h5Pric)
            {
                priceTag.setText(context.getString(R.string.app_exclusive));
            }
            else
            {
                appPriceLayout.setVisibility(View.GONE);
            }
            DecimalFormat df = new DecimalFormat("0.00");
            priceReduce.setText(String.format(context.getString(R.string.reduce_by_pc), df.format(reducePrice)));
        }
    }

	@Override
	public void onSelect(String goodSid) {
		//只重新请求资源：所选规格对应的商品
		goodsSid = goodSid;
		// Called by the SELECT popup when a spec is chosen: goodsSid and the view model switch to
		// the chosen goods, and resources are requested with false; the resulting details update
		// then redraws the page through update.
		mViewModel.setGoodsSid(goodSid);
		mViewModel.doGetResources(this,false);
	}
	
	protected void updateRecommend(List<BLEveryOneBuying.Goods> goods)
    {
        // Used by the three recommendation tabs in onClick; unlike updateEveryBuying it never
        // hides the section, and an empty or null list only prints a message, leaving the previous
        // gallery.
        if (goods != null && goods.size() > 0)
        {
            evGallery = new GridViewGallery(context, goods);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            vpGalleryContianer.removeAllViews();
            vpGalleryContianer.addView(evGallery, params);
            refreshViews();
        }
        else
        {
        	System.err.println("data is null!");
        }
    }
}
