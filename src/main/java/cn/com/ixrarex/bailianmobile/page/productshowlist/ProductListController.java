/*
 * Shows a paged product search as a list or a grid, and lets the user re-run it with sort buttons,
 * quick filter toggles, a brand popup, a side filter panel and a search view. At start the launch
 * JSON picks a category or keyword query and a ProductListViewModel is built from it; the
 * controller keeps the four request maps that model hands back and edits them before every
 * requestProductShowList call. Results return as view-model events: "getDataInfor" fills the
 * filter metadata, and "getData" hands a page to processData, which appends it to extra, the row
 * list both adapters draw. Each new query empties extra and restarts at page 1; reaching the
 * bottom asks for the next page.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.IBLPriceVC.BLDialog;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.BrandViewAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.HeatAndLetterSearchAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.HeatSearchExpandableListViewAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.HeatSearchListViewAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.HomeListViewAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.LvMutipleAdapter;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.view.widget.search.BLSearchView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.bailianmobile.viewmodel.productlist.BLProductShowTilte;
import cn.com.ixrarex.bailianmobile.viewmodel.productlist.HeatAndLetterSearchModel;
import cn.com.ixrarex.bailianmobile.viewmodel.productlist.ProductListViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.entity.BLProductShowList;
import cn.com.ixrarex.data.entity.BLProductShowListFirstItem;
import cn.com.ixrarex.data.entity.BLRequestOption;
import cn.com.ixrarex.data.entity.BLResourceItem;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toolbar and title controls bound in initview are wired to this class in initListener, and
 * onClick routes them by view id; dialogs, popups and the search view get their own anonymous
 * listeners instead.
 */
public class ProductListController extends NativePage implements View.OnClickListener {

    public static final String TAG = "ProductListController";
    private ImageButton back_in_title;// 头部控制控制标题栏左边按钮（返回按钮）
    private ImageButton change_list_style;// 头部控制控制标题栏右边按钮（列表框按钮）
    private TextView guess_you_like;// 头部控制控制标题栏
    private LinearLayout two_search;// 页面提示信息
    private TextView search_alerts_one;
    private TextView search_alerts_two;

    private LinearLayout fl_comprehensive;// 头部控制综合排序
    private TextView tv_comprehensive;
    private ImageView iv_comprehensive;

    private FrameLayout fl_sales_volume;// 头部控制销售数量
    private TextView tv_sales_volume;// 销售数量

    private LinearLayout fl_price;// 头部控制价格区间
    private TextView tv_price;// 价格
    private ImageView iv_price;// 旋转图标

    private FrameLayout fl_screening;// 头部控制筛选
    private TextView tv_screening;// 筛选
    private View divider3;

    private FrameLayout fl_bl_self;// 头部控制自主云商品
    private SelectStateTextView tv_bl_self;// 携带自主云商品

    private FrameLayout fl_the_brand;// 头部控制品牌
    private SelectStateTextView tv_the_brand;// 品牌
    private View v_brand_line;// 品牌显示的下划线

    private FrameLayout fl_the_classification;// 头部控制分类
    private SelectStateTextView tv_the_classification;// 分类

    private FrameLayout fl_the_activity;// 头部控制活动
    private SelectStateTextView tv_the_activity;// 商品活动

    private ListView show_by_list;// 以列表显示
    private GridView show_by_grid;// 以网格显示

    private LinearLayout no_search_related;// 初始及没有搜索相关的试图
    private BLSearchView searchView;

    private ImageView i_shopping_cart;// 购物车
    private ImageView i_top_right;// 顶部按钮
    private ImageView i_home_mongolia_layer;// 首页半透明蒙层

    private TextView i_number_of_entries;// 条数

    private RelativeLayout rl_title_control;
    private LinearLayout top_tools2;

    private View footerView;
    private PopupWindow popupWindow;// 弹出框
    private PopupWindow popupWindowMultiple;
    private TextView prompt_information;// 提示加载信息

    private FrameLayout fl_FrameLayout;

    /**
     * Price direction toggle read by priceClick: 0 means the next press sends sorTye "1", and 1
     * means it sends "0". Other sort buttons do not reset it, so the direction resumes where it
     * was left.
     */
    private int tag = 0;
    /**
     * Tab flag for the all-brands dialog: 1 while the hot tab is shown, 0 while the letter tab is
     * shown. The tab handlers run the bar animation only when this value changes, and confirming
     * the dialog sets it back to 1.
     */
    private int boo = 1;
    /**
     * Page number of the last page asked for. Every new query sets it to 1, and the scroll
     * handlers pre-increment it before asking for more, so the third request after a reset carries
     * pageNo "3".
     */
    private int pageNonmb = 1;
    /**
     * First visible list position, stored when list scrolling comes to rest. The list onScroll
     * handler compares the live first position against it to tell scroll direction and to decide
     * whether the page indicator needs refreshing.
     */
    private int itemNmb = 1;
    /**
     * True while the grid is the visible view and false while the list is; changeClick flips it
     * after swapping the two views.
     */
    private boolean isListView = false;
    /**
     * True while the price arrow shows its grey idle image. The first price press swaps in the red
     * arrow and clears it, and setTextColorItemData sets it back when another sort label is
     * chosen.
     */
    private boolean firstTime = true;
    /**
     * Whether the list view may request another page. processData sets it false when extra's size
     * equals pageCount, and the getData listener also sets it false when the reported count is
     * under 20.
     */
    private boolean isloding = true;
    /**
     * Arrow direction for the group rows of the category dialog: true means the next group tap
     * rotates from 0 to 180 degrees, false the reverse. One flag serves every group.
     */
    private boolean isrotate = true;

    /**
     * Highlight and normal text colors, parsed with Color.parseColor wherever a sort label, tab or
     * confirm button changes state.
     */
    private String red = "#E6133C";
    private String black = "#333333";

    // 品牌
    private BrandViewAdapter brandadapter;
    /**
     * Brand option list, maps with "name" and "code", taken from props under the displayBrandSid
     * title; heatBrandData builds the hot tab from it.
     */
    private List<Map<String, String>> brandID;
    /**
     * Picks of the hot-brand tab, taken over from heatAdapter.map on dialog confirm. The values
     * are row indexes as strings into heatModelList, which the name callback parses back to rows.
     */
    private HashMap<String, String> brandMap;
    /**
     * Picks of the toolbar brand popup, taken over from brandadapter.map on confirm. The values
     * are positions into the first twelve brand names, and they are copied into a fresh adapter
     * the next time the popup opens.
     */
    private HashMap<String, String> brandMapMain;
    private HomeListViewAdapter mHomeListViewAdapter;// 列表adapter
    private HomeListViewAdapter mHomeGridViewAdapter;// 网格adapter
    private LvMutipleAdapter adapter0;
    private ListView mLvMutiple;
    /**
     * Owns the request state and the server calls. It is created in networkDataRequest, so code
     * that runs before inindata finds it null.
     */
    private ProductListViewModel mViewModel;
    /**
     * Filter metadata from the getDataInfor event. It stays null until that event arrives, which
     * is why the filter button shows a toast instead of opening the panel.
     */
    private BLProductShowTilte.ResultInfoBean resultInfo;
    /**
     * mKey is "c" for a category query or "k" for a keyword query, and mValue is its value; the
     * toggle handlers re-send this pair as the search term when a quick filter is switched off.
     */
    private String mValue;
    private String mKey;
    private BLProductShowTilte.ResultInfoBean.PropsObjBean propsObj;
    /**
     * This and the two maps below come from the view model's getters together with
     * productsRequestDataMap, and all four are passed back, edited, on every
     * requestProductShowList call: search info holds sort and quick-filter keys, propsMap the
     * panel filters, productsModelMap pageNo and pageSize.
     */
    private Map<String, Object> productsSearchInfoMap;
    /**
     * Alternative search term the server returned with the last page; when it is non-empty,
     * scrolling back to the top shows the second-search hint again.
     */
    private String params0 = null;
    /**
     * Total row count from the last page response. Paging asks for more only while extra is
     * smaller than this, and the page indicator shows pageCount / 10 + 1 pages.
     */
    private int pageCount;
    /**
     * Rows drawn by both the list and the grid adapter. processData appends each page's rows here,
     * and every new query clears it first; item clicks open the first row of the tapped entry.
     */
    private List<List<BLProductShowList.ResultInfoBean.PageModelBean.RowsBean>> extra = new ArrayList<List<BLProductShowList.ResultInfoBean.PageModelBean.RowsBean>>();
    /**
     * Filter options keyed by filter code, each value being a list of maps with "name" and "code".
     * Its displayBrandSid entry is the brand list used by the popup and by the brand dialog.
     */
    private Map<String, List<Map<String, String>>> props;

    // 显示列表表示
    private List<BLProductShowTilte.ResultInfoBean.PropTitlesBean> propTitles; // 筛选 标题
    /**
     * Panel filters sent as the props argument. The panel confirm rebuilds it with salePrice,
     * categorySearchIds, displayBrandSid and one comma list per chosen property, and removes empty
     * values before sending.
     */
    private Map<String, Object> propsMap;// 筛选 选择内容
    private Map<String, Object> productsModelMap;
    private Map<String, Object> productsRequestDataMap;

    // 品牌、分类、活动的数据处理
    private ArrayList<String> mBrandsName = new ArrayList<String>();
    private ArrayList<String> mBrandsCode = new ArrayList<String>();
    private ArrayList<BLProductShowListFirstItem> firstList = new ArrayList<BLProductShowListFirstItem>();
    private HeatSearchExpandableListViewAdapter viewadapter;
    /**
     * Selected row of the comprehensive-sort popup, stored position to position, e.g. {"1":"1"}
     * after choosing the second row. Each new LvMutipleAdapter receives it to mark that row.
     */
    private HashMap<String, String> hm = new HashMap<String, String>();
    // 价格区间点击确定后的监听事件（三个数据处理）
    private HashMap<String, String> nemeTAG = new HashMap<String, String>();
    /**
     * nemeTAG, nameMapHm, taghm and propsData are handed to every new
     * HeatSearchExpandableListViewAdapter, so the side panel reopens with its earlier picks; the
     * panel confirm refreshes them from the adapter.
     */
    private HashMap<String, String> nameMapHm = new HashMap<String, String>();
    private HashMap<String, String> taghm;
    private HashMap<String, Set<String>> propsData;
    private EditText i_BL_floor_price;
    private EditText i_BL_ceiling_price;
    /**
     * Panel state kept between openings: each quick filter that is on maps its key to itself, e.g.
     * "act" to "act", plus the raw floor and ceiling price text. It is created on the first panel
     * opening, so the toolbar toggles check it for null before writing.
     */
    private HashMap<String, String> screeningMap;

    // 品牌点击后
    private HashMap<String, String> brandScreenMap;
    /**
     * Filled by the brand-dialog name callback: brandScreenMap maps each chosen brand name to
     * itself and brandIDMap each chosen brand code to itself. The panel confirm joins brandIDMap
     * into brandIDData; both maps are created once in initview.
     */
    private HashMap<String, String> brandIDMap;

    // 筛选中的几个SelectStateTextView
    private SelectStateTextView i_BL_self;
    /**
     * The five option toggles of the side panel. They are looked up again each time the panel
     * opens, since each opening builds a new dialog.
     */
    private SelectStateTextView i_BL_since;
    private SelectStateTextView i_BL_promotion;
    private SelectStateTextView i_BL_globalpurchase;
    private SelectStateTextView i_BL_goods;

    //品牌、分类、活动
    private HashMap<String, String> heatbrandMap;
    /**
     * Tab labels and their underline bars in the all-brands dialog, rebound on every opening and
     * used by setTranslateAnimationDate to slide the bar between tabs.
     */
    private TextView i_heat_brand;
    private TextView i_letter_brand;
    private ImageView bar;
    private ImageView bar0;
    private String nameBrandAll;
    /**
     * heatAndLetterAdapter drives the letter tab and heatAdapter the hot tab of the brand dialog.
     * Each tab switch replaces the adapter, and the adapters' map fields hold the current picks as
     * row-index strings.
     */
    private HeatAndLetterSearchAdapter heatAndLetterAdapter;
    private ArrayList<HeatAndLetterSearchModel> letterList;
    private ListView i_brand_heat_and_letter_search;
    private HeatAndLetterSearchAdapter heatAdapter;
    private ArrayList<HeatAndLetterSearchModel> heatModelList;

    /**
     * Comma-terminated brand codes gathered on panel confirm from brandIDMap and the panel
     * adapter's codeID, e.g. "B1,B2,". It is emptied on each panel opening so the codes are not
     * appended twice.
     */
    private String brandIDData = "";
    /**
     * Category id picked in the category dialog; the panel confirm puts it into propsMap as
     * categorySearchIds, and an empty value adds no category filter.
     */
    private String categorySid = "";
    private LinearLayout net_error_layout;
    private LinearLayout retry_ly;
    /**
     * Name of the last category child tapped; the panel shows it, and the category dialog receives
     * it to mark that row.
     */
    private String name = "";
    /**
     * Comma-terminated codes chosen in the toolbar brand popup; the panel confirm puts them in
     * front of brandIDData when building displayBrandSid.
     */
    private String brandCode = "";
    private LvMutipleAdapter adapter = new LvMutipleAdapter(this, mBrandsName, null);

    /**
     * searchKey holds the keyword of a "k" query and categoryId the value of a "c" query; both
     * only pick analytics attributes and keys. categoryid, by contrast, is the child category last
     * tapped in the category dialog and is recorded as analytics source content when the panel is
     * confirmed.
     */
    private String searchKey = "";
    private String categoryId;
    private String categoryid;
    /**
     * Brand list copy read by fillAndSortData for the letter tab.
     */
    private List<Map<String, String>> brandid;

