/*
 * Shows a two-pane category browser: a list of top-level categories on the left and a grid of the
 * selected category's sub-categories on the right. When the view is created, initData registers a
 * listener on a CategoryViewModel and fills both panes from the disk cache if one exists. It then
 * asks the model for fresh resources, and the listener redraws the panes or toggles the error
 * layout. Tapping a left row marks it selected, scrolls and may animate the list, and swaps in a
 * new grid adapter. A search view either navigates to a product list by keyword or runs a resource
 * item's click action.
 */
package cn.com.ixrarex.bailianmobile.page.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.ScanUtil;
import cn.com.ixrarex.bailianmobile.view.category.CategoryLeftListviewAdapter;
import cn.com.ixrarex.bailianmobile.view.category.CategoryRightGridviewAdapter;
import cn.com.ixrarex.bailianmobile.view.widget.search.BLSearchView;
import cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview.StickyGridHeadersGridView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.bailianmobile.viewmodel.category.CategoryViewModel;
import cn.com.ixrarex.data.entity.BLCategory;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.digitalanalytics.api.DigitalAnalytics;

import java.util.List;

public class CategoryFragment extends Fragment implements View.OnClickListener {
    // 左侧ListView
    private ListView leftListView;
    // 右侧GridView
    private StickyGridHeadersGridView rightGridView;
    private BLSearchView searchView;
    private CategoryRightGridviewAdapter rightAdapter;
    AsyncTask<Void, Void, List<BLCategory>> asyncTask;
    private TextView editText;
    private LinearLayout error_layout;
    private LinearLayout scan;
    private Button net_retry;
    private ScrollView left_sv;
    private CategoryViewModel mViewModel;
    /**
     * Set only by the one-argument constructor and read once in initView to show or hide the back
     * button; false otherwise.
     */
    private boolean showBack = false;


