/*
 * Builds the recommendation section: each row is one BLResourceItem shown as a full-width banner
 * image above a horizontal RecyclerView of the goods that map holds for that item. getView binds
 * the banner, attaches a new inner MyAdapter for that row's goods, and routes banner taps through
 * BLResourceItemClickHandler. MyAdapter shows the goods and, when there are exactly five, adds a
 * trailing cell that opens the same resource item. A goods tap navigates to the detail page. mList
 * and map must stay in step; add and clear keep them so by updating both together.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.data.entity.BLGoods;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class GlobalBuyRecommendAdapter  extends BaseAdapter {
	
	private WeakReference<Context> weak;
	private List<BLResourceItem> mList;
	private Map<BLResourceItem, List<List<BLGoods>>>  map ;
	private int WindowWidth;
	public GlobalBuyRecommendAdapter(Context context ,List<BLResourceItem> mList, Map<BLResourceItem, List<List<BLGoods>>>  map){
		// Screen width in pixels, fixed at construction and used to scale every banner.
		WindowWidth = context.getResources().getDisplayMetrics().widthPixels;
		weak = new WeakReference<Context>(context);
		this.mList = mList;
		this.map = map;
	}
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 优化成ViewHolder
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When the context is gone, nothing is bound and the given convertView is returned
		// unchanged.
		final Context context = weak.get();
		if(context != null){
			MyHolerView holerView = null;
			if(convertView == null){
				holerView = new MyHolerView();
				convertView = LayoutInflater.from(weak.get()).inflate(R.layout.recommend_item_layout, parent,false);
				holerView.img = (ImageView)convertView.findViewById(R.id.img);
				holerView.img_layout = (RelativeLayout)convertView.findViewById(R.id.img_layout);
				holerView.recyclerView = (RecyclerView)convertView.findViewById(R.id.recyclerView);
				holerView.triangle = (ImageView)convertView.findViewById(R.id.triangle);
				convertView.setTag(holerView);
			}else{
				holerView = (MyHolerView)convertView.getTag();
			}
			
			final ImageView mytriangle = holerView.triangle;
			final RecyclerView rView = holerView.recyclerView;
			final BLResourceItem entity = mList.get(position);
			// A new layout manager and adapter are set on each bind, since a recycled row may now
			// show a different item.
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holerView.recyclerView.setLayoutManager(layoutManager);
			// An item with no map entry yields a null list, which MyAdapter counts as zero goods.
			MyAdapter myAdapter = new MyAdapter(map.get(entity),entity);
			rView.setAdapter(myAdapter);
			holerView.img_layout.setOnClickListener(new BLResourceItemClickHandler(context,entity));
			ImageLoader.getInstance().displayImage(entity.getMediaUrl(), holerView.img, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, final View view, Bitmap b) {
					ImageView img = (ImageView)view;
					if (b != null) {
						if(img != null){
							// The triangle is made visible only after a banner bitmap arrives, and
							// nothing here hides it again, so a recycled row keeps it shown.
							mytriangle.setVisibility(View.VISIBLE);
							int w = WindowWidth;
							// The height keeps the bitmap's aspect ratio at full screen width;
							// e.g. a 750 x 300 bitmap on a 1080 px screen gives 1080 / 750 * 300 =
							// 432.
							float height = (float)w/b.getWidth()*b.getHeight();
							ViewGroup.LayoutParams lp =  view.getLayoutParams();
							lp.height = (int)height;
							lp.width = w;
							img.setLayoutParams(lp);
						}
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		return convertView;
	}
	
	private class MyHolerView{
		ImageView img,triangle;
		RecyclerView recyclerView;
		RelativeLayout img_layout;
	}
	
	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

		private List<List<BLGoods>> myList;
		private BLResourceItem item ;
		
		public MyAdapter(List<List<BLGoods>> myList,BLResourceItem item){
			this.myList = myList;
			this.item = item;
		}
		
		@Override
		public int getItemCount() {
			// Exactly five goods give six cells, the sixth being the extra entry cell; any other
			// size gives that many cells, and null gives none.
			return (myList != null && myList.size() == 5 )? 6 :
					(myList !=null ) ? myList.size() : 0 ;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// With five goods the extra cell sits at position 5, which equals myList.size(); it
			// shows layout_1 and hides the goods layout.
			if(getItemCount() > 5 && position == myList.size()){
				holder.layout_1.setVisibility(View.VISIBLE);
				holder.layout_2.setVisibility(View.GONE);
			}else{
				holder.layout_2.setVisibility(View.VISIBLE);
				holder.layout_1.setVisibility(View.GONE);
				ImageView imageView = holder.img;
				// Each inner list must be non-empty, because only its first goods is shown.
				BLGoods gBlGoods = myList.get(position).get(0);
				ImageLoader.getInstance().displayImage(gBlGoods.getImage(), imageView);
				holder.name.setText(gBlGoods.getName());
				//金额应该调整显示为市场价格
				holder.money.setText(gBlGoods.getMarketPrice());
			}
			
			// The goods click listener is set on every cell, including the extra one, where
			// layout_2 is hidden.
			holder.layout_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = weak.get();
					if(context != null && myList.size() >= position){
						BLGoods goods = myList.get(position).get(0);
						// Unlike the hot goods grid, this passes the market price as the detail
						// page's price.
						String json = CommonDefines.genGoodDetailViewParams(goods.getGoodsId() , goods.getImage(), goods.getMarketPrice(), goods.getName()).toString();
						PageManager.getInstance().navigate((Activity)context, "mallcommoditydetailv2", json);
					}
				}
			});
			
			// The extra cell opens the section's own resource item, the same target as the banner.
			holder.layout_1.setOnClickListener(new BLResourceItemClickHandler(weak.get(),item));
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view = LayoutInflater.from(weak.get()).inflate(R.layout.recommend_item, parent,false);
			return new ViewHolder(view);
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder{
			LinearLayout layout_2;
			RelativeLayout layout_1;
			ImageView img;
			TextView name,money;
			View itemView;
			public ViewHolder(View itemView ) {
				super(itemView);
				this.itemView = itemView;
				money = ((TextView)itemView.findViewById(R.id.money));
				name = ((TextView)itemView.findViewById(R.id.name));
				img = (ImageView)itemView.findViewById(R.id.img);
				layout_1 = (RelativeLayout)itemView.findViewById(R.id.layout_1);
				layout_2 = (LinearLayout)itemView.findViewById(R.id.layout_2);
			}
		}
		
	}

	public Map<BLResourceItem, List<List<BLGoods>>> getMap() {
		return map;
	}
	
	/**
	 * A location at or past the end appends; e.g. with three rows, location 5 puts the item at
	 * index 3. The goods are keyed by the item, so an item equal to an existing key replaces that
	 * key's goods.
	 */
	public void add(BLResourceItem item , List<List<BLGoods>>  good , int location){
		if(mList.size() > location){
			mList.add(location, item);
		}else{
			mList.add(item);
		}
		map.put(item,good);
		notifyDataSetChanged();
	}

	/**
	 * Doesn't refresh the list; rows only change on the next notify.
	 */
	public void setMap(Map<BLResourceItem, List<List<BLGoods>>> map) {
		this.map = map;
	}

	public List<BLResourceItem> getmList() {
		return mList;
	}

	public void setmList(List<BLResourceItem> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list and map in place, so any caller holding those same objects sees
	 * them cleared.
	 */
	public void clear() {
		map.clear();
		mList.clear();
		notifyDataSetChanged();
	}
}
