/*
 * Fills a grid that pairs promotion rules with promotion goods by position. The rules supply each
 * cell's name, its quantity and the key used for image matching. The goods supply the stock
 * string, the goods id and the image path. The cell count is the smaller of the two list sizes, so
 * both lists can be indexed by any shown position, and a null list gives an empty grid.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLGoodsPropInfo;
import cn.com.ixrarex.data.entity.BLPromotionGoods;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PromotionGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<BLGoodsPropInfo.PropInfoItem.Rules> rules;
    private List<BLPromotionGoods> goods;

    public PromotionGridViewAdapter(Context context, List<BLGoodsPropInfo.PropInfoItem.Rules> rules, List<BLPromotionGoods> goods) {
        this.context = context;
        this.rules = rules;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        if (rules == null || goods == null)
            return 0;
        else {
            // For example, 3 rules and 2 goods give 2 cells.
            return rules.size() > goods.size() ? goods.size() : rules.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the rule, not the goods entry, at this position.
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh cell is inflated, and its four views are cached in a holder stored as the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_promotion_gridview, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.goodname);
            viewHolder.stock = (TextView) convertView.findViewById(R.id.stock);
            viewHolder.tag = (TextView) convertView.findViewById(R.id.tag_nogood);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(rules.get(position).getName());
        // The rule quantity is shown with an "x" prefix; for example, 2 shows as "x2".
        viewHolder.stock.setText("x" + rules.get(position).getQty());
        // isInventory is parsed as an integer stock count. A positive count hides the sold-out
        // tag, and zero, a negative value, null or empty text shows it. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(goods.get(position).getIsInventory())) {
            int stockNum = Integer.valueOf(goods.get(position).getIsInventory());
            if (stockNum > 0) {
                viewHolder.tag.setVisibility(View.GONE);
            } else {
                viewHolder.tag.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tag.setVisibility(View.VISIBLE);
        }

        // The goods default icon serves as both the loading and the failure image, with the banner
        // image shown for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.drawable.icon_goods_default)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_goods_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

        // Loads this cell's goods image when some rule's key equals its goodsId. If no rule
        // matches, no image is requested.
        for (int i = 0; i < rules.size(); i++) {
            // equals is called on each scanned rule's key, so every rule checked before a match
            // needs a non-null key. The match may be found at any index, not only at this
            // position.
            if (rules.get(i).getKey().equals(goods.get(position).getGoodsId())) {
                ImageLoader.getInstance().displayImage(goods.get(position).getGoodsImgPath(),
                        viewHolder.imageView, options);
                break;
            }
        }

        return convertView;
    }

    /**
     * Unlike the other holders in this package, this one is a non-static inner class, so each
     * instance keeps a reference to the adapter.
     */
    class ViewHolder {
        private TextView name;
        private TextView stock;
        private TextView tag;
        private ImageView imageView;
    }
}
