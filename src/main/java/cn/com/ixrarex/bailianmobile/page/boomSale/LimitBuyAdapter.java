/*
 * Binds a list of goods groups to rows of a timed sale list, showing only the first ShopEntity of
 * each inner list. getView reuses a HolderView kept in the view tag, then fills the image, texts
 * and purchase count. It picks the button colour, button text and whether the price shows by
 * comparing the adapter's hour with LimitBuyFragment.now_hour. Finally it sizes a line view to the
 * width of the original price text. The Context is held weakly, so inflating, string lookup and
 * navigation all read it on demand, and strings fall back to "" once it is gone.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
 * @Name : LimitBuyAdapter.java
 * @Description : 秒杀适配器
 */
public class LimitBuyAdapter extends BaseAdapter {
    /**
     * Each outer entry is one row; only element 0 of each inner list is ever displayed or passed
     * to the detail page.
     */
    private List<List<ShopEntity>> mList;
    /**
     * A weak reference, so the adapter does not keep the Context alive; getString and the click
     * handler check it for null before use.
     */
    private WeakReference<Context> weak;
    /**
     * The slot hour this adapter shows, set through setHour; while it is greater than
     * LimitBuyFragment.now_hour, prices show as "???" and taps are ignored.
     */
    private int hour;
    public LimitBuyAdapter(List<List<ShopEntity>> list,Context context) {
        mList = list;
        weak = new WeakReference<Context>(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole inner list for the row, not the single entity that getView displays.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        // A fresh view is inflated once and its child lookups are cached in the tag; a recycled
        // view brings its old holder, so every field below must be set on each call or stale
        // values from another row stay visible.
        if(convertView == null){
            holderView = new HolderView();
            convertView = LinearLayout.inflate(weak.get(), R.layout.item_limitbuy,null);
            holderView.buy_now = (Button) convertView.findViewById(R.id.buy_now);
            holderView.shop_name_tv = (TextView) convertView.findViewById(R.id.shop_name_tv);
            holderView.shop_num_tv = (TextView) convertView.findViewById(R.id.shop_num_tv);
            holderView.shop_menoy_tv = (TextView) convertView.findViewById(R.id.shop_menoy_tv);
            holderView.original_money = (TextView) convertView.findViewById(R.id.original_money);
            holderView.line = convertView.findViewById(R.id.line);
            holderView.shop_img = (ImageView) convertView.findViewById(R.id.shop_img);
            holderView.shop_null =(ImageView) convertView.findViewById(R.id.shop_null_img);
            holderView.top_layout = (LinearLayout) convertView.findViewById(R.id.top_layout);
            convertView.setTag(holderView);
        }else{
            holderView = (HolderView) convertView.getTag();
        }
        final ShopEntity entity = mList.get(position).get(0);

        // Alternates the wide margin by position: position 0 gets padding 30 left and 15 right,
        // position 1 gets 15 left and 30 right.
        if(position % 2 == 0){
            holderView.top_layout.setPadding(30,15,15,15);
        }else{
            holderView.top_layout.setPadding(15,15,30,15);
        }

        ImageLoader.getInstance().displayImage(entity.getGoodsImgPath(), holderView.shop_img);
        // Both an empty value and the literal string "null" count as missing; INVISIBLE keeps the
        // text's space so rows keep the same height.
        if(TextUtils.isEmpty(entity.getLimitBuyPersonSum())||"null".equals(entity.getLimitBuyPersonSum())) {
            holderView.shop_num_tv.setVisibility(View.INVISIBLE);
        }else{
            holderView.shop_num_tv.setVisibility(View.VISIBLE);
            holderView.shop_num_tv.setText(String.format(getString(R.string.purchase),entity.getLimitBuyPersonSum()));
        }
        holderView.shop_name_tv.setText(entity.getGoodsMsg());
        holderView.original_money.setText(entity.getGoodsPrice());

        // "1" shows the item as buyable and "0" shows the sold-out marker; any other value skips
        // both branches.
        if(entity.getIsAvailable().equals("1")){
            holderView.shop_null.setVisibility(View.GONE);
            // For a later slot, the button turns dark grey with the open_grab text and the sale
            // price is hidden as "???".
            if (hour > LimitBuyFragment.now_hour) {
                holderView.buy_now.setBackgroundColor(Color.parseColor("#444444"));
                holderView.shop_menoy_tv.setText("???");
                holderView.buy_now.setText(getString(R.string.open_grab));
            } else {
                holderView.buy_now.setBackgroundColor(Color.parseColor("#ff355c"));
                holderView.buy_now.setAlpha(0.8f);
                holderView.buy_now.setText(getString(R.string.buy_now));
                holderView.shop_menoy_tv.setText(entity.getMarketPrice());
            }
        }else if(entity.getIsAvailable().equals("0")){
            holderView.shop_null.setVisibility(View.VISIBLE);
            holderView.buy_now.setBackgroundColor(Color.parseColor("#adadad"));
            holderView.buy_now.setText(getString(R.string.buy_now));
            // A sold-out item uses the same hour rule to decide between "???" and the real price.
            holderView.shop_menoy_tv.setText(hour > LimitBuyFragment.now_hour ? "???" : entity.getMarketPrice());
        }

        // A new listener is set on each bind, replacing the previous one, so the closure always
        // holds this row's entity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.getIsAvailable().equals("1")) {
                    // Taps do nothing for a later slot or for any item whose availability is not
                    // "1".
                    if (hour > LimitBuyFragment.now_hour) {
                        return;
                    }
                    Context context = weak.get();
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity for navigation to work.
                    if(context!=null) {
                        String param = CommonDefines.genGoodDetailViewParams(entity.getGoodsIdl(),
                                entity.getGoodsImgPath(), entity.getMarketPrice(), entity.getGoodsMsg()).toString();
                        PageManager.getInstance().navigate((Activity) context, "mallcommoditydetailv2", param);
                    }
                }
            }
        });

        // UNSPECIFIED specs let the price text report its natural width, whatever its parent
        // allows.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holderView.original_money.measure(w, h);
        ViewGroup.LayoutParams lp=holderView.line.getLayoutParams();
        // The line is 1.1 times the text width, truncated: a 95 px text gives 104.5, stored as
        // 104.
        lp.width = (int) (holderView.original_money.getMeasuredWidth()*1.1);//设置宽度
        holderView.line.setLayoutParams(lp);

        return convertView;
    }

    class HolderView{
        Button buy_now;
        TextView shop_name_tv;
        TextView shop_num_tv;
        TextView shop_menoy_tv;
        TextView original_money;
        View line;
        ImageView shop_img;
        ImageView shop_null;
        LinearLayout top_layout;
    }
    public List<List<ShopEntity>> getmList() {
        return mList;
    }

    /**
     * Only swaps the reference; the adapter itself does not notify the list view.
     */
    public void setmList(List<List<ShopEntity>> mList) {
        this.mList = mList;
    }


    /**
     * Returns "" once the Context is gone, so String.format then yields "" and the count text is
     * blank.
     */
    private String getString(int id){
        Context context = weak.get();
        if(context!=null) {
            return context.getString(id);
        }
        return "";
    }

    public int getHour() {
        return hour;
    }

    /**
     * Read on every bind, so rows change only when they are next drawn.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }
}
