/*
 * Binds product review rows into list cells: a display name, the review text, a star rating, an
 * avatar and up to three review photos. All images go through addBitmap with one set of
 * placeholder and caching options. Tapping the photo strip opens a popup for that row. Tapping
 * elsewhere on the cell opens the full comments page, using the goods and product ids given at
 * construction.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup.BLCommdityComPics;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.data.entity.BLGoodsComDetails;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GoodsCommentAdapter extends BaseAdapter {
    private List<BLGoodsComDetails.Rows> rows;
    private Context context;
    /**
     * Shared by all rows: getView overwrites it for every cell just before setting the text, so it
     * only ever holds the review of the last bound row.
     */
    private String comment;
    private String goodsSid;
    /**
     * Sent on click as the supplySid value, while goodsSid is sent as productid.
     */
    private String productSid;

    public GoodsCommentAdapter(Context context, List<BLGoodsComDetails.Rows> rows, String goodsSid, String productSid) {
        this.context = context;
        this.rows = rows;
        this.goodsSid = goodsSid;
        this.productSid = productSid;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.commodity_floor_c, null);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.appraisal_name);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.appraisal_content);
            holder.headPic = (ImageView) convertView.findViewById(R.id.head_logo);
            holder.rate = (RatingBar) convertView.findViewById(R.id.appraisal_rating_bar);
            holder.pictures = (LinearLayout) convertView.findViewById(R.id.pictures);
            holder.imageview1 = (ImageView) convertView.findViewById(R.id.imageview1);
            holder.imageview2 = (ImageView) convertView.findViewById(R.id.imageview2);
            holder.imageview3 = (ImageView) convertView.findViewById(R.id.imageview3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String userNameStr;
        // The name is chosen in priority order: anonymous flag "01", then nickname, username, then
        // mobile, with the anonymous label as the fallback when all are empty. For example, a row
        // with no nickname but a username shows BLUtils.formatName(username).
        if ("01".equals(rows.get(position).getIsAnony())) {
            userNameStr = "匿名用户";
        } else if (!TextUtils.isEmpty(rows.get(position).getNickName())) {
            userNameStr = BLUtils.formatName(rows.get(position).getNickName());
        } else if (!TextUtils.isEmpty(rows.get(position).getUsername())) {
            userNameStr = BLUtils.formatName(rows.get(position).getUsername());
        } else if (!TextUtils.isEmpty(rows.get(position).getMobile())) {
            userNameStr = BLUtils.formatMobile(rows.get(position).getMobile());
        } else {
            userNameStr = "匿名用户";
        }
        holder.userName.setText(userNameStr);

        if ("01".equals(rows.get(position).getIsAuto())) {
            comment = "好评！";
        } else if (!TextUtils.isEmpty(rows.get(position).getComments())) {
            comment = rows.get(position).getComments();
        } else {
            comment = "好评！";
        }
        holder.comment.setText(comment);
        holder.rate.setRating(rows.get(position).getScore());

        // When the row has no head picture, nothing is loaded and the avatar view is left as it
        // was.
        if (rows.get(position).getHeadPic() != null) {
            String headPicUrl = rows.get(position).getHeadPic().toString();
            addBitmap(headPicUrl, holder.headPic);
        }
        if (rows.get(position).getPictures() != null) {
            // All three image slots are hidden first, so a recycled cell that showed three photos
            // does not keep the extra ones; then the first min(n, 3) slots are shown. A non-null
            // empty list leaves the strip visible with every slot hidden.
            holder.pictures.setVisibility(View.VISIBLE);
            holder.imageview1.setVisibility(View.GONE);
            holder.imageview2.setVisibility(View.GONE);
            holder.imageview3.setVisibility(View.GONE);
            // This branch is taken for exactly one photo.
            if (rows.get(position).getPictures().size() > 0 && rows.get(position).getPictures().size() == 1) {
                holder.imageview1.setVisibility(View.VISIBLE);
                String url1 = rows.get(position).getPictures().get(0).getUrl();
                addBitmap(url1, holder.imageview1);
            } else if (rows.get(position).getPictures().size() == 2) {
                holder.imageview1.setVisibility(View.VISIBLE);
                holder.imageview2.setVisibility(View.VISIBLE);
                String url1 = rows.get(position).getPictures().get(0).getUrl();
                String url2 = rows.get(position).getPictures().get(1).getUrl();
                addBitmap(url1, holder.imageview1);
                addBitmap(url2, holder.imageview2);
            } else if (rows.get(position).getPictures().size() >= 3) {
                holder.imageview1.setVisibility(View.VISIBLE);
                holder.imageview2.setVisibility(View.VISIBLE);
                holder.imageview3.setVisibility(View.VISIBLE);
                String url1 = rows.get(position).getPictures().get(0).getUrl();
                String url2 = rows.get(position).getPictures().get(1).getUrl();
                String url3 = rows.get(position).getPictures().get(2).getUrl();
                addBitmap(url1, holder.imageview1);
                addBitmap(url2, holder.imageview2);
                addBitmap(url3, holder.imageview3);
            }
        } else {
            holder.pictures.setVisibility(View.GONE);
        }
        holder.pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the whole row, not only the URLs shown in the cell.
                BLCommdityComPics comPics = new BLCommdityComPics(context, rows.get(position));
                comPics.show();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The models object is serialised and then nested as a string inside Content. With
                // goodsSid "A" and productSid "B", the argument is
                // {"models":"{\"productid\":\"A\",\"supplySid\":\"B\"}"}.
                JsonObject models = new JsonObject();
                JsonObject Content = new JsonObject();
                models.addProperty("productid", goodsSid);
                models.addProperty("supplySid", productSid);
                Content.addProperty("models", new Gson().toJson(models));
                // The context must be an Activity for this cast to succeed.
                PageManager.getInstance().navigate((Activity) context, "mallcommoditycomments", new Gson().toJson(Content));
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView userName;
        TextView comment;
        ImageView headPic;
        RatingBar rate;
        LinearLayout pictures;
        ImageView imageview1;
        ImageView imageview2;
        ImageView imageview3;

    }

    /**
     * Null image views are skipped. The options set loading and failure placeholders, a separate
     * image for empty URIs, RGB_565 bitmaps (two bytes per pixel instead of four for ARGB_8888),
     * disk caching and power-of-two downsampling. They are rebuilt on every call.
     */
    private void addBitmap(String uri, ImageView img) {
        if (img != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_banner_loading)
                    .showImageForEmptyUri(R.drawable.icon_banner_expect)
                    .showImageOnFail(R.drawable.icon_banner_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();

            ImageLoader.getInstance().displayImage(uri, img, options);
        }
    }
}
