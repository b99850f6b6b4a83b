/*
 * Builds one row per entry of list, showing that entry as the brand text; when the firstList item
 * at the same index is selected, it also shows that item's second name in red. Each call inflates
 * a fresh view and ignores convertView, so no row carries text or colour over from another
 * position.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLProductShowListFirstItem;

import java.util.ArrayList;

public class FirstAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BLProductShowListFirstItem> firstList;
	/**
	 * A raw list whose elements getView casts to CharSequence; it is read by the same index as
	 * firstList, so firstList needs at least as many items.
	 */
	private ArrayList list;
	public FirstAdapter(Context context, ArrayList list, ArrayList<BLProductShowListFirstItem> firstList) {
		this.context = context;
		this.list = list;
		this.firstList = firstList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_lv_first, null);
		TextView mTvBrand = (TextView) view.findViewById(R.id.tv_item_brand);
		TextView mTvAll = (TextView) view.findViewById(R.id.tv_item_all);
		mTvBrand.setText((CharSequence) list.get(position));
		// Only selected items change tv_item_all; other rows keep the layout's own text and
		// colour.
		if (firstList.get(position).isSelected()){
			mTvAll.setText(firstList.get(position).getSecondName());
			mTvAll.setTextColor(Color.RED);
		}
		return view;
	}
}
