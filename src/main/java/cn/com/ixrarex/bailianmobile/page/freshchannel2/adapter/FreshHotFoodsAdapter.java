/*
 * Shows a list of resource items as rows with an image, the item's deploy name as title and its
 * hint as content. Tapping a row copies that item's fields into a ResourcesIDItem, stamps it with
 * the adapter's resourceId and passes it to the common page jump manager along with the hosting
 * activity. Context and activity are held only through weak references, while the item list is
 * kept by reference, so later changes to it show on the next bind.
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
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("deprecation")
public class FreshHotFoodsAdapter extends BaseAdapter {

	private WeakReference<Context> context;
	private List<BLResourceItem> rItems;
	private WeakReference<Activity> mActivity;
	private String resourceId;

	public FreshHotFoodsAdapter(Context context,List<BLResourceItem> rItems, String resourceId) {
		this.context = new WeakReference<Context>(context);
		this.rItems = rItems;
		// The same context is cast to Activity, so the adapter has to be built with an Activity or
		// construction throws ClassCastException.
		this.mActivity = new WeakReference<Activity>((Activity) context);
		this.resourceId = resourceId;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are not reached for it.
		return rItems == null ? 0 : rItems.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and its child views looked up; the holder is stored as the
		// tag so recycled rows skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context.get()).inflate(R.layout.item_freshchannel_lv_imagetiptitle, null);
			holder.mImageView = (ImageView)convertView.findViewById(R.id.imageView);
			holder.mTitle = (TextView)convertView.findViewById(R.id.title);
			holder.mContent = (TextView)convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		addBitmap(rItems.get(position).getMediaUrl(), holder.mImageView); 
		holder.mTitle.setText(rItems.get(position).getDeployName());
		holder.mContent.setText(rItems.get(position).getHint());
		// A new listener is set on every bind, replacing any listener left by the row's previous
		// position. The final position is captured, so the click reads whatever item sits at that
		// index when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BLHomeResources1.ResourcesIDItem rItem = new BLHomeResources1.ResourcesIDItem();
				rItem.setContentText(rItems.get(position).getContentText());
				rItem.setDeployName(rItems.get(position).getDeployName());
				rItem.setHint(rItems.get(position).getHint());
				rItem.setJumpId(rItems.get(position).getJumpId());
				// The numeric jump type is stored as text because the jump model takes a string.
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
	
	class ViewHolder{
		private ImageView mImageView;
		private TextView mTitle;
		private TextView mContent;
	}

	@Override
	public Object getItem(int position) {
		return rItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}	
	
	private void addBitmap(String loadUrl, ImageView imageView) {
		if(imageView != null){
			// A placeholder shows while loading and after a failure, and a separate image shows
			// for an empty URL. RGB_565 uses 2 bytes per pixel instead of 4, and images are
			// downsampled by powers of two.
			DisplayImageOptions options=new DisplayImageOptions.Builder() 
			.showImageOnLoading(R.drawable.icon_banner_loading) 
			.showImageForEmptyUri(R.drawable.icon_banner_expect) 
			.showImageOnFail(R.drawable.icon_banner_loading) 
			.bitmapConfig(Bitmap.Config.RGB_565)// Bitmap.Config.ARGB_8888 default
			.cacheOnDisk(true)// 开启缓存机制
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// ImageScaleType.IN_SAMPLE_POWER_OF_2 default
			.build(); 
			ImageLoader.getInstance().displayImage(loadUrl, imageView, options); 
		}

	}
}
