/*
 * Shows a second-level shopping category screen with a row of category tabs, a grid of
 * subcategories for the selected tab, an advertisement slider, a banner image and a paged grid of
 * goods loaded by pulling up. onCreate reads the starting category from the page parameters, maps
 * it to a shop id and two resource ids, and asks GlobalBuyViewModel for goods and resources.
 * Results come back through the listeners registered in initListener. Each visited tab gets a
 * GlobalBuyTwoLevelCache entry keyed by its category id, holding its goods and resources, so
 * returning to a tab restores them instead of refetching. The fields categoryid, json_categoryid,
 * page and isMore describe the selected tab and are read and changed by every listener.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyTwoCategory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.Categorys;
import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.GlobalBuyClassificationEntity;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.GlobalBuyViewModel;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter.GlobalBuyHotGoodsAdapter;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter.SliderViewPagerAdapter;
import cn.com.ixrarex.bailianmobile.utils.GlobalBuyUtil;
import cn.com.ixrarex.bailianmobile.utils.SelfAdaptionImageLoadingListener;
import cn.com.ixrarex.bailianmobile.view.widget.search.BLSearchView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.data.entity.BLGoods;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBuyTwoLevelPage extends NativePage implements View.OnClickListener {

    private BLSearchView search;
    private GridView mGvHotGoods;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private GlobalBuyViewModel viewmodel;
    private IxraRexProgressDialog dialog;
    /**
     * Created with the page and handed to the view model; onDestroy clears its pending messages.
     */
    private Handler handler = new Handler();
    /**
     * Next goods page to request. It starts at 1 and grows by one per accepted reply, or is
     * recomputed from the cached item count on a tab switch.
     */
    private int page = 1;
    /**
     * Shop id sent to the view model, derived from json_categoryid by getResourcesID or the tab
     * click handler. It keeps its old value when the category matches none of the four catalog
     * constants.
     */
    private String categoryid = "";
    /**
     * Category entries behind the tab row and subcategory grid, taken from GlobalBuyUtil or from
     * the DOSEARCHCATEGORY reply.
     */
    private List<GlobalBuyClassificationEntity> list;
    private GridView form_view;
    private LinearLayout class_title;
    /**
     * Left padding of each category tab, one fifteenth of the screen width; a 1080 px wide screen
     * gives 72 px.
     */
    private int padding;
    /**
     * Tab view currently highlighted. noClickView un-highlights it and ClickView highlights it, so
     * it must be set before ClickView runs.
     */
    private View load_view = null;
    /**
     * One entry per visited category, searched linearly by json_categoryid.
     */
    private List<GlobalBuyTwoLevelCache> cacheList = new ArrayList<>();
    /**
     * Category id of the selected tab as it appears in the page parameters and the category list.
     */
    private String json_categoryid;
    /**
     * Becomes false once a goods request fails while goods are already shown; pull-ups then stop
     * sending requests.
     */
    private boolean isMore = true;
    private ImageView img_shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before initNetwork, because the tabs built from there read it.
        padding = getResources().getDisplayMetrics().widthPixels / 15;
        setContentView(R.layout.activity_globalbuytwolevelpage);
        // The order matters: init creates the view model and dialog, initListener registers on
        // that view model, and initNetwork sends the requests whose replies those listeners
        // handle.
        init();
        initListener();
        initNetwork();
    }

    /**
     * Parses a {"categoryid": ...} parameter, seeds the first cache entry and starts loading that
     * category. If parsing fails, the category list is requested instead.
     */
    private void initNetwork() {
        try {
            JSONObject object = new JSONObject(getParams_2());
            json_categoryid = object.getString("categoryid");
            GlobalBuyTwoLevelCache cache = new GlobalBuyTwoLevelCache();
            cache.setJson_categoryid(json_categoryid);
            cacheList.add(cache);
            setCategoryid(json_categoryid);
        } catch (JSONException e) {
            e.printStackTrace();
            viewmodel.doglobalBuyClassification();
        }
        // Reuses the category list already held by GlobalBuyUtil when present; otherwise the tabs
        // are built later in the DOSEARCHCATEGORY listener.
        if (GlobalBuyUtil.getGlobalBuyUtil().getClassList() != null) {
            list = GlobalBuyUtil.getGlobalBuyUtil().getClassList();
            initAdapter();
            initClassAdapter();
        } else {
            viewmodel.doglobalBuyClassification();
        }
    }

    private void initListener() {
        viewmodel.addEventLisenter(GlobalBuyViewModel.SEARCHBYKEYWORD, new BLViewModelEventListener() {
            @Override
            public void onEvent(String eventTag, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object obj) {
                // The pull spinner stops on every reply, successful or not.
                mPullRefreshScrollView.onRefreshComplete();
                // A successful reply carries rows of goods as a List<List<BLGoods>>.
                if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status) && obj instanceof List) {
                    List<List<BLGoods>> goods = (List<List<BLGoods>>) obj;
                    // Replies for a category that is no longer selected never get here:
                    // GlobalBuyViewModel drops them, so a late reply cannot append goods to another
                    // tab's grid or advance its page counter.
                    if (viewmodel.getCategoryid().endsWith(categoryid)) {
                        // The page counter advances only here, so each accepted reply moves the
                        // next request on by one page.
                        page++;
                        GlobalBuyHotGoodsAdapter godAdapter = (GlobalBuyHotGoodsAdapter) mGvHotGoods.getAdapter();
                        godAdapter.addAll(goods);
                        // Stores the adapter's whole list in the selected tab's cache entry so a
                        // later tab switch can restore it.
                        for (int i = 0; i < cacheList.size(); i++) {
                            GlobalBuyTwoLevelCache cache = cacheList.get(i);
                            if (json_categoryid.equals(cache.getJson_categoryid())) {
                                cache.setGoods(godAdapter.getGoodslist());
                            }
                        }
                    }
                } else {
                    // A failed or empty-typed reply with goods already shown marks the end of the
                    // list. With an empty grid isMore stays true so the next pull retries, but the
                    // footer shows the end label either way.
                    if (mGvHotGoods.getAdapter().getCount() != 0) {
                        isMore = false;
                    }
                    onListRefreshComplete();
                }
            }
        });
        viewmodel.addEventLisenter(GlobalBuyViewModel.DOSEARCHCATEGORY, new BLViewModelEventListener() {
            @Override
            public void onEvent(String eventTag, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object obj) {
                // A received category list rebuilds the tab row and the subcategory grid.
                if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status) && obj != null) {
                    list = (List<GlobalBuyClassificationEntity>) obj;
                    initAdapter();
                    initClassAdapter();
                }
            }
        });
        viewmodel.addEventLisenter(GlobalBuyViewModel.QUERYADDEPLOY, new BLViewModelEventListener() {
            @Override
            public void onEvent(String eventTag, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object obj) {
                // The progress dialog shown by setCategoryid is closed by this resource reply,
                // whatever its status, not by the goods reply.
                dialog.dismiss();
                if (BLViewModel.BLViewModelResultStatus.SUCCESS == status && obj != null) {
                    List<BLResource> blResource = (List<BLResource>) obj;
                    // Caches the resources under the selected tab before rendering them, so
                    // revisiting the tab can skip the request.
                    for (int i = 0; i < cacheList.size(); i++) {
                        GlobalBuyTwoLevelCache cache = cacheList.get(i);
                        if (json_categoryid.equals(cache.getJson_categoryid())) {
                            cache.setBlResource(blResource);
                        }
                    }
                    initResource(blResource);
                }
            }
        });
    }

    private void init() {
        img_shop = (ImageView) findViewById(R.id.img_shop);
        findViewById(R.id.return_img).setOnClickListener(this);
        findViewById(R.id.search_img).setOnClickListener(this);
        findViewById(R.id.classification_img).setOnClickListener(this);
        search = (BLSearchView) findViewById(R.id.search);
        mGvHotGoods = (GridView) findViewById(R.id.globalbuy_gv_hotgoods);
        class_title = (LinearLayout) findViewById(R.id.class_title);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.globalbuy_pull_refresh_scrollview);
        // With PULL_FROM_END only a pull at the bottom fires onRefresh, which loads the next page.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initShopList();
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When isMore is false, the pull just ends. A count that is not a multiple of 10,
                // such as 23, means the last page was partial, so the end labels are shown; counts
                // like 0 or 20 only stop the spinner.
                if (isMore) {
                    viewmodel.doGetHotGoods(page);
                } else {
                    if (mGvHotGoods.getAdapter().getCount() % 10 == 0 || mGvHotGoods.getAdapter().getCount() == 0) {
                        mPullRefreshScrollView.onRefreshComplete();
                    } else {
                        onListRefreshComplete();
                        mPullRefreshScrollView.onRefreshComplete();
                    }
                }
            }
        });
        // One adapter serves all tabs; switching tabs swaps its list instead of replacing the
        // adapter.
        GlobalBuyHotGoodsAdapter godAdapter = new GlobalBuyHotGoodsAdapter(this, new ArrayList<List<BLGoods>>());
        mGvHotGoods.setAdapter(godAdapter);
        search.setSearch(new BLSearchView.SearchListener() {
            @Override
            public void getShop(String shop, BLResourceItem item) {
                if (!TextUtils.isEmpty(shop)) {
                    // JSONObject.quote escapes the typed text so it stays a valid JSON string;
                    // input a"b becomes "a\"b".
                    String searchJson = "{\"searchkey\":" + JSONObject.quote(shop) + ",\"sort\":null}";
                    PageManager.getInstance().navigate(GlobalBuyTwoLevelPage.this, "productshowlist", searchJson);
                } else if (item != null) {
                    new BLResourceItemClickHandler(GlobalBuyTwoLevelPage.this, item).onClick(search);
                }
                search.setVisibility(View.GONE);
            }
        });
        form_view = (GridView) findViewById(R.id.form_view);
        // Created here so that initListener and initNetwork, which run after init, can use them.
        viewmodel = new GlobalBuyViewModel(handler);
        dialog = IxraRexProgressDialog.createDialog(this);
    }

    /**
     * Switches the pull footer to its end-of-list look: grey text, no drawable and the to_the_end
     * label everywhere. initShopList switches it back.
     */
    private void onListRefreshComplete() {
        mPullRefreshScrollView.getLoadingLayoutProxy().setTextColor(Color.parseColor("#999999"));
        mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.to_the_end));
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.to_the_end));
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.to_the_end));
    }

    private void initShopList() {
        mPullRefreshScrollView.getLoadingLayoutProxy().setTextColor(Color.BLACK);
        mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.loading));
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pullup_to_loading));
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pullup_to_loading));
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pullup_to_loading));
    }

    /**
     * Builds the tab row: a fixed "selected" tab that opens globalBuyHome, followed by one tab per
     * category from getClassView.
     */
    private void initAdapter() {
        View view = LayoutInflater.from(this).inflate(R.layout.class_item_layout, class_title, false);
        TextView tv = (TextView) view.findViewById(R.id.name);
        tv.setText(getString(R.string.selected));
        tv.setTextColor(Color.parseColor("#777777"));
        View line = view.findViewById(R.id.line);
        // An UNSPECIFIED spec of size 0 measures the text at its natural width, which is then
        // copied to the underline so both are equally wide.
        int with = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int hight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv.measure(with, hight);
        ViewGroup.LayoutParams params = line.getLayoutParams();
        params.width = tv.getMeasuredWidth();
        line.setLayoutParams(params);
        // The fixed tab starts un-highlighted; getClassView highlights the tab whose id matches
        // json_categoryid.
        line.setVisibility(View.GONE);
        class_title.addView(view);
        for (int i = 0; i < list.size(); i++) {
            class_title.addView(getClassView(list.get(i)));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noClickView();
                load_view = v;
                ClickView();
                PageManager.getInstance().NavigateNoAnimation(GlobalBuyTwoLevelPage.this, "globalBuyHome", null);
            }
        });
    }

    /**
     * For each resource, the one matching the view model's id2 fills the banner from its first
     * item, and the one matching id1 fills the slider. The ids must already be set by
     * doGetTwoLevelResources or setId1/setId2, since resource ids are compared through toString.
     */
    private void initResource(List<BLResource> blResource) {
        for (int i = 0; i < blResource.size(); i++) {
            BLResource bResource = blResource.get(i);
            if (viewmodel.getId2().equals(bResource.getResourceId().toString()) && bResource.getAdvList() != null && bResource.getAdvList().size() != 0) {
                BLResourceItem item = bResource.getAdvList().get(0);
                if (item != null) {
                    img_shop.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(item.getMediaUrl(), img_shop,
                            new SelfAdaptionImageLoadingListener(getResources().getDisplayMetrics().widthPixels));
                    img_shop.setOnClickListener(new BLResourceItemClickHandler(this, item));
                } else {
                    img_shop.setVisibility(View.GONE);
                }
            } else if (viewmodel.getId1().equals(bResource.getResourceId().toString())) {
                List<BLResourceItem> alist = blResource.get(i).getAdvList();
                if (alist != null && alist.size() != 0) {
                    // Caps the slider at five items by removing from the end, so seven items leave
                    // the first five.
                    while (alist.size() > 5) {
                        alist.remove(alist.size() - 1);
                    }
                    findViewById(R.id.advertisement).setVisibility(View.VISIBLE);

                    ViewPager globalbuy_ad_slider = (ViewPager) findViewById(R.id.globalbuy_ad_slider);
                    globalbuy_ad_slider.setAdapter(new SliderViewPagerAdapter(this, alist, globalbuy_ad_slider));

                    // The indicator is attached only when there is more than one slide.
                    if (alist.size() != 1) {
                        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.globalbuy_ad_indicator);
                        indicator.setFillColor(Color.parseColor("#2e3384"));
                        indicator.setPageColor(Color.parseColor("#90efefef"));
                        indicator.setStrokeWidth(0);
                        indicator.setViewPager(globalbuy_ad_slider);
                    }
                } else {
                    findViewById(R.id.advertisement).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Gives the subcategory grid the subcategories of the entry matching json_categoryid. If none
     * matches, the grid keeps its previous adapter.
     */
    private void initClassAdapter() {
        for (int i = 0; i < list.size(); i++) {
            if (json_categoryid.equals(list.get(i).getCategoryId())) {
                List<Categorys> mlist = list.get(i).getCategorys();
                form_view.setAdapter(new GlobalBuyTwoAdapter(this, mlist));
            }
        }
    }

    /**
     * The return button and the back key both lead home.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_img:
                PageManager.getInstance().goHome(this);
                break;
            case R.id.search_img:
                search.setVisibility(View.VISIBLE);
                break;
            case R.id.classification_img:
                PageManager.getInstance().navigate(this, "globalBuyCategory", null);
                break;
        }
    }

    /**
     * Starts a fresh load for a category. getResourcesID must run first because it sets the
     * categoryid field passed on next; the parameter shadows that field. The goods request uses
     * whatever page currently holds.
     */
    private void setCategoryid(String categoryid) {
        getResourcesID(categoryid);
        getResourcesPosition(categoryid);
        viewmodel.setCategoryid(this.categoryid);
        viewmodel.doGetHotGoods(page);
        dialog.show();
    }

    /**
     * Maps one of the four catalog constants to its shop id and requests that pair of resource
     * ids. For any other id nothing changes and no resource request is sent.
     */
    private void getResourcesID(String categoryid) {
        if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_CATALOG.equals(categoryid)) {
            this.categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_SHOP;
            viewmodel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160811,GlobalBuyUtil.getGlobalBuyUtil().Resources_20160812);
        } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_CATALOG.equals(categoryid)) {
            this.categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_SHOP;
            viewmodel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160813, GlobalBuyUtil.getGlobalBuyUtil().Resources_20160806);
        } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_CATALOG.equals(categoryid)) {
            this.categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_SHOP;
            viewmodel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160807, GlobalBuyUtil.getGlobalBuyUtil().Resources_20160808);
        } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_CATALOG.equals(categoryid)) {
            this.categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_SHOP;
            viewmodel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160809, GlobalBuyUtil.getGlobalBuyUtil().Resources_20160810);
        }
    }

    /**
     * Stores the same mapping in the category's cache entry so a revisit can restore the view
     * model ids without the lookup.
     */
    private void getResourcesPosition(String categoryid) {
        for (int i = 0; i < this.cacheList.size(); i++) {
            GlobalBuyTwoLevelCache cache = this.cacheList.get(i);
            if (categoryid.equals(cache.getJson_categoryid())) {
                if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_CATALOG.equals(categoryid)) {
                    cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_SHOP);
                    cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160811);
                    cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160812);
                } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_CATALOG.equals(categoryid)) {
                    cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_SHOP);
                    cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160813);
                    cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160806);
                } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_CATALOG.equals(categoryid)) {
                    cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_SHOP);
                    cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160807);
                    cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160808);
                } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_CATALOG.equals(categoryid)) {
                    cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_SHOP);
                    cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160809);
                    cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160810);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        PageManager.getInstance().goHome(this);
    }

    @Override
    protected void onDestroy() {
        // Listeners and pending handler messages are removed before the views are nulled, so late
        // replies do not reach released views.
        viewmodel.removeListner();
        this.handler.removeCallbacksAndMessages(null);
        mGvHotGoods.clearFocus();
        this.mGvHotGoods = null;
        mPullRefreshScrollView = null;
        search.deleteView();
        search = null;
        super.onDestroy();
    }

    /**
     * Builds one tab for a category, with an underline sized to its text like the fixed tab.
     */
    private View getClassView(final GlobalBuyClassificationEntity entity) {
        View view = LayoutInflater.from(this).inflate(R.layout.class_item_layout, class_title, false);
        TextView tv = (TextView) view.findViewById(R.id.name);
        tv.setText(entity.getCategoryName().trim());
        View line = view.findViewById(R.id.line);
        int with = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int hight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv.measure(with, hight);
        ViewGroup.LayoutParams params = line.getLayoutParams();
        params.width = tv.getMeasuredWidth();
        line.setLayoutParams(params);
        // The tab of the starting category is highlighted and remembered in load_view, so the
        // first click can un-highlight it.
        if (json_categoryid.equals(entity.getCategoryId())) {
            tv.setTextColor(Color.parseColor("#333333"));
            line.setVisibility(View.VISIBLE);
            load_view = view;
        } else {
            tv.setTextColor(Color.parseColor("#777777"));
            line.setVisibility(View.GONE);
        }
        view.setPadding(padding, 0, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pull of the tab before ends here, as its reply is dropped (GlobalBuyViewModel).
                mPullRefreshScrollView.onRefreshComplete();
                // Moves the highlight from the previous tab to the clicked one.
                noClickView();
                load_view = v;
                ClickView();
                json_categoryid = entity.getCategoryId();
                initClassAdapter();
                // Revisit path: restores goods, shop id and resources from the cache entry, sets
                // paging from the restored count, then returns so the first-visit steps below are
                // skipped.
                for (int i = 0; i < cacheList.size(); i++) {
                    GlobalBuyTwoLevelCache cache = cacheList.get(i);
                    if (json_categoryid.equals(cache.getJson_categoryid())) {
                        GlobalBuyHotGoodsAdapter godAdapter = (GlobalBuyHotGoodsAdapter) mGvHotGoods.getAdapter();
                        godAdapter.setGoodslist(cache.getGoods());
                        if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_CATALOG.equals(json_categoryid)) {
                            categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_SHOP;
                        } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_CATALOG.equals(json_categoryid)) {
                            categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_SHOP;
                        } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_CATALOG.equals(json_categoryid)) {
                            categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_SHOP;
                        } else if (GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_CATALOG.equals(json_categoryid)) {
                            categoryid = GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_SHOP;
                        }
                        viewmodel.setCategoryid(categoryid);
                        // Cached resources are drawn directly; without them the resources are
                        // requested again.
                        if (cache.getBlResource() != null) {
                            viewmodel.setId1(cache.getId1());
                            viewmodel.setId2(cache.getId2());
                            initResource(cache.getBlResource());
                        } else {
                            getResourcesID(json_categoryid);
                        }
                        // An empty cached list restarts from page 1 with a request sent now.
                        if (godAdapter.getCount() == 0) {
                            page = 1;
                            initShopList();
                            isMore = true;
                            viewmodel.doGetHotGoods(page);
                        } else {
                            // A count that is a multiple of 10 is treated as full pages, so 30
                            // items give next page 4. Otherwise, for example 25, the last page was
                            // partial and the list is marked as ended.
                            if (godAdapter.getCount() % 10 == 0) {
                                page = (godAdapter.getCount() / 10) + 1;
                                initShopList();
                                isMore = true;
                            } else {
                                isMore = false;
                                onListRefreshComplete();
                            }
                        }
                        return;
                    }
                }
                // First visit: adds a cache entry, resets paging, empties the grid and runs a full
                // load.
                GlobalBuyTwoLevelCache cache_new = new GlobalBuyTwoLevelCache();
                cache_new.setJson_categoryid(json_categoryid);
                cacheList.add(cache_new);
                initShopList();
                isMore = true;
                page = 1;
                // setCategoryid below replaces this with the mapped shop id when the category
                // matches a catalog constant.
                viewmodel.setCategoryid(entity.getCategoryId());
                GlobalBuyHotGoodsAdapter godAdapter = (GlobalBuyHotGoodsAdapter) mGvHotGoods.getAdapter();
                godAdapter.clear();
                setCategoryid(json_categoryid);
            }
        });
        return view;
    }

    /**
     * Does nothing while no tab has been highlighted yet.
     */
    private void noClickView() {
        if (load_view != null) {
            ((TextView) (load_view.findViewById(R.id.name))).setTextColor(Color.parseColor("#777777"));
            load_view.findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    /**
     * Expects load_view to be set; every caller assigns it just before.
     */
    private void ClickView() {
        ((TextView) (load_view.findViewById(R.id.name))).setTextColor(Color.parseColor("#333333"));
        load_view.findViewById(R.id.line).setVisibility(View.VISIBLE);
    }

}
