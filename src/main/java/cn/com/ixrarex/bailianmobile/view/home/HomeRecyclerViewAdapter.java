/*
 * Adapts a goods list to RecyclerView rows, showing each item's name, activity price and
 * struck-through original price to two decimals, and loading its picture. The adapter itself is
 * the click listener for every row: bind stores the row position as the view's tag, and a tap
 * reads it back to look up the good. It then navigates to the product detail page through
 * PageManager, with parameters built by CommonDefines. The context given to the constructor must
 * be an Activity, because clicks cast it.
 */
package cn.com.ixrarex.bailianmobile.view.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.data.entity.BLBActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 功能描述: 首页商品推荐的适配adapter<br>
 */
public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.ViewHolder>
        implements View.OnClickListener {

    private List<BLBActivity.GoodsList> goodLists;
    private Context context;

    public HomeRecyclerViewAdapter(Context context, List<BLBActivity.GoodsList> goodLists) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show after the usual
        // adapter notify calls.
        this.goodLists = goodLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_home_recyclerview, viewGroup, false);
        // The listener is attached once at creation. Because the position comes from the tag set
        // in bind, a recycled view always resolves to its current row.
        view.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // "0.00" always gives two decimals, so "12.5" shows as "12.50" and "3" as "3.00".
        DecimalFormat df = new DecimalFormat("0.00");

        viewHolder.name.setText(goodLists.get(i).getGoodsName());
        // Prices go through toString and Double.valueOf, so a non-numeric price throws
        // NumberFormatException here.
        viewHolder.actPrice.setText("¥" + df.format(Double.valueOf(goodLists.get(i).getActPrice().toString())));
        viewHolder.oriPrice.setText("¥" + df.format(Double.valueOf(goodLists.get(i).getGoodsPrice().toString())));
        viewHolder.oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The loading placeholder doubles as the failure image, and an empty URI gets its own
        // image. RGB_565 and power-of-two downsampling keep bitmaps small, and results are cached
        // on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_banner_loading)
                .showImageForEmptyUri(R.drawable.icon_banner_expect).showImageOnFail(R.drawable.icon_banner_loading)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(goodLists.get(i).getGoodsPic(), viewHolder.imageView, options);
        // The row position is stored here and read back in onClick.
        viewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return goodLists == null ? 0 : goodLists.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is a boxed Integer, so parsing its text gives back the bound position.
        BLBActivity.GoodsList good = goodLists.get( Integer.valueOf(view.getTag().toString()));
        String jo = CommonDefines.genGoodDetailViewParams(good.getGoodsCode(), good.getGoodsPic(), good.getActPrice().toString(),good.getGoodsName()).toString();
        // The cast requires that the adapter was built with an Activity.
        PageManager.getInstance().navigate((Activity)context, "mallcommoditydetailv2", jo);
    }


    /**
     * Caches the four child views so bind does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView actPrice;
        public TextView oriPrice;
        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.textView);
            actPrice = (TextView) v.findViewById(R.id.textView1);
            oriPrice = (TextView) v.findViewById(R.id.textView2);
            imageView = (ImageView) v.findViewById(R.id.imageView1);
        }
    }
}
