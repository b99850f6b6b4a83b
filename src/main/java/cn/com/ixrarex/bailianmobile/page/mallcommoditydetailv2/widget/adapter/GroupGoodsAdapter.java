/*
 * Shows the bundle packages of the current product, one row per package, in a list. Each row
 * starts collapsed: a horizontal strip of the package's sub-goods. Tapping the row header expands
 * it into a vertical list with the package price, the saving, and buy or add-to-cart buttons. The
 * data comes from the view model's details when the adapter is built, and getView resets each
 * recycled row to the collapsed state. The buy and cart taps build a JSON body from the product
 * details plus the package's binding goods id, then hand it to the view model with the hosting
 * context as the Observer. The hosting context must be an Activity that implements
 * java.util.Observer, because the click handlers cast it to both.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv2.IBLCommodityViewModel;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Observer;

public class GroupGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<BLProductDetails.GroupGoods> groupGoods;
    private IBLCommodityViewModel mViewModel;
    /**
     * The product-level details are kept so that request bodies take price, pictures, store and
     * price type from the product, not from the package.
     */
    private BLProductDetails details;

    public GroupGoodsAdapter(Context context, IBLCommodityViewModel mViewModel) {
        this.context = context;
        this.mViewModel = mViewModel;
        // Both values are read once here, so getDetails() must already be non-null when the
        // adapter is built. A null package list only gives an empty adapter, through the check in
        // getCount.
        this.details = mViewModel.getDetails();
        this.groupGoods = mViewModel.getDetails().getPackageInfoList();
    }

    @Override
    public int getCount() {
        return groupGoods == null ? 0 : groupGoods.size();
    }

    @Override
    public Object getItem(int i) {
        return groupGoods.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh row is inflated and its views are cached in a holder stored as the tag. The
        // horizontal strip is set up only here, because a layout manager needs to be attached only
        // once per RecyclerView.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_commodity_groupgoods, null);
            holder.groupLayout = (RelativeLayout) view.findViewById(R.id.groupLayout);
            holder.groupGoodName = (TextView) view.findViewById(R.id.groupGoodName);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.arrow = (ImageButton) view.findViewById(R.id.arrow);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            holder.listView = (ListView) view.findViewById(R.id.listView);
            holder.groupPrice = (TextView) view.findViewById(R.id.groupPrice);
            holder.reducePrice = (TextView) view.findViewById(R.id.reducePrice);
            holder.payLayout = (LinearLayout) view.findViewById(R.id.payLayout);
            holder.buyNow = (TextView) view.findViewById(R.id.buyNow);
            holder.addCart = (TextView) view.findViewById(R.id.addCart);
            holder.noGood = (TextView) view.findViewById(R.id.noGood);
            initRecyclerView(holder.recyclerView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.groupGoodName.setText(groupGoods.get(i).getShortName());
        holder.price.setText(String.format(context.getString(R.string.price_rmb), formatPrice(groupGoods.get(i).getSalePrice())));
        // Each bind clears the package's selected flag. A row scrolled away and back therefore
        // shows collapsed, and the lines below undo any expanded state the recycled view kept from
        // another package.
        groupGoods.get(i).setSelected(false);
        holder.price.setVisibility(View.VISIBLE);
        // Rotation 0 is the collapsed arrow, and animFlip turns it to 180 on expand.
        holder.arrow.setRotationX(0);
        holder.payLayout.setVisibility(View.GONE);
        holder.listView.setVisibility(View.GONE);
        holder.recyclerView.setVisibility(View.VISIBLE);
        // A new strip adapter is made on every bind, so the strip always shows this package's
        // sub-goods.
        holder.recyclerView.setAdapter(new GroupGoodsRecyclerViewAdapter(context, groupGoods.get(i).getSubGoodsInfos()));
        holder.groupPrice.setText(String.format(context.getString(R.string.price_rmb), formatPrice(groupGoods.get(i).getSalePrice())));
        // The numeric saving is turned into text before formatPrice. For example, 5.0 becomes
        // "5.0" and is shown as "5.00" in the price_rmb pattern.
        holder.reducePrice.setText(String.format(context.getString(R.string.price_rmb), formatPrice(String.valueOf(groupGoods.get(i).getReducePrice()))));
        // The listeners are rebound on every bind so that a recycled view's handlers capture this
        // row's package, not the one it showed before.
        add2cart(holder.addCart, groupGoods.get(i));
        buyNow(holder.buyNow, groupGoods.get(i));
        groupLayout(holder, groupGoods.get(i));
        return view;
    }

    /**
     * Called once per inflated row. It makes the sub-goods strip scroll sideways and tells the
     * RecyclerView that content changes do not alter its size.
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
    }

    /**
     * The holder is static, so it holds no reference to the adapter.
     */
    private static class ViewHolder {
        private RelativeLayout groupLayout;
        private TextView groupGoodName;
        private TextView price;
        private ImageButton arrow;
        private RecyclerView recyclerView;
        private ListView listView;
        private TextView groupPrice;
        private TextView reducePrice;
        private LinearLayout payLayout;
        private TextView buyNow;
        private TextView addCart;
        private TextView noGood;
    }

    /**
     * 格式化价格
     */
    protected String formatPrice(String price) {
        // The "0.00" pattern gives exactly two decimals and at least one integer digit, with
        // DecimalFormat's default HALF_EVEN rounding. For example, "12.5" becomes "12.50" and
        // "0.456" becomes "0.46". Double.valueOf throws NumberFormatException on non-numeric text
        // and NullPointerException on null.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(Double.valueOf(price));
    }

    /**
     * 加入到购物车
     */
    protected void add2cart(View view, final BLProductDetails.GroupGoods goods) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is checked when the button is tapped, not when the row is bound, so a
                // login made after the row was bound is honoured.
                if (isLogin()) {
                    // The context is cast to Observer here; a context that is not one throws
                    // ClassCastException on the tap.
                    mViewModel.addToCartNew((Observer) context, getRequestData(goods));
                } else {
                    BLToast.showToast(context, context.getString(R.string.nologin_msg));
                    PageManager pageManager = PageManager.getInstance();
                    // Logged-out users are sent to the "login" page, which needs the context to be
                    // an Activity.
                    pageManager.navigate((Activity) context, "login", null);
                }
            }
        });
    }

    /**
     * 立即购买
     */
    protected void buyNow(View view, final BLProductDetails.GroupGoods goods) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isLogin()) {
                    // This matches add2cart except that the same request body goes to the view
                    // model's buyNow.
                    mViewModel.buyNow((Observer) context, getRequestData(goods));
                } else {
                    BLToast.showToast(context, context.getString(R.string.nologin_msg));
                    PageManager pageManager = PageManager.getInstance();
                    pageManager.navigate((Activity) context, "login", null);
                }

            }
        });

    }

    /**
     * The package's selected flag holds the expand state. Because getView clears that flag, the
     * first tap after a bind always expands the row.
     */
    protected void groupLayout(final ViewHolder holder, final BLProductDetails.GroupGoods goods) {
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (goods.isSelected()) {
                    goods.setSelected(false);
                    // Collapsing mirrors the reset in getView, except that the arrow is animated
                    // back from 180 to 0.
                    holder.price.setVisibility(View.VISIBLE);
                    animFlip(holder.arrow, 180, 0);
                    holder.listView.setVisibility(View.GONE);
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    holder.recyclerView.setAdapter(new GroupGoodsRecyclerViewAdapter(context, goods.getSubGoodsInfos()));
                    holder.payLayout.setVisibility(View.GONE);
                } else {
                    goods.setSelected(true);
                    // INVISIBLE rather than GONE keeps the price's space, so the header does not
                    // reflow while expanded.
                    holder.price.setVisibility(View.INVISIBLE);
                    animFlip(holder.arrow, 0, 180);
                    holder.recyclerView.setVisibility(View.GONE);
                    holder.listView.setVisibility(View.VISIBLE);
                    holder.listView.setAdapter(new GroupGoodsListViewAdapter(context, goods.getSubGoodsInfos()));
                    // This runs after setAdapter so the height helper works on the newly attached
                    // sub-goods rows.
                    BLUtils.setListViewHeightBasedOnChildren(holder.listView);
                    holder.payLayout.setVisibility(View.VISIBLE);

                    // A stock count of zero or less hides both buy buttons and shows the sold-out
                    // label instead.
                    if (goods.getStockNum() > 0) {
                        holder.buyNow.setVisibility(View.VISIBLE);
                        holder.addCart.setVisibility(View.VISIBLE);
                        holder.noGood.setVisibility(View.GONE);
                    } else {
                        holder.buyNow.setVisibility(View.GONE);
                        holder.addCart.setVisibility(View.INVISIBLE);
                        holder.noGood.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 获取requestbody
     */
    protected JsonObject getRequestData(BLProductDetails.GroupGoods goods) {
        JsonObject requestData = new JsonObject();
        // The quantity is fixed at one. Only goodsId comes from the package; every other field
        // comes from the product details.
        requestData.addProperty("goodsNumber", "1");
        // The key salePrice takes details.getPrice(), while originalPrice below takes
        // details.getSalePrice().
        requestData.addProperty("salePrice", details.getPrice());
        // The body carries the first picture's URL, or an empty string when there are no pictures.
        if (details.getPictures() != null && !details.getPictures().isEmpty()) {
            requestData.addProperty("goodsPicUrl", ((BLProductDetails.Pictures) details.getPictures().get(0)).getUrl());
        } else {
            requestData.addProperty("goodsPicUrl", "");
        }
        requestData.addProperty("originalPrice", details.getSalePrice());
        requestData.addProperty("goodsName", details.getGoodsSalesName());
        requestData.addProperty("goodsId", goods.getBindingGoodsSid());
        // Price type 6 sends type "11" and price type 13 sends type "13", each with the active
        // code as the rule. For these two types getActiveCode() must be non-null. Any other price
        // type sends neither key.
        if (details.getPriceType() == 6) {
            requestData.addProperty("rule", details.getActiveCode().toString());
            requestData.addProperty("type", "11");
        } else if (details.getPriceType() == 13) {
            requestData.addProperty("rule", details.getActiveCode().toString());
            requestData.addProperty("type", "13");
        }

        // deviceNo is added only when present, while MPShopID is always sent, as an empty string
        // when there is no store.
        if (details.getDeviceNo() != null) {
            requestData.addProperty("deviceNo", details.getDeviceNo().toString());
        }
        if (details.getStore() != null) {
            requestData.addProperty("MPShopID", details.getStore().getSid());
        } else {
            requestData.addProperty("MPShopID", "");
        }

        return requestData;
    }

    /**
     * 是否已经登录
     */
    private boolean isLogin() {
        return AppContext.getInstance().isLogin();
    }

    protected void animFlip(View v, int start, int end) {
        // The arrow flips around its horizontal axis in 200 ms: 0 to 180 on expand, and 180 to 0
        // on collapse.
        ObjectAnimator.ofFloat(v, "rotationX", start, end).setDuration(200).start();
    }
}