    /**
     * Setup order matters: views are bound before the adapters touch them, inindata creates
     * mViewModel and registers its event listeners, and controllerInit comes last because it
     * attaches the adapters and sets the view model's error-page callback.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_show_list);
        initview();// 获取控件id
        inintAdapter();// 初始化适配器
        inindata();// 求数据，及对逻辑业务的处理
        initListener();// 监听事件
        controllerInit();
    }

    /**
     * Clears the translucent overlay and the adapter flag tied to it whenever the page comes back.
     * While that flag is set, dispatchTouchEvent consumes every touch, so a stale flag would leave
     * the page unresponsive. The cart icon is then refreshed, since the cart may have changed on
     * another page.
     */
    @Override
    protected void onResume() {
        // 为了界面第二次创建时把半透明的界面给消除的。
        i_home_mongolia_layer.setVisibility(View.GONE);
        // 监听mHomeListViewAdapter对象中半透明的显示与消失
        mHomeListViewAdapter.setSetMongoliaVisibility(false);
        super.onResume();
        shoppingCartData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the page indicator to the first page on return: with pageCount 45, 45 / 10 is 4,
        // so it shows "1/5".
        int f = pageCount / 10;
        String text = "1" + "/" + (f + 1);
        i_number_of_entries.setText(text);
    }

    @Override
    protected void onDestroy() {
        // Drops the adapters and lists, clears the shared row list the adapters were drawing, and
        // removes the view model's listeners before releasing it.
        super.onDestroy();

        searchView.deleteView();

        if (viewadapter != null)
            viewadapter = null;
        if (mHomeListViewAdapter != null)
            mHomeListViewAdapter = null;
        if (mHomeGridViewAdapter != null)
            mHomeGridViewAdapter = null;
        if (viewadapter != null)
            viewadapter = null;
        if (extra != null) {
            extra.clear();
            extra = null;
        }

        if (mBrandsName != null) {
            mBrandsName.clear();
            mBrandsName = null;
        }
        if (mBrandsCode != null) {
            mBrandsCode.clear();
            mBrandsCode = null;
        }
        if (firstList != null) {
            firstList.clear();
            firstList = null;
        }
        if (propTitles != null) {
            propTitles.clear();
            propTitles = null;
        }
        if (heatModelList != null) {
            heatModelList.clear();
            heatModelList = null;
        }
        if (letterList != null) {
            letterList.clear();
            letterList = null;
        }

        if (adapter0 != null)
            adapter0 = null;
        if (adapter != null)
            adapter = null;

        if (heatAndLetterAdapter != null) {
            heatAndLetterAdapter.clearMap();
            heatAndLetterAdapter = null;
        }
        if (heatAdapter != null) {
            heatAdapter.clearMap();
            heatAdapter = null;
        }

        if (mViewModel != null) {
            mViewModel.removeListner();
            mViewModel = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the views registered in initview and initListener. i_number_of_entries is
        // registered too but has no case, so its taps fall to default.
        switch (v.getId()) {
            case R.id.back_in_title:
                PageManager.getInstance().back(this, null, null);
                break;
            case R.id.change_list_style:// 列表样式
                changeClick();
                break;
            case R.id.guess_you_like:// 猜你喜欢（点击打开搜索框）
                guessYouLikeClick();
                break;
            case R.id.i_top_right:// 顶部按钮
                // Both views are scrolled because only one of them is visible at a time; the
                // second argument of smoothScrollToPositionFromTop is a pixel offset from the top
                // edge.
                show_by_list.smoothScrollToPositionFromTop(0, 500);
                show_by_grid.smoothScrollToPositionFromTop(0, 500);
                break;
            case R.id.i_shopping_cart:// 购物车
                PageManager.getInstance().navigate(this, "shoppingcart2", null);
                break;
            case R.id.fl_comprehensive:// 综合
                comprehensiveClick(v);
                break;
            case R.id.fl_sales_volume:// 销量
                // The sales label is highlighted before the request, so the other sort labels and
                // the price arrow reset at once.
                setTextColorItemData(tv_sales_volume);
                salesVolumeClick();
                break;
            case R.id.fl_price:// 价格
                priceClick();
                break;
            case R.id.fl_screening:// 筛选
                // The side panel is built from resultInfo, which only exists after the
                // getDataInfor event; until then a toast is shown instead.
                if (resultInfo != null) {
                    setScreeningState(true);
                    showSelectClick(v);
                } else {
                    SidesUtiles.showToast(this, "当前没有筛选数据");
                }
                break;
            // 筛选中的自主云
            case R.id.fl_bl_self:
                BLselfClick();
                break;
            case R.id.fl_the_brand:// 品牌
                // The brand popup lists the displayBrandSid options, so it opens only once that
                // option list has loaded.
                if ((props != null) && (props.get("displayBrandSid") != null)) {
                    brandClick(v);
                } else {
                    SidesUtiles.showToast(this, "当前没有品牌数据");
                }
                break;
            case R.id.fl_the_classification:// 分类
                sincePageClick();
                break;
            case R.id.fl_the_activity:// 活动
                theActivityClick();
                break;
            default:
                break;
        }
    }

    /**
     * 猜你喜欢（点击打开搜索框）
     */
    private void guessYouLikeClick() {
        // Runs when the title is tapped to open the search view. It hides the list footer by
        // giving it a negative top padding of its own height, puts back the default brand and sort
        // labels, and clears every brand and filter selection map and toolbar toggle, so the next
        // search starts without the previous query's filters. The search keys themselves are reset
        // later, in the search view's getShop callback.
        int footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);

        no_search_related.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        tv_the_brand.setText("品牌");
        setTextColorItemData(tv_comprehensive);
        tv_comprehensive.setText("综合");
        if (brandMapMain != null) {
            brandMapMain.clear();
            brandadapter.notifyDataSetInvalidated();
        }
        if (heatAndLetterAdapter != null) {
            heatAndLetterAdapter.map.clear();
            heatAndLetterAdapter.mMap.clear();
            heatAndLetterAdapter.clearMap();
            heatAndLetterAdapter.notifyDataSetInvalidated();
        }
        if (heatbrandMap != null) {
            heatbrandMap.clear();
        }
        if (brandadapter != null) {
            brandadapter.map.clear();
            brandadapter.notifyDataSetInvalidated();
        }
        if (brandMap != null) {
            brandMap.clear();
        }
        if (heatAdapter != null) {
            heatAdapter.map.clear();
            heatAdapter.mMap.clear();
            heatAdapter.clearMap();
            heatAdapter.notifyDataSetInvalidated();
        }
        if (viewadapter != null) {
            viewadapter.clearMap();
            viewadapter.notifyDataSetInvalidated();
        }
        if ((brandScreenMap != null) && (brandScreenMap.size() > 0)) {
            brandScreenMap.clear();
        }
        if (brandIDMap != null) {
            brandIDMap.clear();
        }
        if ((nameMapHm != null) && (nameMapHm.size() > 0)) {
            nameMapHm.clear();
        }
        if ((propsMap != null) && (propsMap.size() > 0)) {
            propsMap.clear();
        }
        if ((screeningMap != null) && (screeningMap.size() > 0)) {
            screeningMap.clear();
        }
        tv_bl_self.setSelectState(false);
        tv_the_brand.setSelectState(false);
        tv_the_classification.setSelectState(false);
        tv_the_activity.setSelectState(false);
    }

    /**
     * Toolbar toggle that sends goodsType "8" as an extra search key. Turning it off removes the
     * key and sends a new request that writes the base mKey/mValue pair again. screeningMap only
     * exists after the panel has opened once, hence the null checks; its entry lets the panel show
     * this option as checked.
     */
    private void sincePageClick() {
        tv_the_classification.changeSelectState();
        if (tv_the_classification.getSelectState()) {
            selfSearchData("goodsType", "8");
            if (screeningMap != null) {
                screeningMap.put("goodsType", "goodsType");
            }
        } else {
            productsSearchInfoMap.remove("goodsType");
            selfSearchData(mKey, mValue);
            if ((screeningMap != null) && (screeningMap.get("goodsType") != null)) {
                screeningMap.remove("goodsType");
            }
        }
        // Recolors the filter label from the three toolbar toggles, so it stays red while any of
        // them is on.
        setScreeningState();
    }

    /**
     * Same pattern as sincePageClick with the act key and the value "11,13"; the panel's promotion
     * option writes the same pair.
     */
    private void theActivityClick() {
        tv_the_activity.changeSelectState();
        if (tv_the_activity.getSelectState()) {
            selfSearchData("act", "11,13");
            if (screeningMap != null) {
                screeningMap.put("act", "act");
            }
        } else {
            productsSearchInfoMap.remove("act");
            selfSearchData(mKey, mValue);
            if ((screeningMap != null) && (screeningMap.get("act") != null)) {
                screeningMap.remove("act");
            }
        }
        setScreeningState();
    }

    /**
     * 销售数量点击事件
     */
    private void salesVolumeClick() {
        // Column 5 maps to sorCol "sal" in setSortData, and the sales sort is sent in direction
        // "0" on every press.
        setSortData(5, 0);
    }

