/*
 * Shows each BLResourceItem as a cell with an image and a caption, reusing cells through a view
 * holder kept in the view's tag. Images load through Universal Image Loader, and each bitmap that
 * finishes loading is recorded as a weak reference so recyleBitmap can pass them to
 * GlobalBuyController.recyleBitmaps. Tapping a cell opens the "globalBuyCate" page with the item's
 * jump id and hint as categoryId and categoryName. After recyleBitmap the list is null, and later
 * image loads are no longer recorded.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.GlobalBuyController;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GlobalBuyCategoryAdapter extends ArrayAdapter<BLResourceItem> {

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Held weakly so the adapter does not keep the page's context alive; the click handler reads
     * it at tap time.
     */
    private WeakReference<Context> mContext;

    /**
     * Raw list of weak bitmap references filled by the image-load callbacks and set to null by
     * recyleBitmap.
     */
    private ArrayList bitmapList = new ArrayList<WeakReference<Bitmap>>();

    public GlobalBuyCategoryAdapter(Context context) {
        super(context, R.layout.globalbuy_category_cell);
        this.mContext = new WeakReference<>(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolde viewHolde;
        // A new cell is inflated and its image and label views are cached in a holder, while
        // recycled cells reuse the holder stored in their tag.
        if (convertView == null){
            convertView = View.inflate(getContext(), R.layout.globalbuy_category_cell, null);
            viewHolde = new MyViewHolde();
            viewHolde.iv = (ImageView) convertView.findViewById(R.id.image);
            viewHolde.tv = (TextView) convertView.findViewById(R.id.lable);
            convertView.setTag(viewHolde);
        }else {
            viewHolde = (MyViewHolde) convertView.getTag();
        }
        final BLResourceItem item = getItem(position);
        // Placeholder drawables cover loading, an empty URL and failure, and RGB_565 with integer
        // sampling keeps decoded bitmaps smaller.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_banner_loading)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_banner_loading)
                .cacheOnDisk(true)//加入缓存中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        mImageLoader.displayImage(item.getMediaUrl(), viewHolde.iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmapList check stops loads that finish after recyleBitmap from touching
                // the nulled list, and recycled bitmaps are not recorded.
                if (loadedImage != null && !loadedImage.isRecycled() && bitmapList != null) {
                    bitmapList.add(new WeakReference<Bitmap>(loadedImage));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });
        viewHolde.tv.setText(item.getHint());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = mContext.get();
                // Builds the page parameters as a JSON string; for example, jump id 12 and hint
                // Food give {"categoryId":"12", "categoryName":"Food"}.
                String params = String.format("{\"categoryId\":\"%s\", \"categoryName\":\"%s\"}",
                        item.getJumpId(), item.getHint());
                PageManager.getInstance().navigate((Activity) ctx, "globalBuyCate", params);
            }
        });
        return convertView;
    }

    private class MyViewHolde{
        ImageView iv;
        TextView tv;
    }

    /**
     * Call this when the cells are no longer shown: the bitmaps recorded so far go to the
     * controller, and tracking stops.
     */
    public void recyleBitmap() {
        GlobalBuyController.recyleBitmaps(bitmapList);
        bitmapList = null;
    }
}
