/*
 * Supplies banner cells for a slider. Each cell loads an item's media image and can show the
 * item's name as a title. On tap it records analytics source data and hands a jump model to the
 * common page jump manager. With infinite looping on, getCount reports Integer.MAX_VALUE and
 * getPosition folds every position back onto the item list, so the slider can keep scrolling in
 * one direction.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GoodsSliderVPAdapter extends BaseAdapter {
    private Context context;
    private List<BLResourceItem> rIdItems;
    private Activity mActivity;
    private BLHomeResources1.ResourcesIDItem advert;
    public boolean isDisplayTitle = false;
    /**
     * Captured once in the constructor and used only for the modulo in getPosition. It stays 0
     * when the list is null, and later changes to the list do not update it.
     */
    private int size;
    private boolean isInfiniteLoop;
    private String resourceId;

    public GoodsSliderVPAdapter(Context context, List<BLResourceItem> rIdItems, boolean isDisplayTitle, String id) {
        this.context = context;
        // The context must be an Activity; the cast fails otherwise.
        mActivity = (Activity) context;
        this.rIdItems = rIdItems;
        this.isDisplayTitle = isDisplayTitle;
        if (rIdItems != null) {
            size = rIdItems.size();
        }
        // Looping starts off; setInfiniteLoop switches it on.
        isInfiniteLoop = false;
        resourceId = id;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : rIdItems.size();
    }

    /**
     * Maps an adapter position to an index in the item list.
     */
    private int getPosition(int position) {
        // For example, with 3 items, position 7 maps to 7 % 3 = 1, the second item.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the list item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bannerview, null);
            holder.title = (TextView) convertView.findViewById(R.id.banner_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.banner_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Options are rebuilt for every cell: placeholders while loading and on failure, a
        // separate image for empty URLs, RGB_565 bitmaps, disk caching and power-of-two
        // downsampling.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_banner_loading)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_banner_loading)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        ImageLoader.getInstance().displayImage(rIdItems.get(getPosition(position)).getMediaUrl(), holder.imageView, options);
        // With titles enabled, the text is set and the view is VISIBLE.
        // Otherwise it is GONE.
        if (isDisplayTitle) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(rIdItems.get(getPosition(position)).getDeployName());
        } else {
            holder.title.setVisibility(View.GONE);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics source fields are written before the jump: location type "1", then the
                // tapped item's resource id and deploy id.
                DigitalAnalyUtils.getInstance().setSourcePageLocationType("1");
                DigitalAnalyUtils.getInstance().setSourcePageLocationID(rIdItems.get(getPosition(position)).getResourceId());
                DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(rIdItems.get(getPosition(position)).getDeployId());
                // The jump model copies the item's jump and display fields and converts jumpType
                // to a String. Its resourceId comes from the constructor argument rather than from
                // the item.
                advert = new BLHomeResources1.ResourcesIDItem();
                advert.setJumpId(rIdItems.get(getPosition(position)).getJumpId());
                advert.setJumpType(String.valueOf(rIdItems.get(getPosition(position)).getJumpType()));
                advert.setJumpUrl(rIdItems.get(getPosition(position)).getJumpUrl());
                advert.setDeployName(rIdItems.get(getPosition(position)).getDeployName());
                advert.setHint(rIdItems.get(getPosition(position)).getHint());
                advert.setResourceId(resourceId);
                advert.setDeployId(rIdItems.get(getPosition(position)).getDeployId());
                IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(mActivity, advert);
            }
        });
        return convertView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor; getCount reads the flag on
     * every call.
     */
    public GoodsSliderVPAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView title;
    }

}
