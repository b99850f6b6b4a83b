/*
 * Binds rows of a savings goods list, each row showing the first ShopEntity of its inner list. A
 * row shows the item's image, name, selling point, sale and original prices, purchase count and a
 * sold-out marker. getView reuses a HolderView kept in the view tag and sizes a line view to the
 * original price text. A tap opens the detail page only when the item is available. Unlike
 * LimitBuyAdapter there is no time-slot rule, so availability alone decides both the look and the
 * click.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Name : RaidersSaveMoneyAdapter.java
 * @Description : 省钱攻略适配器
 */
public class RaidersSaveMoneyAdapter extends BaseAdapter{
    /**
     * Only element 0 of each inner list is displayed.
     */
    private List<List<ShopEntity>> mList;
    /**
     * Held weakly; inflating, getString and navigation each read it when needed.
     */
    private WeakReference<Context> weak;
    public RaidersSaveMoneyAdapter(List<List<ShopEntity>> list,Context context) {
        mList = list;
        weak = new WeakReference<Context>(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole inner list, not the displayed entity.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        // Lookups are cached in the tag on first inflate; recycled views reuse them, so each field
        // below is reset on every call.
        if(convertView == null){
            holderView = new HolderView();
            convertView = LinearLayout.inflate(weak.get(), R.layout.item_raiderssavemoney, null);

            holderView.shop_img = (ImageView) convertView.findViewById(R.id.shop_img);
            holderView.buy_img = (ImageView) convertView.findViewById(R.id.buy_img);
            holderView.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
            holderView.shop_content = (TextView) convertView.findViewById(R.id.shop_content);
            holderView.quantity_tv = (TextView) convertView.findViewById(R.id.quantity_tv);
            holderView.money_tv = (TextView) convertView.findViewById(R.id.money_tv);
            holderView.original_money = (TextView) convertView.findViewById(R.id.original_money);
            holderView.line = convertView.findViewById(R.id.line);
            holderView.no_shop_img = (ImageView) convertView.findViewById(R.id.no_shop_img);

            convertView.setTag(holderView);
        }else{
            holderView = (HolderView) convertView.getTag();
        }
        final ShopEntity entity = mList.get(position).get(0);
        ImageLoader.getInstance().displayImage(entity.getGoodsImgPath(), holderView.shop_img);

        // An empty value or the literal "null" hides the count with GONE, so its space collapses.
        if(TextUtils.isEmpty(entity.getLimitBuyPersonSum())||"null".equals(entity.getLimitBuyPersonSum())){
            holderView.quantity_tv.setVisibility(View.GONE);
        }else{
            holderView.quantity_tv.setVisibility(View.VISIBLE);
            holderView.quantity_tv.setText(String.format(getString(R.string.purchase),entity.getLimitBuyPersonSum()));
        }
        holderView.shop_name.setText(entity.getGoodsMsg());
        holderView.money_tv.setText(entity.getMarketPrice());
        // Only the original price gets the "¥" prefix; the market price is shown as received.
        holderView.original_money.setText("¥"+entity.getGoodsPrice());
        holderView.shop_content.setText(entity.getProSellPoint());

        // Any value other than "1" counts as unavailable here, whereas LimitBuyAdapter handles "0"
        // separately.
        if(entity.getIsAvailable().equals("1")){
            holderView.buy_img.setBackgroundResource(R.drawable.shop_buy_img);
            holderView.no_shop_img.setVisibility(View.GONE);
        }else{
            holderView.buy_img.setBackgroundResource(R.drawable.no_shop_buy_img);
            holderView.no_shop_img.setVisibility(View.VISIBLE);
        }


        // Measured after setText, so the width includes the "¥" prefix.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holderView.original_money.measure(w, h);
        ViewGroup.LayoutParams lp=holderView.line.getLayoutParams();
        // The line is 1.1 times the measured text width, truncated to an int: 60 px gives 66.
        lp.width = (int) (holderView.original_money.getMeasuredWidth()*1.1);//设置宽度
        holderView.line.setLayoutParams(lp);

        // A new listener on each bind keeps the closure tied to this row's entity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.getIsAvailable().equals("1")) {
                    Context context = weak.get();
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity for the tap to navigate.
                    if(context!=null) {
                        String param = CommonDefines.genGoodDetailViewParams(entity.getGoodsIdl(),
                                entity.getGoodsImgPath(), entity.getMarketPrice(), entity.getGoodsMsg()).toString();
                        PageManager.getInstance().navigate((Activity) context, "mallcommoditydetailv2", param);
                    }
                }
            }
        });

        return convertView;
    }


    class HolderView{
        ImageView shop_img;
        ImageView buy_img;
        TextView shop_name;
        TextView shop_content;
        TextView quantity_tv;
        TextView money_tv;
        TextView original_money;
        View line;
        ImageView no_shop_img;
    }

    /**
     * Returns "" once the Context is gone, so the formatted count becomes blank instead of
     * failing.
     */
    private String getString(int id){
        Context context = weak.get();
        if(context!=null) {
            return context.getString(id);
        }
        return "";
    }
}
