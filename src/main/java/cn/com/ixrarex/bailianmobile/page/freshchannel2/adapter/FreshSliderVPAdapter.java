/*
 * Feeds banner pages to a ViewFlow, one image per resource item, and opens the matching jump
 * target when a banner is tapped. When the first image finishes loading, a banner size is computed
 * from the screen width and that image's aspect ratio. That size is then applied to every loaded
 * page and to the ViewFlow's height. In loop mode the count is Integer.MAX_VALUE and positions
 * wrap modulo the list size. setViewFlow needs to run before any image completes or any banner is
 * tapped, because both paths call viewFlow.get().
 */
package cn.com.ixrarex.bailianmobile.page.freshchannel2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * banner适配器
 */
public class FreshSliderVPAdapter extends BaseAdapter {
    private final static class ViewHolder {
        ImageView imageView;
    }
    private WeakReference<Context> context;
    /**
     * Zero means no banner size has been computed yet. Once set, both fields are reused for every
     * later page.
     */
    protected int viewH;
    protected int viewW;
    public WeakReference<ViewFlow> viewFlow;
    private List<BLResourceItem> resources;
    /**
     * Captured once in the constructor, so getPosition wraps by the original list length while
     * getCount reads the list's current size.
     */
    private int size = 0;
    private boolean isInfiniteLoop;
    private WeakReference<Activity> mActivity;
    private String resourceId;

    public FreshSliderVPAdapter(Context context,List<BLResourceItem> resources,String resourceId) {
        this.context = new WeakReference<Context>(context);
        this.mActivity = new WeakReference<Activity>((Activity)context);
        this.resources = resources;
        if (null != resources)
            this.size = resources.size();
        isInfiniteLoop = false;
        this.resourceId = resourceId;
    }
    
    public void setViewFlow(ViewFlow vf) {
        this.viewFlow = new WeakReference<ViewFlow>(vf);
    }
    /**
     * For example, with 3 items the count is 3, or Integer.MAX_VALUE when looping. A null or empty
     * list gives 0 in either mode.
     */
    public int getCount() {
        // Infinite loop
        return (resources == null || resources.isEmpty()) ? 0 : (isInfiniteLoop ? Integer.MAX_VALUE : resources.size());
    }

    /**
     * Maps an adapter position to an index in resources, wrapping around when looping.
     */
    private int getPosition(int position) {
        // With size 3 and looping on, position 7 maps to 7 % 3 = 1. When not looping, or when size
        // is 0, the position is returned unchanged.
        return size != 0 ? (isInfiniteLoop ? position % size : position) : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context.get()).inflate(R.layout.bannerview, null);
            holder.imageView = (ImageView) view.findViewById(R.id.banner_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        } 
        // Unlike the list adapter, this uses IN_SAMPLE_INT, so images may be downsampled by any
        // whole factor.
        final DisplayImageOptions options=new DisplayImageOptions.Builder() 
	    .showImageOnLoading(R.drawable.icon_banner_loading) 
	    .showImageForEmptyUri(R.drawable.icon_banner_expect) 
	    .showImageOnFail(R.drawable.icon_banner_loading) 
	    .cacheOnDisk(true)// 开启缓存机制
	    .bitmapConfig(Bitmap.Config.RGB_565)// Bitmap.Config.ARGB_8888 default
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// ImageScaleType.IN_SAMPLE_POWER_OF_2 default
	    .build(); 
        ImageLoader.getInstance().displayImage(resources.get(getPosition(position)).getMediaUrl(), holder.imageView, options ,new ImageLoadingListener() { 
            @Override 
            public void onLoadingStarted(String imageUri, View view) { 

            } 

            @Override
            public void onLoadingFailed(String imageUri,  View view,FailReason failReason) { 
            } 

            @Override 
            public void onLoadingComplete(String imageUri,  View view,Bitmap loadedImage) { 
                // 加载完成后图片等比放大和活动宽度横向铺满
                if (loadedImage != null) {
                    // The size is computed only for the first completed image. For example, a 1080
                    // px wide screen and a 750x300 bitmap give 1080 / 750 * 300 = 432, so viewH is
                    // 432 and viewW is 1080. Later images are forced to that size whatever their
                    // own ratio.
                    if(viewH==0){
                        Resources resources = context.get().getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        float newwidth = dm.widthPixels;
                        /**
                         *	宽度比例算法newwidth/bitmap.getWidth()
                         *	viewwidth/viewheight = orgid/orgih
                         *	orgih/orgid=viewheight/viewwidth
                         *	viewheight =newwidth*(orgih/orgid)
                         *	viewheight = newwidth*orgih/orgid
                         *	viewheight = newwidth*bitmap.getHeight()/bitmap.getWidth();
                         */
                        float newheight = newwidth / loadedImage.getWidth() * loadedImage.getHeight();
                        viewH= (int)newheight;
                        viewW = (int)newwidth;
                    }
                    // Here view is the callback's parameter, the ImageView that was loaded, not
                    // the inflated page. So the image itself is resized.
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = viewH;
                    lp.width = viewW;
                    view.setLayoutParams(lp);
                    if(viewFlow.get()!=null){
                        ViewGroup.LayoutParams vp = viewFlow.get().getLayoutParams();
                        // The ViewFlow's layout params are reset only when its height differs,
                        // which avoids a new layout pass on every image load.
                        if(vp.height!=viewH){
                            vp.height = viewH;
                            viewFlow.get().setLayoutParams(vp);
                        }
                    }
                }
            } 
            @Override 
            public void onLoadingCancelled(String imageUri, View view) { 

            } 
        }); 
        
        // The click handler ignores the bound position and resolves the item when tapped.
        holder.imageView.setOnClickListener(new AdOnClick());
        
        return view;
    }
    
    class AdOnClick implements View.OnClickListener {
        
		@Override
		public void onClick(View v) {
			BLHomeResources1.ResourcesIDItem rItem = new BLHomeResources1.ResourcesIDItem();
			// Each field is taken from the ViewFlow's currently selected position, mapped through
			// getPosition, so the jump follows the banner being shown even in loop mode.
			rItem.setContentText(resources.get(getPosition(viewFlow.get().getSelectedItemPosition())).getContentText());
			rItem.setDeployName(resources.get(getPosition(viewFlow.get().getSelectedItemPosition())).getDeployName());
			rItem.setHint(resources.get(getPosition(viewFlow.get().getSelectedItemPosition())).getHint());
			rItem.setJumpId(resources.get(getPosition(viewFlow.get().getSelectedItemPosition())).getJumpId());
			rItem.setJumpType(String.valueOf(resources.get(getPosition(viewFlow.get().getSelectedItemPosition())).getJumpType()));
			rItem.setJumpUrl(resources.get(getPosition(viewFlow.get().getSelectedItemPosition())).getJumpUrl());
			rItem.setResourceId(resourceId);
			rItem.setDeployId(resources.get(getPosition(viewFlow.get().getSelectedItemPosition())).getDeployId());
			//跳转
			IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(mActivity.get(), rItem);
		}
    	
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor. It does not call
     * notifyDataSetChanged, so the new count applies only once the view re-queries the adapter.
     */
    public FreshSliderVPAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

	@Override
	public Object getItem(int arg0) {
		// Items are not exposed through getItem; it returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// In loop mode the id is the raw position, which can far exceed the list length.
		return arg0;
	}
}
