/*
 * Backs the promotion list with its own copy of the shop list and binds each row through a cached
 * ViewHolder. A row shows the name, floor and place number, and shows the coupon or activity icon
 * only when that flag is non-blank and not "0". Tapping a row's address area passes the shop's
 * space id as a string, its name and its type to the IHighLightListener.
 */
package com.qualatra.bl.indoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.indoordata.IHighLightListener;
import com.qualatra.bl.support.Shop;

import java.util.ArrayList;
import java.util.List;

public class IndoorPromotionAdapter extends BaseAdapter {
	/**
	 * Shared by all getView calls and reassigned on each one, so it only holds the holder of the
	 * row being bound.
	 */
	ViewHolder holder = null;
	private LayoutInflater inflater;
	private List<Shop> data = new ArrayList<Shop>();
	Context context;
	private String mid;
	private IHighLightListener listener;
	
	public IndoorPromotionAdapter(Context c,String mid,IHighLightListener listener) {
		inflater = LayoutInflater.from(c);
		this.context = c;
		this.mid = mid;
		this.listener = listener;
	}

	/**
	 * Replaces the contents instead of keeping the caller's list, and a null list just empties the
	 * adapter.
	 */
	public void setData(List<Shop> list) {
		data.clear();
		if (null != list) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder as a tag, so the child views are looked up
		// only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.nav_promotion_list_item,
					null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_floor = (TextView) convertView
					.findViewById(R.id.tv_floor);
			holder.tv_placeno = (TextView) convertView
					.findViewById(R.id.tv_placeno);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			holder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
			holder.iv_address = (LinearLayout) convertView.findViewById(R.id.iv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 用 View 的 id 记录列表位置
		holder.iv_address.setId(position);
		holder.iv_address.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The position is read back from the view id at click time, so it matches the row this
			// view was last bound to.
			int position = v.getId();
			// The int space id becomes a string by concatenation, for example 12 gives "12".
			listener.highlight(data.get(position).spaceid+"", data.get(position).shopname, data.get(position).type);

			
		}
		});

		if (!CommonUtil.isBlank(data.get(position).shopname)) {
			holder.tv_name.setText(data.get(position).shopname);
		}

		if (!CommonUtil.isBlank(data.get(position).floorname)) {
			holder.tv_floor.setText(data.get(position).floorname);
		}
		if (!CommonUtil.isBlank(data.get(position).placeNo)) {
			holder.tv_placeno.setText(data.get(position).placeNo);
		}
		// The flag is trimmed before the check, so " 0 " hides the icon and "2" shows it; the
		// visibility is set in both branches because recycled rows keep their last state.
		if(!CommonUtil.isBlank(data.get(position).couponHas)&&!"0".equals(data.get(position).couponHas.trim())){
			holder.iv_coupon.setVisibility(View.VISIBLE);
		}else{
			holder.iv_coupon.setVisibility(View.GONE);
		}
		if(!CommonUtil.isBlank(data.get(position).ActivityHas)&&!"0".equals(data.get(position).ActivityHas.trim())){
			holder.iv_promotion.setVisibility(View.VISIBLE);
		}else{
			holder.iv_promotion.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		});

		return convertView;
	}

	private class ViewHolder {
		 TextView tv_name;
		 TextView tv_floor;
		 TextView tv_placeno;
		 ImageView iv_promotion;
		 ImageView iv_coupon;
		 public LinearLayout iv_address;
	}
}
