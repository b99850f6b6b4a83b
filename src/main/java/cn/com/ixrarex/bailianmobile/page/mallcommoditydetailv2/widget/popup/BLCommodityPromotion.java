/*
 * Bottom-anchored dialog that lists a commodity's promotions grouped by rule type, each group a
 * row holding a title and one text line per promotion memo. onCreate builds the rows from the
 * promotion entries with no gift data, then asks the view model for the gift goods of each gift
 * promotion (rule type 6). Each proGoods callback runs on the UI thread of the Activity context,
 * clears the container, inflates all rows again through initView and rebuilds them with the
 * returned map, which lets the gift grid appear. The dialog is itself the view model's gift-goods
 * listener, registered in the constructor.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.PromotionGridViewAdapter;
import cn.com.ixrarex.bailianmobile.view.widget.BaseGridView;
import cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv2.IBLCommodityViewModel;
import cn.com.ixrarex.data.entity.BLGoodsPropInfo;
import cn.com.ixrarex.data.entity.BLPromotionGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 商品内页,促销信息页
 */
public class BLCommodityPromotion extends Dialog implements Observer, IBLCommodityViewModel.OnProGoodsSuccess {
    /**
     * Used for inflating rows and reading resources, and cast to Activity in proGoods, so it has
     * to be an Activity.
     */
    private Context context;
    private ScrollView scrollview;
    private LinearLayout container;
    /**
     * Row views inflated from propinfo_item and numbered by the rule type they show; initView
     * replaces them on every rebuild.
     */
    private LinearLayout item_propinfo1, item_propinfo2, item_propinfo3, item_propinfo4, item_propinfo6, item_propinfo11, item_propinfo12,item_propinfo13,item_propinfo14,item_propinfo15,item_propinfo19;
    /**
     * Promotion entries from the caller; every build and doGetResources read them, and nothing
     * here changes them.
     */
    private List<BLGoodsPropInfo.PropInfoItem> proInfos;
    /**
     * Per-row containers for memo TextViews; addLayoutViews attaches a row only when its container
     * has children.
     */
    private LinearLayout prop_layout1, prop_layout2, prop_layout3, prop_layout4, prop_layout6, prop_layout11, prop_layout12, prop_layout13, prop_layout14, prop_layout15,prop_layout19;
    private TextView title1, title2, title3, title4, title6, title11, title12,title13,title14,title15,title19;
    /**
     * Gift-goods grid inside the rule type 6 row.
     */
    private BaseGridView gridView6;
    /**
     * Built per dialog, with this dialog as its gift-goods callback.
     */
    private IBLCommodityViewModel mViewModel;

    /**
     * 实现onClick方法来做处理
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.close:
                    BLCommodityPromotion.this.dismiss();
                    break;

            }
        }
    };


    /**
     * The listener is registered before onCreate fires any request through doGetResources, so no
     * gift result arrives without a receiver.
     */
    public BLCommodityPromotion(Context context, List<BLGoodsPropInfo.PropInfoItem> proInfos) {
        super(context, R.style.selct_sp_style);
        this.context = context;
        this.proInfos = proInfos;
        mViewModel = new IBLCommodityViewModel(context,null);
        mViewModel.setOnProGoodsSuccess(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, which looks up scrollview and container in it.
        this.setContentView(R.layout.commodity_promotion);
        WindowManager.LayoutParams params = getWindow().getAttributes();


        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Gravity and width pin the dialog to the bottom of the screen across its full width.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Order matters: rows are built first without gift data, then the close button is wired,
        // then gift requests go out; each later proGoods rebuild replaces the rows.
        initView();
        addItemViews(null);
        initClickListener();
        doGetResources();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        container = (LinearLayout) findViewById(R.id.container);
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.requestFocus();

        // Rows are inflated with no parent and stay detached until addLayoutViews adds them; a
        // rebuild calls this again after removeAllViews has emptied the old rows, so fresh
        // instances are needed to get back their title and prop_layout children.
        item_propinfo1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo3 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo4 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo6 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo11 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo12 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo13 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo14 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo15 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);
        item_propinfo19 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.propinfo_item, null);


        // Every row shares the same ids, so each lookup runs inside its own inflated row.
        prop_layout1 = (LinearLayout) item_propinfo1.findViewById(R.id.prop_layout);
        prop_layout2 = (LinearLayout) item_propinfo2.findViewById(R.id.prop_layout);
        prop_layout3 = (LinearLayout) item_propinfo3.findViewById(R.id.prop_layout);
        prop_layout4 = (LinearLayout) item_propinfo4.findViewById(R.id.prop_layout);
        prop_layout6 = (LinearLayout) item_propinfo6.findViewById(R.id.prop_layout);
        prop_layout11 = (LinearLayout) item_propinfo11.findViewById(R.id.prop_layout);
        prop_layout12 = (LinearLayout) item_propinfo12.findViewById(R.id.prop_layout);
        prop_layout13 = (LinearLayout) item_propinfo13.findViewById(R.id.prop_layout);
        prop_layout14 = (LinearLayout) item_propinfo14.findViewById(R.id.prop_layout);
        prop_layout15 = (LinearLayout) item_propinfo15.findViewById(R.id.prop_layout);
        prop_layout19 = (LinearLayout) item_propinfo19.findViewById(R.id.prop_layout);

