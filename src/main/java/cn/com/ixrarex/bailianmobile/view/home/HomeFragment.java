/*
 * Builds and drives the home screen: a pull-to-refresh grid whose header holds banner carousels,
 * resource images, a rotating notice, a countdown, hot labels and a nearby-store panel, and whose
 * cells are paged guess-you-like goods. onCreateView reuses or inflates the views and shows
 * disk-cached resource data at once. Background tasks then register view-model listeners and
 * request fresh resources, location and the first goods page. Replies come back through four
 * listeners into updateResourceID, updateGuessYouLike and the store methods, which read the shared
 * resourceList by resource ID and end in onHeaderViewChanged. onDestroyView unregisters, cancels
 * and drops views, so getters that look up through mHeaderView or fragment must not run after it.
 */
package cn.com.ixrarex.bailianmobile.view.home;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.HomePageViewManager;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.TreasureBox.TreasureBoxItem;
import cn.com.ixrarex.bailianmobile.page.TreasureBox.TreasureBoxManager;
import cn.com.ixrarex.bailianmobile.utils.DateUtil;
import cn.com.ixrarex.bailianmobile.utils.DeviceInfoUtil;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.utils.ScanUtil;
import cn.com.ixrarex.bailianmobile.utils.SystemUtil;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.view.widget.RushBuyCountDownTimerView;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.CircleFlowIndicator;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.bailianmobile.view.widget.pullableview.PullToRefreshLayout;
import cn.com.ixrarex.bailianmobile.view.widget.pullableview.PullableGridViewWithHeaderAndFooter;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.bailianmobile.viewmodel.home.HomeGuessYouLikeViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.home.HomeResourcesIDViewModel;
import cn.com.ixrarex.data.entity.BLBActivity;
import cn.com.ixrarex.data.entity.BLGuessYouLike;
import cn.com.ixrarex.data.entity.BLHomeDeploy;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLHomeResourcesID;
import cn.com.ixrarex.data.entity.BLNearestStoreList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 首页Fragment
 */
