/*
 * Fills the vertical list shown when a package row is expanded, one row per sub-good. Each row
 * shows the sub-good's image, its sale name, its properties as "name:value " pairs, and a quantity
 * label. GroupGoodsAdapter creates a new instance on each expand, passing the package's sub-goods
 * list. A null list yields no rows.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GroupGoodsListViewAdapter extends BaseAdapter {
    private Context context;
    private List<BLProductDetails.GroupGoods.SubGoodsInfos> goodsInfos;

    public GroupGoodsListViewAdapter(Context context, List<BLProductDetails.GroupGoods.SubGoodsInfos> goodsInfos) {
        this.context = context;
        this.goodsInfos = goodsInfos;
    }

    @Override
    public int getCount() {
        return goodsInfos == null ? 0 : goodsInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh row is inflated, and its four views are cached in a holder stored as the
        // tag. Recycled rows reuse those cached references.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_groupgoods_listview, null);
            holder.image = (ImageView) view.findViewById(R.id.imageView1);
            holder.name = (TextView) view.findViewById(R.id.textView2);
            holder.prop = (TextView) view.findViewById(R.id.textView3);
            holder.num = (TextView) view.findViewById(R.id.textView1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The image is requested on every bind, so a recycled ImageView gets this row's picture in
        // place of the old one.
        addBitmap(goodsInfos.get(i).getPictureUrl(), holder.image);
        holder.name.setText(goodsInfos.get(i).getGoodsSalesName());
        // The property text is set only when the property list is non-null.
        if (goodsInfos.get(i).getPropList() != null) {
            holder.prop.setText(getProp(goodsInfos.get(i).getPropList()));
        }

        // The quantity shows only above one; for example, 3 is shown as "x3". With one or fewer,
        // the view is made INVISIBLE, so it still keeps its space in the row.
        if (goodsInfos.get(i).getNum() > 1) {
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText("x" + goodsInfos.get(i).getNum());
        } else {
            holder.num.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private static class ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView prop;
        private TextView num;
    }

    /**
     * The ImageView is null-checked before loading. The options set a loading image, which is also
     * used on failure, and a separate image for an empty URI. They also decode in RGB_565, using
     * two bytes per pixel, cache on disk, and downsample by powers of two.
     */
    private void addBitmap(String uri, ImageView img) {
        if (img != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(
                            R.drawable.icon_banner_loading)
                    .showImageForEmptyUri(R.drawable.icon_banner_expect)
                    .showImageOnFail(R.drawable.icon_banner_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .imageScaleType(
                            ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
            ImageLoader.getInstance().displayImage(uri, img, options);
        }

    }

    /**
     * 拼接属性名和属性值，以空格分隔
     */
    private String getProp(List<BLProductDetails.GroupGoods.SubGoodsInfos.PropList> propList) {
        // Each property becomes "name:value " with a trailing space. For example, Color=Red and
        // Size=L give "Color:Red Size:L ", and an empty list gives "".
        String prop = "";
        for (int i = 0; i < propList.size(); i++) {
            prop = prop + propList.get(i).getName() + ":" + propList.get(i).getValue() + " ";
        }
        return prop;
    }
}