    /**
     * 全部品牌页面的展示控制
     */
    private void ClassificationTheClick() {
        // 子视图
        final BLDialog heatAndLetterSearch = new BLDialog(this, R.layout.all_brands_page);
        // Opens the full-screen brand chooser. "All" starts checked, with a black confirm text,
        // when no panel adapter exists or its name map is empty; otherwise it starts unchecked
        // with a red confirm. The hot tab is filled first, and the letter tab is built only when
        // its tab is tapped.
        final TextView i_brand_determine = (TextView) heatAndLetterSearch.findViewById(R.id.i_brand_determine);
        final SelectStateTextView i_whole_brand = (SelectStateTextView) heatAndLetterSearch.findViewById(R.id.i_whole_brand);
        final SelectStateImageView i_whole_check_brand = (SelectStateImageView) heatAndLetterSearch.findViewById(R.id.i_whole_check_brand);
        if (viewadapter == null) {
            i_whole_brand.setSelectStateText(true);
            i_whole_check_brand.setSelectState(true);
            i_brand_determine.setTextColor(Color.parseColor("#000000"));
        } else {
            if ((viewadapter != null) && (viewadapter.getNameMap().size() <= 0)) {
                i_whole_brand.setSelectStateText(true);
                i_whole_check_brand.setSelectState(true);
                i_brand_determine.setTextColor(Color.parseColor("#000000"));
            } else {
                i_whole_brand.setSelectStateText(false);
                i_whole_check_brand.setSelectState(false);
                i_brand_determine.setTextColor(Color.parseColor("#e6133c"));
            }
        }
        RelativeLayout i_rl_whole_brand = (RelativeLayout) heatAndLetterSearch.findViewById(R.id.i_rl_whole_brand);
        bar = (ImageView) heatAndLetterSearch.findViewById(R.id.i_bar_brand);
        bar0 = (ImageView) heatAndLetterSearch.findViewById(R.id.i_bar0_brand);
        ImageView iv_brack_ch = (ImageView) heatAndLetterSearch.findViewById(R.id.iv_brack_ch);
        FrameLayout i_fl_heat_brand = (FrameLayout) heatAndLetterSearch.findViewById(R.id.i_fl_heat_brand);
        i_heat_brand = (TextView) heatAndLetterSearch.findViewById(R.id.i_heat_brand);
        FrameLayout i_fl_letter_brand = (FrameLayout) heatAndLetterSearch.findViewById(R.id.i_fl_letter_brand);
        i_letter_brand = (TextView) heatAndLetterSearch.findViewById(R.id.i_letter_brand);
        i_brand_heat_and_letter_search = (ListView) heatAndLetterSearch.findViewById(R.id.i_brand_heat_and_letter_search);
        i_brand_heat_and_letter_search.setItemsCanFocus(true);

        // Fills the hot tab and creates heatAdapter; it reads propTitles and props, so the filter
        // metadata must already be loaded.
        heatBrandData();

        // 点击全部
        i_rl_whole_brand.setOnClickListener(new View.OnClickListener() {

            // Tapping "All" flips its check and clears the picks of both tabs and of the popup,
            // plus every filter map, so the panel's property and price choices are dropped as well
            // as the brands.
            @Override
            public void onClick(View v) {
                i_brand_determine.setTextColor(Color.parseColor(black));
                i_whole_brand.changeSelectStateText();
                i_whole_check_brand.changeSelectState();
                if (heatAndLetterAdapter != null) {
                    heatAndLetterAdapter.map.clear();
                    heatAndLetterAdapter.mMap.clear();
                    heatAndLetterAdapter.clearMap();
                    heatAndLetterAdapter.notifyDataSetInvalidated();
                }
                if (heatbrandMap != null) {
                    heatbrandMap.clear();
                }
                if (brandadapter != null) {
                    brandadapter.map.clear();
                    brandadapter.notifyDataSetInvalidated();
                }
                if (brandMap != null) {
                    brandMap.clear();
                }
                if (heatAdapter != null) {
                    heatAdapter.map.clear();
                    heatAdapter.mMap.clear();
                    heatAdapter.clearMap();
                    heatAdapter.notifyDataSetInvalidated();
                }
                if (viewadapter != null) {
                    viewadapter.clearMap();
                    viewadapter.notifyDataSetInvalidated();
                }
                if ((brandScreenMap != null) && (brandScreenMap.size() > 0)) {
                    brandScreenMap.clear();
                }
                if (brandIDMap != null) {
                    brandIDMap.clear();
                }
                if ((nameMapHm != null) && (nameMapHm.size() > 0)) {
                    nameMapHm.clear();
                }
                if ((propsMap != null) && (propsMap.size() > 0)) {
                    propsMap.clear();
                }
                if ((screeningMap != null) && (screeningMap.size() > 0)) {
                    screeningMap.clear();
                }
            }
        });
        // 选中条目后把"全部"的对号去掉
        // Each adapter made later (a tab switch makes a new one) gets the same callback.
        final HeatAndLetterSearchAdapter.OnSetPageState letterPageState = new HeatAndLetterSearchAdapter.OnSetPageState() {

            // Called by the letter adapter when a brand is picked: it unchecks "All", clears that
            // adapter's mMap, empties the panel adapter's codeID and nameData so the dialog picks
            // replace the brands chosen before, and turns the confirm text red.
            @Override
            public void setOnSetPageStateData() {
                i_whole_brand.setSelectStateText(false);
                i_whole_check_brand.setSelectState(false);
                heatAndLetterAdapter.mMap.clear();

                viewadapter.codeID.clear();
                viewadapter.nameData.clear();
                i_brand_determine.setTextColor(Color.parseColor(red));
            }
        };
        // Same callback for the hot tab, clearing heatAdapter's mMap instead.
        final HeatAndLetterSearchAdapter.OnSetPageState heatPageState = new HeatAndLetterSearchAdapter.OnSetPageState() {

            @Override
            public void setOnSetPageStateData() {
                i_whole_brand.setSelectStateText(false);
                i_whole_check_brand.setSelectState(false);
                heatAdapter.mMap.clear();

                viewadapter.codeID.clear();
                viewadapter.nameData.clear();
                i_brand_determine.setTextColor(Color.parseColor(red));
            }
        };
        // Attaches the callbacks to whichever tab adapters exist at opening; the tab handlers
        // attach them again because each tab switch creates a new adapter.
        if (heatAndLetterAdapter != null) {
            heatAndLetterAdapter.setOnSetPageState(letterPageState);
        }
        if (heatAdapter != null) {
            heatAdapter.setOnSetPageState(heatPageState);
        }
        // 热门
        i_fl_heat_brand.setOnClickListener(new View.OnClickListener() {

            // Switching to the hot tab drops the picks of both tabs and every filter map, runs the
            // bar animation only when coming from the letter tab, and rebuilds the hot tab; the
            // callback must be set again on the adapter heatBrandData has just made.
            @Override
            public void onClick(View v) {
                if ((heatAndLetterAdapter != null) && (heatbrandMap != null)) {
                    heatbrandMap.clear();
                    heatAndLetterAdapter.clearMap();
                    heatAndLetterAdapter.notifyDataSetInvalidated();
                }
                if ((heatAdapter != null) && (brandMap != null)) {
                    brandMap.clear();

                    heatAdapter.clearMap();
                    heatAdapter.notifyDataSetInvalidated();
                }
                if ((brandScreenMap != null) && (brandScreenMap.size() > 0)) {
                    brandScreenMap.clear();
                }
                if (brandIDMap != null) {
                    brandIDMap.clear();
                }

                if ((nameMapHm != null) && (nameMapHm.size() > 0)) {
                    nameMapHm.clear();
                }
                if ((propsMap != null) && (propsMap.size() > 0)) {
                    propsMap.clear();
                }
                if ((screeningMap != null) && (screeningMap.size() > 0)) {
                    screeningMap.clear();
                }

                if (boo == 0) {
                    boo = 1;
                    // 从字母变到热门的动画
                    setTranslateAnimationDate(i_heat_brand, i_letter_brand, bar0, bar);
                }
                heatBrandData();
                heatAdapter.setOnSetPageState(heatPageState);
            }
        });
        // 字母
        i_fl_letter_brand.setOnClickListener(new View.OnClickListener() {

            // Switching to the letter tab clears both tabs and the filter maps the same way, then
            // builds a sorted brand list and a new adapter in "letter" mode on the same list view.
            @Override
            public void onClick(View v) {
                // 字母清空第热门中的数据
                if ((heatAdapter != null) && (brandMap != null)) {
                    brandMap.clear();
                    heatAdapter.clearMap();
                    heatAdapter.notifyDataSetInvalidated();
                }
                if ((heatAndLetterAdapter != null) && (heatbrandMap != null)) {
                    heatbrandMap.clear();
                    heatAndLetterAdapter.clearMap();
                    heatAndLetterAdapter.notifyDataSetInvalidated();
                }
                if ((brandScreenMap != null) && (brandScreenMap.size() > 0)) {
                    brandScreenMap.clear();
                }
                if (brandIDMap != null) {
                    brandIDMap.clear();
                }
                if ((nameMapHm != null) && (nameMapHm.size() > 0)) {
                    nameMapHm.clear();
                }
                if ((propsMap != null) && (propsMap.size() > 0)) {
                    propsMap.clear();
                }
                if ((screeningMap != null) && (screeningMap.size() > 0)) {
                    screeningMap.clear();
                }

                if (boo == 1) {
                    boo = 0;
                    // 从热门变到字母的动画
                    setTranslateAnimationDate(i_letter_brand, i_heat_brand, bar, bar0);

                }

                letterList = new ArrayList<HeatAndLetterSearchModel>();
                // 将数据加入到列表中
                fillAndSortData(letterList);
                heatAndLetterAdapter = new HeatAndLetterSearchAdapter(
                        ProductListController.this, letterList, "letter",
                        viewadapter.getNameMap());
                i_brand_heat_and_letter_search.setAdapter(heatAndLetterAdapter);
                heatAndLetterAdapter.setOnSetPageState(letterPageState);
                // Copies any entries left in heatbrandMap into the new adapter's map, with key and
                // value both the stored row-index string, so those rows show as chosen.
                if (heatbrandMap != null) {
                    Set<String> keys = heatbrandMap.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        heatAndLetterAdapter.map.put(heatbrandMap.get(key), heatbrandMap.get(key));
                    }
                }
            }
        });
        // 确定
        i_brand_determine.setOnClickListener(new View.OnClickListener() {

            // Confirm keeps each tab adapter's map by reference as heatbrandMap or brandMap,
            // resets the tab flag to hot, and installs the name callback through which the panel
            // adapter learns which brands were chosen here; the panel list is then refreshed and
            // the dialog closed.
            @Override
            public void onClick(View v) {
                nameBrandAll = "";
                brandIDData = "";
                if ((heatAndLetterAdapter != null) && (heatAndLetterAdapter.map != null)) {
                    heatbrandMap = heatAndLetterAdapter.map;

                }
                if ((heatAdapter != null) && (heatAdapter.map != null)) {
                    brandMap = heatAdapter.map;
                }
                boo = 1;
                viewadapter.setOnsetNameBrand(new HeatSearchExpandableListViewAdapter.OnsetNameBrand() {

                    @Override
                    public Map<String, String> setNameBrand(Map<String, String> map) {
                        // Rebuilt from scratch on each call so deselected brands drop out.
                        // Letter-tab picks take precedence: hot-tab picks are read only when the
                        // letter tab has none.
                        brandIDMap.clear();
                        if ((heatbrandMap != null) && (heatbrandMap.size() > 0)) {
                            Set<String> keys = heatbrandMap.keySet();
                            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                                String key = (String) it.next();
                                // Each map value is a row index as a string; a stored "3", for
                                // example, yields the name and brand id of letterList row 3, each
                                // added to its map as both key and value.
                                nameBrandAll = letterList.get(Integer.parseInt(heatbrandMap.get(key))).getName();
                                brandScreenMap.put(nameBrandAll, nameBrandAll);

                                String brandID = letterList.get(Integer.parseInt(heatbrandMap.get(key))).getBrandID();
                                brandIDMap.put(brandID, brandID);
                            }
                            return brandScreenMap;
                        } else {
                            if ((brandMap != null) && (brandMap.size() > 0)) {
                                Set<String> keys = brandMap.keySet();
                                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                                    String key = (String) it.next();
                                    nameBrandAll = heatModelList.get(Integer.parseInt(brandMap.get(key))).getName();
                                    brandScreenMap.put(nameBrandAll, nameBrandAll);

                                    String brandID = heatModelList.get(Integer.parseInt(brandMap.get(key))).getBrandID();
                                    brandIDMap.put(brandID, brandID);
                                }
                                return brandScreenMap;
                            }
                        }
                        // Returning null tells the panel adapter that no brand was chosen in the
                        // dialog.
                        return null;
                    }
                });
                // Refreshes the panel list so its brand row shows the chosen names.
                viewadapter.notifyDataSetInvalidated();
                heatAndLetterSearch.dismiss();
            }
        });
        // 返回
        iv_brack_ch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                heatAndLetterSearch.dismiss();
            }
        });
        heatAndLetterSearch.show();
    }

    private void heatBrandData() {
        // Looks up the brand list under the displayBrandSid title. If several titles carry that
        // code the last one wins, and if none does, brandID keeps its earlier value.
        for (int i = 0; i < propTitles.size(); i++) {
            if ("displayBrandSid".equals(propTitles.get(i).getCode())) {
                brandID = props.get(propTitles.get(i).getCode());
            }
        }

        // Each {name, code} option becomes one hot-tab row, in server order and unsorted.
        heatModelList = new ArrayList<HeatAndLetterSearchModel>();
        if (brandID != null) {
            for (int i = 0; i < brandID.size(); i++) {
                // 品牌名称
                String name = brandID.get(i).get("name");
                // 品牌ID
                String IDbrand = brandID.get(i).get("code");
                heatModelList.add(new HeatAndLetterSearchModel(name, IDbrand));
            }
        }
        // The adapter receives the panel adapter's name map so it can mark brands already chosen
        // in the panel; this reads viewadapter, which the panel creates.
        heatAdapter = new HeatAndLetterSearchAdapter(
                ProductListController.this, heatModelList, "", viewadapter.getNameMap());
        i_brand_heat_and_letter_search.setAdapter(heatAdapter);

        // Restores earlier hot-tab picks into the new adapter, using the stored row-index string
        // as both key and value.
        if (brandMap != null) {
            Set<String> keys = brandMap.keySet();
            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                heatAdapter.map.put(brandMap.get(key), brandMap.get(key));
            }
        }
    }

    /**
     * The first text is the tab being selected and turns red; the second is the tab being left.
     * The third argument is the bar under the tab being left, and it slides horizontally by the
     * screen-x gap between the two labels, e.g. 540 px when the labels sit at x 540 and x 0. When
     * the slide ends, that bar is hidden and the fourth one shown, because a translation that is
     * not filled after snaps back.
     */
    private void setTranslateAnimationDate(TextView i_heat_brand, TextView i_letter_brand, final ImageView bar0, final ImageView bar) {
        i_heat_brand.setTextColor(Color.parseColor(red));
        i_letter_brand.setTextColor(Color.parseColor(black));
        int[] location = new int[2];
        i_heat_brand.getLocationOnScreen(location);
        int[] location1 = new int[2];
        i_letter_brand.getLocationOnScreen(location1);
        Animation translateAnimation = new TranslateAnimation(0, location[0] - location1[0], 0, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bar0.setVisibility(View.GONE);
                bar.setVisibility(View.VISIBLE);
            }
        });
        bar0.startAnimation(translateAnimation);
    }

    //填充和排序数据
    private void fillAndSortData(ArrayList<HeatAndLetterSearchModel> persons) {
        // Reads the same displayBrandSid list as heatBrandData into brandid and appends one model
        // per brand to the caller's list.
        for (int i = 0; i < propTitles.size(); i++) {
            if ("displayBrandSid".equals(propTitles.get(i).getCode())) {
                brandid = props.get(propTitles.get(i).getCode());
            }
        }
        if (brandid != null) {
            for (int i = 0; i < brandid.size(); i++) {
                // 品牌名称
                String name = brandid.get(i).get("name");
                // 品牌ID
                String IDbrand = brandid.get(i).get("code");
                persons.add(new HeatAndLetterSearchModel(name, IDbrand));
            }
        }
        // Sorts by HeatAndLetterSearchModel's natural ordering, which gives the letter tab its
        // order.
        Collections.sort(persons);
    }

    /**
     * 全部分类的点击事件
     */
    private void allClassificationClick() {
        // Opens the two-level category chooser built from propsObj's categorySearchIds: group rows
        // are first-level names, and each group's children are its second-level names.
        final BLDialog classificationPage = new BLDialog(this, R.layout.all_classification_page);
        ExpandableListView i_list_heat_search = (ExpandableListView) classificationPage
                .findViewById(R.id.i_list_heat_search);
        i_list_heat_search.setGroupIndicator(null);
        i_list_heat_search.setDivider(null);

        // 一级数据
        ArrayList<String> groupList = new ArrayList<String>();
        dataProcessingGroup(groupList);

        // 二级fenlei数据处理
        HashMap<String, ArrayList<String>> nameMapSet = new HashMap<String, ArrayList<String>>();
        dataProcessingChildren(nameMapSet);

        try {
            // This local adapter serves only the dialog, while the callbacks below write to the
            // panel adapter field of the same name. heatSearchMap passes the last chosen name so
            // its row is marked.
            HeatSearchListViewAdapter viewadapter = new HeatSearchListViewAdapter(
                    ProductListController.this, groupList, nameMapSet);
            // 标记上次选中的分类
            HashMap<String, String> heatSearchMap = new HashMap<String, String>();
            heatSearchMap.put("heatSearch", name);
            viewadapter.setHeatSearchMap(heatSearchMap);

            i_list_heat_search.setAdapter(viewadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 二级分类的点击事件
        i_list_heat_search.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child tap records the child's category id, flips its check, stores its name
                // for the panel, and sets categorySid, which the panel confirm sends as
                // categorySearchIds; the group and child positions index straight into propsObj's
                // category list.
                categoryid = propsObj.getCategorySearchIds().get(groupPosition).getProps().get(childPosition).getCategorySid();
                SelectStateTextView i_all_name = (SelectStateTextView) v.findViewById(R.id.i_all_name);
                SelectStateImageView i_all_check = (SelectStateImageView) v.findViewById(R.id.i_all_check);
                i_all_name.changeSelectStateText();
                i_all_check.changeSelectState();
                name = i_all_name.getText().toString().trim();
                viewadapter.setOnClassificationPage(new HeatSearchExpandableListViewAdapter.ONClassificationPage() {

                    @Override
                    public String setNameClassification() {
                        return name;
                    }
                });
                viewadapter.notifyDataSetInvalidated();
                List<BLProductShowTilte.ResultInfoBean.PropsObjBean.CategorySearchIdsBean.PropsBean> props = propsObj.getCategorySearchIds().get(groupPosition).getProps();
                categorySid = props.get(childPosition).getCategorySid();
                classificationPage.dismiss();
                // The dialog is closing, so the group-arrow flag returns to its start state for
                // the next opening.
                isrotate = true;
                return true;
            }
        });
        i_list_heat_search.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition, long id) {
                // Rotates the arrow of the tapped group and flips the shared flag; returning false
                // leaves expand and collapse to ExpandableListView.
                if (isrotate == true) {

                    setRotateAnimationData(v.findViewById(R.id.i_all_check), 0, 180, 0);
                    isrotate = false;
                } else {
                    setRotateAnimationData(v.findViewById(R.id.i_all_check), 180, 0, 0);
                    isrotate = true;
                }
                return false;
            }

        });
        RelativeLayout i_chtwo_all_bg = (RelativeLayout) classificationPage
                .findViewById(R.id.i_chtwo_all_bg);
        ImageView i_chtwo_back = (ImageView) classificationPage
                .findViewById(R.id.i_chtwo_back);
        final SelectStateImageView i_chtwo_check = (SelectStateImageView) classificationPage
                .findViewById(R.id.i_chtwo_check);
        final SelectStateTextView i_chtwo_all = (SelectStateTextView) classificationPage
                .findViewById(R.id.i_chtwo_all);
        i_chtwo_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                classificationPage.dismiss();
                i_chtwo_check.setVisibility(View.INVISIBLE);
                classificationPage.dismiss();
            }
        });
        // "All" drops the category choice: the panel shows "全部", name and categorySid are emptied,
        // the panel adapter's selections are cleared and categorySearchIds is removed from
        // propsMap.
        i_chtwo_all_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                i_chtwo_all.changeSelectStateText();
                i_chtwo_check.changeSelectState();
                viewadapter.setSetNameClassification("全部");

                name = "";
                viewadapter.codeID.clear();
                viewadapter.nameData.clear();
                viewadapter.clearMap();
                categorySid = "";
                propsMap.remove("categorySearchIds");
                viewadapter.notifyDataSetInvalidated();
                classificationPage.dismiss();
            }
        });
        classificationPage.show();
    }

    private void dataProcessingChildren(
            HashMap<String, ArrayList<String>> nameMapSet) {
        List<BLProductShowTilte.ResultInfoBean.PropsObjBean.CategorySearchIdsBean> categorySearchIds = propsObj
                .getCategorySearchIds();
        // Maps each first-level name to the list of its children's names. The HashMap key is the
        // group name, so two groups with the same name share one entry and the later one wins.
        for (int i = 0; i < categorySearchIds.size(); i++) {
            List<BLProductShowTilte.ResultInfoBean.PropsObjBean.CategorySearchIdsBean.PropsBean> list = categorySearchIds
                    .get(i).getProps();
            ArrayList<String> arr = new ArrayList<String>();
            for (int j = 0; j < list.size(); j++) {
                arr.add(list.get(j).getCategoryName());
            }
            nameMapSet.put(categorySearchIds.get(i).getCategoryName(), arr);
        }
    }

    private void dataProcessingGroup(ArrayList<String> groupList) {
        // Leaves groupList empty when propsObj or its category list is missing.
        if ((propsObj != null) && (propsObj.getCategorySearchIds() != null)) {
            List<BLProductShowTilte.ResultInfoBean.PropsObjBean.CategorySearchIdsBean> categorySearchIds = propsObj
                    .getCategorySearchIds();
            for (int i = 0; i < categorySearchIds.size(); i++) {
                groupList.add(categorySearchIds.get(i).getCategoryName());
            }
        }
    }

    /**
     * 品牌被点击后的事件处理
     *
     * @param view
     */
    private void brandClick(View view) {
        // Shows the overlay behind the popup and gives the brand tab its open background; the
        // dismiss listener undoes both.
        i_home_mongolia_layer.setVisibility(View.VISIBLE);
        fl_the_brand.setBackgroundResource(R.drawable.i_tab_bg);
        tv_the_brand.setBackgroundColor(Color.parseColor("#00000000"));
        v_brand_line.setVisibility(View.INVISIBLE);
        View popUp = View.inflate(ProductListController.this, R.layout.popup_gridview_style, null);
        GridView gv_style = (GridView) popUp.findViewById(R.id.gv_style);
        // 数据 品牌
        TextView i_determine_brand = (TextView) popUp.findViewById(R.id.i_determine_brand);
        TextView i_reset_brand = (TextView) popUp.findViewById(R.id.i_reset_brand);
        ArrayList<String> list = new ArrayList<String>();
        if ((props != null) && (props.get("displayBrandSid") != null)) {
            List<Map<String, String>> list2;
            list2 = props.get("displayBrandSid");

            // At most twelve brands are offered: 30 options give 12 names and 5 give 5. Positions
            // in this list are what the adapter stores as picks.
            int size = (list2.size() > 12) ? 12 : list2.size();
            for (int i = 0; i < size; i++) {
                list.add(list2.get(i).get("name"));
            }
            if (list.size() > 0) {
                Map<String, String> map = null;
                // Passing the panel adapter's name map lets the popup mark brands chosen in the
                // side panel.
                if ((viewadapter != null) && (viewadapter.getNameMap() != null)) {
                    map = viewadapter.getNameMap();
                }

                brandadapter = new BrandViewAdapter(ProductListController.this, list, map);
                // 原始显示
                if (brandMapMain != null) {
                    // Reapplies the last confirmed popup picks, position to position, to the new
                    // adapter.
                    Set<String> keys = brandMapMain.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        brandadapter.map.put(brandMapMain.get(key), brandMapMain.get(key));
                    }
                }

                gv_style.setAdapter(brandadapter);
                // （1）.初始化PopupWindow
                popupWindow = setPopupWindowData(popUp);
                // showAsDropDown显示在哪个组件下边
                popupWindow.showAsDropDown(view);
                // 监听PopupWindow关闭判断品牌的旋转图片的加载
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Once the popup closes, the tab counts as selected whenever its label
                        // differs from the default "品牌".
                        if ("品牌".equals(tv_the_brand.getText().toString().trim())) {
                            tv_the_brand.setSelectState(false);
                        } else {
                            tv_the_brand.setSelectState(true);
                        }
                        // 颜色还原
                        fl_the_brand.setBackgroundColor(Color.WHITE);

                        v_brand_line.setVisibility(View.VISIBLE);
                        i_home_mongolia_layer.setVisibility(View.GONE);
                    }
                });
            } else {
                SidesUtiles.showToast(this, "当前没有品牌数据");
            }
        } else {
            // Reached when props or its brand list is missing; the popup is not shown then.
            SidesUtiles.showToast(this, "网络异常,请稍后在试");
        }
        i_determine_brand.setOnClickListener(new View.OnClickListener() {

            // Confirm turns the picks into a label and a code list and sends a new query from page
            // 1. Names are joined without a separator and each code ends with a comma: picks 0 and
            // 2 of brands A, B, C give the label "AC" and codes "codeA,codeC,", in HashMap
            // iteration order.
            @Override
            public void onClick(View v) {
                footerView.setPadding(0, -footerView.getMeasuredHeight(), 0, 0);
                // 保存品牌的选择
                if ((brandadapter != null) && (brandadapter.map != null)) {

                    brandMapMain = brandadapter.map;
                    String brandName = "";
                    String s1;

                    brandCode = "";
                    if (brandMapMain.size() > 0) {
                        Set<String> keys = brandMapMain.keySet();
                        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                            String key = (String) it.next();
                            s1 = brandMapMain.get(key);
                            brandName += list.get(Integer.parseInt(s1));

                            List<Map<String, String>> list3 = props.get("displayBrandSid");
                            brandCode += list3.get(Integer.parseInt(s1)).get("code") + ",";
                        }
                        tv_the_brand.setSelectState(true);
                    } else {
                        // With no popup pick the label falls back to the names chosen in the side
                        // panel; with none there either, it returns to the default text and
                        // displayBrandSid is removed from the filters.
                        if ((viewadapter != null) && (viewadapter.getNameMap() != null) && (viewadapter.getNameMap().size() > 0)) {
                            Set<String> keys = viewadapter.getNameMap().keySet();
                            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                                String key = (String) it.next();
                                brandName += viewadapter.getNameMap().get(key);
                            }
                            tv_the_brand.setSelectState(true);
                        } else {
                            brandName = "品牌";
                            propsMap.remove("displayBrandSid");
                            tv_the_brand.setSelectState(false);
                        }
                    }
                    tv_the_brand.setText(brandName);
                }
                extra.clear();
                pageNonmb = 1;
                productsModelMap.put("pageNo", "1");
                productsModelMap.put("pageSize", "20");
                // An empty brandCode leaves any existing displayBrandSid in propsMap untouched.
                if (!"".equals(brandCode)) {
                    propsMap.put("displayBrandSid", brandCode);
                }
                mViewModel.requestProductShowList(productsRequestDataMap, productsSearchInfoMap, propsMap, productsModelMap);
                // Copies the adapter's name picks into nameMapHm so the next side-panel adapter
                // starts with them.
                Set<String> keys = brandadapter.nameMapData.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    nameMapHm.put(brandadapter.nameMapData.get(key), brandadapter.nameMapData.get(key));
                }
                popupWindow.dismiss();
            }
        });
        // Reset clears the label, all brand picks in popup, dialog and panel, every filter map,
        // and the brand and category strings, then greys the filter label; it sends no new
        // request.
        i_reset_brand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_the_brand.setText("品牌");
                if (brandMapMain != null) {
                    brandMapMain.clear();
                    brandadapter.notifyDataSetInvalidated();
                }
                if (heatAndLetterAdapter != null) {
                    heatAndLetterAdapter.map.clear();
                    heatAndLetterAdapter.mMap.clear();
                    heatAndLetterAdapter.clearMap();
                    heatAndLetterAdapter.notifyDataSetInvalidated();
                }
                if (heatbrandMap != null) {
                    heatbrandMap.clear();
                }
                if (brandadapter != null) {
                    brandadapter.map.clear();
                    brandadapter.notifyDataSetInvalidated();
                }
                if (brandMap != null) {
                    brandMap.clear();
                }
                if (heatAdapter != null) {
                    heatAdapter.map.clear();
                    heatAdapter.mMap.clear();
                    heatAdapter.clearMap();
                    heatAdapter.notifyDataSetInvalidated();
                }
                if (viewadapter != null) {
                    viewadapter.clearMap();
                    viewadapter.notifyDataSetInvalidated();
                }
                if ((brandScreenMap != null) && (brandScreenMap.size() > 0)) {
                    brandScreenMap.clear();
                }
                if (brandIDMap != null) {
                    brandIDMap.clear();
                }
                if ((nameMapHm != null) && (nameMapHm.size() > 0)) {
                    nameMapHm.clear();
                }
                if ((propsMap != null) && (propsMap.size() > 0)) {
                    propsMap.clear();
                }
                if ((screeningMap != null) && (screeningMap.size() > 0)) {
                    screeningMap.clear();
                }
                brandCode = "";
                categorySid = "";
                nameBrandAll = "";
                brandIDData = "";
                setScreeningState(false);
            }
        });
    }

    // 筛选自主云商品
    private void BLselfClick() {
        // Toolbar toggle for yunType "1", following the same pattern as sincePageClick.
        tv_bl_self.changeSelectState();
        if (tv_bl_self.getSelectState()) {
            selfSearchData("yunType", "1");
            if (screeningMap != null) {
                screeningMap.put("yunType", "yunType");
            }
        } else {
            productsSearchInfoMap.remove("yunType");
            selfSearchData(mKey, mValue);
            if ((screeningMap != null) && (screeningMap.get("yunType") != null)) {
                screeningMap.remove("yunType");
            }
        }
        setScreeningState();
    }

    /**
     * This empties the list, forces sorTye "0" and sends the current maps from page 1.
     */
    private void selfSearchData(String yuntype, String strvalue) {
        extra.clear();
        pageNonmb = 1;
        productsModelMap.put("pageNo", "1");
        // When a toggle is switched off, callers pass mKey and mValue here, so the base search
        // term is written again with its own value and the search re-runs without the removed key.
        productsSearchInfoMap.put(yuntype, strvalue);
        productsSearchInfoMap.put("sorTye", "0");
        mViewModel.requestProductShowList(productsRequestDataMap, productsSearchInfoMap, propsMap, productsModelMap);
    }

    // 改变列表的样式
    private void changeClick() {
        // isListView true means the grid is showing, so this branch switches to the list; each
        // branch ends by negating the flag.
        if (isListView) { // true显示的是网格布局
            show_by_list.setVisibility(View.VISIBLE);
            show_by_grid.setVisibility(View.GONE);
            change_list_style.setImageResource(R.drawable.iv_gridview_change0);
            isListView = isListView ? false : true;
        } else {
            show_by_grid.setVisibility(View.VISIBLE);
            show_by_list.setVisibility(View.GONE);
            change_list_style.setImageResource(R.drawable.iv_gridview_change);
            isListView = isListView ? false : true;
        }
    }

    /**
     * @param view 显示控制屏幕的旋转和显示弹出框
     */
    private void comprehensiveClick(View view) {
        // The arrow turns half a turn while the popup is open, and the popup's dismiss listener
        // turns it back. showItemClickData must follow showMultiplePopWindow because it binds the
        // list view that call has just created.
        setRotateAnimationData(iv_comprehensive, 0, 180, R.drawable.a_29);
        showMultiplePopWindow(view);
        // (3) 弹出框上的条目的点击事件
        showItemClickData();
        // 综合排序后字体颜色改变
        setTextColorItemData(tv_comprehensive);
    }

    /**
     * 价格排序的控制
     */
    private void priceClick() {
        // The first press after another sort label was used swaps the grey arrow for the red one.
        if (firstTime) {
            iv_price.setImageResource(R.drawable.iv_arrow_down_red_bg);
            firstTime = false;
        }
        // Alternates the direction: the first press sends sorTye "1" and flips the arrow to 180
        // degrees, the next sends "0" and flips it back.
        if (tag == 0) { // 数字变大
            // 旋转起始角度--->结束角度
            showObjectAnimatorData(0f, 180f);
            setSortData(2, 1);
            tag = 1;
        } else {
            // 旋转起始角度--->结束角度
            showObjectAnimatorData(180f, 0f);
            setSortData(2, 0);
            tag = 0;
        }
        // 价格排序后字体颜色改变
        setTextColorItemData(tv_price);
    }

    /**
     * 显示选择的视图效果
     *
     * @param view
     */
    private void showSelectClick(View view) {
        // Each opening builds a new dialog and a new panel adapter.
        final BLDialog sideslipView = new BLDialog(this, R.layout.screen_panel_style);
        // 侧滑视图的内容控制(填充ListView)
        sideslipControlView(sideslipView);
        sideslipView.show();
    }

    // 侧滑视图的内容控制(填充ListView)
    @SuppressLint("InflateParams")
    private void sideslipControlView(final BLDialog mBLDialog) {
        // 把布局添加到ListView上
        isAddHeaderView(mBLDialog, this);
        // Cleared here because confirm builds it by appending codes; keeping the old value would
        // repeat them.
        brandIDData = "";
        footerView.setPadding(0, -footerView.getMeasuredHeight(), 0, 0);
        // Emptied on each opening; confirm rebuilds it from the panel state.
        propsMap.clear();
        if (screeningMap == null) {
            screeningMap = new HashMap<String, String>();
        }
        if (viewadapter != null) {
            // The new adapter's propsData and codeID maps become the fields passed to the next
            // adapter, so earlier picks carry over to the next opening.
            propsData = viewadapter.propsData;
            taghm = (HashMap<String, String>) viewadapter.codeID;
            // Shows the last chosen category name, or none.
            if ((name != null) && !"".equals(name)) {
                viewadapter.setSetNameClassification(name);
            } else {
                viewadapter.setSetNameClassification("");
            }

        }

        i_BL_self = (SelectStateTextView) mBLDialog.findViewById(R.id.i_BL_self);
        // Each option's check is restored from screeningMap; the self, promotion and global
        // options are also checked when their toolbar toggle is on, since those toggles write the
        // same request keys.
        if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("yunType") != null) && (screeningMap.get("yunType").equals("yunType"))) {
            i_BL_self.setImageCheckState(true);
        }

        if (tv_bl_self.getSelectState()) {
            i_BL_self.setImageCheckState(true);
        }

        i_BL_since = (SelectStateTextView) mBLDialog.findViewById(R.id.i_BL_since);
        if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("ifPickup") != null) && (screeningMap.get("ifPickup").equals("ifPickup"))) {
            i_BL_since.setImageCheckState(true);
        }
        i_BL_promotion = (SelectStateTextView) mBLDialog.findViewById(R.id.i_BL_promotion);
        if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("act") != null) && (screeningMap.get("act").equals("act"))) {
            i_BL_promotion.setImageCheckState(true);
        }

        if (tv_the_activity.getSelectState()) {
            i_BL_promotion.setImageCheckState(true);
        }
        i_BL_globalpurchase = (SelectStateTextView) mBLDialog.findViewById(R.id.i_BL_globalpurchase);
        if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("goodsType") != null) && (screeningMap.get("goodsType").equals("goodsType"))) {
            i_BL_globalpurchase.setImageCheckState(true);
        }

        if (tv_the_classification.getSelectState()) {
            i_BL_globalpurchase.setImageCheckState(true);
        }

        i_BL_goods = (SelectStateTextView) mBLDialog.findViewById(R.id.i_BL_goods);
        if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("isava") != null) && (screeningMap.get("isava").equals("isava"))) {
            i_BL_goods.setImageCheckState(true);
        }
        // The price fields are refilled from the raw text saved by the last confirm.
        i_BL_floor_price = (EditText) mBLDialog.findViewById(R.id.i_BL_floor_price);
        if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("floorPriceNumber") != null)) {
            i_BL_floor_price.setText(screeningMap.get("floorPriceNumber"));
        }
        i_BL_ceiling_price = (EditText) mBLDialog.findViewById(R.id.i_BL_ceiling_price);
        if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("ceilingPriceNumber") != null)) {
            i_BL_ceiling_price.setText(screeningMap.get("ceilingPriceNumber"));
        }
        TextView i_ch_screening_determination = (TextView) mBLDialog.findViewById(R.id.i_ch_screening_determination);
        TextView i_ch_screening_reset = (TextView) mBLDialog.findViewById(R.id.i_ch_screening_reset);

        // 五个Textview的点击事件
        selectStateTextViewClick(i_BL_self);
        // These five calls make each option flip its check and write its request key straight into
        // productsSearchInfoMap, so the keys are part of later requests even if the panel closes
        // without confirming.
        selectStateTextViewClick(i_BL_since);
        selectStateTextViewClick(i_BL_promotion);
        selectStateTextViewClick(i_BL_globalpurchase);
        selectStateTextViewClick(i_BL_goods);

        // 确定后的点击事件的处理
        i_ch_screening_determination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a category was tapped in the category dialog, its id is recorded as the
                // analytics source content before the request.
                if (!TextUtils.isEmpty(categoryid)) {
                    DigitalAnalyUtils.getInstance().setSourcePageLocationType("4");
                    DigitalAnalyUtils.getInstance().setSourcePageLocationID("A668855");
                    DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(categoryid);
                }

                nemeTAG.clear();
                // 筛选确认按钮之后进行ListView的刷新
                footerView.setPadding(0, -footerView.getMeasuredHeight(), 0, 0);
                // Confirm replaces the rows with a new query from page 1 built from the panel
                // state.
                extra.clear();
                // 价格区间的设置
                priceRangeSearch(i_BL_floor_price, i_BL_ceiling_price);
                // items的筛选数据处理
                if (!"".equals(categorySid)) {
                    // An empty categorySid adds nothing; the category "All" row has already
                    // removed the key.
                    propsMap.put("categorySearchIds", categorySid);
                }
                // Brand codes from the all-brands dialog, then from the panel adapter's codeID,
                // are appended with a trailing comma each.
                if (brandIDMap.size() > 0) {
                    Set<String> keys = brandIDMap.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        brandIDData += brandIDMap.get(key) + ",";
                    }
                }

                if ((viewadapter != null) && (viewadapter.codeID.size() > 0)) {
                    Set<String> keys = viewadapter.codeID.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        brandIDData += viewadapter.codeID.get(key) + ",";
                    }
                }

                if ((viewadapter != null) && (viewadapter.getNameMap().size() > 0)) {
                    nameMapHm = (HashMap<String, String>) viewadapter.getNameMap();
                }

                // Each chosen property becomes one comma list: a set {"a","b"} gives "a,b," in the
                // set's iteration order. A displayBrandSid entry made here is replaced below when
                // brand codes exist.
                if ((propsData != null) && (propsData.size() > 0)) {
                    Set<String> keys = propsData.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        String str = "";
                        HashSet<String> set = (HashSet<String>) viewadapter.propsData.get(key);
                        if ((propsData.get(key) != null) || !"".equals(propsData.get(key))) {
                            for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                                String k = (String) iterator.next();
                                str += k + ",";
                            }
                        }

                        propsMap.put(key, str);
                    }

                }
                //处理displayBrandSid与原始字段相等出现两个，把之前的原始字段去掉
                if ("".equals(propsMap.get("displayBrandSid"))) {
                    propsMap.remove("displayBrandSid");
                }
                // 处理加到tag后为了点击重置时候判断
                if (viewadapter.name.size() > 0) {
                    // Copies the panel adapter's chosen names into nemeTAG, which the next adapter
                    // receives.
                    Set<String> keys = viewadapter.name.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        nemeTAG.put(key, viewadapter.name.get(key));
                    }
                }

                // 加入品牌的规则
                if (!"".equals(brandCode) || !"".equals(brandIDData)) {
                    // Popup codes come first, then dialog and panel codes: brandCode "A," and
                    // brandIDData "B," give "A,B,".
                    String id = brandCode + brandIDData;
                    propsMap.put("displayBrandSid", id);
                }
                // 把不选择的过滤
                Set<String> keys = viewadapter.propsData.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    if (viewadapter.propsData.get(key).equals("")) {
                        viewadapter.propsData.remove(key);
                    }
                }
                // Keys with an empty value are collected first and removed in a second loop, so
                // propsMap is not changed while its key set is being iterated. This local map
                // hides the taghm field.
                HashMap<String, String> taghm = new HashMap<String, String>();
                // 筛选中空的筛选item
                Set<String> keys1 = propsMap.keySet();
                for (Iterator<String> it = keys1.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();

                    if ("".equals(propsMap.get(key))) {
                        taghm.put(key, key);
                    }
                }

                Set<String> keys2 = taghm.keySet();
                for (Iterator<String> it = keys2.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    propsMap.remove(key);
                }
                // 重新设置页面
                productsModelMap.put("pageNo", "1");
                // Paging restarts at page 1 with 20 rows.
                productsModelMap.put("pageSize", "20");
                // 网络数据的请求
                mViewModel.requestProductShowList(productsRequestDataMap, productsSearchInfoMap, propsMap, productsModelMap);
                // 筛选自主云是否有显示
                if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("yunType") != null) && (screeningMap.get("yunType").equals("yunType"))) {
                    // Each toolbar toggle follows the panel: it is on exactly when screeningMap
                    // holds its flag.
                    tv_bl_self.setSelectState(true);

                } else {
                    tv_bl_self.setSelectState(false);
                }

                // 筛选全球购是否有显示
                if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("goodsType") != null) && (screeningMap.get("goodsType").equals("goodsType"))) {
                    tv_the_classification.setSelectState(true);

                } else {
                    tv_the_classification.setSelectState(false);
                }

                if ((screeningMap != null) && (screeningMap.size() > 0) && (screeningMap.get("act") != null) && (screeningMap.get("act").equals("act"))) {
                    tv_the_activity.setSelectState(true);

                } else {
                    tv_the_activity.setSelectState(false);
                }


                // 品牌名称的显示
                String brandName = "";
                // The brand tab shows the panel's chosen names joined without separators, or "品牌"
                // when none are chosen; the tab counts as selected only when the label differs
                // from that default.
                if ((viewadapter != null) && (viewadapter.name.size() > 0)) {
                    for (Iterator<String> it = viewadapter.name.keySet().iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        brandName += viewadapter.name.get(key);
                    }
                } else {
                    brandName = "品牌";
                }
                if ("".equals(brandName)) {
                    brandName = "品牌";
                }
                tv_the_brand.setText(brandName);
                if ("品牌".equals(brandName)) {
                    tv_the_brand.setSelectState(false);
                } else {
                    tv_the_brand.setSelectState(true);
                }
                pageNonmb = 1;
                mBLDialog.dismiss();
            }
        });
        // 重置后的点击事件的处理
        i_ch_screening_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset clears the option checks, their search keys and the sort direction key,
                // every brand and filter selection and the price fields. It sends nothing and
                // leaves the dialog open, so a later confirm sends the cleared state.
                categoryid = "";
                i_BL_self.setImageCheckState(false);
                if (productsSearchInfoMap.get("yunType") != null) {
                    productsSearchInfoMap.remove("yunType");
                }
                i_BL_since.setImageCheckState(false);
                if (productsSearchInfoMap.get("ifPickup") != null) {
                    productsSearchInfoMap.remove("ifPickup");
                }
                i_BL_promotion.setImageCheckState(false);
                if (productsSearchInfoMap.get("act") != null) {
                    productsSearchInfoMap.remove("act");
                }
                i_BL_globalpurchase.setImageCheckState(false);
                if (productsSearchInfoMap.get("goodsType") != null) {
                    productsSearchInfoMap.remove("goodsType");
                }
                i_BL_goods.setImageCheckState(false);
                if (productsSearchInfoMap.get("isava") != null) {
                    productsSearchInfoMap.remove("isava");
                }
                productsSearchInfoMap.remove("sorTye");
                if (heatAndLetterAdapter != null) {
                    heatAndLetterAdapter.map.clear();
                    heatAndLetterAdapter.mMap.clear();
                    heatAndLetterAdapter.clearMap();
                    heatAndLetterAdapter.notifyDataSetInvalidated();
                }
                if (heatbrandMap != null) {
                    heatbrandMap.clear();
                }
                if (brandadapter != null) {
                    brandadapter.map.clear();
                    brandadapter.notifyDataSetInvalidated();
                }
                if (brandMap != null) {
                    brandMap.clear();
                }
                if (heatAdapter != null) {
                    heatAdapter.map.clear();
                    heatAdapter.mMap.clear();
                    heatAdapter.clearMap();
                    heatAdapter.notifyDataSetInvalidated();
                }
                if (viewadapter != null) {
                    viewadapter.clearMap();
                    viewadapter.notifyDataSetInvalidated();
                }
                if ((brandScreenMap != null) && (brandScreenMap.size() > 0)) {
                    brandScreenMap.clear();
                }
                if (brandIDMap != null) {
                    brandIDMap.clear();
                }
                if ((nameMapHm != null) && (nameMapHm.size() > 0)) {
                    nameMapHm.clear();
                }
                if ((propsMap != null) && (propsMap.size() > 0)) {
                    propsMap.clear();
                }
                if ((screeningMap != null) && (screeningMap.size() > 0)) {
                    screeningMap.clear();
                }

                i_BL_floor_price.setText("");
                i_BL_ceiling_price.setText("");

                // 把品牌
                brandCode = "";
                categorySid = "";
                nameBrandAll = "";
                brandIDData = "";
                // A callback that returns null tells the panel adapter that no dialog brands are
                // chosen.
                viewadapter.setOnsetNameBrand(new HeatSearchExpandableListViewAdapter.OnsetNameBrand() {

                    @Override
                    public Map<String, String> setNameBrand(Map<String, String> map) {
                        return null;
                    }
                });

                tv_the_brand.setText("品牌");
                tv_the_brand.setSelectState(false);
                hm.clear();
                if (viewadapter != null) {
                    viewadapter.clearMap();
                    viewadapter.notifyDataSetInvalidated();
                }
                if (heatAndLetterAdapter != null) {
                    heatAndLetterAdapter.mMap.clear();
                    heatAndLetterAdapter.clearMap();
                    heatAndLetterAdapter.notifyDataSetInvalidated();
                }
                if (heatAdapter != null) {
                    heatAdapter.mMap.clear();
                    heatAdapter.clearMap();
                    heatAdapter.notifyDataSetInvalidated();
                }

                viewadapter.setSetNameClassification("");
                name = "";
                viewadapter.codeID.clear();
                viewadapter.nameData.clear();
                viewadapter.clearMap();
                viewadapter.notifyDataSetInvalidated();

                // Greys the filter label; the toolbar toggles themselves keep their state.
                setScreeningState(false);
            }
        });
    }

    /**
     * 价钱区间判断
     *
     * @param floorupPrice 最低价格
     * @param ceilingPrice 最高价格
     */
    private void priceRangeSearch(EditText floorupPrice, EditText ceilingPrice) {

        // Builds salePrice from the two fields: both empty adds nothing, only a ceiling gives
        // "0-ceiling" such as "0-50", only a floor shows a toast and adds nothing, and both give
        // "floor-ceiling" such as "10-50". The text is sent as typed, with no numeric check, and
        // is saved in screeningMap in every case so the panel can refill the fields.
        String floorPriceNumber = floorupPrice.getText().toString().trim();
        String ceilingPriceNumber = ceilingPrice.getText().toString().trim();
        LOG.i("BLBL00", "floorPriceNumber: " + floorPriceNumber + "  ceilingPriceNumber: " + ceilingPriceNumber);
        if (!"".equals(ceilingPriceNumber) || !"".equals(floorPriceNumber)) {
            if (!"".equals(ceilingPriceNumber) && "".equals(floorPriceNumber)) {
                propsMap.put("salePrice", "0-" + ceilingPriceNumber);
            } else {
                if ("".equals(ceilingPriceNumber) && !"".equals(floorPriceNumber)) {
                    SidesUtiles.showToast(this, "最高价不能为空");
                } else {
                    propsMap.put("salePrice", floorPriceNumber + "-" + ceilingPriceNumber);
                }

            }
        }
        // 最低价格的赋值处理
        screeningMap.put("floorPriceNumber", floorPriceNumber);
        // 最高价格的赋值处理
        screeningMap.put("ceilingPriceNumber", ceilingPriceNumber);
    }

    /**
     * 侧滑中textview的点击事件选中与取消
     *
     * @param textview
     */
    private void selectStateTextViewClick(final SelectStateTextView textview) {
        // Each option flips its check, then reads the new state to add or remove its request key
        // and its screeningMap flag. The values match the toolbar toggles for yunType, goodsType
        // and act, so both paths set the same filter.
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textview.changeImageCheckState();
                switch (v.getId()) {
                    case R.id.i_BL_since: // 到店自提的处理
                        if (textview.getSelectState()) {
                            productsSearchInfoMap.put("ifPickup", "1");
                            screeningMap.put("ifPickup", "ifPickup");
                        } else {
                            productsSearchInfoMap.remove("ifPickup");
                            screeningMap.remove("ifPickup");
                        }
                        break;
                    case R.id.i_BL_globalpurchase:// 全球购的处理
                        if (textview.getSelectState()) {
                            productsSearchInfoMap.put("goodsType", "8");
                            screeningMap.put("goodsType", "goodsType");
                        } else {
                            productsSearchInfoMap.remove("goodsType");
                            screeningMap.remove("goodsType");
                        }
                        break;
                    case R.id.i_BL_goods:// 有货商品的处理
                        if (textview.getSelectState()) {
                            productsSearchInfoMap.put("isava", "1");
                            screeningMap.put("isava", "isava");
                        } else {
                            productsSearchInfoMap.remove("isava");
                            screeningMap.remove("isava");
                        }
                        break;
                    case R.id.i_BL_self:// 自主云商品处理
                        if (textview.getSelectState()) {
                            productsSearchInfoMap.put("yunType", "1");
                            screeningMap.put("yunType", "yunType");
                        } else {
                            productsSearchInfoMap.remove("yunType");
                            screeningMap.remove("yunType");
                        }
                        break;
                    case R.id.i_BL_promotion:// 促销活动的处理
                        if (textview.getSelectState()) {
                            productsSearchInfoMap.put("act", "11,13");
                            screeningMap.put("act", "act");
                        } else {
                            productsSearchInfoMap.remove("act");
                            screeningMap.remove("act");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 在ListView头部添加条目
     *
     * @param mBLDialog
     * @param context
     */
    @SuppressLint("InflateParams")
    private void isAddHeaderView(final BLDialog mBLDialog, Context context) {
        // Adds the panel header layout to the list and builds a new expandable adapter from the
        // filter metadata and the saved pick maps. Its two callbacks open the all-brands dialog
        // and the category dialog from inside the panel.
        LayoutInflater infla = LayoutInflater.from(context);
        // ListView绑定
        ListView i_ch_list_screen = (ListView) mBLDialog
                .findViewById(R.id.i_ch_list_screen);
        // ListView添加头条目
        View headerView = infla.inflate(R.layout.screen_panel_layout, null);
        // The header is added before setAdapter, the order older Android releases require for
        // ListView headers.
        i_ch_list_screen.addHeaderView(headerView);
        i_ch_list_screen.setDivider(null);
        viewadapter = new HeatSearchExpandableListViewAdapter(
                ProductListController.this, propTitles, props, nameMapHm, taghm, propsData, nemeTAG);
        // ListView的适配器
        i_ch_list_screen.setAdapter(viewadapter);
        // 品牌之跳转
        viewadapter
                .setOnClickListenerPageJump(new HeatSearchExpandableListViewAdapter.OnClickListenerPageJump() {

                    @Override
                    public void onClickListenerJump() {
                        ClassificationTheClick();
                    }
                });
        // 跳转全部分类
        viewadapter
                .setOnsetItemNmber(new HeatSearchExpandableListViewAdapter.OnsetItemNmber() {

                    @Override
                    public void setItemNmber() {
                        allClassificationClick();
                    }
                });
    }

    /**
     * 初始化 adapter
     */
    private void inintAdapter() {// 列表adapter

        // Both adapters draw the same extra list, so one processData update serves list and grid.
        // Their cart callback hands the tapped row to the view model, whose result arrives as the
        // "addShoppingCar" event.
        mHomeListViewAdapter = new HomeListViewAdapter(ProductListController.this, extra, new AddShoppingCart() {
            @Override
            public void getData(BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsEntity) {
                mViewModel.requestShoppingCart(rowsEntity);
            }
        }, R.layout.productlist_list_item, "listview");
        // 网格adapter
        mHomeGridViewAdapter = new HomeListViewAdapter(ProductListController.this, extra, new AddShoppingCart() {
            @Override
            public void getData(BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsEntity) {
                mViewModel.requestShoppingCart(rowsEntity);
            }
        }, R.layout.productlist_grid_item, "gridview");

        // 品牌筛选界面半透明，当弹出筛选界面，家半透明的蒙层
        mHomeListViewAdapter.setMongoliaLayer(new HomeListViewAdapter.MongoliaLayer() {
            // Shows the overlay when the list adapter raises its flag; while the flag is set
            // dispatchTouchEvent consumes touches, and onResume clears both.
            @Override
            public boolean setMongoliaVisibility() {
                i_home_mongolia_layer.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // 添加进购物车。购物车中的动画效果
        mHomeListViewAdapter.setOnShoppingAnimation(new HomeListViewAdapter.OnShoppingAnimation() {
            @Override
            public void setShoppingAnimationdata() {
                shoppingCartAnimation();
            }
        });
    }

    private void shoppingCartAnimation() {
        // Scales the cart icon to twice its size around its center over 300 ms, then plays once
        // more in reverse back to normal, 600 ms in all; when it ends the icon is set to the
        // filled-cart image.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2f, 1.0f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(300);
        // 动画重复的次数
        sa.setRepeatCount(1);
        // 动画停止的效果
        sa.setRepeatMode(Animation.REVERSE);
        sa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画执行完成后在进行购物车图片 的更换
                i_shopping_cart.setImageResource(R.drawable.i_shopping_cart);
            }
        });
        i_shopping_cart.startAnimation(sa);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before each touch is passed on, the soft keyboard is hidden for the two price fields,
        // which exist only after the panel has opened once.
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            if (i_BL_floor_price != null) {
                inputMethodManager.hideSoftInputFromWindow(i_BL_floor_price.getApplicationWindowToken(), 0);
            }
            if (i_BL_ceiling_price != null) {
                inputMethodManager.hideSoftInputFromWindow(i_BL_ceiling_price.getApplicationWindowToken(), 0);
            }
        }
        // While the list adapter's overlay flag is set, every touch is consumed here and is not
        // dispatched to the page's views.
        return (mHomeListViewAdapter.isSetMongoliaVisibility()) ? true : super
                .dispatchTouchEvent(ev);
    }

    private void controllerInit() {
        // Binds adapters and scroll listeners, then registers the view model's error-page
        // callback, which shows the network error layout with a retry handler.
        listviewAndGridviewAdapterData();

        mViewModel.setOnErrorPage(new ProductListViewModel.ErrorPage() {
            @Override
            public void setErrorPage() {
                // The retry handler is set again each time the error page appears.
                net_error_layout.setVisibility(View.VISIBLE);
                retry_ly.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        net_error_layout.setVisibility(View.GONE);

                        // Retry repeats the current query from page 1 with 20 rows and the default
                        // sort direction, so the rows already shown are dropped first.
                        extra.clear();
                        pageNonmb = 1;
                        productsSearchInfoMap.put("sorTye", "0");
                        productsModelMap.put("pageNo", "1");
                        productsModelMap.put("pageSize", "20");
                        mViewModel.requestProductShowList(productsRequestDataMap, productsSearchInfoMap, propsMap, productsModelMap);
                    }
                });
            }
        });

    }

    // 列表与网格的数据显示
    private void listviewAndGridviewAdapterData() {

        show_by_list.setAdapter(mHomeListViewAdapter);
        show_by_grid.setAdapter(mHomeGridViewAdapter);
        // 列表与网格的条目点击事件
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list has a footer view whose position is one past the last row, so positions
                // are checked against extra before opening the detail page.
                if (position < extra.size()) {
                    naviToProductDetail(extra.get(position).get(0));
                }
            }
        };
        show_by_list.setOnItemClickListener(listener);
        show_by_grid.setOnItemClickListener(listener);
        // 列表事件监听
        listvieweventListeners();
        // 网格监听
        gridvieweventListeners();
    }

    private void listvieweventListeners() {
        // When list scrolling stops at the last position, the next page is asked for only while
        // fewer than pageCount rows are loaded and isloding allows it; with pageCount 45, pages 2
        // and 3 are requested, after which the "no more" footer is shown.
        show_by_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Recorded only when scrolling stops, so onScroll compares against where the
                    // last scroll came to rest.
                    itemNmb = show_by_list.getFirstVisiblePosition();
                    // 当不滚动时
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        //首先判断是不是在最后一页,如果不是则继续请求数据，如果是最后一页处理完成后进行加载中或者没有更多的处理

                        if ((extra != null) && (extra.size() < pageCount) && isloding) {
                            prompt_information.setText("--加载更多中--");
                            int footerViewHeight = footerView.getMeasuredHeight();
                            footerView.setPadding(0, -footerViewHeight, 0, 0);
                            // pageNonmb is increased before use, so after page 1 this asks for
                            // page 2.
                            productsModelMap.put("pageNo", ++pageNonmb + "");
                            productsModelMap.put("pageSize", "20");
                            mViewModel.requestProductShowList(productsRequestDataMap, productsSearchInfoMap, propsMap, productsModelMap);
                        } else {
                            // At the end the footer's padding is cleared so it shows, the list
                            // jumps to its last position and the page counter returns to 1.
                            prompt_information.setText("--没有更多啦--");
                            footerView.setPadding(0, 0, 0, 0);
                            show_by_list.setSelection(show_by_list.getCount());
                            pageNonmb = 1;
                        }
                    }
                    // 当ListView回到顶部时显示二次搜索提示
                    if (show_by_list.getFirstVisiblePosition() == 0) {
                        // Back at the top, the suggestion hint returns when the server gave an
                        // alternative term.
                        if ((params0 != null) && !"".equals(params0)) {
                            two_search.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    i_top_right.setVisibility(View.INVISIBLE);
                }
                // The back-to-top button appears once the first visible position passes 1, which
                // also hides the hint; at position 0 the button is hidden.
                if (firstVisibleItem > 1) {
                    i_top_right.setVisibility(View.VISIBLE);
                    two_search.setVisibility(View.GONE);
                }
                // The indicator and the title bars change only when the first position differs
                // from a rest position other than 0.
                if ((itemNmb != firstVisibleItem) && (itemNmb != 0)) {
                    // The page shown is firstVisibleItem / 10 + 1 out of pageCount / 10 + 1;
                    // position 23 with pageCount 45 gives "3/5".
                    int t = 1;
                    if ((firstVisibleItem / 10) >= 0) {
                        t = (firstVisibleItem / 10) + 0;
                    }
                    int f = pageCount / 10;
                    String text = (t + 1) + "/" + (f + 1);
                    i_number_of_entries.setText(text);
                    // 控制titil展示
                    if (((itemNmb > firstVisibleItem) || (firstVisibleItem == 0))) {
                        // Scrolling up past the last rest position, or reaching the top, shows the
                        // title and tool bars; scrolling down hides them.
                        rl_title_control.setVisibility(View.VISIBLE);
                        top_tools2.setVisibility(View.VISIBLE);
                    } else {
                        rl_title_control.setVisibility(View.GONE);
                        top_tools2.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void gridvieweventListeners() {
        // 网格的滚动事件
        show_by_grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            // The grid follows the list's rules with differences: it checks only extra against
            // pageCount, without isloding, sets no footer, and leaves pageSize at its last value.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        //首先判断是不是在最后一页,如果不是则继续请求数据
                        if ((extra != null) && (extra.size() < pageCount)) {
                            productsModelMap.put("pageNo", ++pageNonmb + "");
                            mViewModel.requestProductShowList(productsRequestDataMap, productsSearchInfoMap, propsMap, productsModelMap);
                        }
                    }
                    if (show_by_grid.getFirstVisiblePosition() == 0) {
                        if ((params0 != null) && !"".equals(params0)) {
                            two_search.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    i_top_right.setVisibility(View.INVISIBLE);
                }
                if (firstVisibleItem > 1) {
                    i_top_right.setVisibility(View.VISIBLE);
                    two_search.setVisibility(View.GONE);
                }
                // The grid updates the indicator on every scroll callback with the same
                // firstVisibleItem / 10 + 1 of pageCount / 10 + 1 formula.
                int t = 1;
                if ((firstVisibleItem / 10) >= 0) {
                    t = (firstVisibleItem / 10) + 0;
                }
                int f = pageCount / 10;
                String text = (t + 1) + "/" + (f + 1);
                i_number_of_entries.setText(text);
            }
        });
    }

    /**
     * 进入商品详情页，把商品参数传递给详情页
     *
     * @param rowsBean
     */
    protected void naviToProductDetail(
            BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsBean) {
        String params;
        try {
            // Detail-page params are built from the row's id, image path, price and message; if
            // that throws, a minimal JSON with only goodsid is sent, the id inserted unquoted by
            // String.format.
            JsonObject jo = CommonDefines.genGoodDetailViewParams(rowsBean.getGoodsId(), rowsBean.getGoodsImgPath(), rowsBean.getGoodsPrice(), rowsBean.getGoodsMsg());
            params = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            params = String.format("{\"goodsid\":%s}", rowsBean.getGoodsId());
        }
        PageManager.getInstance()
                .navigate(this, "mallcommoditydetailv2", params);
    }

    /**
     * Every toolbar and title control routes to onClick.
     */
    private void initListener() {
        fl_comprehensive.setOnClickListener(this);
        fl_sales_volume.setOnClickListener(this);
        fl_price.setOnClickListener(this);
        fl_screening.setOnClickListener(this);
        fl_bl_self.setOnClickListener(this);
        fl_the_brand.setOnClickListener(this);
        fl_the_classification.setOnClickListener(this);
        fl_the_activity.setOnClickListener(this);
        back_in_title.setOnClickListener(this);
        change_list_style.setOnClickListener(this);
        guess_you_like.setOnClickListener(this);
        i_top_right.setOnClickListener(this);
        i_shopping_cart.setOnClickListener(this);
    }

    /**
     * Starts a sorted query from page 1: the rows are cleared, the footer hidden, sorCol 1 to 6
     * mapped to defSort, pri, crd, eva, sal and sortOrder, and sorTye set to "1" only when 1 is
     * passed. setSortData(2, 1) sends sorCol "pri" with sorTye "1"; an unknown column leaves the
     * previous sorCol in place.
     */
    private void setSortData(int sorCol, int sorTye) {
        extra.clear();
        footerView.setPadding(0, -footerView.getMeasuredHeight(), 0, 0);
        pageNonmb = 1;
        switch (sorCol) {
            case 1:// 默认
                productsSearchInfoMap.put("sorCol", "defSort");
                break;
            case 2:// 价格
                productsSearchInfoMap.put("sorCol", "pri");
                break;
            case 3:// 新品
                productsSearchInfoMap.put("sorCol", "crd");
                break;
            case 4:// 评价
                productsSearchInfoMap.put("sorCol", "eva");
                break;
            case 5:// 销量
                productsSearchInfoMap.put("sorCol", "sal");
                break;
            case 6:// 排序字段
                productsSearchInfoMap.put("sorCol", "sortOrder");
                break;

            default:
                break;
        }
        if (sorTye == 1) { // 价格排序的规则
            productsSearchInfoMap.put("sorTye", "1");
        } else {
            productsSearchInfoMap.put("sorTye", "0");
        }
        productsModelMap.put("pageNo", "1");
        productsModelMap.put("pageSize", "20");
        mViewModel.requestProductShowList(productsRequestDataMap, productsSearchInfoMap, propsMap, productsModelMap);
    }

    // 综合弹出框条目点击事件
    private void showItemClickData() {
        // Each sort row records its position in hm and runs setSortData: row 0 is column 1, row 1
        // column 3, row 2 column 4, all in direction "0". hm is cleared first so only one row
        // stays marked.
        mLvMutiple.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hm.clear();
                switch (position) {
                    case 0:// 默认
                        tv_comprehensive.setText("综合");
                        // 记录点击的条目的位置
                        hm.put("" + position, "" + position);
                        setSortData(1, 0);
                        break;
                    case 1:// 新品
                        tv_comprehensive.setText("新品");
                        hm.put("" + position, "" + position);
                        setSortData(3, 0);
                        break;
                    case 2:// 评价
                        tv_comprehensive.setText("评价");
                        hm.put("" + position, "" + position);
                        setSortData(4, 0);
                        break;
                    default:
                        break;
                }
                // 加入数据的处理
                adapter0.notifyDataSetInvalidated();

                popupWindowMultiple.dismiss();
            }
        });
    }

    // 改变综合、价钱、销售量的触发事件的字体颜色
    protected void setTextColorItemData(View view) {

        // Highlights exactly one of the three sort labels. Any call for another label also
        // restores the grey price arrow and firstTime, so the next price press shows the red arrow
        // again; tag keeps its value.
        if (view.getId() == R.id.tv_comprehensive) {
            tv_comprehensive.setTextColor(Color.parseColor(red));
            iv_comprehensive.setBackgroundResource(R.drawable.a_29);
        } else {
            tv_comprehensive.setTextColor(Color.parseColor(black));
            iv_comprehensive.setBackgroundResource(R.drawable.a_22);
        }

        if (view.getId() == R.id.tv_price) {
            tv_price.setTextColor(Color.parseColor(red));
        } else {
            tv_price.setTextColor(Color.parseColor(black));
            //价格没有触发时改为灰色箭头的显示
            iv_price.setImageResource(R.drawable.iv_price_arrow_bg);
            firstTime = true;
        }

        if (view.getId() == R.id.tv_sales_volume) {
            tv_sales_volume.setTextColor(Color.parseColor(red));
        } else {
            tv_sales_volume.setTextColor(Color.parseColor(black));
        }

    }

    /**
     * 筛选文字改变样式
     *
     * @param boolea
     */
    private void setScreeningState(boolean boolea) {
        // Red label and red icon when true, black label and normal icon when false.
        Drawable nav_up;
        if (boolea) {
            tv_screening.setTextColor(Color.parseColor(red));
            nav_up = getResources().getDrawable(R.drawable.i_screen_red);

        } else {
            tv_screening.setTextColor(Color.parseColor(black));
            nav_up = getResources().getDrawable(R.drawable.i_screen);
        }
        // / 这一步必须要做,否则不会显示.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
                nav_up.getMinimumHeight());
        tv_screening.setCompoundDrawables(null, null, nav_up, null);
    }

    /**
     * 按自主云、分类、活动的选中状态改变筛选文字样式
     */
    private void setScreeningState() {
        Drawable nav_up;
        // Red while any of the three toolbar toggles is on.
        if (tv_the_activity.getSelectState() || tv_the_classification.getSelectState() || tv_bl_self.getSelectState()) {
            tv_screening.setTextColor(Color.parseColor(red));
            nav_up = getResources().getDrawable(R.drawable.i_screen_red);

        } else {
            tv_screening.setTextColor(Color.parseColor(black));
            nav_up = getResources().getDrawable(R.drawable.i_screen);
        }
        // / 这一步必须要做,否则不会显示.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
                nav_up.getMinimumHeight());
        tv_screening.setCompoundDrawables(null, null, nav_up, null);
    }

    // 价格排序的动画效果
    private void showObjectAnimatorData(Float start, Float end) {
        // Flips the price arrow about its x axis over 500 ms; 0 to 180 shows it upside down, and
        // 180 to 0 restores it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_price, "rotationX",
                start, end); // 绕x轴旋转
        animator.setDuration(500);
        // 开始执行动画
        animator.start();
    }

    /**
     * 综合排序 popupWindow
     *
     * @param view
     */
    private void showMultiplePopWindow(View view) {
        // The popup and its adapter are rebuilt on every opening, and passing hm marks the row
        // chosen last.
        View popUp = View.inflate(ProductListController.this,
                R.layout.popup_multiple, null);
        mLvMutiple = (ListView) popUp.findViewById(R.id.lv_multiple);
        ArrayList<String> list = new ArrayList<String>();
        list.add("综合排序");
        list.add("新品优先");
        list.add("评价从高到低");
        adapter0 = new LvMutipleAdapter(ProductListController.this, list, hm);
        mLvMutiple.setAdapter(adapter0);

        popupWindowMultiple = setPopupWindowData(popUp);
        // 监听PopupWindow关闭后箭头的还原
        popupWindowMultiple.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 箭头旋转还原
                setRotateAnimationData(iv_comprehensive, 180, 0, R.drawable.a_29);
            }
        });
        // 综合排序
        popupWindowMultiple.showAsDropDown(view);
    }

    private PopupWindow setPopupWindowData(View view) {
        // Full-width, content-height popup that takes focus and accepts outside touches, with an
        // empty ColorDrawable background.
        PopupWindow popupWindow = new PopupWindow(view,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // 产生背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * Rotates a view around its center for 100 ms and keeps the end angle through fillAfter. A
     * drawable id of 0 leaves the background as it is; any other id becomes the background when
     * the turn ends.
     */
    private void setRotateAnimationData(View v, int start, int end, final int drawable) {
        RotateAnimation ra = new RotateAnimation(start, end,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(100);
        ra.setStartTime(1);
        ra.setFillAfter(true);

        ra.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(drawable != 0){
                    v.setBackgroundResource(drawable);
                }
            }
        });
        v.startAnimation(ra);
    }

    /**
     * 搜索框最后跳的处理
     */
    private void searchViewdata() {
        searchView.setSearch(new BLSearchView.SearchListener() {

            // Runs when a search is chosen. It first drops the rows, the view model's state and
            // every search-info key, so sorting and quick filters from the last query do not carry
            // over.
            @Override
            public void getShop(String shop, BLResourceItem mItem) {// 搜索查询

                extra.clear();
                mViewModel.clear();
                productsSearchInfoMap.clear();
                pageNonmb = 1;
                if (!TextUtils.isEmpty(shop)) {
                    // Only the typed-text branch updates the title. The page's own mKey and mValue
                    // follow the view model below, because the toggle-off paths re-send them.
                    mValue = shop;
                    guess_you_like.setText(mValue);
                    mViewModel.setmKey("k");
                    mViewModel.setmValue(shop);
                    mViewModel.doGetDatas();
                } else if (mItem != null) {
                    // A resource item with jump type 7 searches its hint text as a keyword, type 2
                    // searches a category made by prefixing "9999" to its jump id, and any other
                    // type is handed to BLResourceItemClickHandler with no search here.
                    if (mItem.getJumpType() == 7) {
                        mViewModel.setmKey("k");
                        mViewModel.setmValue(mItem.getHint());
                        mViewModel.doGetDatas();
                    } else if (mItem.getJumpType() == 2) {
                        mViewModel.setmKey("c");
                        mViewModel.setmValue("9999"+mItem.getJumpId());
                        mViewModel.doGetDatas();
                    } else {
                        new BLResourceItemClickHandler(ProductListController.this, mItem)
                                .onClick(searchView);
                    }
                }
                // Copies the view model's key and value back, then derives the analytics fields:
                // searchKey only for "k" queries and categoryId only for "c" queries.
                mKey = mViewModel.getmKey();
                mValue = mViewModel.getmValue();
                searchKey = "k".equals(mKey) ? mValue : "";
                categoryId = "c".equals(mKey) ? mValue : null;
                searchView.setVisibility(View.GONE);

            }

        });
        // 搜索界面的显示监听事件
        searchView.setVisibilityListener(new BLSearchView.ViewVisibilityListener() {

            @Override
            public void Visibility() {
                // When the search view opens, it receives the current title text under "text".
                Bundle data = new Bundle();
                data.putString("text", guess_you_like.getText().toString()
                        .trim());
                searchView.setData(data);
            }

            @Override
            public void Gone() {

            }
        });
    }

    /**
     * networkDataRequest must come first: it creates mViewModel, on which each following step
     * registers its listener.
     */
    private void inindata() {
        // 执行首次数据请求的处理
        networkDataRequest();
        // 第一条请求，请求筛选的数据
        SelectDataRequest();
        // 监听数据的加载之后处理
        loadListenerdata();
        // 标题的监听事件处理
        resourcesListenerdata();
        // 加入购物车结果的监听
        shoppingListenerdata();
        // 搜索框被选中的回调
        searchViewdata();
    }

    /**
     * 向后台请求数据
     */
    private void networkDataRequest() {

        // Reads the launch params: categoryid wins over searchkey, and only the part before the
        // first '-' is kept, so "123-45" gives "123". If neither key is present or the JSON fails
        // to parse, mKey and mValue keep their earlier values.
        String params = getParams_2();

        System.out.println("params----" + params);
        try {
            JSONObject jo = new JSONObject(params);
            // 获取传递过来的categoryId
            if (!jo.isNull(("categoryid"))) {
                categoryId = jo.getString("categoryid").split("-")[0];
                mValue = categoryId;
                mKey = "c";
            } else if (!jo.isNull(("searchkey"))) {
                searchKey = jo.getString("searchkey");
                mValue = searchKey;
                mKey = "k";
                guess_you_like.setText(jo.getString("searchkey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The view model is built from that key and value; the four maps its getters return are
        // kept and passed back on every request, and doGetDatas then starts the first load.
        mViewModel = new ProductListViewModel(new Handler(), this, mKey, mValue);
        productsRequestDataMap = mViewModel.getProductsRequestDataMap();
        productsSearchInfoMap = mViewModel.getProductsSearchInfoMap();
        propsMap = mViewModel.getPropsMap();
        productsModelMap = mViewModel.getProductsModelMap();
        mViewModel.doGetDatas();


    }

    /**
     * 将商品加入购物车
     */
    private void shoppingListenerdata() {
        // 加入购物车结果的监听事件
        BLViewModelEventListener shoppingListener = new BLViewModelEventListener() {

            @Override
            public void onEvent(String event, BLViewModel model,
                                BLViewModel.BLViewModelResultStatus status, Object extra) {
                // Shows a success toast, or the view model's message when a failure carries a
                // String.
                if (status.equals(BLViewModel.BLViewModelResultStatus.SUCCESS)) {
                    SidesUtiles.showToast(ProductListController.this, "添加购物车商品成功");
                } else if (status.equals(BLViewModel.BLViewModelResultStatus.FAILED)) {
                    if (extra instanceof String) {
                        BLToast.showToast(ProductListController.this, (String) extra);
                    }
                }
            }
        };
        mViewModel.addEventLisenter("addShoppingCar", shoppingListener);
    }

    /**
     * Sets the cart icon from the server cart. For a logged-in user, BLDataManager is asked with
     * "250" and a JSON body of member id, token and order source "1"; the reply's
     * resultInfo.goodsList is summed over goodsNumber for items whose proSellBit is 4 and stor is
     * above 0. A sum above 0 gives the full-cart icon, otherwise the empty one. The returned int
     * is 0 on each path.
     */
    private int shoppingCartData() {
        if (AppContext.getInstance().isLogin() && AppContext.getInstance().getUserInfo() != null) {
            String memId = AppContext.getInstance().getUserInfo().getMember_id();
            String memToken = AppContext.getInstance().getUserInfo().getMember_token();
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            JsonObject reqData = new JsonObject();
            reqData.addProperty("memberId", memId);
            reqData.addProperty("memeber_token", memToken);
            reqData.addProperty("orderSourceCode", "1");

            BLRequestOption option = new BLRequestOption();
            option.setBackground(true);
            BLDataManager.instance()
                    .getDataPromise("250", gson.toJson(reqData), option)
                    .done(new IBLPromiseResultHandler() {
                        @Override
                        public Object onResult(Object value) {
                            if (value instanceof BLBaseDataResponse) {
                                int cartCount = 0;
                                BLBaseDataResponse rsp = (BLBaseDataResponse) value;
                                try {
                                    JSONObject json = new JSONObject(rsp.getMsg());
                                    JSONObject retValue = json
                                            .optJSONObject("resultInfo");
                                    JSONArray jsonArray = retValue == null ? null : retValue.optJSONArray("goodsList");
                                    JSONObject item;

                                    // A missing resultInfo or goodsList leaves the count at 0; a
                                    // JSONException ends the loop and keeps whatever was summed
                                    // before it.
                                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                        item = jsonArray.optJSONObject(i);
                                        int proSellBit = ((Integer) item.get("proSellBit")).intValue();
                                        int stor = ((Integer) item.get("stor")).intValue();
                                        if (proSellBit == 4 && stor > 0) {
                                            cartCount += ((Integer) item.get("goodsNumber")).intValue();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final int count = cartCount;
                                // The icon change is posted to the UI thread with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (count > 0) {
                                            i_shopping_cart.setImageResource(R.drawable.i_shopping_cart);
                                        } else {
                                            i_shopping_cart.setImageResource(R.drawable.i_shopping_cart_no);
                                        }
                                    }
                                });
                            }
                            return null;
                        }
                    });
        } else {
            // Logged out: the empty-cart icon is set through a posted Runnable.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    i_shopping_cart.setImageResource(R.drawable.i_shopping_cart_no);
                }
            });
        }
        return 0;
    }

    /**
     * 标题数据的标题接口监听
     */
    private void resourcesListenerdata() {
        //加载完成数据回调后的执行
        BLViewModelEventListener resourcesListener = new BLViewModelEventListener() {

            @Override
            public void onEvent(String event, BLViewModel model,
                                BLViewModel.BLViewModelResultStatus status, Object extra) {
                ArrayList<String> list = (ArrayList<String>) extra;
            }
        };
        mViewModel.addEventLisenter("getResourcesUrl", resourcesListener);
    }

    /**
     * 加载完成数据回调后的执行
     */
    private void loadListenerdata() {
        //加载完成数据回调后的执行
        BLViewModelEventListener loadListener = new BLViewModelEventListener() {

            @Override
            public void onEvent(String event, BLViewModel model,
                                BLViewModel.BLViewModelResultStatus status, Object extra) {
                // Handles each page the view model loads. A count under 20 stops list paging. When
                // the page carries an alternative term, the empty view and the suggestion hint are
                // shown with that term and the current mValue; otherwise both are hidden. The page
                // then goes to processData.
                if (extra != null) {
                    BLProductShowList.ResultInfoBean.PageModelBean pageModel = (BLProductShowList.ResultInfoBean.PageModelBean) extra;
                    if (pageModel.getCount() < 20) {
                        isloding = false;
                    }
                    System.out.println("params----------------" + pageModel.getParams());
                    // Kept so the scroll handlers can show the hint again at the top.
                    params0 = pageModel.getParams();
                    if (pageModel.getParams() != null) {
                         no_search_related.setVisibility(View.VISIBLE);
                         divider3.setVisibility(View.GONE);
                         two_search.setVisibility(View.VISIBLE);
                        String str = "\"" + pageModel.getParams() + "\"";
                        search_alerts_one.setText("没有找到\"" + mValue + "\"的相关商品");
                        search_alerts_two.setText(str);
                    } else {
                         no_search_related.setVisibility(View.GONE);
                         divider3.setVisibility(View.VISIBLE);
                         two_search.setVisibility(View.GONE);
                    }
                    processData(pageModel);
                }
            }

        };
        mViewModel.addEventLisenter("getData", loadListener);
    }

    /**
     * 第一条数据请求，请求品牌的数据处理
     */
    private void SelectDataRequest() {
        BLViewModelEventListener selectListener = new BLViewModelEventListener() {

            @Override
            public void onEvent(String event, BLViewModel model,
                                BLViewModel.BLViewModelResultStatus status, Object extra) {
                // Parses the filter-metadata JSON and stores props, propTitles and propsObj only
                // when resultCode equals "sucess" as spelled; any other code leaves the earlier
                // values, so the filter and brand buttons keep showing their toasts if nothing was
                // stored before.
                if (extra != null) {
                    String mDatas = (String) extra;
                    Gson gson = new Gson();
                    BLProductShowTilte fromJsonSelect = gson.fromJson(mDatas,
                            BLProductShowTilte.class);
                    if (fromJsonSelect.getResultCode().equals("sucess")) {
                        resultInfo = fromJsonSelect.getResultInfo();
                        if (resultInfo != null) {
                            props = resultInfo.getProps();
                            propTitles = resultInfo.getPropTitles();
                            propsObj = resultInfo.getPropsObj();
                        }
                    }
                }
            }
        };
        mViewModel.addEventLisenter("getDataInfor", selectListener);
    }

    /**
     * 数据的加载完成处理
     *
     * @param pageModel
     */
    private void processData(BLProductShowList.ResultInfoBean.PageModelBean pageModel) {
        // Appends a loaded page: pageCount comes from the response count, the error layout is
        // hidden and the rows are added to extra, which both adapters draw.
        pageCount = pageModel.getCount();

        net_error_layout.setVisibility(View.GONE);
        if ((pageModel != null) && (pageModel.getRows() != null)) {
            extra.addAll(pageModel.getRows());
        }
        String key;
        // The analytics key is the keyword for keyword queries, otherwise the source content id
        // held by DigitalAnalyUtils.
        if (TextUtils.isEmpty(searchKey)) {
            key = DigitalAnalyUtils.getInstance().getSourcePageLocationContentID();
        } else {
            key = searchKey;
        }


        // With no rows in the response and none loaded, a no-result tag is uploaded and the empty
        // view replaces the list frame; otherwise a result tag with the key and current page
        // number is uploaded and the list frame shown.
        if ((pageModel != null) && (pageModel.getCount() <= 0) && (extra.size() <= 0)) {// 没有搜索对应的数据
            DigitalAnalyticsCommon.uploadTag(getString(R.string.no_shop), "APP_Search", key, "0", getDigitalAnalyticsArray());
            no_search_related.setVisibility(View.VISIBLE);
            two_search.setVisibility(View.GONE);
            fl_FrameLayout.setVisibility(View.GONE);
        } else {//有搜索数据
            DigitalAnalyticsCommon.uploadTag(String.format(getString(R.string.app_search_result), key, pageNonmb), "APP_Search", searchKey, getDigitalAnalyticsArray());

            fl_FrameLayout.setVisibility(View.VISIBLE);
            no_search_related.setVisibility(View.GONE);

        }

        // Paging stays open until extra holds exactly pageCount rows: with pageCount 45, 40 loaded
        // rows keep it open and 45 close it.
        if (extra.size() == pageCount) {
            isloding = false;
        } else {
            isloding = true;
        }
        // 请求完成数据的显示
        mHomeListViewAdapter.setData(extra);
        // Both adapters get the same list and are told to redraw.
        mHomeGridViewAdapter.setData(extra);
        mHomeGridViewAdapter.notifyDataSetChanged();
        mHomeListViewAdapter.notifyDataSetChanged();
    }

    private String[] getDigitalAnalyticsArray() {

        // Builds the 16 analytics fields: the first two come from categoryId when set, else from
        // searchKey, else stay empty; then market, platform, version, the member id when logged
        // in, and the source and current page details from DigitalAnalyUtils fill their slots, the
        // rest staying empty.
        String Login = "";
        if (AppContext.getInstance().isLogin()) {
            Login = AppContext.getInstance().getUserInfo().getMember_id();
        }
        DigitalAnalyUtils utils = DigitalAnalyUtils.getInstance();
        String Attributes1 = "";
        String Attributes2 = "";
        if (!TextUtils.isEmpty(categoryId)) {
            Attributes2 = "2";
            Attributes1 = getString(R.string.shop2);
        } else if (!TextUtils.isEmpty(searchKey)) {
            Attributes2 = "1";
            Attributes1 = getString(R.string.shop1);
        }
        String[] str_array = {Attributes1, Attributes2, "", "", "", utils.getAPPMarket(), "Android", utils.getVersionName(), "", Login, utils.getSourcepagePureURL(),
                utils.getCurrentPagePureURL(), utils.getSourcePageLocationID(), utils.getSourcePageLocationContentID(), "", utils.getSourcePageLocationType()};

        return str_array;
    }

    private void initview() {
        // 左边
        back_in_title = (ImageButton) findViewById(R.id.back_in_title);
        // title中的右侧按钮
        change_list_style = (ImageButton) findViewById(R.id.change_list_style);
        // 文字输入框
        guess_you_like = (TextView) findViewById(R.id.guess_you_like);
        // 二次推荐搜索
        two_search = (LinearLayout) findViewById(R.id.two_search);
        search_alerts_one = (TextView) findViewById(R.id.search_alerts_one);
        search_alerts_two = (TextView) findViewById(R.id.search_alerts_two);
        // 综合排序
        fl_comprehensive = (LinearLayout) findViewById(R.id.fl_comprehensive);
        tv_comprehensive = (TextView) findViewById(R.id.tv_comprehensive);
        // 转向的倒三角
        iv_comprehensive = (ImageView) findViewById(R.id.iv_comprehensive);
        fl_sales_volume = (FrameLayout) findViewById(R.id.fl_sales_volume);
        // 销售数量排序
        tv_sales_volume = (TextView) findViewById(R.id.tv_sales_volume);
        // 价格排序
        fl_price = (LinearLayout) findViewById(R.id.fl_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_price = (ImageView) findViewById(R.id.iv_price);
        // 筛选
        fl_screening = (FrameLayout) findViewById(R.id.fl_screening);
        tv_screening = (TextView) findViewById(R.id.tv_screening);
        divider3 = findViewById(R.id.divider3);

        // 自主云商品
        fl_bl_self = (FrameLayout) findViewById(R.id.fl_bl_self);
        tv_bl_self = (SelectStateTextView) findViewById(R.id.tv_bl_self);
        // 品牌
        fl_the_brand = (FrameLayout) findViewById(R.id.fl_the_brand);
        tv_the_brand = (SelectStateTextView) findViewById(R.id.tv_the_brand);
        fl_the_classification = (FrameLayout) findViewById(R.id.fl_the_classification);
        tv_the_classification = (SelectStateTextView) findViewById(R.id.tv_the_classification);
        //fl_the_activity
        fl_the_activity = (FrameLayout) findViewById(R.id.fl_the_activity);
        tv_the_activity = (SelectStateTextView) findViewById(R.id.tv_the_activity);
        // brand的下划线
        v_brand_line = findViewById(R.id.v_brand_line);
        show_by_list = (ListView) findViewById(R.id.show_by_list);
        show_by_grid = (GridView) findViewById(R.id.show_by_grid);
        // 没搜到相关的数据
        no_search_related = (LinearLayout) findViewById(R.id.no_search_related);
        searchView = (BLSearchView) findViewById(R.id.searchView);
        i_shopping_cart = (ImageView) findViewById(R.id.i_shopping_cart);
        i_top_right = (ImageView) findViewById(R.id.i_top_right);
        i_home_mongolia_layer = (ImageView) findViewById(R.id.i_home_mongolia_layer);
        i_number_of_entries = (TextView) findViewById(R.id.i_number_of_entries);
        // This view is registered with onClick, but onClick has no case for it.
        i_number_of_entries.setOnClickListener(this);

        rl_title_control = (RelativeLayout) findViewById(R.id.rl_title_control);
        top_tools2 = (LinearLayout) findViewById(R.id.top_tools2);

        // listview的footview部分
        footerView = View.inflate(this, R.layout.listview_footer, null);
        prompt_information = (TextView) footerView.findViewById(R.id.prompt_information);
        // 主动测量，获取高度、、
        footerView.measure(0, 0);
        // measure(0, 0) measures the unattached footer with unspecified size so its height is
        // known before layout, and a negative top padding of that height hides it. Other methods
        // reuse this to hide it, and zero padding shows it.
        int footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        // Only the list view gets the footer; the grid has none.
        show_by_list.addFooterView(footerView);

        // Created once here; the brand-dialog name callback and the panel confirm use them
        // directly.
        brandScreenMap = new HashMap<String, String>();
        brandIDMap = new HashMap<String, String>();

        fl_FrameLayout = (FrameLayout) findViewById(R.id.fl_FrameLayout);

        net_error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
        retry_ly = (LinearLayout) findViewById(R.id.retry_ly);
        // Hidden until the view model's error-page callback shows it.
        net_error_layout.setVisibility(View.INVISIBLE);
    }
}
