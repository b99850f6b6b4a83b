/*
 * Adapter for one page of a paged grid of goods: the page index and the number of items per page
 * decide which slice of the full list this adapter shows. Each cell loads the goods image and
 * name, plus a price formatted to two decimals with the ¥ sign.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLEveryOneBuying;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerGVItemAdapter extends BaseAdapter {
    private Context context;
    private int index, pageItemCount;
    private List<BLEveryOneBuying.Goods> goods;

    public ViewPagerGVItemAdapter(
            Context context,
            List<BLEveryOneBuying.Goods> goods,
            int index,
            int pageItemCount) {
        this.context = context;
        this.index = index;
        this.pageItemCount = pageItemCount;
        // Copies every item from index * pageItemCount to the end of the list, not just one page;
        // getCount limits how many of them are shown.
        this.goods = new ArrayList<BLEveryOneBuying.Goods>();
        totalSize = goods.size();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_goods_default)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_goods_default)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        int list_index = (index * pageItemCount);
        for (int i = list_index; i < goods.size(); i++) {
            this.goods.add(goods.get(i));
        }
    }

    private DisplayImageOptions options;
    /**
     * Size of the full list passed in, not of the copied slice; getCount uses it to size the last
     * page.
     */
    private int totalSize;

    @Override
    public int getCount() {
        // pageItemCount must be non-zero. Only the page whose index equals totalSize /
        // pageItemCount gets the remainder: with 10 items and 4 per page, pages 0 and 1 show 4
        // items and page 2 shows 10 - 8 = 2. With 8 items, pages 0 and 1 show 4 each.
        int size = (totalSize / pageItemCount);
        return index == size ? (totalSize - (pageItemCount * index)) : pageItemCount;
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder iv;
        if (convertView == null) {
            iv = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.evbuying_gridview_item, null);
            iv.iv_icon = (ImageView) convertView.findViewById(R.id.gv_item_icon);
            iv.tv_name = (TextView) convertView.findViewById(R.id.gv_item_Name);
            iv.tv_price = (TextView) convertView.findViewById(R.id.gv_item_Price);
            convertView.setTag(iv);
        } else {
            iv = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(goods.get(position).getUrl(), iv.iv_icon, options);
        iv.tv_name.setText(goods.get(position).getGoods_sales_name());
        // The price string is parsed as a double and formatted with two decimals, so "12.5"
        // becomes ¥12.50; text that cannot be parsed throws NumberFormatException.
        DecimalFormat df = new DecimalFormat("0.00");
        String price = "¥" + df.format(Double.valueOf(goods.get(position).getSale_price()));
        iv.tv_price.setText(price);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name, tv_price;
    }
}
