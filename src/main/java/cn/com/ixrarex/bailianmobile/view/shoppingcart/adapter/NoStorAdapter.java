/*
 * Shows cart goods in rows inflated from item_no_stor, each with a rounded thumbnail, name, an
 * "x"-prefixed quantity, up to three attributes and a status tip. setData replaces the adapter's
 * own list and triggers a redraw, and getView reads from that list by position. The status tip is
 * shown for any item whose ProSellBit is not "4", or whose stock string parses to zero or less;
 * otherwise it is hidden.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.bailianmobile.utils.ViewHolderUtil;
import cn.com.ixrarex.data.entity.Attr;
import cn.com.ixrarex.data.entity.Goods;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoStorAdapter extends BaseAdapter {

	private List<Goods> data = new ArrayList<Goods>();
	private DisplayImageOptions options;
	/**
	 * The context is held weakly so the adapter does not keep it reachable; getView inflates new
	 * rows only while it is still alive.
	 */
	private WeakReference<Context> mContext;

	public NoStorAdapter(Context mContext) {
		this.mContext = new WeakReference<>(mContext);
		// Images are decoded in RGB_565, sampled down, cached on disk but not in memory, and drawn
		// with a corner radius of 1dp converted to pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.preProcessor(new BitmapProcessor() {
					
					@Override
					public Bitmap process(Bitmap bitmap) {
						// Shrinks the decoded bitmap via Utils.optimizeImage with 200, 200 and
						// recycles the source only when a different bitmap came back, since
						// recycling the returned one would leave nothing usable to display.
						Bitmap b = Utils.optimizeImage(bitmap, 200, 200);
						if(b!=bitmap){
							bitmap.recycle();
						}
						return b;
					}
				})
				.displayer(
						new RoundedBitmapDisplayer(Displays.dp2px(mContext, 1)))
				.build();
	}

	public void setData(List<Goods> data) {
		// Copies the elements into the adapter's own list, so later changes to the caller's list
		// show only after another setData call.
		this.data.clear();
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setData reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Context ctx;
			if ((ctx = mContext.get()) != null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_no_stor, null);
			}
		}
		ImageView im = (ImageView) ViewHolderUtil.getAdapterView(convertView,
				R.id.goodsImgView_in_no_stor);
		TextView name = (TextView) ViewHolderUtil.getAdapterView(convertView,
				R.id.no_stor_name);
		TextView attr = (TextView) ViewHolderUtil.getAdapterView(convertView,
				R.id.no_stor_attr);
		TextView num = (TextView) ViewHolderUtil.getAdapterView(convertView,
				R.id.no_stor_num);
		TextView state = (TextView) ViewHolderUtil.getAdapterView(convertView,
				R.id.goodsStatusTipTv_in_no_stor);

		Goods item = data.get(position);
		if(item.getGoodsPicUrl()!=null){
			ImageLoader.getInstance().displayImage(
					item.getGoodsPicUrl(), im, options);
		}
		
		// Null values leave the matching field untouched.
		if(item.getGoodsNumber()!=null){
			num.setText("x" + item.getGoodsNumber());
		}
		if(item.getGoodsName()!=null){
			name.setText(item.getGoodsName());
		}

		// ProSellBit "4" is the only value that goes on to the stock check; any other value,
		// including null, shows the undercarriage tip.
		if (!"4".equals(item.getProSellBit())) {// 判断商品是否已经下架
			state.setVisibility(View.VISIBLE);
			state.setText(R.string.undercarriage);
		} else if (!TextUtils.isEmpty(item.getStor())) {
			// Stock arrives as a string: "0" or "-2" shows the no_stor tip, while "5" hides the
			// tip.
			int storInt = Integer.valueOf(item.getStor());
			if (storInt <= 0) {
				state.setText(R.string.no_stor);
				state.setVisibility(View.VISIBLE);
			} else {
				state.setVisibility(View.INVISIBLE);
			}

		} else {
			state.setVisibility(View.INVISIBLE);
		}

		StringBuffer bf = new StringBuffer();
		Attr pop;
		if (item.getAttrList() != null && item.getAttrList().size() > 0) {
			// Appends "name:value " for each attribute and stops after index 2, so at most three
			// appear; with attributes a to e, only a, b and c are shown.
			for (int i = 0; i < item.getAttrList().size(); i++) {
				pop = item.getAttrList().get(i);
				bf.append(pop.getName() + ":" + pop.getValue() + " ");
				if (i == 2) {
					break;
				}
			}
		}

		// The attribute line is set only when at least one attribute was appended.
		if (bf.length() > 0)
			attr.setText(bf);
		return convertView;
	}

}
