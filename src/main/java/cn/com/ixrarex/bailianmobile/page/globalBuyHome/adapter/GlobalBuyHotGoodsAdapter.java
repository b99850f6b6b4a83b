/*
 * Shows hot goods as cells with a square image, a name and a price; each row is backed by a
 * List<BLGoods> of which only the first element is shown. The adapter keeps its own goodslist and
 * overrides getCount, addAll and clear to work on it instead of ArrayAdapter's internal store.
 * Data changes therefore have to go through these methods or setGoodslist. The image options are
 * built once in the constructor and shared by every bind. A tap turns the goods into detail-page
 * parameters through CommonDefines and navigates with PageManager.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.data.entity.BLGoods;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GlobalBuyHotGoodsAdapter extends ArrayAdapter<List<BLGoods>> {
	
	
	private DisplayImageOptions options ;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private WeakReference<Context> mContext;
	/**
	 * This is the list object that was passed in, so addAll also changes the caller's list. It may
	 * be null until setGoodslist is called, which getCount allows for.
	 */
	private List<List<BLGoods>> goodslist;
	
	public GlobalBuyHotGoodsAdapter(Context context, List<List<BLGoods>> goods)
	{
		super(context, R.layout.globalbuy_hotgoods_cell);
		mContext = new WeakReference<Context>(context);
		goodslist = goods;
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_goods_default) //设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_goods_default)//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_goods_default)  //设置图片加载/解码过程中错误时候显示的图片
			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			
			.bitmapConfig(Bitmap.Config.RGB_565)//图片的解码类型//
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();//构建完成
	}

	/**
	 * Half the screen width after two side margins and two 3dp gaps, giving two cells per row;
	 * e.g. a 1080 px screen with 30 px margins and 9 px for 3dp gives (1080 - 60 - 18) / 2 = 501.
	 */
	public static int getCellWidth(Context context)
	{
		Point screenSize = Displays.getScreenSize(context);
		int w = (screenSize.x - context.getResources().getDimensionPixelSize(R.dimen.globalbuy_margin_x)*2 - Displays.dp2px(context,3)*2)/2;
		return w;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde vHolde;
    	if(convertView==null)
    	{
    		convertView = View.inflate(getContext(), R.layout.globalbuy_hotgoods_cell, null);
    		vHolde = new ViewHolde();
    		vHolde.iv = (ImageView)convertView.findViewById(R.id.image);
    		vHolde.tvTitle = (TextView)convertView.findViewById(R.id.globalbuy_goods_title);
    		vHolde.tvPrice = (TextView)convertView.findViewById(R.id.globalbuy_goods_price);
    		// The square size is set only when a cell is inflated; recycled cells keep it.
    		int w = getCellWidth(getContext());
    		ViewGroup.LayoutParams lp = vHolde.iv.getLayoutParams();
    		lp.width = w;
    		lp.height = w;
    		vHolde.iv.setLayoutParams(lp);
    		convertView.setTag(vHolde);
    	}
    	else
    	{
    		vHolde = (ViewHolde)convertView.getTag();
    	}
    	
        // Each row list must be non-empty, because only element 0 is read.
        final BLGoods goods = goodslist.get(position).get(0);
        mImageLoader.displayImage(goods.getImage(), vHolde.iv,options);
        vHolde.tvTitle.setText(goods.getName());
        vHolde.tvPrice.setText(goods.getMarketPrice());  //这里应该是 市场价 而不是getGoodsPrice()
        convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Context ctx = mContext.get();
				// Taps do nothing once the context is collected or if it isn't an Activity.
				if (ctx instanceof Activity) 
				{ 
					JsonObject jo;
					// The detail page receives the goods price here, while the cell text shows the
					// market price.
					jo = CommonDefines.genGoodDetailViewParams(goods.getGoodsId() , goods.getImage(), goods.getGoodsPrice(), goods.getName());
					PageManager.getInstance().navigate((Activity)ctx, "mallcommoditydetailv2", jo.toString());
				}
			}
        	
        } );
        
        return convertView;
    }
    
    
    
    
    
    
    class ViewHolde{
    	ImageView iv;
    	TextView tvTitle;
    	TextView tvPrice;
    }

	public List<List<BLGoods>> getGoodslist() {
		return goodslist;
	}

	public void setGoodslist(List<List<BLGoods>> goodslist) {
		// Null is replaced by an empty list so that later addAll calls have a list to add to.
		if(goodslist == null){
			this.goodslist = new ArrayList<List<BLGoods>>();
		}else{
			this.goodslist = goodslist;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return goodslist == null ? 0 : goodslist.size();
	}

	@Override
	public void addAll(Collection<? extends List<BLGoods>> collection) {
		goodslist.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public void clear(){
		setGoodslist(new ArrayList<List<BLGoods>>());
		notifyDataSetChanged();
	}

}