    public CategoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public CategoryFragment(boolean showBack) {
        this.showBack = showBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Puts a model built with a null Handler into mViewModel and only asks it to load its cache;
     * initData later overwrites this field with its own model.
     */
    public void loadCacheToMemory() {
        mViewModel = new CategoryViewModel(null);
        mViewModel.loadCacheToMemory();
    }

    /**
     * 控件的映射和监听
     *
     * @param view
     */
    private void initView(View view) {

        error_layout = (LinearLayout) view.findViewById(R.id.net_error_layout);
        net_retry = (Button) view.findViewById(R.id.net_retry);
        net_retry.setOnClickListener(this);
        editText = (TextView) view.findViewById(R.id.category_et);
        editText.setOnClickListener(this);
        scan = (LinearLayout) view.findViewById(R.id.scan_layout);
        scan.setOnClickListener(this);
        left_sv = (ScrollView) view.findViewById(R.id.left_sv);
        leftListView = (ListView) view.findViewById(R.id.left_listview);
        rightGridView = (StickyGridHeadersGridView) view.findViewById(R.id.right_gridview);
        // Section headers scroll with the grid instead of staying pinned at the top.
        rightGridView.setAreHeadersSticky(false);
        searchView = (BLSearchView) view.findViewById(R.id.search);

        ImageButton backBtn = (ImageButton) view.findViewById(R.id.category_left_back);
        if (this.showBack) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.category_left_back) {
                    getActivity().onBackPressed();
                }
            }
        });

        searchView.setSearch(new BLSearchView.SearchListener() {
            @Override
            public void getShop(String shopName, BLResourceItem resourceItem) {
                String[] ss = new String[]{"mallcategory", shopName};
                // Analytics payload of eight slots: the classification label goes in the first and
                // the searched text in the fourth, and the rest stay empty.
                String[] str_array = {getString(R.string.app_classification), "", "", shopName, "", "", "", ""};

                DigitalAnalytics.fireElement(getString(R.string.app_search_click),getString(R.string.app_search), str_array);

                if (!TextUtils.isEmpty(shopName)) {
                    // JSONObject.quote escapes the keyword so quotes inside it can't break the
                    // JSON, e.g. the text a"b becomes "a\"b"; sort is always sent as null.
                    String str = "{\"searchkey\":" + JSONObject.quote(shopName) + ",\"sort\":null}";
                    PageManager.getInstance().navigate(CategoryFragment.this.getActivity(), "productshowlist", str);
                } else if (resourceItem != null) {
                    BLResourceItemClickHandler clickHandler = new BLResourceItemClickHandler(CategoryFragment.this.getActivity(), resourceItem);
                    clickHandler.onClick(searchView);
                }
                searchView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Becomes true once categories were shown from the disk cache, so a later network failure
     * leaves them visible instead of showing the error layout.
     */
    private boolean isDiskLoadSuccessed = false;

    //抽取viewModel进行查询
    private void initData() {
        mViewModel = new CategoryViewModel(new Handler());
        mViewModel.addEventLisenter(CategoryViewModel.EVENT_GET_RESOURCES,
                new BLViewModelEventListener() {
                    @Override
                    public void onEvent(String eventName, BLViewModel viewModel,
                                        BLViewModel.BLViewModelResultStatus status, Object extra) {
                        // SUCCESS with a non-null payload redraws both panes. FAILED shows the
                        // error layout only if nothing came from disk. SUCCEED_NOT_UPDATE just
                        // hides the error. SUCCESS with a null payload changes nothing.
                        if (extra != null
                                && BLViewModel.BLViewModelResultStatus.SUCCESS
                                .equals(status)) {
                            error_layout.setVisibility(View.GONE);
                            // The payload is cast unchecked on the assumption that this event
                            // always carries a List<BLCategory>.
                            final List<BLCategory> beanList = (List<BLCategory>) extra;
                            updateResource(beanList);

                        } else if (BLViewModel.BLViewModelResultStatus.FAILED
                                .equals(status) && isDiskLoadSuccessed == false) {
                            error_layout.setVisibility(View.VISIBLE);
                        } else if (BLViewModel.BLViewModelResultStatus.SUCCEED_NOT_UPDATE
                                .equals(status)) {
                            error_layout.setVisibility(View.GONE);
                        }

                    }
                });

        // Cached data is drawn first so the screen is filled before the network answers.
        List<BLCategory> l = mViewModel.fechCategoryFromeDiskCache();
        if (l != null) {
            isDiskLoadSuccessed = true;
            updateResource(l);
        }
        // The second argument is true only when the disk cache returned nothing.
        mViewModel.doGetResources(this.getActivity(), l == null);
    }

    /**
     * beanList must hold at least one category, because the right grid starts from the first one's
     * children and get(0) throws on an empty list; the left adapter starts with position 0
     * selected.
     */
    protected void updateResource(List<BLCategory> beanList) {
        leftListView.setAdapter(new CategoryLeftListviewAdapter(getActivity(), beanList, 0));
        // 为左侧商品分类信息ListView设置点击监听
        final List<BLCategory> finalBeanList = beanList;
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 更改选中状态
                leftListView.setAdapter(new CategoryLeftListviewAdapter(getActivity(), finalBeanList, position));
                int top = view.getTop();
                left_sv.smoothScrollTo(0, top);
                // Offset in pixels of the clicked row from the first visible row, e.g. rows 100 px
                // tall, position 5 and first visible 2 give y = 300.
                y = view.getHeight() * (position - leftListView.getFirstVisiblePosition());
                // Position is cast to float first, so position 4 of 10 rows gives 4 / 10 / 2 = 0.2
                // rather than 0; f always stays below 0.5.
                f = (float) position / leftListView.getCount() / 2;
                // Animates only for rows in the upper half, and only while the last row is not yet
                // visible; e.g. with 10 rows, positions 0 to 4 qualify.
                if (position < leftListView.getCount() / 2 && leftListView.getLastVisiblePosition() != leftListView.getCount() - 1)
                    onAnimation();
                rightGridView.requestLayout();

                // The grid gets the clicked category's children via a fresh adapter instead of
                // reusing the old one.
                rightAdapter = new CategoryRightGridviewAdapter(getActivity(), finalBeanList.get(position).getCategorys());
                rightGridView.setAdapter(rightAdapter);
                rightAdapter.notifyDataSetChanged();
            }
        });

        rightAdapter = new CategoryRightGridviewAdapter(getActivity(), beanList.get(0).getCategorys());
        rightGridView.setAdapter(rightAdapter);
        rightGridView.requestLayout();
    }

    /**
     * f and y are written by the left-row click handler just before it calls onAnimation, which
     * reads them.
     */
    float f;
    int y;

    public void onAnimation() {
        // Duration grows with how far down the row is: f of 0.2 gives 200 + 500 = 700 ms, and
        // since f is under 0.5 the time stays below 1000 ms.
        int time = (int) (f * 1000) + 500;
        // The list starts shifted down by y and slides back to its normal place.
        TranslateAnimation ta = new TranslateAnimation(0, 0, y, 0);
        ta.setDuration(time);
        // Keeps the list at the animation's end position once it finishes.
        ta.setFillAfter(true);
        leftListView.startAnimation(ta);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // 搜索框、扫码和重试按钮的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_et:
                Activity activity = getActivity();
                // A MainPage host shows its own search UI; any other host gets this fragment's
                // searchView.
                if (activity instanceof MainPage) {
                    ((MainPage) activity).searchVISIBLE();
                }else{
                    searchView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.scan_layout:
                ScanUtil.scan(getActivity());
                break;
            case R.id.net_retry:
                // Retry always passes true, as initData does when there is no disk cache.
                mViewModel.doGetResources(this.getActivity(), true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != asyncTask) {
            asyncTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the model is dropped, so a late result can't touch this
        // fragment's views after it is destroyed.
        mViewModel.removeListner();
        mViewModel = null;
        scan = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        searchView.deleteView();
        super.onDestroyView();
    }
}
