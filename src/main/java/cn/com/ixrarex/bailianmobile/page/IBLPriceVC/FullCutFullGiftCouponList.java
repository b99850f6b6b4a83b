/*
 * Shows the products of one promotion rule as a list or a grid, with side panels for
 * classification, brand and screening filters, a sort popup, and a bottom panel of goods already
 * picked with their count and subtotal. onCreate reads activityId and ruleId from params, creates
 * FullCutViewModel, registers its event listeners, binds views and adapters, and only then sends
 * the two queries. The product reply is appended to extraData, which both adapters share, and also
 * sets the promotion label and rule grid. The selected-goods reply rebuilds shoppingList for the
 * bottom panel, and adding to the cart or changing a quantity sends that query again. Filter
 * choices live in HashMap fields, so reopening a panel restores the earlier selection.
 */
package cn.com.ixrarex.bailianmobile.page.IBLPriceVC;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.SlidingUpAndDown;
import cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.ruledescription.RuleDescriptionAdapter;
import cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.screen.ScreenAdapter;
import cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.shoppingcommoditydata.ShoppingCommodity;
import cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.shoppingcommoditydata.ShoppingCommodityAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.AddShoppingCart;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateImageView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateTextView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SidesUtiles;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SideslipView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.HeatAndLetterSearchAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.HeatSearchListViewAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.HomeListViewAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.adapter.LvMutipleAdapter;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.view.widget.search.BLSearchView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.bailianmobile.viewmodel.fullcut.FullCutViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.productlist.HeatAndLetterSearchModel;
import cn.com.ixrarex.data.entity.BLModifyGoods;
import cn.com.ixrarex.data.entity.BLProductShowList;
import cn.com.ixrarex.data.entity.BLResourceItem;
import cn.com.ixrarex.data.entity.FullCutFullGiftBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every top-level view that initView registers with this listener, and the id
 * of the clicked view picks the handler.
 */
