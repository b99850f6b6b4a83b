/*
 * Native fresh-channel page: a ListView of resources supplied by FreshChannelViewModel, plus a
 * back-to-top button, an order button and a floating coupon entry. onCreate builds the views, then
 * creates the view model and fires its two requests with this page as Observer. The view model
 * reports back through update() with a key naming which data arrived. Each case posts UI work onto
 * mHandler, which fills the list or toggles the float view. onDestroy clears the view model, drops
 * pending handler work and releases the float view.
 */
package cn.com.ixrarex.bailianmobile.page.freshchannel2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.freshchannel2.adapter.FreshChannelAdapter;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.view.widget.FloatView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelObservable;
import cn.com.ixrarex.bailianmobile.viewmodel.freshchannel.FreshChannelViewModel;

import java.util.Observable;
import java.util.Observer;

public class FreshChannelMainViewController extends NativePage implements View.OnClickListener, Observer, AbsListView.OnScrollListener {

    public static final String TAG = FreshChannelMainViewController.class.getSimpleName();

    private ListView mListView;
    private ImageView goTop;
    /**
     * Set to this in initData. Listeners and posted runnables cast it to Activity for PageManager
     * calls.
     */
    private Context context;
    /**
     * Created on the main thread in initData. Both update() results and the delayed login jump are
     * posted through it, and onDestroy sets it to null.
     */
    private Handler mHandler;
    private FloatView mFloatView;

    /************************************* Life Cycle **************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshchannel);

        // initView runs first so the list and float view exist before any view model result is
        // applied to them.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewModel != null) {
            mViewModel.clear();
        }

        // Removing all callbacks also cancels a pending delayed jump to login from the order
        // button.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mFloatView != null) {
            mFloatView.release();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        context = this;
        mViewModel = new FreshChannelViewModel(context);

        // update() 在网络线程上投递到 mHandler, 须在发请求之前建好
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Results come back asynchronously through update(), keyed mResources or mCouponList.
        mViewModel.doGetResources(this);
        mViewModel.doGetCouponList(this);
    }

    /************************************* UI **************************************/
    /**
     * 初始化界面
     */
    private void initView() {
        this.findViewById(R.id.title_btn_back).setOnClickListener(this);
        this.findViewById(R.id.title_btn_order).setOnClickListener(this);

        goTop = (ImageView) findViewById(R.id.imageV_gotop);
        mListView = (ListView) findViewById(R.id.listview_freshchannel);
        mListView.setOnScrollListener(this);

        mFloatView = (FloatView) findViewById(R.id.floatView);
        // Stays hidden until a coupon list arrives. Tapping it opens couponCenter.
        mFloatView.hide();
        mFloatView.setOnClickListener(new FloatView.onClickListener() {
            @Override
            public void onClick() {
                PageManager.getInstance().navigate((Activity) context, "couponCenter", null);
            }
        });

        goTop.setOnClickListener(this);
    }

    /************************************* Event **************************************/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageV_gotop://回顶部
                mListView.smoothScrollToPosition(0);
                break;
            case R.id.title_btn_back://返回
                PageManager.getInstance().back(this, null, null);
                break;
            case R.id.title_btn_order:
            {
                // A logged-out user sees a toast, then is sent to login 3000 ms later. The delay
                // is cancelled if the page is destroyed first.
                if (AppContext.getInstance().isLogin()) {
                    PageManager.getInstance().navigate((Activity) context, "vegeorderlistpage", null);
                } else {
                    BLToast.showToast(context, context.getString(R.string.nologin_msg));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageManager.getInstance().navigate((Activity) context, "login", null);
                        }
                    }, 3000);
                }
            }
                break;
            default:
                break;
        }
    }

    /************************************* ViewModel **************************************/
    private FreshChannelViewModel mViewModel;

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof BLViewModelObservable) {
            BLViewModelObservable subject = (BLViewModelObservable) observable;
            // Keys are compared as strings. Any other key, or an observable that is not a
            // BLViewModelObservable, is ignored.
            if (subject.getKey().equals("mResources")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //向listview添加底部view
                        LinearLayout footViewLayout = (LinearLayout) LayoutInflater.
                                                                from(context).
                                                                inflate(R.layout.freshchannel_footview, null);
                        // The footer is added before setAdapter and passed isSelectable false, so
                        // taps on it are not treated as item clicks.
                        mListView.addFooterView(footViewLayout, null, false);

                        //为listview设置数据Adapter
                        mListView.setAdapter(new FreshChannelAdapter(context, mViewModel.getfResources()));
                    }
                });
            } else if (subject.getKey().equals("mCouponList")) {
                // Only a null coupon list hides the float view; any non-null value shows it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //显示或隐藏浮窗
                        if (mViewModel.getmCouponList() != null) {
                            mFloatView.show();
                        } else {
                            mFloatView.hide();
                        }
                    }
                });
            }
        }
    }

    /************************************* ListView 事件  **************************************/
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Estimates scroll distance as the first visible row's position times its height, plus how
        // far that row has scrolled off the top. For example, position 2 with height 100 and top
        // -30 gives 30 + 200 = 230, so goTop shows. At position 0 with top 0 the sum is 0, and it
        // hides. With no children the distance stays 0.
        int scrllHeigth = 0;
        View v = mListView.getChildAt(0);
        if (v != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int top = v.getTop();
            scrllHeigth = -top + v.getHeight() * firstVisiblePosition;
        }
        if (scrllHeigth > 0 ) {//回顶部imageview是否显示
            goTop.setVisibility(View.VISIBLE);
        } else {
            goTop.setVisibility(View.GONE);
        }

    }
}
