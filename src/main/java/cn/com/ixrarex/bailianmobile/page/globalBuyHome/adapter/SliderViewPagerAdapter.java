/*
 * Drives an auto-advancing banner ViewPager over BLResourceItems. The constructor builds one
 * ImageView per item up front and starts each image load. It also posts a SliderChangeRunnable
 * that moves to the next page every five seconds and reposts itself until detach is called. Pages
 * are those prebuilt views, added and removed by instantiateItem and destroyItem, with each view
 * serving as its own page key. Loaded bitmaps are tracked weakly in bitmapList so that
 * recyleBitmap can hand them to GlobalBuyController.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.GlobalBuyController;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SliderViewPagerAdapter extends PagerAdapter {
    
    /**
     * In seconds; multiplied by 1000 for the millisecond delay that postDelayed expects.
     */
    private static final int SLIDER_CHANGE_INTERVAL = 5; // 5S 自动切换图片

    private List<BLResourceItem> mItems;  
    private List<ImageView> mImageViews;  
    private ViewPager mViewPager;
    private WeakReference<Context> mContext;
    private int width;
    /**
     * Only the runnable changes this, so a swipe by the user doesn't change where the next
     * automatic step lands.
     */
    private int mCurItem;
    private Handler mHandler;
    /**
     * Read by the runnable; once it is true, the loop stops reposting.
     */
    private boolean mIsDetached; 
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ArrayList bitmapList = new ArrayList();

    public SliderViewPagerAdapter(Context context, List<BLResourceItem> array, ViewPager vp) {
    	// Full screen width in pixels, used as the width of every banner image.
    	width = context.getResources().getDisplayMetrics().widthPixels;
        mContext = new WeakReference<Context>(context);
        mViewPager = vp;
        
        mItems = array;
        // The page count is fixed here, since getCount reads this list rather than mItems.
        mImageViews = new ArrayList<ImageView>();  
        for(int i=0;i<mItems.size();i++)
        {
        	ImageView imageView = new ImageView(context);  
        	LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        	mParams.setMargins(0, 0, 0, 0);
        	imageView.setLayoutParams(mParams);
        	imageView.setPadding(0, 0, 0, 0);
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
        			.showImageOnLoading(R.drawable.icon_banner_loading) //设置图片在下载期间显示的图片
        			.showImageForEmptyUri(R.drawable.icon_banner_expect)//设置图片Uri为空或是错误的时候显示的图片
        			.showImageOnFail(R.drawable.icon_banner_loading)  //设置图片加载/解码过程中错误时候显示的图片
        			.cacheInMemory(false)//设置下载的图片是否缓存在内存中
        			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        			.bitmapConfig(Bitmap.Config.RGB_565)//图片的解码类型//
        			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        			.build();//构建完成
	
        	mImageLoader.displayImage(mItems.get(i).getMediaUrl(), imageView,options, new ImageLoadingListener(){

    			@Override
    			public void onLoadingStarted(String url, View view) {
    				
    			}

    			@Override
    			public void onLoadingFailed(String url, View view, FailReason failReason) {
    				
    			}

    			@Override
    			public void onLoadingComplete(String url, View view, Bitmap b) {
    				// Loads that finish after recyleBitmap find a null list and are not tracked.
    				if(b!=null && !b.isRecycled() && bitmapList!=null){
    					bitmapList.add(new WeakReference(b));
    				}

					ImageView img = (ImageView)view;
					if(img != null){
						// FIT_XY stretches the bitmap to fill the new bounds set below.
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						// The height is scaled by the view's current aspect ratio (or the bitmap's
						// while the view is not laid out yet) so the view
						// fills the screen width. For example, a 540 x 200 view on a 1080 px
						// screen becomes 400 tall.
						ViewGroup.LayoutParams lp =  view.getLayoutParams();
						float height = img.getWidth() > 0
								? (float)width/img.getWidth()*img.getHeight()
								: (b != null && b.getWidth() > 0 ? (float)width/b.getWidth()*b.getHeight() : lp.height);
						lp.height = (int)height;
						lp.width = width;
						img.setLayoutParams(lp);
						img.setImageBitmap(b);
					}
    			}

    			@Override
    			public void onLoadingCancelled(String url, View view) {
    				
    			}
            	
            });
        	
            imageView.setOnClickListener(new BLResourceItemClickHandler(mContext.get(),mItems.get(i)));
            imageView.setTag(mItems.get(i));
            mImageViews.add(imageView);  
        }

        mHandler = new Handler();
        // With no items, no timer is started at all.
        if (array.size() > 0) {
        	mHandler.postDelayed(new SliderChangeRunnable(), SLIDER_CHANGE_INTERVAL * 1000);
		}
    }

    /** 
     * 从 ViewPager 中删除集合中对应索引的 View 对象 
     */  
    @Override  
    public void destroyItem(View container, int position, Object object) {  
        ((ViewPager) container).removeView((View) object);  
    }  

    @Override  
    public int getCount() {  
        return mImageViews.size();  
    }  

    /** 
     * 这是ViewPager适配器的关键，要将View返回给ViewPager 
     */  
    @Override  
    public Object instantiateItem(View container, int position) {  
        // Pages come from the prebuilt list, so no view is created anew for any position.
        ImageView iv = mImageViews.get(position);  
        BLResourceItem tag = (BLResourceItem) iv.getTag();  
        ((ViewPager) container).addView(iv);  
        return iv;  
    }  

    /** 
     * 是否将显示的ViwPager页面与instantiateItem返回的Key对象联系起来 
     * 这里我们就让他们两个就是同一个对象 
     */  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // instantiateItem returns the view itself, so an identity check is all that is needed.
        return view == object;  
    }  
    
    /**
     * Only stops rescheduling; a callback already posted still runs once and advances one more
     * page.
     */
    public void detach() {
		mIsDetached = true;
	}

    /** 
     * ViewPager 切换下一页的任务 
     */  
    private class SliderChangeRunnable implements Runnable {

		@Override
		public void run() {
			if (mItems.size() > 0) {
				// Wraps to the first page after the last; with three items the order is 0, 1, 2,
				// 0.
				mCurItem = (mCurItem + 1) % mItems.size();
				mViewPager.setCurrentItem(mCurItem);
			}

			// loop
			if (!mIsDetached) {
				mHandler.postDelayed(this, SLIDER_CHANGE_INTERVAL * 1000);
			}
		};
	};
	
	/**
	 * Call this once the banner is no longer shown, since bitmaps loaded afterwards are not
	 * recorded.
	 */
	public void recyleBitmap(){
		GlobalBuyController.recyleBitmaps(bitmapList);
		bitmapList = null;
	}
	
}
