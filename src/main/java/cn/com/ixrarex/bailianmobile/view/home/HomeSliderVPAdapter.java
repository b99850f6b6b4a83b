/*
 * Supplies banner pages to a ViewFlow: each page inflates the banner layout, optionally shows the
 * item's deploy name, and loads the item's media URL through Universal Image Loader. When the
 * first bitmap arrives, its size scaled to the screen width fixes one shared height and width,
 * which are applied to each loaded image and pushed to the ViewFlow. Both the load callback and
 * click handling read the ViewFlow, so setViewFlow must be called before images finish loading or
 * pages are clicked. With infinite looping on, positions beyond the list wrap by modulo.
 */
package cn.com.ixrarex.bailianmobile.view.home;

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
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.data.entity.BLHomeResources1;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeSliderVPAdapter  extends BaseAdapter {
	
	/**
	 * Banner entries; a null or empty list makes getCount report no pages.
	 */
	private List<BLHomeResources1.ResourcesIDItem> rIdItems;
	private WeakReference<Context> context;//hold weak reference of context to prevent memory leak
    private WeakReference<Activity> mActivity;//hold weak reference of activity to prevent memory leak
	
	/**
	 * Stamped onto the clicked item by AdOnClick before the item is passed to the jump manager.
	 */
	private String resourceId;
	
	/**
	 * Assigned only through setViewFlow; the image-load callback and AdOnClick both call get() on
	 * it, so it is null until that call.
	 */
	public WeakReference<ViewFlow> viewFlow;

    //banner view height&width
    protected int viewH;
    /**
     * Both stay zero until the first bitmap loads; after that the pair is reused for every later
     * image and never recomputed.
     */
    protected int viewW;

	/**
	 * Captured once in the constructor and used as the modulo divisor in getPosition.
	 */
	private int size = 0;//图片数量
	/**
	 * Starts false; only setInfiniteLoop turns it on.
	 */
	private boolean isInfiniteLoop;//是否循环播放
    public boolean isDisplayTitle = false;

    /**
     * 广告banner
     * @param context
     * @param rIdItems
     * @param isDisplayTitle 是否展示标题
     */
    public HomeSliderVPAdapter(Context context, List<BLHomeResources1.ResourcesIDItem> rIdItems, boolean isDisplayTitle, String resourceId) {
        this.context = new WeakReference<>(context);
        // The cast requires the passed context to be an Activity; the same object is held under
        // both references.
        this.mActivity = new WeakReference<>((Activity)context);
        this.rIdItems = rIdItems;
        this.isDisplayTitle = isDisplayTitle;
		if(rIdItems != null ) {
			size = rIdItems.size();
		}
		isInfiniteLoop = false;
		this.resourceId = resourceId;
	}

    public void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = new WeakReference<>(viewFlow);
    }
	
	/**
	 * With looping on, reports Integer.MAX_VALUE pages so the ViewFlow can keep scrolling forward;
	 * otherwise the list size, and zero for a null or empty list.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return (rIdItems != null && rIdItems.size() > 0) ? (isInfiniteLoop ? Integer.MAX_VALUE : rIdItems.size()) : 0;
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Maps an adapter position to a list index: with looping and 3 items, position 7 becomes 7
		// % 3 = 1; without looping the position is used unchanged, and a zero size skips the
		// modulo so nothing divides by zero.
		return size != 0?(isInfiniteLoop ? position % size : position): position;
	}
	
	@Override
	public Object getItem(int arg0) {
		// No item object is exposed; entries are reached only inside getView and the click
		// handler.
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A recycled view already carries its holder in its tag, so findViewById runs only on
		// first inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context.get()).inflate(
					R.layout.bannerview, null);
			holder.title = (TextView) convertView.findViewById(R.id.banner_title);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.banner_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BLHomeResources1.ResourcesIDItem item = rIdItems.get(getPosition(position));
        if (isDisplayTitle) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(item.getDeployName());
        }else{
			holder.title.setVisibility(View.GONE);
		}
		// Options are rebuilt on each call; RGB_565 and IN_SAMPLE_INT lower the memory used by the
		// decoded banner bitmap.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.icon_banner_loading) // 设置图片下载期间显示的图片
	        .showImageForEmptyUri(R.drawable.icon_banner_expect) // 设置图片Uri为空或是错误的时候显示的图片
	        .showImageOnFail(R.drawable.icon_banner_loading) // 设置图片加载/解码过程中错误时候显示的图片
	        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .build();
		ImageLoader.getInstance().displayImage(
				rIdItems.get(getPosition(position)).getMediaUrl(),
				holder.imageView,
				options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        //do nothing
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        //do nothing
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (bitmap != null){
                            // Worked example: a 1080-pixel-wide screen and a 720x300 bitmap give
                            // scale 1.5 and height 450, so every banner becomes 1080x450.
                            if (viewH == 0 ){
                                Resources resources = context.get().getResources();
                                DisplayMetrics dm = resources.getDisplayMetrics();
                                int w = dm.widthPixels ;
                                float temp = (float)w/ bitmap.getWidth();
                                float h = (float)temp*bitmap.getHeight();
                                viewH = (int)h;
                                viewW = w;
                            }

                            //设置图片的高度，宽度
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            // Applied on each successful load, including reused views, so every
                            // image matches the size derived from the first one.
                            params.height = viewH;
                            params.width = viewW;
                            view.setLayoutParams(params);

                            if (viewFlow.get() != null) {
                                params = viewFlow.get().getLayoutParams();
                                // Only resets the ViewFlow's params when the height differs,
                                // avoiding a relayout for each image.
                                if (params.height != viewH) {
                                    params.height = viewH;

                                    //通知viewFlow改变大小
                                    viewFlow.get().setLayoutParams(params);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        //do nothing
                    }
                }
		);

        // A new listener is attached on each bind; it ignores this page's position and acts on the
        // ViewFlow's selected item.
        holder.imageView.setOnClickListener(new AdOnClick());
		return convertView;
	}
	
	/**
	 * Caches the two child views of an inflated banner, stored on it through setTag.
	 */
	private static class ViewHolder {
		ImageView imageView;
		TextView title;
	}
	
	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public HomeSliderVPAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		// Returns the adapter so the call can be chained after construction; changing it later
		// alters both getCount and the index mapping.
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	class AdOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The selected index is resolved twice, once to stamp resourceId and once to hand the
			// same item to the jump manager, with the host Activity as the jump origin.
			rIdItems.get(getPosition(viewFlow.get().getSelectedItemPosition()))
					.setResourceId(resourceId);
			
			//点击进入广告页
			IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(
					mActivity.get(),
					rIdItems.get(getPosition(viewFlow.get().getSelectedItemPosition())));
		}
	}
}
