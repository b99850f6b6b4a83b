/*
 * Lists a set of advert items, one image per row, for the list rows nested inside
 * FreshChannelAdapter. getView reuses a holder tag for the ImageView and loads the item's media
 * through addBitmap, whose listener sizes the image to the full screen width at the bitmap's
 * aspect ratio. It also sets a click listener that turns the item into a jump request carrying the
 * parent row's resource id.
 */
package cn.com.ixrarex.bailianmobile.page.freshchannel2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class FreshFoodsAdapter extends BaseAdapter {

    /**
     * Held weakly. The constructor also reads the screen width and casts to Activity, so it needs
     * an Activity context.
     */
    private WeakReference<Context> context;
    /**
     * Kept as passed in; a null list is reported by getCount as empty.
     */
    private List<BLResourceItem> rItems;
    private int dmwidth;
    private WeakReference<Activity> mActivity;
    /**
     * Resource id of the parent row, copied into every jump request.
     */
    private String resourceId;

    public FreshFoodsAdapter(Context mContext, List<BLResourceItem> rItems, String id) {
        this.context = new WeakReference<Context>(mContext);
        this.rItems = rItems;
        this.dmwidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mActivity = new WeakReference<Activity>((Activity) mContext);
        resourceId = id;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so ListView never asks getItem or getView for a row.
        return rItems == null ? 0 : rItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new views are inflated; recycled ones reuse the holder from their tag.
        if(convertView==null){
            holder = new ViewHolder();
        	convertView=LayoutInflater.from(context.get()).inflate(R.layout.item_lv_fresh_vegetables,null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Factor 1f makes each image span the full screen width.
        addBitmap(rItems.get(position).getMediaUrl(), holder.imageView, 1f);

        // A new listener is set on every bind and captures position, so a recycled row jumps to
        // the item it now shows. The item's fields are read when the row is clicked, not when it
        // is bound.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BLHomeResources1.ResourcesIDItem rItem = new BLHomeResources1.ResourcesIDItem();
	        	rItem.setContentText(rItems.get(position).getContentText());
	        	rItem.setDeployName(rItems.get(position).getDeployName());
	        	rItem.setHint(rItems.get(position).getHint());
	        	rItem.setJumpId(rItems.get(position).getJumpId());
	        	// The jump type is stored in the request as a string.
	        	rItem.setJumpType(String.valueOf(rItems.get(position).getJumpType()));
	        	rItem.setJumpUrl(rItems.get(position).getJumpUrl());
	        	rItem.setResourceId(resourceId);
	        	rItem.setDeployId(rItems.get(position).getDeployId());
	        	
	        	//跳转
	        	IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(mActivity.get(), rItem);
			}
		});
        return convertView;
    }

    /**
     * Same loader setup as in FreshChannelAdapter: placeholders, RGB_565 bitmaps, disk cache, and
     * a resizing listener made for each call.
     */
    private void addBitmap(String uri, ImageView img, float width) {
        if (img != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_banner_loading) // 默认图片
                    .showImageForEmptyUri(R.drawable.icon_banner_expect)
                    .showImageOnFail(R.drawable.icon_banner_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();

            FreshImageLoadingListener imageLoading = new FreshImageLoadingListener(
                    width);
            imageLoading.weak = new WeakReference<ImageView>(img);
            ImageLoader.getInstance()
                    .displayImage(uri, img, options, imageLoading);
        }
    }

    class FreshImageLoadingListener implements ImageLoadingListener {

        WeakReference<ImageView> weak;
        float mwidth = 1;

        public FreshImageLoadingListener(float width) {
            this.mwidth = width;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Resizes only when the view is still reachable and a bitmap arrived. Width is the
            // screen width times mwidth, and height keeps the ratio: a 1080 px screen and a
            // 300x200 bitmap give 1080 / 300 * 200 = 720.
            if (weak.get() != null) {
                if (loadedImage != null) {
                    weak.get().setScaleType(ImageView.ScaleType.FIT_XY);
                    int w = (int) (dmwidth * mwidth);
                    float height = (float) w / loadedImage.getWidth() * loadedImage.getHeight();
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = (int) height;
                    lp.width = w;
                    weak.get().setLayoutParams(lp);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * Static holder, so it keeps no reference to the adapter.
     */
    private static class ViewHolder{
        private ImageView imageView;
    }
}