        title1 = (TextView) item_propinfo1.findViewById(R.id.title);
        title2 = (TextView) item_propinfo2.findViewById(R.id.title);
        title3 = (TextView) item_propinfo3.findViewById(R.id.title);
        title4 = (TextView) item_propinfo4.findViewById(R.id.title);
        title6 = (TextView) item_propinfo6.findViewById(R.id.title);
        title11 = (TextView) item_propinfo11.findViewById(R.id.title);
        title12 = (TextView) item_propinfo12.findViewById(R.id.title);
        title13 = (TextView) item_propinfo13.findViewById(R.id.title);
        title14 = (TextView) item_propinfo14.findViewById(R.id.title);
        title15 = (TextView) item_propinfo15.findViewById(R.id.title);
        title19 = (TextView) item_propinfo19.findViewById(R.id.title);

        // Only the type 6 row has its grid looked up; grids in other rows keep their layout
        // default.
        gridView6 = (BaseGridView) item_propinfo6.findViewById(R.id.gridView);
    }

    /**
     * 按促销类型添加促销条目
     */
    private void addItemViews(final Map<Integer, List<BLPromotionGoods>> proGoodMaps) {
        // Several entries of one rule type stack their memo lines under a single row, and that
        // row's title is set again to the same text. Rule types with no case here are skipped
        // without output. The gift goods of every gift promotion (rule type 6) share the one grid.
        List<BLGoodsPropInfo.PropInfoItem.Rules> giftRules = new ArrayList<BLGoodsPropInfo.PropInfoItem.Rules>();
        List<BLPromotionGoods> giftGoods = new ArrayList<BLPromotionGoods>();
        for (int i = 0; i < proInfos.size(); i++) {
            int pType = proInfos.get(i).getRuletype();
            // Each memo line gets its own params with a 3 dp top gap, converted to pixels at the
            // device density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = calculateDpToPx(3);
            String pTitle = "";
            TextView tv = null;
            switch (pType) {
                case 1:
                    pTitle = "满减";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout1.addView(tv);
                    title1.setText(pTitle);
                    break;
                case 2:
                    pTitle = "折扣";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout2.addView(tv);
                    title2.setText(pTitle);
                    break;

                case 4:
                    pTitle = "返券";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout4.addView(tv);
                    title4.setText(pTitle);
                    break;

                case 6:
                    pTitle = "满赠";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout6.addView(tv);
                    title6.setText(pTitle);
                    // The grid only shows when gift data is present. On the first pass the map is
                    // null, so the grid keeps its layout default. The goods list is looked up by
                    // this entry's rule id, and the map may hold nothing for that id. Its rules and
                    // goods join those of the gift promotions before it, paired by index as
                    // PromotionGridViewAdapter reads them.
                    if (proGoodMaps != null) {
                        List<BLGoodsPropInfo.PropInfoItem.Rules> rules = proInfos.get(i).getRules();
                        List<BLPromotionGoods> goods = proGoodMaps.get(proInfos.get(i).getRuleid());
                        if (rules != null && goods != null) {
                            // E.g. 3 rules and 2 goods give 2 pairs, so the third rule is dropped.
                            int pairs = Math.min(rules.size(), goods.size());
                            giftRules.addAll(rules.subList(0, pairs));
                            giftGoods.addAll(goods.subList(0, pairs));
                        }
                        gridView6.setVisibility(View.VISIBLE);
                        // A new adapter is set for each gift entry over the growing lists, so
                        // after the last gift entry the grid shows every pair gathered.
                        gridView6.setAdapter(new PromotionGridViewAdapter(context, giftRules, giftGoods));
                    }
                    break;
                case 11:
                    pTitle = "团购";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout11.addView(tv);
                    title11.setText(pTitle);
                    break;

                case 12:
                    pTitle = "抢购";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout12.addView(tv);
                    title12.setText(pTitle);
                    break;
                case 13:
                    pTitle = "闪购";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout13.addView(tv);
                    title13.setText(pTitle);
                    break;
                case 14:
                    pTitle = "秒杀";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout14.addView(tv);
                    title14.setText(pTitle);
                    break;
                case 15:
                    pTitle = "品牌特卖";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout15.addView(tv);
                    title15.setText(pTitle);
                    break;
                case 19:
                    pTitle = "全球购";
                    tv = new TextView(context);
                    tv.setLayoutParams(lp);
                    tv.setText(proInfos.get(i).getMemo());
                    tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
                    prop_layout19.addView(tv);
                    title19.setText(pTitle);
                    break;
            }
        }
        // Rows are attached only after all entries are placed, since attaching depends on each row
        // already having memo lines.
        addLayoutViews();
    }

    /**
     * 加载展开后的优惠信息
     */
    private void addLayoutViews() {
        // Rows attach in a fixed rule-type order, not in the order of proInfos; e.g. entries of
        // types 12 then 1 still show the 满减 row above the 抢购 row.
        if (prop_layout1.getChildCount() > 0) {
            container.addView(item_propinfo1);
        }

        if (prop_layout2.getChildCount() > 0) {
            container.addView(item_propinfo2);
        }
        if (prop_layout3.getChildCount() > 0) {
            container.addView(item_propinfo3);
        }
        if (prop_layout4.getChildCount() > 0) {
            container.addView(item_propinfo4);
        }
        if (prop_layout6.getChildCount() > 0) {
            container.addView(item_propinfo6);
        }
        if (prop_layout11.getChildCount() > 0) {
            container.addView(item_propinfo11);
        }
        if (prop_layout12.getChildCount() > 0) {
            container.addView(item_propinfo12);
        }
        if (prop_layout13.getChildCount() > 0) {
            container.addView(item_propinfo13);
        }
        if (prop_layout14.getChildCount() > 0) {
            container.addView(item_propinfo14);
        }
        if (prop_layout15.getChildCount() > 0) {
            container.addView(item_propinfo15);
        }
        if (prop_layout19.getChildCount() > 0) {
            container.addView(item_propinfo19);
        }
        scrollview.requestLayout();
    }

    /**
     * 初始化监听器
     */
    private void initClickListener() {
        findViewById(R.id.close).setOnClickListener(mClickListener);
    }

    /**
     * 格式转换：dp-->px
     */
    private int calculateDpToPx(int padding_in_dp) {

        // Rounds to the nearest pixel: 3 dp at density 2.5 is 7.5 + 0.5 = 8.0, cast to 8; at
        // density 1.5 it is 4.5 + 0.5 = 5.0, cast to 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

        return padding_in_px;
    }


    /**
     * For each gift promotion (rule type 6), joins its rule keys with commas, e.g. keys a and b
     * give "a,b", and requests gift goods for them under that entry's rule id; results come back
     * later through proGoods. The returned map of rule id to key list is not used by onCreate.
     */
    protected Map<Integer, String> doGetResources() {
        String productIds = "";
        Map<Integer, String> pMaps = new HashMap<Integer, String>();
        for (int i = 0; i < proInfos.size(); i++) {
            if (6 == proInfos.get(i).getRuletype()) {
                for (int j = 0; j < proInfos.get(i).getRules().size(); j++) {
                    productIds = productIds + proInfos.get(i).getRules().get(j).getKey() + ",";
                }
                // Drops the trailing comma that the inner loop leaves.
                productIds = productIds.substring(0, productIds.length() - 1);
                pMaps.put(proInfos.get(i).getRuleid(), productIds);
                mViewModel.getSearchGifts(this,productIds, proInfos.get(i).getRuleid());
            }
            // Reset after every entry so keys from one gift promotion never carry into the next.
            productIds = "";
        }
        return pMaps;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void proGoods(final Map<Integer, List<BLPromotionGoods>> proGoodMaps) {
       ((Activity)context).runOnUiThread(new Runnable() {
           @Override
           public void run() {
               // Order matters: the old rows are cleared and detached first, initView inflates
               // fresh ones, and addItemViews fills them using the gift map.
               removeAllViews();
               initView();
               addItemViews(proGoodMaps);
           }
       });
    }
    /**
     * Empties the old rows and their memo containers and detaches every row from container, so a
     * rebuild starts from an empty list.
     */
    protected void removeAllViews(){
        item_propinfo1.removeAllViews();
        prop_layout1.removeAllViews();
        item_propinfo2.removeAllViews();
        prop_layout2.removeAllViews();
        item_propinfo4.removeAllViews();
        prop_layout4.removeAllViews();
        item_propinfo6.removeAllViews();
        prop_layout6.removeAllViews();
        item_propinfo11.removeAllViews();
        prop_layout11.removeAllViews();
        item_propinfo12.removeAllViews();
        prop_layout12.removeAllViews();
        item_propinfo13.removeAllViews();
        prop_layout13.removeAllViews();
        item_propinfo14.removeAllViews();
        prop_layout14.removeAllViews();
        item_propinfo15.removeAllViews();
        prop_layout15.removeAllViews();
        item_propinfo19.removeAllViews();
        prop_layout19.removeAllViews();
        container.removeAllViews();

    }
}
