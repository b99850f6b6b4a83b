/*
 * Fills the horizontal strip in a collapsed package row, one cell per sub-good. Each cell shows a
 * thumbnail, a quantity label, the property values joined by a full-width comma, and a plus icon
 * between items. GroupGoodsAdapter creates a new instance on each bind and on each collapse,
 * passing the package's sub-goods list. A null list gives zero items.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GroupGoodsRecyclerViewAdapter extends RecyclerView.Adapter<GroupGoodsRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<BLProductDetails.GroupGoods.SubGoodsInfos> goodsInfos;

    public GroupGoodsRecyclerViewAdapter(Context context, List<BLProductDetails.GroupGoods.SubGoodsInfos> goodsInfos) {
        this.context = context;
        this.goodsInfos = goodsInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The cell is inflated with the parent but not attached, so its layout params come from
        // the RecyclerView while RecyclerView adds it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_groupgoods_recyclerview, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The same quantity rule as the vertical list: 2 shows "x2", and 1 or less hides the label
        // with INVISIBLE.
        if (goodsInfos.get(i).getNum() > 1) {
            viewHolder.num.setVisibility(View.VISIBLE);
            viewHolder.num.setText("x" + goodsInfos.get(i).getNum());
        } else {
            viewHolder.num.setVisibility(View.INVISIBLE);
        }
        if (goodsInfos.get(i).getPropList() != null) {
            viewHolder.prop.setText(getProp(goodsInfos.get(i).getPropList()));
        }
        // The last cell hides its plus icon, since no item follows it.
        if (i == goodsInfos.size() - 1) {
            viewHolder.plus.setVisibility(View.INVISIBLE);
        }
        // The same loading, empty and failure images as the vertical list. The order of the
        // builder calls does not change the result.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.drawable.icon_banner_loading)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_banner_loading)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(
                        ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(goodsInfos.get(i).getPictureUrl(),
                viewHolder.image, options);
        viewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {
        return goodsInfos == null ? 0 : goodsInfos.size();
    }

    /**
     * 加载活动商品的属性值
     */
    private String getProp(List<BLProductDetails.GroupGoods.SubGoodsInfos.PropList> propList) {
        // The property values are joined with a full-width comma, and the trailing one is then cut
        // off. For example, Red and L give "Red，L，", which becomes "Red，L".
        String prop = "";
        for (int i = 0; i < propList.size(); i++) {
            prop = prop + propList.get(i).getValue() + "，";
        }
        // An empty list returns "" early, which avoids substring(0, -1), a call that would throw.
        if (prop.isEmpty()) {
            return prop;
        }
        return prop.substring(0, prop.length() - 1);
    }

    /**
     * The views are looked up once per holder, when onCreateViewHolder builds it. onBindViewHolder
     * then writes to the public fields directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView num;
        public TextView prop;
        public ImageView plus;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imageView1);
            plus = (ImageView) v.findViewById(R.id.imageView2);
            num = (TextView) v.findViewById(R.id.textView2);
            prop = (TextView) v.findViewById(R.id.textView1);
        }
    }
}