public class FullCutFullGiftCouponList extends NativePage implements View.OnClickListener {
    private ImageButton back_in_title;
    private ImageButton change_list_style;
    private ListView show_by_list;
    private GridView show_by_grid;
    private TextView guess_you_like;
    private ImageView delete_text;
    private BLSearchView searchView;
    private SelectStateTextView mj_classification;
    private SelectStateTextView mj_brand;
    private LinearLayout mj_ll_comprehensive;
    private SelectStateImageView mj_iv_comprehensive;
    private TextView mj_tv_comprehensive;
    private LinearLayout mj_ll_screen;
    private SelectStateTextView mj_tv_screen;
    private SelectStateImageView mj_iv_screen;
    private GridView mj_gv_coupon;
    private ImageView i_top_right;
    private TextView mj_shopping_cart;
    private RelativeLayout mj_commodity_column;
    private ImageView mj_mongolia;
    private TextView mj_circular;
    private LinearLayout control;
    private RelativeLayout title;
    private ImageView mj_mongolia0;
    private ImageView mj_mongolia1;
    private HomeListViewAdapter mHomeListViewAdapter;
    private HomeListViewAdapter mHomeGridViewAdapter;
    private HashMap<String, String> buttonMap = new HashMap<>();// 筛选按钮的点击存储
    private HashMap<String, String> priceMap = new HashMap<>();// 筛选价格区间的存储
    private SideslipView mSlideViewRight;
    private HashMap<String, String> heatSearchMap = new HashMap<>();// 分类的存储
    private HeatAndLetterSearchAdapter heatSearch;
    private HeatAndLetterSearchAdapter letterSearch;
    /**
     * Brand selection saved when the brand panel closes; it can be the same map object as one of
     * the two brand adapters' maps, so clearing one clears the other.
     */
    private HashMap<String, String> brandMap = new HashMap<>();
    private ScreenAdapter screenAdapter;
    /**
     * Current sort choice, keyed and valued by the option's position as a string; it holds at most
     * one entry because every choice clears it first.
     */
    private HashMap<String, String> comprehensiveMap = new HashMap<>();
    /**
     * Rows of the bottom panel, rebuilt in place from goodsList; the panel's adapter holds this
     * same list, so a refresh needs no new adapter.
     */
    private ArrayList<ShoppingCommodity> shoppingList = new ArrayList<>();
    private TextView mj_subtotal;
    /**
     * Goods from the latest selected-goods reply; null until the first reply has been parsed.
     */
    private List<FullCutFullGiftBean.ResultInfoBean.GoodsListBean> goodsList;
    private FullCutViewModel viewModel;
    /**
     * Needs viewModel, so it must run after initNetworkRequest; the keys must match the event
     * names the view model fires, or the replies go unheard.
     */
    private void initAnalyticalData() {
        BLViewModelEventListener arrListener = analyticalData();
        viewModel.addEventLisenter("getArrData",arrListener);

        BLViewModelEventListener shoppingListener = shoppingData();
        viewModel.addEventLisenter("getShoppingData",shoppingListener);
    }
    /**
     * The listener parses a selected-goods reply, rebuilds the bottom panel data and posts the
     * count and subtotal to the UI thread.
     */
    private BLViewModelEventListener shoppingData() {
        BLViewModelEventListener listener = new BLViewModelEventListener() {
            @Override
            public void onEvent(String event, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object extra) {
                // A null or empty reply leaves the panel, count and subtotal as they were.
                if("".equals(extra) || extra == null){
                    return;
                }
                // Expects extra to be the raw JSON text; any other type fails at this cast.
                String data = (String) extra;
                Log.i("data00011-----",data);
                Gson gson = new Gson();
                final FullCutFullGiftBean shoppingCat = gson.fromJson(data, FullCutFullGiftBean.class);
                if (shoppingCat != null) {
                    // goodsList is replaced and shoppingList rebuilt before the runnable is
                    // posted, so notifyDataSetChanged in the runnable sees the new rows.
                    goodsList = shoppingCat.getResultInfo().getGoodsList();
                    shoppingCommodityData();
                    final String goodsNumber = shoppingCat.getResultInfo().getTotalGoodsNumber();
                    final String orderAmount = shoppingCat.getResultInfo().getOrderAmount();
                    // Only the view updates go through runOnUiThread; the parsing above runs on
                    // whichever thread fires the event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mj_circular.setText(goodsNumber);
                            mj_subtotal.setText("小计：￥" + orderAmount);
                            // commodityAdapter exists only after the bottom panel has been opened
                            // once, so before that the count and subtotal change but no list is
                            // refreshed.
                            if (commodityAdapter != null) {
                                commodityAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                }
            }
        };
        return listener;
    }

    /**
     * The listener parses a product page reply, appends its rows to extraData and, when the first
     * product carries promotion strings, sets the label and rule grid.
     */
    private BLViewModelEventListener analyticalData() {
        BLViewModelEventListener listener = new BLViewModelEventListener() {
            @Override
            public void onEvent(String event, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object extra) {

                if(extra != null){
                    String data = (String) extra;
                    Log.i("data000-----",data);
                    Gson gson = new Gson();
                    BLProductShowList fullGiftBean = gson.fromJson(data, BLProductShowList.class);
                    BLProductShowList.ResultInfoBean resultInfo = null;
                    // Rows are only taken from a reply whose status code is "200"; other codes
                    // still reach the adapter refresh below, with extraData unchanged.
                    if (fullGiftBean.getStatusCode().equals("200")) {
                        resultInfo = fullGiftBean.getResultInfo();
                        if (resultInfo != null && resultInfo.getPageModel() != null && resultInfo.getPageModel().getRows() != null) {
                            BLProductShowList.ResultInfoBean.PageModelBean pageModel = resultInfo.getPageModel();
                            // Rows are appended, not replaced, so every reply adds to what both
                            // adapters show; each row is itself a list of products.
                            extraData.addAll(pageModel.getRows());
                            // The promotion is read from the first product of the first row only;
                            // an empty page or empty first row gives null, and nothing is posted.
                            List<BLProductShowList.ResultInfoBean.PageModelBean.RowsBean> firstRow = pageModel.getRows().isEmpty() ? null : pageModel.getRows().get(0);
                            promotion = (firstRow == null || firstRow.isEmpty()) ? null : firstRow.get(0).getPromotion();
                            if (promotion != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rule = "";
                                        String ruleType = "";

                                        // Each promotion entry is split on commas and needs at
                                        // least six fields. rule keeps field 4 of the last entry,
                                        // and ruleType joins field 5 of all entries. For entries
                                        // "a,b,c,d,1,X" and "a,b,c,d,1,Y", rule is "1" and
                                        // ruleType is "X,Y,".
                                        for (int i = 0; i < promotion.size(); i++) {
                                            String[] split = promotion.get(i).split(",");
                                            rule = split[4];
                                            ruleType += split[5] + ",";
                                        }

                                        // Rule "1" shows the full-cut label and "6" the full-gift
                                        // label; any other value leaves the label as the layout
                                        // set it.
                                        if("1".equals(rule)){
                                            mj_icon.setBackgroundResource(R.drawable.shap_pro_title);
                                            mj_icon.setText("满减");
                                        }else if("6".equals(rule)){
                                            mj_icon.setBackgroundResource(R.drawable.shap_pro_title);
                                            mj_icon.setText("满赠");
                                        }
                                        // The trailing comma is harmless: String.split drops
                                        // trailing empty strings, so "X,Y," yields two entries.
                                        ruleDescriptionData(ruleType);
                                    }
                                });
                            }
                        }
                    }
                    // Both adapters are handed the same extraData list, so the list and grid
                    // always show the same products.
                    mHomeListViewAdapter.setData(extraData);
                    mHomeGridViewAdapter.setData(extraData);
                    mHomeGridViewAdapter.notifyDataSetChanged();
                    mHomeListViewAdapter.notifyDataSetChanged();
                }
            }
        };
        return listener;
    }

    /**
     * Both listeners answer a cart change by sending the selected-goods query again, so the count,
     * subtotal and bottom panel follow the server rather than local edits.
     */
    private void shoppingListenerdata() {
        BLViewModelEventListener  shoppingListener = new BLViewModelEventListener() {
            @Override
            public void onEvent(String event, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object extra) {
                // Statuses other than SUCCESS and FAILED are ignored; on FAILED a message is shown
                // only when extra is text.
                if(status.equals(BLViewModel.BLViewModelResultStatus.SUCCESS)) {
                    SidesUtiles.showToast(FullCutFullGiftCouponList.this, "添加购物车商品成功");
                    // 重新查询已选购商品与小计
                    FullCutFullGiftCouponList.this.viewModel.getFullCutGoods(activityId, ruleId);
                } else if(status.equals(BLViewModel.BLViewModelResultStatus.FAILED)){
                    if(extra instanceof String){
                        BLToast.showToast(FullCutFullGiftCouponList.this, (String) extra);
                    }
                }
            }
        };
        viewModel.addEventLisenter("addShoppingCar", shoppingListener);
        // Unlike the add-to-cart listener, any status other than SUCCESS shows extra as a toast
        // when it is text.
        viewModel.addEventLisenter(FullCutViewModel.EVENT_MODIFY_SHOPPING_CARTS, new BLViewModelEventListener() {
            @Override
            public void onEvent(String event, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus status, Object extra) {
                if(status.equals(BLViewModel.BLViewModelResultStatus.SUCCESS)) {
                    // 重新查询已选购商品与小计
                    FullCutFullGiftCouponList.this.viewModel.getFullCutGoods(activityId, ruleId);
                } else if(extra instanceof String){
                    BLToast.showToast(FullCutFullGiftCouponList.this, (String) extra);
                }
            }
        });
    }

    /**
     * Both ids come from the page parameters; they stay null when params is null or not valid
     * JSON, which makes the product request prefix "PRN_null".
     */
    private String activityId = null;
    private String ruleId = null;
    private List<String> promotion;
    private void initNetworkRequest() {
        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread for this page.
        viewModel = new FullCutViewModel(new Handler());
        if (null != params) {
            try {
                JSONObject j = new JSONObject(params);
                // optString gives "" rather than null when a key is missing from an otherwise
                // valid object.
                activityId = j.optString("activityId");
                ruleId = j.optString("ruleId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void initVieweventListeners() {
        viewListListeners();
        viewGridListeners();
    }

    /**
     * Shows or hides the title and control bars by comparing the current first visible item with
     * itemNumb, the one recorded when scrolling last stopped.
     */
    private void viewListListeners() {
        show_by_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 停止滚动时记下第一个可见条目
                        itemNumb = show_by_list.getFirstVisiblePosition();
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top always shows both bars, whatever itemNumb holds.
                if (firstVisibleItem == 0) {
                    control.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                }

                // With itemNumb 10, scrolling to item 8 shows the bars and scrolling to 12 hides
                // them; an itemNumb of 0 turns this rule off, leaving only the top rule above.
                if (itemNumb != firstVisibleItem && itemNumb != 0) {
                    if (itemNumb > firstVisibleItem) {
                        control.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                    } else {
                        control.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                    }
                }

            }
        });

    }

    private void viewGridListeners() {
        show_by_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cases are matched on view ids, so a view reaches its handler only if initView registered
        // this class as its click listener.
        switch (v.getId()) {
            case R.id.back_in_title://返回
                PageManager.getInstance().back(FullCutFullGiftCouponList.this, null, null);
                break;
            case R.id.change_list_style://布局切换
                changeClick();
                break;
            case R.id.guess_you_like://搜索
                gruessYouLikeClick();
                break;
            case R.id.delete_text://清除文字
                guess_you_like.setText("");
                break;
            case R.id.mj_classification://分类
                classificationClick();
                break;
            case R.id.mj_brand://品牌
                brandClick();
                break;
            case R.id.mj_ll_comprehensive://综合排序
                comprehensiveClick();
                break;
            case R.id.mj_ll_screen://筛选
                screenClick();
                break;
            case R.id.i_top_right://回到顶部
                // Both views are scrolled, so the hidden one is also back at the top when the
                // style is switched.
                show_by_list.smoothScrollToPositionFromTop(0, 500);
                show_by_grid.smoothScrollToPositionFromTop(0, 500);
                break;
            case R.id.mj_commodity_column://选购商品列表
                commodityColumnClick();
                break;
            case R.id.mj_shopping_cart://去购物车
                // The cart page is opened with no parameters.
                PageManager.getInstance().navigate(FullCutFullGiftCouponList.this, "shoppingcart2", null);
                break;

            default:
                break;
        }
    }

    /**
     * Shared by both product adapters and only ever added to by analyticalData.
     */
    private List<List<BLProductShowList.ResultInfoBean.PageModelBean.RowsBean>> extraData = new ArrayList<>();
    /**
     * Says which view the next tap of the style button reveals, not which one is showing;
     * changeClick flips it after each tap.
     */
    private Boolean isListView = true;
    /**
     * Text colours used for the chosen state (red) and the plain state (black) of brand tabs and
     * the confirm button.
     */
    private String red = "#E6133C";
    private String black = "#333333";

    /**
     * Adapters must exist before any reply arrives, since analyticalData calls setData on them
     * without a null check.
     */
    private void initUIData() {
        initAdapter();
        shoppingListenerdata();
    }

    private void initAdapter() {
        // Both adapters forward an add-to-cart tap to the view model with the product row; they
        // differ only in item layout and the mode text.
        mHomeListViewAdapter = new HomeListViewAdapter(this,extraData, new AddShoppingCart() {
            @Override
            public void getData(BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsEntity) {
                viewModel.requestShoppingCart(rowsEntity);
            }
        },R.layout.productlist_list_item,"listview");
        mHomeGridViewAdapter = new HomeListViewAdapter(this,extraData, new AddShoppingCart() {
            @Override
            public void getData(BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsEntity) {
                viewModel.requestShoppingCart(rowsEntity);
            }
        },R.layout.productlist_grid_item,"gridview");
        // 未登录点购物车时适配器要读蒙层：本页不加蒙层，直接去登录
        mHomeListViewAdapter.setMongoliaLayer(new HomeListViewAdapter.MongoliaLayer() {
            @Override
            public boolean setMongoliaVisibility() {
                // Returning false means no overlay; only the list adapter gets this callback.
                return false;
            }
        });
        show_by_list.setAdapter(mHomeListViewAdapter);
        show_by_grid.setAdapter(mHomeGridViewAdapter);

    }
    /**
     * Turns the comma-joined rule types into one grid cell each; an empty string leaves the grid
     * and its adapter as they were.
     */
    private void ruleDescriptionData(String split) {
        if (!"".equals(split)) {
            ArrayList<String> list = new ArrayList<>();
            String[] str = split.split(",");

            for (int i = 0; i < str.length; i++) {
                list.add(str[i]);
            }

            RuleDescriptionAdapter ruleAdapter = new RuleDescriptionAdapter(this, list);
            mj_gv_coupon.setAdapter(ruleAdapter);
            // Sizes the grid to fit all its cells so it does not scroll inside the page.
            BLUtils.setGridViewHeightBasedOnChildren(mj_gv_coupon);
        }

    }

    /**
     * shoppingList is rebuilt from the latest goods list, each price given a ￥ prefix, so the
     * bottom panel shows the selection of the last query.
     */
    private void shoppingCommodityData() {
        shoppingList.clear();
        if (goodsList != null) {
            for (int i = 0; i < goodsList.size(); i++) {
                ShoppingCommodity sc = new ShoppingCommodity();
                String goodsName = goodsList.get(i).getGoodsName();
                String goodsNumber = goodsList.get(i).getGoodsNumber();
                String salePrice = goodsList.get(i).getSalePrice();
                String goodsId = goodsList.get(i).getGoodsId();
                String goodsLineNbr = goodsList.get(i).getGoodsLineNbr();

                sc.setName(goodsName);
                sc.setNumb(goodsNumber);
                sc.setPrice("￥" + salePrice);
                sc.setGoodsID(goodsId);
                sc.setGoodsLineNbr(goodsLineNbr);
                shoppingList.add(sc);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void commodityColumnClick() {
        mj_mongolia.setVisibility(View.VISIBLE);
        int[] tt = SidesUtiles.getScreenWidthAndHeight(FullCutFullGiftCouponList.this);
        int mScreenWidth = tt[1];
        // A new panel is created on every tap; its callback below hides the overlay again.
        SlidingUpAndDown create = SlidingUpAndDown.create(FullCutFullGiftCouponList.this, SlidingUpAndDown.PositonD.DOWN, mj_commodity_column);
        View inflate = LayoutInflater.from(FullCutFullGiftCouponList.this).inflate(R.layout.full_cut_shopping, null);
        create.setMenuView(FullCutFullGiftCouponList.this, inflate);//设置主布局
        // initMenuView must run before setMenuHeight, since it both fills the list and returns the
        // content height used in the comparison.
        int menu = initMenuView(inflate, create);
        int tempMenuHeight = mScreenWidth * 4 / 5 - mj_commodity_column.getMeasuredHeight();//菜单布局的最大高度
        create.setMenuHeight(menu < tempMenuHeight ? menu : tempMenuHeight);
        if (!create.isShow()) {
            create.show();
        }
        if (create != null) {
            create.setOnCallbackSetting(new SlidingUpAndDown.OnCallbackSetting() {
                @Override
                public void setOnCallbackSettings() {
                    mj_mongolia.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Binds the panel's views and estimates its height. With 3 goods, a 100 px row, an 80 px
     * header and 35 dp converting to 105 px, the result is 100 * 3 + 80 + 105 = 485.
     */
    private int initMenuView(View v, final SlidingUpAndDown create) {
        LinearLayout mj_activity = (LinearLayout) v.findViewById(R.id.mj_activity);
        TextView mj_accounts = (TextView) v.findViewById(R.id.mj_accounts);
        mj_accounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ListView mj_shopping = (ListView) v.findViewById(R.id.mj_shopping);
        commodityDisplay(mj_shopping);
        // measure(0, 0) measures with no size limit, so each view reports its natural height; a
        // ListView measured this way reports about one row, hence the multiplication by the row
        // count below.
        mj_activity.measure(0, 0);
        mj_shopping.measure(0, 0);
        int height = mj_shopping.getMeasuredHeight() * shoppingList.size() + mj_activity.getMeasuredHeight() + SidesUtiles.dip2px(FullCutFullGiftCouponList.this, 35.0F);
        return height;
    }

    private ShoppingCommodityAdapter commodityAdapter;

    /**
     * Each opening makes a new adapter over the shared shoppingList and stores it in
     * commodityAdapter, so later replies refresh the list currently shown.
     */
    private void commodityDisplay(ListView commodity) {
        commodityAdapter = new ShoppingCommodityAdapter(FullCutFullGiftCouponList.this, shoppingList);
        commodityAdapter.setOnDataRequestForShoppingCart(new ShoppingCommodityAdapter.OnDataRequestForShoppingCart() {
            @Override
            public void operationOfShoppingCartData(List<BLModifyGoods> list) {
                // The changed quantities go to the view model; a successful change fires the event
                // that re-queries the picked goods.
                viewModel.modifyShoppingCartNum(list);
            }
        });
        commodity.setAdapter(commodityAdapter);
    }

    /**
     * The brand tab is highlighted at once; the panel's close callback sets its final state from
     * what was chosen.
     */
    private void brandClick() {
        mj_brand.setSelectStateText(true);
        View heatAndLetterSearch = sideslipControl(R.layout.all_brands_page, FullCutFullGiftCouponList.this, FullCutFullGiftCouponList.this);
        initBrandView(heatAndLetterSearch);
    }

    /**
     * Binds the brand panel. brandDelermineSetting reads brandMap before lettersAndHeatDataDisplay
     * builds the new adapters, so the confirm button and the "all" row show the previous session's
     * choice.
     */
    private void initBrandView(View v) {

        final TextView i_heat_brand = (TextView) v.findViewById(R.id.i_heat_brand);
        final TextView i_letter_brand = (TextView) v.findViewById(R.id.i_letter_brand);
        final ImageView i_bar_brand = (ImageView) v.findViewById(R.id.i_bar_brand);
        final ImageView i_bar0_brand = (ImageView) v.findViewById(R.id.i_bar0_brand);
        final ListView i_brand_heat_and_letter_search = (ListView) v.findViewById(R.id.i_brand_heat_and_letter_search);
        RelativeLayout i_rl_whole_brand = (RelativeLayout) v.findViewById(R.id.i_rl_whole_brand);
        final SelectStateTextView i_whole_brand = (SelectStateTextView) v.findViewById(R.id.i_whole_brand);
        final SelectStateImageView i_whole_check_brand = (SelectStateImageView) v.findViewById(R.id.i_whole_check_brand);
        ImageView iv_brack_ch = (ImageView) v.findViewById(R.id.iv_brack_ch);
        brackClick(iv_brack_ch);
        TextView i_brand_determine = (TextView) v.findViewById(R.id.i_brand_determine);
        brandDelermineSetting(i_brand_determine, i_whole_brand, i_whole_check_brand);

        lettersAndHeatDataDisplay();
        i_brand_heat_and_letter_search.setAdapter(heatSearch);
        brandAllClick(i_rl_whole_brand, i_brand_determine, i_whole_brand, i_whole_check_brand);
        brandHeadSwitch(i_heat_brand, i_letter_brand, i_bar_brand, i_bar0_brand, i_brand_heat_and_letter_search);

        // Runs when the panel closes: the choice is kept from whichever adapter has entries,
        // checking the heat one first, and the tab switch resets so the next opening starts on the
        // heat list.
        mSlideViewRight.setOnCallbackSettings(new SideslipView.OnCallbackSettings() {
            @Override
            public void setOnCallbackSettings() {
                if (heatSearch.map.size() > 0) {
                    // brandMap now points at the adapter's own map rather than a copy.
                    brandMap = heatSearch.map;
                    mj_brand.setSelectStateText(true);
                } else if (letterSearch.map.size() > 0) {
                    brandMap = letterSearch.map;
                    mj_brand.setSelectStateText(true);
                } else {
                    mj_brand.setSelectStateText(false);
                }
                hearORletter = 0;
            }
        });

        if (heatSearch != null) {
            brandCallback(heatSearch, i_brand_determine,i_whole_brand,i_whole_check_brand);
        }
        if (letterSearch != null) {
            brandCallback(letterSearch, i_brand_determine,i_whole_brand,i_whole_check_brand);
        }
    }

    /**
     * Choosing "all" clears the saved choice and both adapters' maps, then redraws both lists so
     * no brand stays ticked.
     */
    private void brandAllClick(RelativeLayout brandAll, final TextView determine, final SelectStateTextView brand, final SelectStateImageView check) {
        brandAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brand.setSelectStateText(true);
                check.setSelectState(true);
                brandMap.clear();
                heatSearch.clearMap();
                letterSearch.clearMap();
                heatSearch.notifyDataSetInvalidated();
                letterSearch.notifyDataSetInvalidated();
                determine.setTextColor(Color.parseColor(black));
            }
        });
    }
    /**
     * Sets the opening state from brandMap: any saved brand turns the confirm text red and unticks
     * "all"; none leaves it black with "all" ticked. Confirm only closes the panel, and the close
     * callback keeps the choice.
     */
    private void brandDelermineSetting(TextView determine, SelectStateTextView brand, SelectStateImageView checkBrand) {
        if (brandMap.size() > 0) {
            determine.setTextColor(Color.parseColor(red));
            brand.setSelectStateText(false);
            checkBrand.setSelectState(false);
        } else {
            determine.setTextColor(Color.parseColor(black));
            brand.setSelectStateText(true);
            checkBrand.setSelectState(true);
        }
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlideViewRight.dismiss();
            }
        });
    }

    /**
     * When the adapter reports a pick, the confirm text turns red and "all" is unticked; it is
     * registered on both adapters.
     */
    private void brandCallback(HeatAndLetterSearchAdapter brand, final TextView determine, final SelectStateTextView brand2, final SelectStateImageView checkBrand) {
        brand.setOnSetPageState(new HeatAndLetterSearchAdapter.OnSetPageState() {
            @Override
            public void setOnSetPageStateData() {
                determine.setTextColor(Color.parseColor(red));
                brand2.setSelectStateText(false);
                checkBrand.setSelectState(false);
            }
        });
    }

    /**
     * Closing by the back icon also resets the tab index, matching what the close callback does.
     */
    private void brackClick(ImageView brack) {
        brack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hearORletter = 0;
                mSlideViewRight.dismiss();
            }
        });
    }

    /**
     * Builds the heat and letter adapters over two separately built copies of the same generated
     * entries, with "letter" as the second one's mode. A saved choice is restored into the heat
     * adapter only, because the panel always opens on the heat tab.
     */
    private void lettersAndHeatDataDisplay() {
        ArrayList<HeatAndLetterSearchModel> heatModelList = new ArrayList<>();
        fillAndSortData(heatModelList);
        heatSearch = new HeatAndLetterSearchAdapter(FullCutFullGiftCouponList.this, heatModelList, "", null);
        ArrayList<HeatAndLetterSearchModel> letterList = new ArrayList<>();
        fillAndSortData(letterList);
        letterSearch = new HeatAndLetterSearchAdapter(FullCutFullGiftCouponList.this, letterList, "letter", null);
        if (brandMap.size() > 0) {

            heatSearch.map = brandMap;
        }
    }

    /**
     * Adds 20 generated entries and sorts them by the model's own ordering.
     */
    private void fillAndSortData(ArrayList<HeatAndLetterSearchModel> persons) {
        for (int i = 0; i < 20; i++) {
            String name = "数据元素" + i;
            String IDbrand = "数据ID：" + i;
            persons.add(new HeatAndLetterSearchModel(name, IDbrand));
        }
        Collections.sort(persons);
    }

    /**
     * 0 when the heat tab is showing, 1 when the letter tab is; the panel's close and back
     * handlers reset it to 0.
     */
    private int hearORletter = 0;

    /**
     * Each tab click moves all ticked entries from the other adapter's map into the one being
     * shown and clears the source, so a choice follows the visible list. The slide animation runs
     * only when the tab really changes.
     */
    private void brandHeadSwitch(final TextView heat, final TextView letter, final ImageView bar, final ImageView bar0, final ListView heatAndLetter) {
        heat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hearORletter == 1) {
                    setTranslateAnimationDate(heat, letter, bar0, bar);
                    hearORletter = 0;
                }

                if (letterSearch.map != null && letterSearch.map.size() > 0) {
                    Set<String> set = letterSearch.map.keySet();
                    for (String key : set) {
                        heatSearch.map.put(key, letterSearch.map.get(key));
                    }
                    letterSearch.map.clear();
                }
                heatAndLetter.setAdapter(heatSearch);
            }
        });

        letter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hearORletter == 0) {
                    setTranslateAnimationDate(letter, heat, bar, bar0);
                    hearORletter = 1;
                }

                if (heatSearch.map != null && heatSearch.map.size() > 0) {
                    Set<String> set = heatSearch.map.keySet();
                    for (String key : set) {
                        letterSearch.map.put(key, heatSearch.map.get(key));
                    }
                    heatSearch.map.clear();
                }
                heatAndLetter.setAdapter(letterSearch);
            }
        });
    }

    /**
     * The first tab turns red and the second black; the third view slides by the x-distance from
     * the second tab to the first, then is hidden and the fourth shown. With tabs at x = 100 and x
     * = 300, moving to the tab at 300 slides it 200 px right.
     */
    private void setTranslateAnimationDate(final TextView i_heat_brand, final TextView i_letter_brand, final ImageView bar0, final ImageView bar) {

        i_heat_brand.setTextColor(Color.parseColor(red));
        i_letter_brand.setTextColor(Color.parseColor(black));

        int[] location = new int[2];
        i_heat_brand.getLocationOnScreen(location); //获取在整个屏幕内的绝对坐标
        int[] location1 = new int[2];
        i_letter_brand.getLocationOnScreen(location1); //获取在整个屏幕内的绝对坐标
        Animation translateAnimation = new TranslateAnimation(0, location[0] - location1[0], 0, 0);
        translateAnimation.setDuration(200);// 200毫秒
        translateAnimation.setRepeatCount(0);// 不重复，只播放一次
        translateAnimation.setRepeatMode(Animation.RESTART); // 模式RESTART：重新开始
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

    /**
     * The tab is highlighted at once; the panel's own handlers decide whether it stays
     * highlighted.
     */
    private void classificationClick() {
        mj_classification.setSelectStateText(true);
        allClassificationClick();
    }

    /**
     * Opens the classification panel over a fixed set of groups. heatSearchMap's "heatSearch" key
     * holds the chosen child name, and "" or a missing key means "all".
     */
    private void allClassificationClick() {
        View classificationPage = sideslipControl(R.layout.all_classification_page, FullCutFullGiftCouponList.this, FullCutFullGiftCouponList.this);
        ExpandableListView i_list_heat_search = (ExpandableListView) classificationPage.findViewById(R.id.i_list_heat_search);
//移除默认的"展开/收起"图标，即group indicator
        i_list_heat_search.setGroupIndicator(null);
//去掉分割线
        i_list_heat_search.setDivider(null);
        ArrayList<String> groupList = new ArrayList<>();
        HashMap<String, ArrayList<String>> nameMapSet = new HashMap<>();
        InitializationData(groupList, nameMapSet);

        HeatSearchListViewAdapter viewadapter = new HeatSearchListViewAdapter(FullCutFullGiftCouponList.this, groupList, nameMapSet);
        viewadapter.setHeatSearchMap(heatSearchMap);
        i_list_heat_search.setAdapter(viewadapter);

        heatSearchClick(i_list_heat_search);

        SelectStateTextView i_chtwo_all = (SelectStateTextView) classificationPage.findViewById(R.id.i_chtwo_all);
        SelectStateImageView i_chtwo_check = (SelectStateImageView) classificationPage.findViewById(R.id.i_chtwo_check);
        RelativeLayout i_chtwo_all_bg = (RelativeLayout) classificationPage.findViewById(R.id.i_chtwo_all_bg);

        // "all" is ticked when nothing was chosen or the saved name is ""; a missing key gives
        // null, which also counts as a choice here.
        if (heatSearchMap.size() > 0 && !("".equals(heatSearchMap.get("heatSearch")))) {
            i_chtwo_all.setSelectStateText(false);
            i_chtwo_check.setSelectState(false);
        } else {
            i_chtwo_all.setSelectStateText(true);
            i_chtwo_check.setSelectState(true);
        }

        allChtwoClick(i_chtwo_all_bg, i_chtwo_all, i_chtwo_check);

        ImageView i_chtwo_back = (ImageView) classificationPage.findViewById(R.id.i_chtwo_back);
        chtwoBackClick(i_chtwo_back);
    }

    /**
     * Choosing "all" stores "", unhighlights the classification tab and closes the panel.
     */
    private void allChtwoClick(RelativeLayout all, final SelectStateTextView iall, final SelectStateImageView check) {
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iall.setSelectStateText(true);
                check.setSelectState(true);
                heatSearchMap.put("heatSearch", "");
                mj_classification.setSelectStateText(false);
                mSlideViewRight.dismiss();
            }
        });
    }

    /**
     * Group clicks only turn the arrow and return false so the list still expands or collapses;
     * child clicks save the child's name, highlight the tab, close the panel and return true to
     * consume the click.
     */
    private void heatSearchClick(ExpandableListView heatSearch) {
        heatSearch.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SelectStateImageView i_all_check = (SelectStateImageView) v.findViewById(R.id.i_all_check);
                i_all_check.changeAnimation();
                return false;
            }
        });
        heatSearch.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                SelectStateTextView i_all_name = (SelectStateTextView) v.findViewById(R.id.i_all_name);
                SelectStateImageView i_all_check = (SelectStateImageView) v.findViewById(R.id.i_all_check);
                i_all_name.changeSelectStateText();
                i_all_check.changeSelectState();
                String name = i_all_name.getText().toString().trim();
                heatSearchMap.put("heatSearch", name);
                mj_classification.setSelectStateText(true);
                mSlideViewRight.dismiss();
                return true;
            }
        });
    }

    /**
     * Closing by the back icon sets the tab highlight from the saved name, with the same rule as
     * the panel's opening state.
     */
    private void chtwoBackClick(ImageView back) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heatSearchMap.size() > 0 && !("".equals(heatSearchMap.get("heatSearch")))) {
                    mj_classification.setSelectStateText(true);
                } else {
                    mj_classification.setSelectStateText(false);
                }
                mSlideViewRight.dismiss();
            }
        });
    }

    /**
     * Fills five fixed group labels, each mapped to the same four child names; nameMapSet is keyed
     * by the group label, so two equal labels would share one entry.
     */
    private void InitializationData(ArrayList<String> groupList, HashMap<String, ArrayList<String>> nameMapSet) {
        groupList.add("天力街东口");
        groupList.add("溪堂丽宿集");
        groupList.add("走两件事");
        groupList.add("翻了空间");
        groupList.add("恐龙世界");

        for (int i = 0; i < groupList.size(); i++) {
            ArrayList<String> arr = new ArrayList<>();
            arr.add("hahahha");
            arr.add("ljsdl");
            arr.add("own");
            arr.add("lsjdlkj");
            nameMapSet.put(groupList.get(i), arr);
        }
    }

    /**
     * Creates a new right-hand panel on every call and replaces mSlideViewRight, so every dismiss
     * or callback set through that field acts on the newest panel. Its width is eight ninths of
     * the first value of the screen size pair: 1080 gives 960. The inflated view is returned for
     * the caller to bind.
     */
    private View sideslipControl(int screenPanelStyle, Context context, Activity activity) {
        int[] tt = SidesUtiles.getScreenWidthAndHeight(context);
        int mScreenWidth = tt[0];
        mSlideViewRight = SideslipView.create(activity, SideslipView.Positon.RIGHT);
        View menuViewRight = LayoutInflater.from(FullCutFullGiftCouponList.this).inflate(screenPanelStyle, null);
        mSlideViewRight.setMenuView(FullCutFullGiftCouponList.this, menuViewRight);
        mSlideViewRight.setMenuWidth(mScreenWidth * 8 / 9);
        if (!mSlideViewRight.isShow()) {
            mSlideViewRight.show();
        }
        return menuViewRight;
    }

    /**
     * Screening choices kept between panel openings; both stay null until the screen panel has
     * closed once.
     */
    private HashMap<String, HashMap<String, String>> nameMap;
    private HashMap<String, Set<Integer>> tagHashMap;

    /**
     * The screen tab and icon turn red at once; the close callback set in setScreenAdapter turns
     * them back when nothing is chosen.
     */
    private void screenClick() {
        mj_tv_screen.setSelectStateText(true);
        mj_iv_screen.setImageResource(R.drawable.i_screen_red);
        View sideslipView = sideslipControl(R.layout.screen_panel_style, FullCutFullGiftCouponList.this, FullCutFullGiftCouponList.this);
        initScreenView(sideslipView);
    }

    /**
     * Binds the screen panel header, three toggle buttons and two price fields. On first opening
     * the price keys are absent, get returns null and setText(null) leaves the field empty.
     */
    private void initScreenView(View v) {
        ListView i_ch_list_screen = (ListView) v.findViewById(R.id.i_ch_list_screen);
        View headerLayout = addHeaderLayout(i_ch_list_screen);
        SelectStateTextView i_BL_since = (SelectStateTextView) headerLayout.findViewById(R.id.i_BL_since);
        buttonClick(i_BL_since);

        SelectStateTextView i_BL_globalpurchase = (SelectStateTextView) headerLayout.findViewById(R.id.i_BL_globalpurchase);
        buttonClick(i_BL_globalpurchase);

        SelectStateTextView i_BL_goods = (SelectStateTextView) headerLayout.findViewById(R.id.i_BL_goods);
        buttonClick(i_BL_goods);
        EditText i_BL_floor_price = (EditText) headerLayout.findViewById(R.id.i_BL_floor_price);
        if (!("".equals(priceMap.get("floorPrice")))) {
            i_BL_floor_price.setText(priceMap.get("floorPrice"));
        }
        EditText i_BL_ceiling_price = (EditText) headerLayout.findViewById(R.id.i_BL_ceiling_price);
        if (!("".equals(priceMap.get("ceilingPrice")))) {
            i_BL_ceiling_price.setText(priceMap.get("ceilingPrice"));
        }

        TextView i_ch_screening_reset = (TextView) v.findViewById(R.id.i_ch_screening_reset);
        TextView i_ch_screening_determination = (TextView) v.findViewById(R.id.i_ch_screening_determination);

        // Runs after the header is added, because setScreenAdapter sets the list's adapter; before
        // API 19 addHeaderView after setAdapter throws.
        setScreenAdapter(i_ch_list_screen);
        determinationScreeningClick(i_ch_screening_determination,i_BL_floor_price,i_BL_ceiling_price);
        resetScreeningClick(i_ch_screening_reset, i_BL_floor_price, i_BL_ceiling_price, i_BL_since, i_BL_globalpurchase, i_BL_goods);
    }

    /**
     * Saves the trimmed price texts, with "" for a blank field; it runs only on confirm, so edits
     * made before closing another way are lost.
     */
    private void priceSettingData(EditText floorPrice, EditText ceilingPrice) {
        String fp = floorPrice.getText().toString().trim();
        if ("".equals(fp)) {
            priceMap.put("floorPrice", "");
        } else {
            priceMap.put("floorPrice", fp);
        }

        String cp = ceilingPrice.getText().toString().trim();
        if ("".equals(cp)) {
            priceMap.put("ceilingPrice", "");
        } else {
            priceMap.put("ceilingPrice", cp);
        }
    }

    /**
     * Each button's trimmed label is both key and value in buttonMap; a button opens ticked only
     * when its label is in the map, and each tap adds or removes it.
     */
    private void buttonClick(final SelectStateTextView button) {
        String sinceName = button.getText().toString().trim();
        if (sinceName.equals(buttonMap.get(sinceName))) {
            button.setSelectState(true);
        } else {
            button.setSelectState(false);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.changeSelectState();
                String strName = button.getText().toString().trim();
                if (button.getSelectState()) {
                    buttonMap.put(strName, strName);
                } else {
                    buttonMap.remove(strName);
                }
            }
        });
    }

    /**
     * Reset clears the list picks, the saved screening maps, the buttons and the price fields, but
     * priceMap itself only changes if confirm is pressed afterwards.
     */
    private void resetScreeningClick(TextView reset, final EditText floorPrice, final EditText ceilingPrice, final SelectStateTextView since, final SelectStateTextView globalpurchase, final SelectStateTextView goods) {
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenAdapter != null) {
                    screenAdapter.clearMap();
                }//点击重置，清空数据
                if (nameMap != null) {
                    nameMap.clear();
                }
                if (tagHashMap != null) {
                    tagHashMap.clear();
                }
                buttonMap.clear();
                if (screenAdapter != null) {
                    screenAdapter.notifyDataSetInvalidated();
                }
                since.setSelectState(false);
                globalpurchase.setSelectState(false);
                goods.setSelectState(false);
                floorPrice.setText("");
                ceilingPrice.setText("");
            }
        });
    }

    /**
     * Saves the prices before dismissing, so the close callback and the next opening see them.
     */
    private void determinationScreeningClick(TextView determination, final EditText floorPrice, final EditText ceilingPrice) {
        determination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceSettingData(floorPrice,ceilingPrice);
                mSlideViewRight.dismiss();
            }
        });
    }

    /**
     * Fills five fixed groups, each with eight generated entries "sdddd0" to "sdddd7", and passes
     * the saved maps (null on first use) so earlier picks are restored.
     */
    private void setScreenAdapter(ListView listScreen) {
        ArrayList<String> list = new ArrayList<>();
        list.add("路径");
        list.add("外大陆架");
        list.add("问了的");
        list.add("iOS你");
        list.add("案例及");

        HashMap<String, List<String>> listMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            ArrayList<String> arr = new ArrayList<>();
            for (int j = 0; j < 8; j++) {
                arr.add("sdddd" + j);
            }
            listMap.put(list.get(i), arr);
        }

        screenAdapter = new ScreenAdapter(FullCutFullGiftCouponList.this, list, listMap, nameMap, tagHashMap);
        listScreen.setAdapter(screenAdapter);

        // On close, the adapter's maps become the saved ones, and all their values are joined; if
        // the result is "", every pick is empty and nameMap is cleared. For example,
        // {"g":{"a":""}} gives "" and is cleared.
        SideslipView.OnCallbackSettings onCallbackSettings = new SideslipView.OnCallbackSettings() {
            @Override
            public void setOnCallbackSettings() {
                if (screenAdapter != null) {
                    nameMap = screenAdapter.getNameMap();
                    tagHashMap = screenAdapter.getTagHashMap();
                }
                String s = "";
                for (String key : nameMap.keySet()) {
                    HashMap<String, String> hashMap = nameMap.get(key);
                    for (String str : hashMap.keySet()) {
                        s += hashMap.get(str);
                    }
                }

                if ("".equals(s)) {
                    nameMap.clear();
                }

                // The tab stays highlighted when any button or list pick remains; prices do not
                // count here.
                if (buttonMap.size() <= 0 && nameMap.size() <= 0) {
                    mj_tv_screen.setSelectStateText(false);
                    mj_iv_screen.setImageResource(R.drawable.i_screen);
                } else {
                    mj_tv_screen.setSelectStateText(true);
                    mj_iv_screen.setImageResource(R.drawable.i_screen_red);
                }
            }
        };
        mSlideViewRight.setOnCallbackSettings(onCallbackSettings);
    }

    @SuppressLint("InflateParams")
    private View addHeaderLayout(ListView lv) {
        View headerView = LayoutInflater.from(FullCutFullGiftCouponList.this).inflate(R.layout.screen_full_layout, null);
        lv.addHeaderView(headerView);
        lv.setDivider(null);
        return headerView;
    }

    /**
     * The arrow turns here and again when the popup closes, so an open and close pair returns it
     * to its first state.
     */
    private void comprehensiveClick() {
        mj_mongolia0.setVisibility(View.VISIBLE);
        mj_mongolia1.setVisibility(View.VISIBLE);
        mj_iv_comprehensive.changeAnimation();
        showMultiplePopWindow(mj_ll_comprehensive);
    }

    /**
     * Lists six sort options in a popup under the sort bar; the adapter reads comprehensiveMap to
     * mark the current one.
     */
    private void showMultiplePopWindow(View view) {
        View popUp = View.inflate(FullCutFullGiftCouponList.this, R.layout.popup_multiple, null);
        ListView mLvMutiple = (ListView) popUp.findViewById(R.id.lv_multiple);
        ArrayList<String> list = new ArrayList<>();
        list.add("综合排序");
        list.add("销量从高到低");
        list.add("价格从低到高");
        list.add("价格从高到低");
        list.add("评价数从高到低");
        list.add("新品优先");

        final LvMutipleAdapter adapter0 = new LvMutipleAdapter(FullCutFullGiftCouponList.this, list, comprehensiveMap);

        mLvMutiple.setAdapter(adapter0);

        final PopupWindow popupWindowMultiple = setPopupWindowData(popUp);
        //监听窗口的消失事件
        popupWindowMultiple.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mj_iv_comprehensive.changeAnimation();
                mj_mongolia0.setVisibility(View.GONE);
                mj_mongolia1.setVisibility(View.GONE);
            }
        });
        // 在综合排序栏下方弹出
        popupWindowMultiple.showAsDropDown(view);

        // The item listener is set after the popup is shown; it needs the popup to close it after
        // a choice.
        comprehensiveButtonEntryClick(mLvMutiple, adapter0, popupWindowMultiple);
    }

    /**
     * A tap keeps only the chosen position, stored as its string, and sets a short label;
     * positions 2 and 3 both show the price label. Tapping position 3 leaves {"3":"3"}. Dismissing
     * then runs the dismiss listener, which turns the arrow back and hides the overlays.
     */
    private void comprehensiveButtonEntryClick(ListView mLvMutiple, final LvMutipleAdapter adapter0, final PopupWindow popupWindowMultiple) {
        mLvMutiple.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                comprehensiveMap.clear();
                switch (position) {
                    case 0:
                        mj_tv_comprehensive.setText("综合");
                        comprehensiveMap.put(position + "", position + "");
                        break;
                    case 1:
                        mj_tv_comprehensive.setText("销量");
                        comprehensiveMap.put(position + "", position + "");
                        break;
                    case 2:
                        mj_tv_comprehensive.setText("价格");
                        comprehensiveMap.put(position + "", position + "");
                        break;
                    case 3:
                        mj_tv_comprehensive.setText("价格");
                        comprehensiveMap.put(position + "", position + "");
                        break;
                    case 4:
                        mj_tv_comprehensive.setText("评价");
                        comprehensiveMap.put(position + "", position + "");
                        break;
                    case 5:
                        mj_tv_comprehensive.setText("新品");
                        comprehensiveMap.put(position + "", position + "");
                        break;
                    default:
                        break;
                }
                adapter0.notifyDataSetInvalidated();
                popupWindowMultiple.dismiss();

            }
        });
    }

    private PopupWindow setPopupWindowData(View view) {
        // The popup is as wide as its parent and as tall as its list, and the last constructor
        // argument already makes it focusable.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow可获取焦点
        popupWindow.setFocusable(true);
        // 设置PopupWindow是否能响应点击事件
        popupWindow.setTouchable(true);
        // 设置PopupWindow背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置PopupWindow的View点击空白处弹窗是否消失，如果为false的话，则点击空白处PopupWindow不会消失，但点击返回键还是会消失的
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * Opening the search resets the sort to option 0 with its label, then shows the search
     * overlay.
     */
    private void gruessYouLikeClick() {

        comprehensiveMap.clear();
        mj_tv_comprehensive.setText("综合");
        comprehensiveMap.put("0", "0");
        searchView.setVisibility(View.VISIBLE);
    }

    /**
     * First visible position when list scrolling last stopped; 0 turns off the hide and show
     * comparison in viewListListeners.
     */
    private int itemNumb = 0;

    /**
     * When isListView is true the list is shown and the flag flips to false, so the next tap shows
     * the grid, and the icon changes to match.
     */
    private void changeClick() {
        if (isListView) {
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
    private TextView mj_icon;

    /**
     * Binds every view used by the click and reply handlers; it must run before initUIData, which
     * attaches adapters to the list and grid.
     */
    private void initView() {
        back_in_title = (ImageButton) findViewById(R.id.back_in_title);
        back_in_title.setOnClickListener(this);
        change_list_style = (ImageButton) findViewById(R.id.change_list_style);
        change_list_style.setOnClickListener(this);
        show_by_list = (ListView) findViewById(R.id.show_by_list);
        show_by_grid = (GridView) findViewById(R.id.show_by_grid);
        guess_you_like = (TextView) findViewById(R.id.guess_you_like);
        guess_you_like.setOnClickListener(this);
        delete_text = (ImageView) findViewById(R.id.delete_text);
        delete_text.setOnClickListener(this);
        searchView = (BLSearchView) findViewById(R.id.searchView);
        // 搜索: 关键字打开商品列表, 提示词交给资源位跳转
        searchView.setSearch(new BLSearchView.SearchListener() {
            @Override
            public void getShop(String shop, BLResourceItem item) {
                // A typed keyword opens the product list, quoted with JSONObject.quote so quotes
                // in the text keep the JSON valid; with no keyword a tapped suggestion is handled
                // as a resource item, and the search view is hidden in every case.
                if (!TextUtils.isEmpty(shop)) {
                    PageManager.getInstance().navigate(FullCutFullGiftCouponList.this, "productshowlist", "{\"searchkey\":" + JSONObject.quote(shop) + ",\"sort\":null}");
                } else if (item != null) {
                    new BLResourceItemClickHandler(FullCutFullGiftCouponList.this, item).onClick(searchView);
                }
                searchView.setVisibility(View.GONE);
            }
        });
        mj_classification = (SelectStateTextView) findViewById(R.id.mj_classification);
        mj_classification.setOnClickListener(this);
        mj_brand = (SelectStateTextView) findViewById(R.id.mj_brand);
        mj_brand.setOnClickListener(this);
        mj_ll_comprehensive = (LinearLayout) findViewById(R.id.mj_ll_comprehensive);
        mj_iv_comprehensive = (SelectStateImageView) findViewById(R.id.mj_iv_comprehensive);
        mj_tv_comprehensive = (TextView) findViewById(R.id.mj_tv_comprehensive);
        mj_ll_comprehensive.setOnClickListener(this);
        mj_ll_screen = (LinearLayout) findViewById(R.id.mj_ll_screen);
        mj_tv_screen = (SelectStateTextView) findViewById(R.id.mj_tv_screen);
        mj_iv_screen = (SelectStateImageView) findViewById(R.id.mj_iv_screen);
        mj_ll_screen.setOnClickListener(this);
        mj_gv_coupon = (GridView) findViewById(R.id.mj_gv_coupon);
        i_top_right = (ImageView) findViewById(R.id.i_top_right);
        i_top_right.setOnClickListener(this);

        mj_shopping_cart = (TextView) findViewById(R.id.mj_shopping_cart);
        mj_shopping_cart.setOnClickListener(this);

        mj_commodity_column = (RelativeLayout) findViewById(R.id.mj_commodity_column);
        mj_commodity_column.setOnClickListener(this);
        mj_mongolia = (ImageView) findViewById(R.id.mj_mongolia);
        mj_mongolia0 = (ImageView) findViewById(R.id.mj_mongolia0);
        mj_mongolia1 = (ImageView) findViewById(R.id.mj_mongolia1);
        mj_circular = (TextView) findViewById(R.id.mj_circular);
        control = (LinearLayout) findViewById(R.id.ll_control);
        title = (RelativeLayout) findViewById(R.id.rl_title_control);
        mj_subtotal = (TextView) findViewById(R.id.mj_subtotal);
        mj_icon = (TextView) findViewById(R.id.mj_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on order: the view model must exist before listeners are
        // registered, and views before adapters and scroll listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_cut_full_gift_coupon_list);

        initNetworkRequest();
        initAnalyticalData();
        initView();
        initUIData();
        initVieweventListeners();
        // 监听注册之后再发请求: 回复在网络线程上派发事件, 早到的回复会找不到监听
        viewModel.getAllFullCutGoods("PRN_"+ruleId,5,1);
        viewModel.getFullCutGoods(activityId,ruleId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchView.deleteView();
    }
}
