/*
 * Binds rows of a product list, where each entry of data is a group of RowsBean and every row
 * shows only the group's first item. getView fills the shared mViewHolder field and then calls
 * isGlobalPurchase, isAutotrophyDate, price and showCutGiftsFull, which all write into that
 * holder, so it must be assigned first. The tagLayout value "listview" turns on the cart button,
 * the fixed row height and the tab padding before global-purchase names; other values leave these
 * out. A cart click logs an analytics shop action and, for sellable goods, hands the item to
 * AddShoppingCart; a logged-out user is sent to the login page after a delay instead.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.productshowlist.AddShoppingCart;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SidesUtiles;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.data.entity.BLProductShowList.ResultInfoBean.PageModelBean.RowsBean;

import com.digitalanalytics.api.DigitalAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class HomeListViewAdapter extends BaseAdapter {
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private List<List<RowsBean>> data;
    private Context context;
    private ViewHolder mViewHolder;
    /**
     * Row height in pixels for the listview layout, converted once from 140 dp in the constructor.
     */
    private int px;
    /**
     * Grey used for the name and badge text of goods that cannot be sold.
     */
    private String huise = "#999999";
    private MongoliaLayer mongoliaLayer;
    private AddShoppingCart mAddShoppingCart;
    private int layout;//用于判断（是加载那个layout）
    /**
     * Holds the boolean last returned by MongoliaLayer when a logged-out user taps the cart.
     */
    private boolean setMongoliaVisibility;
    private String tagLayout;
    private Html.ImageGetter getter;
    /**
     * Filled by particulars with a spanned image built from a drawable resource id.
     */
    CharSequence charSequence;
    private DisplayImageOptions options;
    private OnShoppingAnimation onShoppingAnimation;
    /**
     * Price text with size spans; price() rebuilds it and getView reads it right after, so price()
     * must run before each setText that uses it.
     */
    private SpannableString styledText;

    public void setSetMongoliaVisibility(boolean setMongoliaVisibility) {
        this.setMongoliaVisibility = setMongoliaVisibility;
    }


    public boolean isSetMongoliaVisibility() {
        return setMongoliaVisibility;
    }

    public void setMongoliaLayer(MongoliaLayer mongoliaLayer) {
        this.mongoliaLayer = mongoliaLayer;
    }

    public HomeListViewAdapter(Context context,
                               List<List<RowsBean>> data, AddShoppingCart mAddShoppingCart, int layout, String tagLayout) {
        this.layout = layout;
        this.context = context;
        this.data = data;
        px = Displays.dp2px(context, 140);
        // Loading and failed images both show the default goods icon, an empty URI shows a
        // separate icon, and loaded images are cached on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_goods_default)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_goods_default).cacheOnDisk(true)
                .build();
        this.mAddShoppingCart = mAddShoppingCart;
        this.tagLayout = tagLayout;//用于判断加载那个layout
    }

    public void setData(List<List<RowsBean>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the group's first bean, the same one the row displays.
        return data == null ? null : data.get(position).get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // layout is the resource id given to the constructor, so one adapter class serves
            // different row layouts.
            convertView = LayoutInflater.from(context).inflate(layout, null);

            initview(mViewHolder, convertView);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        if ("listview".equals(tagLayout)) {
            // The listener is set on every bind, not only on inflation, so a recycled row's button
            // acts on the position it now shows. shoppingcart is looked up only in "listview"
            // mode, which is why the listener is attached only then.
            mViewHolder.shoppingcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shoppingCartClick(position);
                }
            });
        }
        if (data != null && data.size() > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            // The market price string is formatted to two decimals behind the currency sign:
            // "12.5" becomes "￥12.50".
            String price = "￥" + df.format(Double.valueOf((data.get(position).get(0).getMarketPrice())));
            String namedata = data.get(position).get(0).getGoodsMsg();
            // An isAvailable of "0" gives the greyed style: grey name and badges, the out-of-stock
            // label shown and the itembg background. Any other value takes the normal branch, with
            // a red price and a white background.
            if (data.get(position).get(0).getIsAvailable().equals("0")) {//isAvailable:是否可售 0不可售格式变化，无伙图片数字和文字颜色（）
                isGlobalPurchase(huise, huise, R.drawable.shap_pro_hui, position, namedata);
                isAutotrophyDate("#ffffff", R.drawable.shap_pro_ziyinghui, position);//自营,云仓
                price(price);
                mViewHolder.price.setTextColor(context.getResources().getColor(R.color.commodity_color_b));
                mViewHolder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                showCutGiftsFull(R.drawable.shap_pro_hui, huise);
                if (mViewHolder.shoppingcart != null) {
                    if ("listview".equals(tagLayout)) {
                        mViewHolder.shoppingcart.setImageResource(R.drawable.i_shopping_wu);
                        // The cart button is hidden for activity types "11" and "13", for groups
                        // holding more than one bean, and for beans whose isMultiTypeBind is "1";
                        // otherwise it is shown. The same rule repeats in the sellable branch,
                        // where only the icon differs.
                        if (!"11".equals(data.get(position).get(0).getActivityType()) && !"13".equals(data.get(position).get(0).getActivityType())) {
                            if (data.get(position).size() > 1 || "1".equals(data.get(position).get(0).getIsMultiTypeBind())) {
                                mViewHolder.shoppingcart.setVisibility(View.GONE);
                            } else {
                                mViewHolder.shoppingcart.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mViewHolder.shoppingcart.setVisibility(View.GONE);
                        }
                    }
                }
                mViewHolder.ll_wuhuo.setVisibility(View.VISIBLE);
                mViewHolder.lineItem.setBackgroundResource(R.drawable.itembg);
            } else {
                isGlobalPurchase("#8859cd", "#333333", R.drawable.shap_pro_quanhui, position, namedata);
                isAutotrophyDate("#ffffff", R.drawable.shap_pro_ziying, position);//自营,云仓
                price(price);
                mViewHolder.price.setTextColor(Color.parseColor("#E6133C"));
                mViewHolder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                showCutGiftsFull(R.drawable.shap_pro_title, "#E6133C");
                if (mViewHolder.shoppingcart != null) {
                    if ("listview".equals(tagLayout)) {
                        mViewHolder.shoppingcart.setImageResource(R.drawable.shopping_cart);
                        if (!"11".equals(data.get(position).get(0).getActivityType()) && !"13".equals(data.get(position).get(0).getActivityType())) {
                            if (data.get(position).size() > 1 || "1".equals(data.get(position).get(0).getIsMultiTypeBind())) {
                                mViewHolder.shoppingcart.setVisibility(View.GONE);
                            } else {
                                mViewHolder.shoppingcart.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mViewHolder.shoppingcart.setVisibility(View.GONE);
                        }
                    }
                }
                // INVISIBLE rather than GONE keeps the label's space, so sellable and unsellable
                // rows keep the same layout.
                mViewHolder.ll_wuhuo.setVisibility(View.INVISIBLE);
                mViewHolder.lineItem.setBackgroundColor(Color.WHITE);
            }
            String totalEvaluate = data.get(position).get(0).getTotalEvaluate();
            String goodRatio = data.get(position).get(0).getGoodRatio();
            int goodRa;
            String str = "";
            // A count of "0" or a ratio of "0" is left out of the text. With totalEvaluate "25"
            // and goodRatio "0.5", the line reads "25条评论\t\t好评50%"; the ratio is a fraction,
            // multiplied by 100 and truncated to an int.
            if (!"0".equals(totalEvaluate)) {
                str = str + totalEvaluate + "条评论\t";
            }
            if (!"0".equals(goodRatio)) {
                goodRa = (int) (Double.parseDouble(goodRatio) * 100);
                str = str + "\t好评" + goodRa + "%";
            }
            mViewHolder.tv_totalEvaluate.setText(str);
            mImageLoader.displayImage(data.get(position).get(0).getGoodsImgPath(),
                    mViewHolder.masterdrawing, options);
        }
        if ("listview".equals(tagLayout)) {
            // Rows in listview mode get full width and the fixed px height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, px));
        }
        return convertView;
    }

    /**
     * Gives the full-cut and full-gift labels the same background and text color, so both follow
     * the row's sellable state.
     */
    private void showCutGiftsFull(int shapProHui, String string) {
        mViewHolder.iv_full_cut.setBackgroundResource(shapProHui);
        mViewHolder.iv_full_cut.setTextColor(Color.parseColor(string));
        mViewHolder.iv_full_gifts.setBackgroundResource(shapProHui);
        mViewHolder.iv_full_gifts.setTextColor(Color.parseColor(string));
    }

    /**
     * Looks up every row view once and stores the holder in the tag, which the recycled path of
     * getView reads back.
     */
    private void initview(ViewHolder mViewHolder, View convertView) {
        mViewHolder.masterdrawing = (ImageView) convertView
                .findViewById(R.id.ImageV);
        mViewHolder.price = (TextView) convertView
                .findViewById(R.id.TextV_jiage);
        mViewHolder.goodsname = (TextView) convertView
                .findViewById(R.id.TextV_miaoshu);
        if ("listview".equals(tagLayout)) {
            mViewHolder.shoppingcart = (ImageView) convertView
                    .findViewById(R.id.ImageV_gouwuche);
        }

        mViewHolder.ll_wuhuo = (TextView) convertView
                .findViewById(R.id.ll_wuhuo);
        mViewHolder.lineItem = (LinearLayout) convertView
                .findViewById(R.id.lineItem);
        mViewHolder.iv_autotrophy = (TextView) convertView
                .findViewById(R.id.iv_autotrophy);
        mViewHolder.iv_autotrophy0 = (TextView) convertView
                .findViewById(R.id.iv_autotrophy0);
        mViewHolder.tv_totalEvaluate = (TextView) convertView.findViewById(R.id.tv_total_evaluate);
        mViewHolder.iv_full_gifts = (TextView) convertView
                .findViewById(R.id.iv_full_gifts);
        mViewHolder.iv_full_cut = (TextView) convertView
                .findViewById(R.id.iv_full_cut);
        convertView.setTag(mViewHolder);
    }

    private void shoppingCartClick(int position) {
        // Only the logged-in branch builds the analytics array, since it reads the member id from
        // the current user.
        if (AppContext.getInstance().isLogin()) {
            RowsBean blgoods = data.get(position).get(0);
            DigitalAnalyUtils utils = DigitalAnalyUtils.getInstance();
            String[] shopActionParams = new String[]{
                    "",
                    "",
                    "",
                    "1",
                    "",
                    "",
                    "",
                    "1",
                    "",
                    "APP",
                    AppContext.getInstance().getUserInfo().getMember_id(),
                    utils.getSourcepagePureURL(),//无参数的来源页面完整路径URL
                    utils.getCurrentPagePureURL(),//无参数的当前页面完整路径URL
                    utils.getSourcePageLocationID(),
                    utils.getSourcePageLocationContentID(),
                    "",
                    utils.getAPPMarket(),
                    utils.getSourcePageLocationType(),
            };
            DigitalAnalytics.fireShopAction5(
                    blgoods.getGoodsId(),
                    blgoods.getGoodsMsg(),
                    "1",
                    blgoods.getMarketPrice(),
                    blgoods.getCategoryid(),
                    "",
                    shopActionParams);
            // Only beans whose isAvailable is "1" reach the cart; the analytics event above is
            // sent either way.
            if (data != null && data.get(position).get(0).getIsAvailable().equals("1")) {
                mAddShoppingCart.getData(data.get(position).get(0));
                if (onShoppingAnimation != null) onShoppingAnimation.setShoppingAnimationdata();
            }

        } else {
            // The mongolia callback runs only for a position still inside data, and mongoliaLayer
            // must have been set before a logged-out user taps the cart.
            if (position < data.size()) {
                setMongoliaVisibility = mongoliaLayer.setMongoliaVisibility();
            }
            SidesUtiles.showToast(context, "请先登陆下吧,亲!!!");
            // After 3000 ms the login page opens; context must be an Activity for this cast to
            // succeed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    PageManager.getInstance().navigate((Activity) context,"login", null);
                }
            }, 3000);
        }

    }

    private void isAutotrophyDate(String string, int autotrophy,
                                  int position) {
        // A yunType of "1" shows the second badge with the given background and text color; any
        // other value removes it with GONE.
        if (data.get(position).get(0).getYunType().equals("1")) {
            mViewHolder.iv_autotrophy0
                    .setBackgroundResource(autotrophy);
            mViewHolder.iv_autotrophy0.setTextColor(Color
                    .parseColor(string));
            mViewHolder.iv_autotrophy0.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.iv_autotrophy0.setVisibility(View.GONE);
        }
    }

    private void isGlobalPurchase(String string, String name, int shapProHui, int position, String namedata) {
        // A goodsType of "8" shows the global-purchase badge. The badge is measured first so that
        // its width can size the tab padding in front of the name.
        if (data.get(position).get(0).getGoodsType().equals("8")) {
            mViewHolder.iv_autotrophy.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int mapW = mViewHolder.iv_autotrophy.getMeasuredWidth();
            if ("listview".equals(tagLayout)) {
                // In listview mode the name is prefixed with tabs from setNullStr in proportion to
                // the badge width; other layouts show the bare name.
                mViewHolder.goodsname.setText(setNullStr(mapW, namedata));
            } else {
                mViewHolder.goodsname.setText(namedata);
            }
            mViewHolder.iv_autotrophy.setBackgroundResource(shapProHui);
            mViewHolder.iv_autotrophy.setTextColor(Color.parseColor(string));
            mViewHolder.iv_autotrophy.setVisibility(View.VISIBLE);//全球购
            mViewHolder.goodsname.setTextColor(Color.parseColor(name));

        } else {
            mViewHolder.iv_autotrophy.setVisibility(View.GONE);
            // Other goods hide the badge and show the name without padding.
            mViewHolder.goodsname.setText(data.get(position).get(0).getGoodsMsg());
            mViewHolder.goodsname.setTextColor(Color.parseColor(name));

        }
    }

    /**
     * 计算指定字号的文字高度
     * @param fontSize 字号
     * @return 文字高度
         */
        public int getFontHeight(float fontSize) {
            Paint paint = new Paint();
            paint.setTextSize(fontSize);
            Paint.FontMetrics fm = paint.getFontMetrics();

            // The height runs from top, which lies above the baseline and is negative, down to
            // descent, then is rounded up and increased by 2: with top -15.1 and descent 4.2 this
            // gives ceil(19.3) + 2 = 22.
            return (int) Math.ceil(fm.descent - fm.top) + 2;

        }


    /**
     * Builds a tab prefix of max(1, bitmapW / 16) tabs and appends namedata: a width of 80 gives 5
     * tabs, and any width under 32 gives 1.
     */
    public String setNullStr(int bitmapW, String namedata) {
        String firstNullStr = "\t";

        while (firstNullStr.length() < (int) bitmapW / 16) {
            firstNullStr = firstNullStr + "\t";
        }
        return firstNullStr + namedata;
    }


    private void particulars(int id, int position) {
        // The getter parses each img src back into an int resource id and loads that drawable at
        // its intrinsic size; the html below puts the id into src so that this parse works.
        getter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable dra = context.getResources().getDrawable(Integer.parseInt(source));
                dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
                return dra;
            }
        };
        String html = "<img src='" + id + "'/>";
        charSequence = Html.fromHtml(html, getter, null);
    }

    /**
     * Implemented by the host; its result is stored in setMongoliaVisibility when a logged-out
     * user taps the cart.
     */
    public interface MongoliaLayer {

        boolean setMongoliaVisibility();

    }

    private void price(String price) {
        styledText = new SpannableString(price);
        // The spans split the formatted price by position. For "￥12.50" (length 6), index 0 (the
        // sign) is small, 1 to 4 ("12.") is large and 4 to 6 ("50") is small, which relies on the
        // two-decimal format from getView.
        styledText.setSpan(new TextAppearanceSpan(context, R.style.sizemin), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(context, R.style.sizemax), 1, price.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(context, R.style.sizemin), price.length() - 2, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    public class ViewHolder {
        ImageView masterdrawing, shoppingcart;
        TextView price;
        TextView goodsname, tv_totalEvaluate, ll_wuhuo, iv_autotrophy, iv_autotrophy0, iv_full_gifts, iv_full_cut;
        LinearLayout lineItem;
    }

    public OnShoppingAnimation getOnShoppingAnimation() {
        return onShoppingAnimation;
    }

    public void setOnShoppingAnimation(OnShoppingAnimation onShoppingAnimation) {
        this.onShoppingAnimation = onShoppingAnimation;
    }

    /**
     * Called after a sellable item is handed to AddShoppingCart; if no listener is set, the call
     * is skipped.
     */
    public interface OnShoppingAnimation {
        void setShoppingAnimationdata();
    }
}
