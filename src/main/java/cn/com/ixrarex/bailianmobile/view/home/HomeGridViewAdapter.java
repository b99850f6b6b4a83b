/*
 * Binds guess-you-like goods into grid cells and opens the detail page when a cell is tapped.
 * getView inflates a cell once, caches its views in a ViewHolder tag and registers the adapter as
 * the cell's click listener. Every bind then stores the current position in the holder, and
 * onClick reads it back to find the goods. Prices arrive as strings and are formatted to two
 * decimals with a yuan sign. Images load through the shared ImageLoader with the options below.
 */
package cn.com.ixrarex.bailianmobile.view.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.data.entity.BLGuessYouLike;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 功能描述: 首页“猜你喜欢”网格的适配adapter<br>
 * 每格：商品图、名称、售价与划线的市场价。点击进入商品详情（mallcommoditydetailv2），
 * 埋点的来源位置记为推荐（类型 "2"），来源 id 与内容 id 取商品所在页的 api、method。
 */
public class HomeGridViewAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * HomeFragment 持有同一个列表，追加新的一页后调用 notifyDataSetChanged。
     */
    private List<BLGuessYouLike.GoodsList> goodsList;

    /**
     * Built once per adapter. The loading drawable covers both loading and failed images, and an
     * empty URL shows the placeholder. RGB_565 with power-of-two sampling keeps decoded bitmaps
     * small, and both memory and disk caching are on.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_banner_loading)
            .showImageForEmptyUri(R.drawable.icon_banner_expect)
            .showImageOnFail(R.drawable.icon_banner_loading)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public HomeGridViewAdapter(Activity activity, List<BLGuessYouLike.GoodsList> goodsList) {
        this.activity = activity;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList == null ? 0 : goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.home_gridview_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.guess_goods_image);
            holder.name = (TextView) convertView.findViewById(R.id.guess_goods_name);
            holder.price = (TextView) convertView.findViewById(R.id.guess_goods_price);
            holder.marketPrice = (TextView) convertView.findViewById(R.id.guess_goods_market_price);
            // Set only when the cell is created; recycled cells keep these paint flags, so they
            // are not applied again on bind.
            holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
            // One listener serves all cells; the cell's position is read from its tag at click
            // time rather than captured here.
            convertView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BLGuessYouLike.GoodsList goods = goodsList.get(position);
        // Updated on every bind, because a recycled cell may have shown another position before.
        holder.position = position;
        holder.name.setText(goods.getGoods_sales_name());
        holder.price.setText(formatPrice(goods.getSale_price()));
        // 市场价高于售价时才显示划线价
        String market = goods.getMarket_price();
        // The prices are compared as text, not as numbers. A market price of "99" with a sale
        // price of "89" shows a struck-through ¥99.00, while identical strings hide the view.
        if (!TextUtils.isEmpty(market) && !market.equals(goods.getSale_price())) {
            holder.marketPrice.setText(formatPrice(market));
            holder.marketPrice.setVisibility(View.VISIBLE);
        } else {
            holder.marketPrice.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(goods.getUrl(), holder.image, options);
        return convertView;
    }

    /**
     * 价格文本转成 "¥12.50"；不是数字时原样显示。
     */
    private String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        try {
            // "3" becomes "¥3.00". Rounding follows DecimalFormat's default half-even mode, so
            // "0.125" becomes "¥0.12".
            return "¥" + new DecimalFormat("0.00").format(Double.valueOf(price));
        } catch (NumberFormatException e) {
            return "¥" + price;
        }
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Ignores a click that arrives after the list has shrunk, when the stored position could
        // point past the end.
        if (holder == null || holder.position >= getCount()) {
            return;
        }
        BLGuessYouLike.GoodsList goods = goodsList.get(holder.position);
        //埋点
        DigitalAnalyUtils.getInstance().setSourcePageLocationType("2");
        DigitalAnalyUtils.getInstance().setSourcePageLocationID(goods.getApi());
        DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(goods.getMethod());
        // Builds the detail-page parameters from sid, image URL, sale price and name, and passes
        // their string form along with the page name.
        String jo = CommonDefines.genGoodDetailViewParams(goods.getSid(), goods.getUrl(),
                goods.getSale_price(), goods.getGoods_sales_name()).toString();
        PageManager.getInstance().navigate(activity, "mallcommoditydetailv2", jo);
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView marketPrice;
        /**
         * Set in getView and read in onClick.
         */
        int position;
    }
}