public class HomeFragment extends Fragment implements
        AbsListView.OnScrollListener {
    /**
     * Period of the rotating notice in milliseconds; NoticeRunnable uses it both as the first
     * delay after initView and as the interval between later swaps.
     */
    private final static long DELAY_NOTICE_TIME = 3000;

    /**
     * Root view returned by onCreateView, either inflated or taken from HomePageViewManager's
     * cached view; getrefresh_layout and getimageV_gotop look up through it.
     */
    private View fragment;
    /**
     * Time of the last pull-to-refresh; delayStopRefresh measures from it so the refresh indicator
     * stays up at least 2600 ms. It stays 0 until the first pull, so finishes before then happen
     * at once.
     */
    protected long refreshStartTime;
    private LinearLayout mLacationLayout, mBannerLayout, noticeTv_layout;
    private HomeLocationLayout mHomeLocationLayout;
    private TextView mLocationHintTv;
    private TextView mNoticeTv;
    /**
     * Three auto-scrolling carousels filled by initAdapter from resources "1101", "1117" and
     * "1130"; onDestroyView clears and nulls each one.
     */
    private ViewFlow tViewFlow, eViewFlow, dViewFlow;
    private ImageView mHolidayBannerImg, mLocationHintImg, title_back,
            imageV_gotop;
    private PullableGridViewWithHeaderAndFooter gridView;
    private HomeGridViewAdapter adapter;
    /**
     * Main-thread handler created in onCreateView before initView, because initView posts
     * NoticeRunnable on it; it also carries the delayed update, StopRefreshTask and the login
     * redirect, all dropped by removeCallbacksAndMessages in onDestroyView.
     */
    private Handler mHandler;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout titleBar;
    private ImageView logo;
    /**
     * Last nearby-store result; its first entry supplies the hint text and the target of a tap on
     * the location layout.
     */
    private BLNearestStoreList mBLNearestStoreList;
    private HomeResourcesIDViewModel resourceIdModel;
    private HomeGuessYouLikeViewModel guessYouLikeViewModel;
    /**
     * Current resource data shared by every lookup by resource ID; replaced only when
     * updateResourceID receives data not equal to it, and loadCacheToMemory sets it from the disk
     * cache.
     */
    private BLHomeResourcesID resourceList;
    /**
     * Goods backing the grid adapter; a refresh clears it and each successful page is appended to
     * it.
     */
    private List<BLGuessYouLike.GoodsList> mGoodsList;
    private View mHeaderView;
    private RushBuyCountDownTimerView mTimerView;
    private LinearLayout mHotLabelLayout;
    private RecyclerView eRecyclerView;
    private mAsy asy;// 获取热门标签的数据
    private int dmwidth;

    /**
     * Pending refresh-finish runnable, kept so delayStopRefresh can remove it before scheduling
     * another.
     */
    protected StopRefreshTask srt;
    protected LoadCacheTask lct;
    private ViewAsyncTask vTask;// 异步加载控件和数据

    /**
     * Posted by initLocationStore ten seconds after the nearby-store panel appears: hides that
     * panel, shows the banner area again, picks mHolidayBannerImg if resource "1160" has a URL and
     * otherwise the location hint layout, then sets isBannerImg back to true.
     */
    Runnable update = new Runnable() {
        public void run() {
            getmHomeLocationLayout().setVisibility(View.GONE);
            getmBannerLayout().setVisibility(View.VISIBLE);

            String url = getResourcesUrlByResourceId("1160");
            if (!TextUtils.isEmpty(url)) {
                getmLacationLayout().setVisibility(View.GONE);
                getmHolidayBannerImg().setVisibility(View.VISIBLE);
            } else {
                getmHolidayBannerImg().setVisibility(View.GONE);
                getmLacationLayout().setVisibility(View.VISIBLE);
            }
            isBannerImg = true;
            onHeaderViewChanged();
        }
    };

    /**
     * do query data, current page
     */
    private List<BLGuessYouLike.GoodsList> guessYouLike = new ArrayList<BLGuessYouLike.GoodsList>();
    /**
     * curPage is the next page to request and only advances after a non-empty page is appended, so
     * with totalPage 6 the grid takes at most six pages of eachPage (10) goods before load-more
     * shows the end toast; guessYouLike holds the last page received.
     */
    private int curPage = 1;
    private int eachPage = 10;
    private int totalPage = 6;
    /**
     * True while the banner area may show mHolidayBannerImg; modelListener3 clears it when the
     * nearby-store panel opens, and update or loadCancel set it back, so setHotLabelHolidaysData
     * and showLocationLayout do not bring the image back over the panel.
     */
    private boolean isBannerImg = true;

    /**
     * Detaches the root and header views from their parents first so the cached instances can be
     * attached again by the next onCreateView. The timer is stopped before mHeaderView is nulled
     * because getmTimerView looks it up through the header. Tasks and listeners are dropped so
     * late results find no view, and clearing all handler callbacks ends NoticeRunnable's
     * self-reposting loop, the pending update and any StopRefreshTask.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        parentViewValidate(fragment);
        parentViewValidate(mHeaderView);
        getmTimerView().stop();


        lct.cancel(true);
        vTask.cancel(true);
        if (asy != null) {
            asy.cancel(true);
        }

        // Each listener is removed under the same event name it was added with in
        // initEventListener.
        resourceIdModel.removeEventLisenter("get_near_store_activity", modelListener1);
        resourceIdModel.removeEventLisenter(HomeResourcesIDViewModel.EVENT_GET_RESOURCES_ID, modelListener2);
        resourceIdModel.removeEventLisenter("get_near_store_list", modelListener3);
        guessYouLikeViewModel.removeEventLisenter(HomeGuessYouLikeViewModel.EVENT_GET_GUESS_YOU_LIKE, modelListener4);

        // Stops the location request started by LoadCacheTask and by each pull-to-refresh.
        resourceIdModel.stopCurrentLocation();

        if (tViewFlow != null) {
            tViewFlow.clear();
            tViewFlow = null;
        }
        if (eViewFlow != null) {
            eViewFlow.clear();
            eViewFlow = null;
        }
        if (dViewFlow != null) {
            dViewFlow.clear();
            dViewFlow = null;
        }


        eRecyclerView = null;
        mHomeLocationLayout = null;
        gridView = null;
        mHotLabelLayout = null;

        mBannerLayout = null;
        noticeTv_layout = null;
        title_back = null;
        imageV_gotop = null;

        mHolidayBannerImg = null;
        mLocationHintImg = null;

        mNoticeTv = null;

        mLacationLayout = null;
        titleBar = null;
        logo = null;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        lct.cancel(true);
        // Uses the cached refresh_layout before the field is nulled just below; after that the
        // getter would look it up again through fragment.
        getrefresh_layout().cancelTimer();

        refresh_layout = null;
        mTimerView = null;
        mLocationHintTv = null;
        adapter = null;
        resourceIdModel = null;
        guessYouLikeViewModel = null;
        mHeaderView = null;
        resourceList = null;

    }

    /**
     * Reuses HomePageViewManager's cached root view when present; parentViewValidate removes it
     * from any old parent, since Android refuses to add a view that still has one. The order
     * matters: mHandler exists before initView posts the notice, and the adapter and
     * resourceIdModel exist before loadCacheData, whose updateResourceID path calls the adapter.
     * vTask then registers listeners and click handlers, while the network requests start later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (HomePageViewManager.getInstance().homeFragmentView != null) {
            fragment = HomePageViewManager.getInstance().homeFragmentView;
        } else {
            fragment = inflater.inflate(R.layout.fragment_home, container,
                    false);
        }
        parentViewValidate(fragment);
        initView(inflater, fragment);
        pullToRefresh();
        dmwidth = getResources().getDisplayMetrics().widthPixels;
        Activity activity = getActivity();
        mGoodsList = new ArrayList<>();
        curPage = 1;
        adapter = new HomeGridViewAdapter(activity, mGoodsList);
        gridView.setAdapter(adapter);
        resourceIdModel = new HomeResourcesIDViewModel(mHandler, getActivity());
        // A Handler built with no arguments binds to the looper of the calling thread, here the
        // main thread that runs onCreateView.
        guessYouLikeViewModel = new HomeGuessYouLikeViewModel(new Handler());


        loadCacheData();

        vTask = new ViewAsyncTask();
        vTask.execute();
        return fragment;
    }

    /**
     * 有缓存，先把缓存数据显示
     */
    protected void loadCacheData() {
        // Shows disk-cached resource data before any reply arrives; with no cache nothing happens
        // and the header waits for modelListener2.
        BLHomeResourcesID res = resourceIdModel.fechResourcesIDFromDiskCache();
        if (res != null) {
            updateResourceID(res);
        }
    }

    /**
     * Removes the view from its current parent, if any, so it can be added to a new one; null and
     * detached views are left alone.
     */
    void parentViewValidate(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                viewGroup.removeView(view);
            }
        }
    }

    /**
     * Registers the four view-model listeners; onDestroyView removes them under the same event
     * names. Called from ViewAsyncTask, which is started before LoadCacheTask issues the requests
     * whose replies these listeners handle.
     */
    private void initEventListener() {
        /** get GuessYouLike **/
        guessYouLikeViewModel.addEventLisenter(HomeGuessYouLikeViewModel.EVENT_GET_GUESS_YOU_LIKE, modelListener4);
        /** read or refresh resources id **/
        resourceIdModel.addEventLisenter(HomeResourcesIDViewModel.EVENT_GET_RESOURCES_ID, modelListener2);
        /** get near store list **/
        resourceIdModel.addEventLisenter("get_near_store_list", modelListener3);
        /** get near store activity by shop id **/
        resourceIdModel.addEventLisenter("get_near_store_activity", modelListener1);
    }

    /**
     * Guess-you-like result: on success stores the page in guessYouLike and appends it; any other
     * status, or a null extra, goes through updateGuessYouLike(null), which closes load-more and
     * stops the refresh indicator.
     */
    BLViewModelEventListener modelListener4 = new BLViewModelEventListener() {
        @Override
        public void onEvent(String event, BLViewModel model,
                            BLViewModel.BLViewModelResultStatus status, Object extra) {
            if (extra != null && BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) {
                BLGuessYouLike guess = ((BLGuessYouLike) extra);
                guessYouLike = guess.getGoodsList();
                updateGuessYouLike(guessYouLike);
            } else {
                updateGuessYouLike(null);
            }
        }
    };
    /**
     * Nearby-store activity result; anything that is not a successful BLHomeDeploy is passed on as
     * null, so the location panel is still updated.
     */
    BLViewModelEventListener modelListener1 = new BLViewModelEventListener() {
        @Override
        public void onEvent(String event, BLViewModel model, BLViewModel.BLViewModelResultStatus status, Object extra) {
            if (extra != null && BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status) && extra instanceof BLHomeDeploy) {
                BLHomeDeploy bean = (BLHomeDeploy) extra;
                initLocationStoreActivity(bean);
            } else {
                initLocationStoreActivity(null);
            }
        }
    };
    /**
     * Resource ID result: success with data goes to updateResourceID; FAILED stops the refresh
     * indicator with status 1; any other status is ignored.
     */
    BLViewModelEventListener modelListener2 = new BLViewModelEventListener() {
        @Override
        public void onEvent(String event, BLViewModel model, BLViewModel.BLViewModelResultStatus status, Object extra) {
            if (extra != null && BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) {
                BLHomeResourcesID beanList = ((BLHomeResourcesID) extra);
                updateResourceID(beanList);
            } else if (BLViewModel.BLViewModelResultStatus.FAILED.equals(status)) {
                delayStopRefresh(1);
            }
        }

    };
    /**
     * Nearby-store list result: on success hides mHolidayBannerImg, clears isBannerImg, shows the
     * store panel, which schedules update after ten seconds, and writes a hint from the first
     * store's name and distance. Failures change nothing, so the banner area stays as it was.
     */
    BLViewModelEventListener modelListener3 = new BLViewModelEventListener() {
        @Override
        public void onEvent(String event, BLViewModel model, BLViewModel.BLViewModelResultStatus status, Object extra) {
            if (extra != null && BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) {
                mBLNearestStoreList = ((BLNearestStoreList) extra);
                isBannerImg = false;
                getmHolidayBannerImg().setVisibility(View.GONE);
                initLocationStore(mBLNearestStoreList);
                if (mBLNearestStoreList != null && mBLNearestStoreList.getList() != null && mBLNearestStoreList.getList().size() > 0) {
                    BLNearestStoreList.Store store = mBLNearestStoreList.getList().get(0);
                    getmLocationHintTv().setText(store.getStoreName() + "离您" + store.getDistance() + "米进来逛逛吧");
                }
            }
        }

    };

    /**
     * Copies the first item of the given resource into res under its ID; missing or empty
     * resources add nothing, so the map may hold fewer entries than the IDs asked for.
     */
    private void getRescource(Map<String, BLHomeResources1.ResourcesIDItem> res, String id) {
        if (getResourcesByResourceId(id) != null && getResourcesByResourceId(id).size() > 0) {
            BLHomeResources1.ResourcesIDItem item = getResourcesByResourceId(id).get(0);
            res.put(id, item);
        }
    }

    /**
     * The title bar, logo and back getters look in the activity's layout rather than this
     * fragment's and cache the result, so they need the fragment attached.
     */
    protected RelativeLayout getTitleBar() {
        if (titleBar == null) {
            titleBar = (RelativeLayout) getActivity().findViewById(R.id.home_titlebar);
        }

        return titleBar;
    }

    protected ImageView getlogo() {
        if (logo == null) {
            logo = (ImageView) getActivity().findViewById(R.id.title_im_left);
        }

        return logo;
    }

    protected ImageView gettitle_back() {
        if (title_back == null) {
            title_back = (ImageView) getActivity().findViewById(R.id.title_back);
        }

        return title_back;
    }

    /**
     * 热门、特色商品标签（百年、国庆）Layout
     */
    protected LinearLayout getmHotLabelLayout() {
        // Like the other header getters, looks the view up once through mHeaderView and caches it;
        // none of them may be called after onDestroyView nulls mHeaderView.
        if (mHotLabelLayout == null) {
            mHotLabelLayout = (LinearLayout) mHeaderView
                    .findViewById(R.id.hotLabelLayout);
        }

        return mHotLabelLayout;
    }

    /**
     * 参加“求利于你”活动
     */
    protected ImageView getmLocationHintImg() {
        if (mLocationHintImg == null) {
            mLocationHintImg = (ImageView) mHeaderView
                    .findViewById(R.id.locationHintImg);
        }

        return mLocationHintImg;
    }

    /**
     * 定位距离提示
     */
    protected LinearLayout getmLacationLayout() {

        if (mLacationLayout == null) {
            mLacationLayout = (LinearLayout) mHeaderView
                    .findViewById(R.id.lacationLayout);
        }

        return mLacationLayout;
    }

    /**
     * 定位距离提示
     */
    protected TextView getmLocationHintTv() {

        if (mLocationHintTv == null) {
            mLocationHintTv = (TextView) mHeaderView
                    .findViewById(R.id.locationHintTv);
        }

        return mLocationHintTv;
    }

    /**
     * 国庆图片（节假日活动）
     */
    protected ImageView getmHolidayBannerImg() {

        if (mHolidayBannerImg == null) {
            mHolidayBannerImg = (ImageView) mHeaderView
                    .findViewById(R.id.holidayBannerImg);
        }

        return mHolidayBannerImg;
    }

    /**
     * 国庆Banner图片Layout（节假日活动）
     */
    protected LinearLayout getmBannerLayout() {

        if (mBannerLayout == null) {
            mBannerLayout = (LinearLayout) mHeaderView
                    .findViewById(R.id.bannerLayout);
        }

        return mBannerLayout;
    }

    /**
     * “求利于你”获取附近门店
     */
    protected HomeLocationLayout getmHomeLocationLayout() {

        if (mHomeLocationLayout == null) {
            mHomeLocationLayout = (HomeLocationLayout) mHeaderView
                    .findViewById(R.id.storeNavigationContent);
        }

        // Attaches the current activity whenever the layout has none, so callers always get a
        // panel with its parent activity set.
        if (mHomeLocationLayout.getParentActivity() == null) {
            mHomeLocationLayout.setParentActivity(getActivity());
        }

        return mHomeLocationLayout;
    }

    protected LinearLayout getnoticeTv_layout() {
        if (noticeTv_layout == null) {
            noticeTv_layout = (LinearLayout) mHeaderView
                    .findViewById(R.id.noticeTv_layout);
        }

        return noticeTv_layout;
    }

    protected RushBuyCountDownTimerView getmTimerView() {
        if (mTimerView == null) {
            mTimerView = (RushBuyCountDownTimerView) mHeaderView
                    .findViewById(R.id.timerView);
        }

        return mTimerView;
    }

    /**
     * Looks up through fragment; onDestroyView calls it before nulling refresh_layout.
     */
    protected PullToRefreshLayout getrefresh_layout() {
        if (refresh_layout == null) {
            refresh_layout = (PullToRefreshLayout) fragment.findViewById(R.id.refresh_layout);
        }

        return refresh_layout;
    }

    protected ImageView getimageV_gotop() {
        if (imageV_gotop == null) {
            imageV_gotop = (ImageView) fragment.findViewById(R.id.imageV_gotop);
        }

        return imageV_gotop;
    }

    /**
     * Reuses the cached header view or inflates a new one without a parent, then detaches it from
     * any old parent. If the grid already has headers, mHeaderView is removed and added again so
     * it appears once. The notice rotation starts DELAY_NOTICE_TIME after this, and the recycler
     * becomes a horizontal list of fixed size.
     */
    private void initView(LayoutInflater inflater, View fragment) {
        gridView = (PullableGridViewWithHeaderAndFooter) fragment.findViewById(R.id.home_gridview);
        if (HomePageViewManager.getInstance().homeFragmentHeadView != null) {
            mHeaderView = HomePageViewManager.getInstance().homeFragmentHeadView;
        } else {
            mHeaderView = inflater.inflate(R.layout.home_gridview_header, null, false);
        }
        parentViewValidate(mHeaderView);

        if (gridView.getHeaderViewCount() > 0) {
            gridView.removeHeaderView(mHeaderView);
            gridView.addHeaderView(mHeaderView);
        } else {
            gridView.addHeaderView(mHeaderView);
        }

        mNoticeTv = (TextView) mHeaderView.findViewById(R.id.noticeTv);

        mHandler.postDelayed(new NoticeRunnable(mHandler, mNoticeTv), DELAY_NOTICE_TIME);

        eRecyclerView = (RecyclerView) mHeaderView.findViewById(R.id.every_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        eRecyclerView.setLayoutManager(linearLayoutManager);
        eRecyclerView.setItemAnimator(new DefaultItemAnimator());
        eRecyclerView.setHasFixedSize(true);
    }

    /**
     * Starts LoadCacheTask once the activity exists; it fires the resource, location and first
     * goods requests whose replies modelListener2, 3 and 4 handle. The scroll listener drives the
     * title-bar fade and the go-to-top button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lct = new LoadCacheTask();
        lct.execute();
        gridView.setOnScrollListener(this);
    }


    /**
     * Wires header and title-bar clicks. Each resource view gets its resource ID string as its tag
     * so the shared resouceClick can find what to open; the treasure layout uses mOnClickListener,
     * which switches on view ID.
     */
    private void initOnClickListener(View fragment) {
        mHeaderView.findViewById(R.id.treasureLayout).setOnClickListener(mOnClickListener);

        getimageV_gotop().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first item: a smooth scroll stalls at the first goods row, since
                // the header row is taller than the grid and the scroller's estimate counts cells.
                gridView.setSelection(0);
            }
        });


        // loadCancel returns from the nearby-store panel to the banner area; indoorNavLocation
        // forwards the JSON it receives to the store-activity request, whose reply modelListener1
        // handles.
        getmHomeLocationLayout().setLoadingCancel(new HomeLocationLayout.NavigationLocationCallBack() {
            @Override
            public void loadCancel() {
                isBannerImg = true;
                getmHomeLocationLayout().setVisibility(View.GONE);
                getmBannerLayout().setVisibility(View.VISIBLE);
                showLocationLayout();
                onHeaderViewChanged();
            }

            @Override
            public void indoorNavLocation(String json) {
                resourceIdModel.getSearchMerchantActivityByShop(json);
            }
        });
        // Tapping the location hint opens the first store of the last list; without a list it does
        // nothing.
        getmLacationLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBLNearestStoreList != null && mBLNearestStoreList.getList() != null && mBLNearestStoreList.getList().size() > 0) {
                    BLNearestStoreList.Store store = mBLNearestStoreList.getList().get(0);
                    getmHomeLocationLayout().jumpStorePage(store);
                    onHeaderViewChanged();

                }
            }
        });
        // The notice view's tag holds the item NoticeRunnable last showed, and the tap opens it;
        // until an item has been shown the tag is not a ResourcesIDItem and nothing happens.
        mNoticeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                if (obj instanceof BLHomeResources1.ResourcesIDItem) {
                    BLHomeResources1.ResourcesIDItem item = (BLHomeResources1.ResourcesIDItem) obj;
                    IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(getActivity(), item);
                }
            }
        });
        TextView title = (TextView) fragment.findViewById(R.id.title_search);
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity instanceof MainPage) {
                    ((MainPage) activity).searchVISIBLE();
                }
            }

        });
        TextView scan = (TextView) fragment.findViewById(R.id.title_scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanUtil.scan(getActivity());
            }

        });

        // Each view here is tagged with its resource ID string and shares resouceClick; the tag
        // must match the ID its image is loaded from.
        ImageView _1160 = (ImageView) mHeaderView.findViewById(R.id.holidayBannerImg);
        _1160.setTag("1160");
        _1160.setOnClickListener(resouceClick);

        ImageView _1161 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1161);
        _1161.setTag("1161");
        _1161.setOnClickListener(resouceClick);

        ImageView _1162 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1162);
        _1162.setTag("1162");
        _1162.setOnClickListener(resouceClick);

        ImageView _1110 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1110);
        _1110.setTag("1110");
        _1110.setOnClickListener(resouceClick);

        ImageView _1111 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1111);
        _1111.setTag("1111");
        _1111.setOnClickListener(resouceClick);

        ImageView _1113 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1113);
        _1113.setTag("1113");
        _1113.setOnClickListener(resouceClick);

        ImageView _1114 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1114);
        _1114.setTag("1114");
        _1114.setOnClickListener(resouceClick);

        TextView _1163 = (TextView) mHeaderView.findViewById(R.id.resourceId_1163);
        _1163.setTag("1163");
        _1163.setOnClickListener(resouceClick);

        ImageView _1118 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1118);
        _1118.setTag("1118");
        _1118.setOnClickListener(resouceClick);

        ImageView _1119 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1119);
        _1119.setTag("1119");
        _1119.setOnClickListener(resouceClick);

        ImageView _1120 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1120);
        _1120.setTag("1120");
        _1120.setOnClickListener(resouceClick);

        ImageView _1121 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1121);
        _1121.setTag("1121");
        _1121.setOnClickListener(resouceClick);

        ImageView _1122 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1122);
        _1122.setTag("1122");
        _1122.setOnClickListener(resouceClick);

        ImageView _1123 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1123);
        _1123.setTag("1123");
        _1123.setOnClickListener(resouceClick);

        ImageView _1124 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1124);
        _1124.setTag("1124");
        _1124.setOnClickListener(resouceClick);

        ImageView _1125 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1125);
        _1125.setTag("1125");
        _1125.setOnClickListener(resouceClick);

        ImageView _1126 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1126);
        _1126.setTag("1126");
        _1126.setOnClickListener(resouceClick);

        ImageView _1127 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1127);
        _1127.setTag("1127");
        _1127.setOnClickListener(resouceClick);

        ImageView _1128 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1128);
        _1128.setTag("1128");
        _1128.setOnClickListener(resouceClick);

        ImageView _1129 = (ImageView) mHeaderView.findViewById(R.id.resourceId_1129);
        _1129.setTag("1129");
        _1129.setOnClickListener(resouceClick);

    }

    /**
     * Only treasureLayout is routed here; it opens the TreasureBox page.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.treasureLayout:
                    PageManager.getInstance().navigate(getActivity(), "TreasureBox", null);
                    break;
            }
        }
    };

    /**
     * Opens the first item of the tapped view's resource. The analytics source fields are set
     * first, reading the item's resource ID before it is overwritten with the tag's ID. When
     * "1163" has no data the tap still opens the boomSale page; other IDs without data do nothing.
     */
    private View.OnClickListener resouceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            if (getResourcesByResourceId(id) != null && getResourcesByResourceId(id).size() > 0) {
                BLHomeResources1.ResourcesIDItem item = getResourcesByResourceId(id).get(0);
                DigitalAnalyUtils.getInstance().setSourcePageLocationType("1");
                DigitalAnalyUtils.getInstance().setSourcePageLocationID(item.getResourceId());
                DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(item.getDeployId());
                item.setResourceId(id);
                IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(getActivity(), item);
            } else if (id.equals("1163")) {
                PageManager.getInstance().navigate(getActivity(), "boomSale", null);
            }

        }
    };

    /**
     * Fills the header from resourceList. updateGlobalBuy runs now; the carousels, hot labels,
     * countdown and featured images are set in a runnable posted to mHandler, which runs after the
     * current main-thread message finishes.
     */
    private void fillData() {
        updateGlobalBuy();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tViewFlow = (ViewFlow) mHeaderView.findViewById(R.id.top_bannerview);
                eViewFlow = (ViewFlow) mHeaderView.findViewById(R.id.everyday_bannerview);
                dViewFlow = (ViewFlow) mHeaderView.findViewById(R.id.digital_bannerview);
                initAdapter(tViewFlow, (CircleFlowIndicator) mHeaderView.findViewById(R.id.top_indicator), getResourcesByResourceId("1101"), "1101");
                setHotLabelHolidaysData();
                updateSnapBuy();
                updateFeaturedCommodities();
                initAdapter(eViewFlow, (CircleFlowIndicator) mHeaderView.findViewById(R.id.everyday_indicator), getResourcesByResourceId("1117"), "1117");
                initAdapter(dViewFlow, (CircleFlowIndicator) mHeaderView.findViewById(R.id.digital_indicator), getResourcesByResourceId("1130"), "1130");
            }
        });
    }

    /**
     * Shows the first activity's goods in the horizontal list and a countdown to the end of its
     * first time slot. The timer shows only when the end is in the future and at most three hours
     * (10,800,000 ms) away. E.g. diff 5,025,000 ms gives 5025 s, then 83 min 45 s, then 1 h 23 min
     * 45 s. An unparsable end date leaves the timer as it was.
     */
    private void updateSnapBuy() {
        if (resourceList.getbActivity() == null || resourceList.getbActivity().size() <= 0) {
            return;
        }

        BLBActivity mActivity = resourceList.getbActivity().get(0);
        eRecyclerView.setAdapter(new HomeRecyclerViewAdapter(getActivity(), mActivity.getGoodsList()));
        List<BLBActivity.TimeList> timeList = mActivity.getTimeList();
        if (timeList == null || timeList.size() <= 0) {
            return;
        }

        BLBActivity.TimeList time = timeList.get(0);
        String endTime = time.getEndDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate;
        try {
            endDate = format.parse(endTime);
            Long diff = (endDate.getTime() - DateUtil.getCurrentTime());

            // The three-hour cap also keeps diff well inside int range for intValue below.
            if (diff > 0 && diff <= 3 * 60 * 60 * 1000) {
                getmTimerView().setVisibility(View.VISIBLE);

                int hour = 0, minute = 0, second = 0;
                second = (int) (diff.intValue() / 1000);

                if (second >= 60) {
                    minute = second / 60;
                    second = second % 60;
                }
                if (minute >= 60) {
                    hour = minute / 60;
                    minute = minute % 60;
                }
                getmTimerView().setTime(hour, minute, second);
                getmTimerView().start();
            } else {
                getmTimerView().setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the featured images; the third argument is the share of screen width each image takes,
     * e.g. 0.5 for half or 1f/3f for a third, and HomeImageLoadingListener sets the height from
     * the bitmap's aspect ratio.
     */
    private void updateFeaturedCommodities() {
        addBitmap(getResourcesUrlByResourceId("1118"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1118), 0.5f);
        addBitmap(getResourcesUrlByResourceId("1119"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1119), 0.5f);
        addBitmap(getResourcesUrlByResourceId("1120"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1120), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1121"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1121), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1122"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1122), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1123"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1123), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1124"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1124), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1125"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1125), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1126"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1126), 1f);
        addBitmap(getResourcesUrlByResourceId("1127"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1127), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1128"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1128), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1129"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1129), 1f / 3f);
    }

    /**
     * 后台加载全集的图片缓存到内存
     */
    public void loadCacheToMemory(Activity act) {
        // Uses its own view model with no handler and sets resourceList from the disk cache as a
        // side effect, then has ImageLoader fetch the first image of each listed resource with
        // options, which cache in memory and on disk, so later displays can come from cache.
        // Nothing here touches views, so it can run before the fragment has any.
        HomeResourcesIDViewModel h = new HomeResourcesIDViewModel(null, act);
        h.loadCacheToMemory();
        resourceList = h.fechResourcesIDFromDiskCache();
        if (resourceList != null) {
            ImageLoader il = ImageLoader.getInstance();
            il.loadImage(getResourcesUrlByResourceId("1103"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1104"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1105"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1106"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1107"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1114"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1113"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1111"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1110"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1162"), options, null);
            il.loadImage(getResourcesUrlByResourceId("1161"), options, null);
        }
    }

    /**
     * Loads the global-buy images with their width shares and, when resource "1163" has data,
     * shows its first item's deploy name as white text on the emore_bg background.
     */
    private void updateGlobalBuy() {


        addBitmap(getResourcesUrlByResourceId("1114"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1114), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1113"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1113), 1f / 3f);
        addBitmap(getResourcesUrlByResourceId("1111"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1111), 2f / 3f);
        addBitmap(getResourcesUrlByResourceId("1110"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1110), 1f / 3f);

        if (getResourcesByResourceId("1163") != null && getResourcesByResourceId("1163").size() > 0) {


            TextView resourceId_1163 = (TextView) mHeaderView.findViewById(R.id.resourceId_1163);
            resourceId_1163.setText(getResourcesByResourceId("1163").get(0).getDeployName());
            resourceId_1163.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.emore_bg));
            resourceId_1163.setTextColor(getActivity().getResources().getColor(R.color.white));
            onHeaderViewChanged();
        }
        addBitmap(getResourcesUrlByResourceId("1162"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1162), 0.5f);
        addBitmap(getResourcesUrlByResourceId("1161"), (ImageView) mHeaderView.findViewById(R.id.resourceId_1161), 0.5f);
    }


    /**
     * Builds a looping slider adapter and starts auto-scroll, or returns null and leaves the
     * ViewFlow untouched when the list is null or empty. The side buffer is the list size capped
     * at 3. The start position is the list size times 1000, e.g. 4 items start at 4000, a multiple
     * of the size far from position 0.
     */
    protected HomeSliderVPAdapter initAdapter(ViewFlow vf, CircleFlowIndicator cfi,
                                              List<BLHomeResources1.ResourcesIDItem> lst, String resourceId) {
        HomeSliderVPAdapter adapter = null;
        if (lst != null && lst.size() > 0) {
            adapter = new HomeSliderVPAdapter(getActivity(), lst, false, resourceId).setInfiniteLoop(true);
            adapter.setViewFlow(vf);
            vf.setAdapter(adapter);
            vf.setViewCount(lst.size());

            vf.setmSideBuffer(lst.size() <= 3 ? lst.size() : 3);
            vf.setFlowIndicator(cfi);
            vf.setSelection(lst.size() * 1000);
            vf.startAutoFlowTimer();
        }

        return adapter;
    }


    /**
     * Pull-down re-requests resources and location, clears the grid list, restarts paging at page
     * 1 and stamps refreshStartTime for delayStopRefresh. Load-more requests page curPage, or once
     * curPage exceeds totalPage shows the end toast and closes the footer.
     */
    private void pullToRefresh() {
        getrefresh_layout().setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                resourceIdModel.doGetResourcesID(false);
                resourceIdModel.startCurrentLocation();
                refreshStartTime = System.currentTimeMillis();

                mGoodsList.clear();
                curPage = 1;
                guessYouLikeViewModel.doGetGuessYouLike(curPage, eachPage);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (curPage > totalPage) {
                    BLToast.showToast(getActivity(), "商品看完了，精彩在百联");
                    getrefresh_layout().loadmoreFinish(0);
                    return;
                }
                guessYouLikeViewModel.doGetGuessYouLike(curPage, eachPage);

            }
        });
    }

    /**
     * With goods: closes the load-more footer for pages past the first, then appends and advances
     * curPage unless paging is already past totalPage. Without goods: closes the footer the same
     * way and stops the refresh indicator with status 0, leaving curPage unchanged so the same
     * page is asked for next time.
     */
    protected void updateGuessYouLike(List<BLGuessYouLike.GoodsList> bean) {
        if (bean != null && bean.size() > 0) {
            if (curPage > 1) {
                getrefresh_layout().loadmoreFinish(0);
            }
            if (curPage > totalPage) {
                BLToast.showToast(getActivity(), "商品看完了，精彩在百联");
            } else {
                mGoodsList.addAll(bean);
                adapter.notifyDataSetChanged();
                curPage++;
            }

        } else {
            if (curPage > 1) {
                getrefresh_layout().loadmoreFinish(0);
            }
            delayStopRefresh(0);
        }
    }

    /**
     * Stops the refresh indicator with status 1 for null data and 0 otherwise, then rebuilds only
     * when the data differs from resourceList by equals, so a reply matching the disk cache does
     * not redraw the header. Under MainPage it also passes the first items of resources "1164" to
     * "1168" for the tab icons.
     */
    protected void updateResourceID(BLHomeResourcesID beanList) {
        if (beanList == null) {
            delayStopRefresh(1);
        } else {
            delayStopRefresh(0);
        }

        if (resourceList == null || !beanList.equals(resourceList)) {
            resourceList = beanList;

            if (getActivity() instanceof MainPage) {
                Map<String, BLHomeResources1.ResourcesIDItem> res = new HashMap<String, BLHomeResources1.ResourcesIDItem>();
                getRescource(res, "1164");
                getRescource(res, "1165");
                getRescource(res, "1166");
                getRescource(res, "1167");
                getRescource(res, "1168");
                ((MainPage) getActivity()).changeTabIcon(res);
            }
            fillData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Hides the title bar while the grid sits below the top of its parent, as during a pull. While
     * the header row is first, any scroll from 1 to 1000 px gives the title bar alpha 216, hides
     * the back image and swaps the logo; at exactly 0 it turns transparent with the default logo.
     * The go-to-top button shows once the estimated scroll is positive.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (gridView.getTop() > 0) {
            getTitleBar().setVisibility(View.GONE);
        } else {
            getTitleBar().setVisibility(View.VISIBLE);
        }

        if (firstVisibleItem == 0) {
            View headView = gridView.getChildAt(0);
            if (headView != null) {
                int top = -headView.getTop();
                int headerHeight = 1000;
                if (top <= headerHeight && top >= 0) {
                    // Only the sign of alpha matters: top 250 gives 0.25 and the same alpha 216 as
                    // top 999; beyond 1000 px this block changes nothing.
                    float alpha = (float) top / headerHeight;
                    if (alpha > 0) {
                        getTitleBar().getBackground().setAlpha(216);
                        gettitle_back().setVisibility(View.INVISIBLE);
                        getlogo().setBackgroundResource(R.drawable.logo_festival);

                        getTitleBar().invalidate();
                    } else {
                        getTitleBar().getBackground().setAlpha(0);
                        gettitle_back().setVisibility(View.VISIBLE);
                        getlogo().setBackgroundResource(R.drawable.title_icon1);
                        getTitleBar().invalidate();
                    }
                }
            }
        } else if (firstVisibleItem > 0) {
            getTitleBar().getBackground().setAlpha(216);
        } else {
            getTitleBar().getBackground().setAlpha(0);
        }
        // Estimates scroll distance from the first child's height times the first visible
        // position, e.g. position 3, height 400 and top -120 give 120 + 1200 = 1320; rows are
        // assumed as tall as the first visible one.
        int scrllHeigth = 0;
        View v = gridView.getChildAt(0);
        if (v != null) {
            int firstVisiblePosition = gridView.getFirstVisiblePosition();
            int top = v.getTop();// 获取选中项的顶边到list显示区域顶边的距离。可能是负数（说明顶边显示不全）。
            scrllHeigth = -top + v.getHeight() * firstVisiblePosition;
        }
        if (scrllHeigth > 0) {
            getimageV_gotop().setVisibility(View.VISIBLE);
        } else {
            getimageV_gotop().setVisibility(View.GONE);
        }
    }

    /**
     * Returns the ad list of the first resource group whose ID matches, or null when there is no
     * data or no match; the returned list may be empty.
     */
    private List<BLHomeResources1.ResourcesIDItem> getResourcesByResourceId(String resourceId) {
        if (resourceList != null && resourceList.getResource1() != null) {
            for (int i = 0; i < resourceList.getResource1().size(); i++) {
                if (resourceId.equals(resourceList.getResource1().get(i).getResourceId())) {

                    return resourceList.getResource1().get(i).getAdvList();
                }
            }
        }

        return null;
    }

    /**
     * Same search, but returns the first ad's media URL and, as a side effect, stamps every ad in
     * the matched list with the resource ID. Returns null for no data, no match or an empty list;
     * callers test it with TextUtils.isEmpty or pass it straight to ImageLoader.
     */
    private String getResourcesUrlByResourceId(String resourceId) {
        if (resourceList != null && resourceList.getResource1() != null) {
            for (int i = 0; i < resourceList.getResource1().size(); i++) {
                if (resourceId.equals(resourceList.getResource1().get(i).getResourceId())) {
                    List<BLHomeResources1.ResourcesIDItem> beanList = resourceList.getResource1().get(i).getAdvList();
                    if (beanList != null && beanList.size() > 0) {
                        for (int j = 0; j < beanList.size(); j++) {
                            beanList.get(j).setResourceId(resourceId);
                        }
                        return resourceList.getResource1().get(i).getAdvList().get(0).getMediaUrl();
                    } else {

                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 初始化热门标签的数据
     */
    private void initHotLabelLayoutData() {
        // A new mAsy runs on each onResume; asy keeps only the latest one for onDestroyView to
        // cancel.
        asy = new mAsy();
        asy.execute();
    }

    /**
     * 设置参加“求利于你”活动icon显示
     */
    private void setLocationHint(int position) {

        // Places the hint icon over the centre of the given fifth of the screen, e.g. width 1080
        // and position 2 give 3 × 216 − 108 = 540. Position -1, passed when no label has ID "13",
        // hides it.
        if (position == -1) {
            getmLocationHintImg().setVisibility(View.GONE);
        } else {
            int marginLeft = (position + 1)
                    * (DeviceInfoUtil.getDeviceWidth(getActivity()) / 5)
                    - DeviceInfoUtil.getDeviceWidth(getActivity()) / 10;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.leftMargin = marginLeft;
            lp.gravity = Gravity.LEFT;
            getmLocationHintImg().setLayoutParams(lp);
            getmLocationHintImg().setVisibility(View.VISIBLE);
            onHeaderViewChanged();
        }
    }

    /**
     * 节假日banner图片,热门标签icon更换
     */
    @Override
    public void onResume() {
        // Re-lays out the header and reloads the hot labels on every resume.
        super.onResume();
        onHeaderViewChanged();
        initHotLabelLayoutData();
        getActivity().getIntent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 节假日banner图片
     */
    private void setHotLabelHolidaysData() {

        // Shows mHolidayBannerImg when resource "1160" has a URL and isBannerImg allows it,
        // otherwise hides it, then overlays each hot-label icon that has a resource URL. Every
        // child of the hot-label layout must be a LinearLayout whose first child is an ImageView.
        String url = getResourcesUrlByResourceId("1160");
        if (!TextUtils.isEmpty(url)) {
            addBitmap(url, getmHolidayBannerImg(), 1);
            if (isBannerImg) {
                getmHolidayBannerImg().setVisibility(View.VISIBLE);
            }
            onHeaderViewChanged();
        } else {
            getmHolidayBannerImg().setVisibility(View.GONE);
            onHeaderViewChanged();
        }

        int count = getmHotLabelLayout().getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout view = (LinearLayout) getmHotLabelLayout().getChildAt(
                    i);
            ImageView imageview = (ImageView) view.getChildAt(0);

            setHotLabelHolidaysImage(i, imageview);
        }
    }

    /**
     * 节假日icon图片
     */
    private void setHotLabelHolidaysImage(int position, ImageView imageview) {

        // Positions 0 to 4 map to resources "1103" to "1107"; a missing URL keeps the icon mAsy
        // set. Position 4 falls through to default, which only breaks.
        switch (position) {
            case 0:
                String url0 = getResourcesUrlByResourceId("1103");
                if (!TextUtils.isEmpty(url0)) {
                    addBitmap(url0, imageview);
                }
                break;
            case 1:
                String url1 = getResourcesUrlByResourceId("1104");
                if (!TextUtils.isEmpty(url1)) {
                    addBitmap(url1, imageview);
                }
                break;
            case 2:
                String url2 = getResourcesUrlByResourceId("1105");
                if (!TextUtils.isEmpty(url2)) {
                    addBitmap(url2, imageview);
                }
                break;
            case 3:
                String url3 = getResourcesUrlByResourceId("1106");
                if (!TextUtils.isEmpty(url3)) {
                    addBitmap(url3, imageview);
                }
                break;
            case 4:
                String url4 = getResourcesUrlByResourceId("1107");
                if (!TextUtils.isEmpty(url4)) {
                    addBitmap(url4, imageview);
                }
            default:
                break;
        }
        onHeaderViewChanged();
    }

    /**
     * 初始化位置信息
     */
    private void initLocationStore(BLNearestStoreList beanList) {
        // Shows the nearby-store panel and schedules update to return to the banner after 10000
        // ms; a second result before then schedules another update without removing the first.
        getmHomeLocationLayout().setVisibility(View.VISIBLE);
        getmHomeLocationLayout().setNearestStoreData(beanList);
        mHandler.postDelayed(update, 10000);
    }

    /**
     * Requests a new layout of the header and refreshes the grid adapter, as the header's size
     * changes when images load or views toggle; both mHeaderView and adapter must be set.
     */
    protected void onHeaderViewChanged() {
        mHeaderView.requestLayout();
        adapter.notifyDataSetChanged();
    }

    /**
     * 附近门店活动数据
     */
    private void initLocationStoreActivity(BLHomeDeploy bean) {
        getmHomeLocationLayout().setDeployData(bean);
        onHeaderViewChanged();
    }

    private void showLocationLayout() {

        // With a "1160" URL the banner image is shown, if isBannerImg allows, and the location
        // hint hidden; without one the hint grows from 10% to full size around its centre over
        // 2000 ms and shows the first store's text.
        String url = getResourcesUrlByResourceId("1160");
        if (!TextUtils.isEmpty(url)) {
            getmLacationLayout().setVisibility(View.GONE);
            if (isBannerImg) {
                getmHolidayBannerImg().setVisibility(View.VISIBLE);
            }
        } else {

            getmHolidayBannerImg().setVisibility(View.GONE);
            getmLacationLayout().setVisibility(View.VISIBLE);

            ScaleAnimation animation = new ScaleAnimation(0.1f, 1.0f, 0.1f,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            animation.setDuration(2000);

            getmLacationLayout().setAnimation(animation);
            if (mBLNearestStoreList != null
                    && mBLNearestStoreList.getList() != null
                    && mBLNearestStoreList.getList().size() > 0) {

                BLNearestStoreList.Store store = mBLNearestStoreList.getList()
                        .get(0);
                getmLocationHintTv().setText(
                        store.getStoreName() + "离您" + store.getDistance() + "米进来逛逛吧");
            }

        }

        onHeaderViewChanged();

    }


    /**
     * 加载热门标签数据并填充布局
     */
    class mAsy extends AsyncTask<Void, Void, List<TreasureBoxItem>> {

        /*
         * 获取热门标签
         */
        @Override
        protected List<TreasureBoxItem> doInBackground(Void... arg0) {
            // Reads the hot-label items through TreasureBoxManager.loadData off the main thread;
            // the views are filled in onPostExecute.
            List<TreasureBoxItem> boxItemList = new TreasureBoxManager(
                    getActivity()).loadData();
            return boxItemList;
        }

        /*
         * 填充布局
         */
        @Override
        protected void onPostExecute(final List<TreasureBoxItem> boxItemList) {
            // Fills at most count − 1 label slots, leaving the layout's last child as it is, with
            // each item's icon resolved by name and its title. The index of the item with ID "13"
            // goes to setLocationHint. Item "21" opens its page with number 100 only when logged
            // in; otherwise a toast shows and the login page opens 3000 ms later. Other items open
            // with param "0,0". setHotLabelHolidaysData then lays resource icons over the local
            // ones.
            super.onPostExecute(boxItemList);

            if (boxItemList != null) {
                int count = getmHotLabelLayout().getChildCount();
                if (boxItemList != null && boxItemList.size() > 0) {
                    int size = boxItemList.size();
                    int locationHint = -1;
                    for (int i = 0; i < count - 1 && i < size; i++) {

                        LinearLayout layout = (LinearLayout) getmHotLabelLayout().getChildAt(i);
                        final ImageView imageview = (ImageView) layout.getChildAt(0);
                        TextView textview = (TextView) layout.getChildAt(1);

                        final TreasureBoxItem boxItem = boxItemList.get(i);

                        imageview.setImageResource(SystemUtil.getIdByResourceName(getActivity(), boxItem.getIcon()));

                        String tilte = boxItemList.get(i).getTitle();
                        textview.setText(tilte);

                        if ("13".equals(boxItem.getId())) {
                            locationHint = i;
                        }

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("21".equals(boxItem.getId())) {
                                    if (AppContext.getInstance().isLogin()) {
                                        PageManager.getInstance().navigate(getActivity(), boxItem.getDescription(), "{\"number\":\"100\"}");
                                    } else {
                                        BLToast.showToast(getActivity(), getActivity().getString(R.string.nologin_msg));
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                PageManager.getInstance().navigate(getActivity(), "login", null);
                                            }
                                        }, 3000);
                                    }
                                } else {
                                    PageManager.getInstance().navigate(getActivity(), boxItem.getDescription(), "{\"param\":\"0,0\"}");
                                }

                            }
                        });
                    }

                    setLocationHint(locationHint);
                }
                setHotLabelHolidaysData();
            }

        }

    }


    /**
     * Shared display options: one placeholder while loading or on failure, another for empty URIs,
     * RGB_565 at 2 bytes per pixel, power-of-two subsampling, and caching in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_banner_loading)
            // resource or
            // drawable
            .showImageForEmptyUri(
                    R.drawable.icon_banner_expect)
            // resource or
            // drawable
            .showImageOnFail(R.drawable.icon_banner_loading)
            // resource or
            // drawable
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)// default
            // false
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// default
            // IN_SAMPLE_POWER_OF_2
            .cacheInMemory(true)// default false
            .build();

    /**
     * Resizes the target view after load to a share of the screen width and the bitmap's aspect
     * ratio: with dmwidth 1080 and share 1/3, w is 360, and a 300×200 bitmap gives height 240.
     * weak must be set before the load starts, as addBitmap does; a collected view is skipped.
     */
    class HomeImageLoadingListener implements ImageLoadingListener {

        WeakReference<ImageView> weak;
        float mwidth;

        public HomeImageLoadingListener(float mwidth) {
            this.mwidth = mwidth;
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            if (weak.get() != null) {
                if (arg2 != null) {
                    weak.get().setScaleType(ImageView.ScaleType.FIT_XY);
                    int w = (int) (dmwidth * mwidth);
                    float height = w / (float) arg2.getWidth()
                            * arg2.getHeight();
                    ViewGroup.LayoutParams lp = arg1.getLayoutParams();
                    lp.height = (int) height;
                    lp.width = w;
                    weak.get().setLayoutParams(lp);
                    if (mHeaderView != null) {
                        onHeaderViewChanged();
                    }
                }
            }
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }
    }

    /**
     * Loads into img and resizes it through HomeImageLoadingListener; a null view skips the load.
     * The two-argument overload displays without resizing.
     */
    private void addBitmap(String uri, ImageView img, float width) {
        if (img != null) {
            HomeImageLoadingListener home = new HomeImageLoadingListener(width);
            home.weak = new WeakReference<ImageView>(img);
            ImageLoader.getInstance().displayImage(uri, img, options, home);
        }
    }

    private void addBitmap(String uri, ImageView img) {
        if (img != null) {
            ImageLoader.getInstance().displayImage(uri, img, options);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Finishes the refresh with the status set before posting.
     */
    class StopRefreshTask implements Runnable {
        int status;

        @Override
        public void run() {
            if (getrefresh_layout() != null) {
                getrefresh_layout().refreshFinish(status);
            }
        }
    }

    /**
     * Keeps the refresh indicator up at least 2600 ms after refreshStartTime: 1000 ms elapsed
     * posts the finish 1600 ms later, while 3000 ms elapsed finishes now. Any earlier pending
     * finish is removed first, so only the latest status is applied.
     */
    protected void delayStopRefresh(int status) {
        if (srt != null) {
            mHandler.removeCallbacks(srt);
        }
        long cur = System.currentTimeMillis();
        cur = 2600 - (cur - refreshStartTime);

        if (cur <= 0) {
            getrefresh_layout().refreshFinish(status);
        } else {
            srt = new StopRefreshTask();
            srt.status = status;
            mHandler.postDelayed(srt, cur);
        }
    }

    /**
     * Requests resource IDs, starts location and asks for page curPage, all from a background
     * thread; replies arrive through the listeners initEventListener registered.
     */
    private class LoadCacheTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            resourceIdModel.doGetResourcesID(false);
            resourceIdModel.startCurrentLocation();
            guessYouLikeViewModel.doGetGuessYouLike(curPage, eachPage);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * 观察者、点击事件等初始化
     */
    private class ViewAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Registers the view-model listeners and uploads the page tag off the main thread, only
         * while both views exist; any exception is caught and dropped.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                if (fragment!= null&& mHeaderView != null) {
                    initEventListener();
                    DigitalAnalyticsCommon.uploadTag(getActivity(), "APP_首页", "APP_Homepage");

                }
            } catch (Exception e) {
            }
            return null;
        }

        // 点击事件须在主线程设置：视图显示后，后台线程设置会抛出 CalledFromWrongThreadException
        @Override
        protected void onPostExecute(String result) {
            try {
                if (fragment != null && mHeaderView != null) {
                    initOnClickListener(fragment);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 顶部滚动Runnable
     */
    private final class NoticeRunnable implements Runnable {
        /**
         * index is the next item to show and wraps to 0 when it reaches the list size; isone makes
         * only the first run relayout the header. The text view is held weakly, and the runnable
         * keeps reposting itself until onDestroyView clears the handler.
         */
        private int index = 0;
        private int beanSize = 0;
        private boolean isone = true;
        private final WeakReference<TextView> mTextViewRef;
        private Animation mAnimation;
        private final Handler mHandler;

        protected NoticeRunnable(Handler handler, TextView textView) {
            mTextViewRef = new WeakReference<TextView>(textView);
            mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top);
            mHandler = handler;
        }

        @Override
        public void run() {
            refreshNotice();
            mHandler.postDelayed(this, DELAY_NOTICE_TIME);
        }

        /**
         * Shows resource "1109" items one at a time, e.g. with 3 items index runs 0, 1, 2, 0. The
         * HTML is desc1, then desc2 in red on a new line; with desc2 alone it is only the red
         * part, and non-String descriptions are ignored. The slide animation runs only with more
         * than one item, and the shown item becomes the tag the tap handler opens. With no items
         * the notice row hides and the text becomes "无".
         */
        private void refreshNotice() {
            // 实现滚动，字符串
            TextView textView = mTextViewRef.get();
            List<BLHomeResources1.ResourcesIDItem> itemList = getResourcesByResourceId("1109");
            if (itemList != null && itemList.size() > 0) {
                getnoticeTv_layout().setVisibility(View.VISIBLE);
                beanSize = itemList.size();
                if (index >= beanSize) {
                    index = 0;
                }
                BLHomeResources1.ResourcesIDItem item = itemList.get(index);
                item.setResourceId("1109");
                index++;

                if (textView != null) {
                    Object obj1 = item.getPicDesc1();
                    Object obj2 = item.getPicDesc2();
                    String notice = null;
                    if (obj1 != null && obj1 instanceof String) {
                        notice = obj1.toString();
                    }
                    if (obj2 != null && obj2 instanceof String) {
                        notice = notice == null ? "<font color='red'>" : notice + "<br/><font color='red'>";
                        notice += obj2.toString();
                        notice += "</font>";
                    }
                    if (!TextUtils.isEmpty(notice)) {
                        if(beanSize>1) {
                            mNoticeTv.startAnimation(mAnimation);
                        }
                        textView.setTag(item);
                        textView.setText(Html.fromHtml(notice));
                    }
                }
            } else {
                getnoticeTv_layout().setVisibility(View.GONE);
                if (textView != null) textView.setText("无");
            }
            if (isone){
                onHeaderViewChanged();
                isone=false;
            }
        }
    }
}
