/*
 * Fills a list of hot-brand cells, each showing one BLResourceItem's image at full width and a
 * fixed 45dp height. getView loads the item's media URL through the shared ImageLoader and keeps a
 * weak reference to every decoded bitmap in bitmapList. recyleBitmap later hands that list to
 * GlobalBuyController.recyleBitmaps. A tap copies the item into a BLHomeResources1.ResourcesIDItem
 * and passes it to IBLCommonPageJumpManager, but only while the held context is still an Activity.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.GlobalBuyController;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GlobalBuyHotBrandsAdapter extends ArrayAdapter<BLResourceItem> {
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Raw list of WeakReference<Bitmap> entries filled by load callbacks; it becomes null after
	 * recyleBitmap, which stops further tracking.
	 */
	private ArrayList bitmapList = new ArrayList();
	/**
	 * Held weakly so the adapter doesn't keep an Activity alive; each tap checks it again.
	 */
	private WeakReference<Context> mContext;
	
	public GlobalBuyHotBrandsAdapter(Context context)
	{
		super(context, R.layout.globalbuy_hotbrands_cell);
		mContext = new WeakReference<Context>(context);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// Recycled views are reused as they are; no holder is kept, so the image view is looked up
    	// again on every bind.
    	if(convertView==null)
    	{
    		convertView = View.inflate(getContext(), R.layout.globalbuy_hotbrands_cell, null);
    		// -1 is MATCH_PARENT, so the cell spans the list width at a fixed 45dp height.
    		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, Displays.dp2px(getContext(), 45));
            convertView.setLayoutParams(lp);
            convertView.setBackgroundResource(R.drawable.globalbuy_hotbrand_cell_background);
    	}
        
        ImageView iv = (ImageView) convertView.findViewById(R.id.image);
        
        final BLResourceItem item = getItem(position);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_banner_loading) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_banner_expect)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_banner_loading)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)//图片的解码类型//
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();//构建完成
        // A fresh listener is made on each bind; a load that finishes after recyleBitmap sees a
        // null list and is not recorded.
        mImageLoader.displayImage(item.getMediaUrl(), iv,options,new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap b) {
				if(b!=null && !b.isRecycled() && bitmapList!=null){
					bitmapList.add(new WeakReference(b));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
        	
        });
        
        // The listener is replaced on each bind, so a recycled view always jumps with the item now
        // at its position.
        convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Context ctx = mContext.get();
				// A collected (null) context or a non-Activity context makes the tap do nothing.
				if (ctx instanceof Activity) 
				{
					BLHomeResources1.ResourcesIDItem advert = new BLHomeResources1.ResourcesIDItem();
					advert.setContentText(item.getContentText());
					advert.setDeployName(item.getDeployName());
					advert.setHint(item.getHint());
					advert.setJumpId(item.getJumpId());
					// The jump type is converted to a string because the advert model takes it as
					// text.
					advert.setJumpType(String.valueOf(item.getJumpType()));
					advert.setJumpUrl(item.getJumpUrl());
					advert.setMediaUrlObject(item.getMediaUrl());
					advert.setPicDesc1(item.getPicDesc1());
					advert.setPicDesc2(item.getPicDesc2());
        			
					IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel((Activity)ctx, advert);
				}
				
			}
        	
        } );
        
        return convertView;
    }

	/**
	 * Run this only once the list is done with, since bitmaps loaded afterwards are no longer
	 * tracked.
	 */
	public void recyleBitmap(){
		GlobalBuyController.recyleBitmaps(bitmapList);
		bitmapList = null;
		
	}
	
}
