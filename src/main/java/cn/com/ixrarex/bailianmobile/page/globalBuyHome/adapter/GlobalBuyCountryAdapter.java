/*
 * Fills a grid of country banners in which each cell is a bare ImageView sized by getCellSize and
 * filled through Universal Image Loader. Loaded bitmaps are tracked as weak references for
 * recyleBitmap, which hands them to GlobalBuyController.recyleBitmaps and stops the tracking.
 * Tapping a cell opens the "globalBuyCountryView" page with the item's jump id, prefixed with
 * 9999, as countryId, as long as the weakly held context is still an Activity.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.GlobalBuyController;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 环球购国家adapter
 */
public class GlobalBuyCountryAdapter extends ArrayAdapter<BLResourceItem> {

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private WeakReference<Context> mContext;

    private ArrayList bitmapList = new ArrayList<WeakReference<Bitmap>>();

    public GlobalBuyCountryAdapter(Context context) {
        super(context, R.layout.globalbuy_category_cell);
        this.mContext = new WeakReference<>(context);
    }

    /**
     * Three cells share the screen width left after both side margins and two 2dp gaps, and the
     * height keeps a 405:524 width-to-height ratio. For example, a 1080px screen with 30px margins
     * and 6px gaps gives (1080 - 60 - 12) / 3 = 336 wide and 336 * 524 / 405 = 434 high under
     * integer division.
     */
    public static Point getCellSize(Context context) {
        Point point = Displays.getScreenSize(context);
        int itemWidth = (point.x - (int) context.getResources().getDimension(R.dimen.globalbuy_margin_x) * 2 - Displays.dp2px(context, 2f) * 2) / 3;//根据屏幕宽度，计算九宫格单元格大小
        int itemHeight = itemWidth * 524 / 405;  //根据宽度，计算高度
        return new Point(itemWidth, itemHeight);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell is the ImageView itself, created once with the computed size and a loading
        // background; recycled cells are reused as they are, so no holder is needed.
        if (convertView == null) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundResource(R.drawable.icon_banner_loading);
            Point size = getCellSize(getContext());
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(size.x, size.y);
            iv.setLayoutParams(lp);
            convertView = iv;
        }
        ImageView iv = (ImageView) convertView;
        final BLResourceItem item = getItem(position);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_banner_loading)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_banner_loading)
                .cacheOnDisk(true)//加入缓存中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        mImageLoader.displayImage(item.getMediaUrl(), iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Uses the same guard as the category adapter: nothing is recorded after
                // recyleBitmap nulls the list, nor for a recycled bitmap.
                if (loadedImage != null && !loadedImage.isRecycled() && bitmapList != null) {
                    bitmapList.add(new WeakReference<Bitmap>(loadedImage));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = mContext.get();
                // Skips navigation when the context has been collected, since get returns null, or
                // when it is not an Activity.
                if (ctx instanceof Activity) {
                    // The jump id gets the same 9999 prefix that GlobalBuyViewModel.setCategoryid
                    // adds to category ids, so jump id 12 becomes "999912".
                    String params = String.format("{\"countryId\":\"9999%s\"}", item.getJumpId());
                    PageManager.getInstance().navigate((Activity) ctx, "globalBuyCountryView", params);
                }
            }
        });
        return convertView;
    }

    /**
     * Call this once the grid is gone; afterwards the list is null and no further bitmaps are
     * tracked.
     */
    public void recyleBitmap() {
        GlobalBuyController.recyleBitmaps(bitmapList);
        bitmapList = null;
    }
}
