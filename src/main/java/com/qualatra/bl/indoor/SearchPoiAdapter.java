/*
 * Grid adapter over a copy of PoiInfo items. Each cell shows the item's name and an icon that
 * drawableOf picks from the item's floorName, which here holds an icon name. setData replaces the
 * copy and redraws. getItem returns null for an out-of-range position, while getView expects a
 * valid one.
 */
package com.qualatra.bl.indoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatra.bl.R;
import com.qualatra.nimapapi.search.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的设施分类网格 (最多 5 项): 每项的 floorName 带着图标名称 (CommonUtil.isFilterDrawable).
 */
public class SearchPoiAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<PoiInfo> data = new ArrayList<PoiInfo>();

	public SearchPoiAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<PoiInfo> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/** 超出范围时为 null */
	@Override
	public Object getItem(int position) {
		// For example, position 5 in a five-item grid returns null.
		return position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nav_poi_item, parent, false);
		}
		PoiInfo info = data.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.gridview_iv);
		TextView tv = (TextView) convertView.findViewById(R.id.gridview_tv);
		// floorName holds the icon key; for example, "nav_futi" selects R.drawable.nav_futi.
		iv.setImageResource(drawableOf(info.getFloorName()));
		tv.setText(info.getName());
		return convertView;
	}

	/** 图标名称对应的图片; 不认识的名称用通用的 POI 图标 */
	static int drawableOf(String name) {
		// A missing name gets the generic icon, because switching on a null String would throw.
		if (name == null) {
			return R.drawable.nav_poi;
		}
		// The String switch compares exactly, so "NAV_FUTI" falls through to the generic icon.
		switch (name) {
		case "nav_dianti":
			return R.drawable.nav_dianti;
		case "nav_futi":
			return R.drawable.nav_futi;
		case "nav_buxingti":
			return R.drawable.nav_buxingti;
		case "nav_weishengjian":
			return R.drawable.nav_weishengjian;
		case "nav_fuwutai":
			return R.drawable.nav_fuwutai;
		case "nav_shouyintai":
			return R.drawable.nav_shouyintai;
		case "nav_zizhuqukuanji":
			return R.drawable.nav_zizhuqukuanji;
		case "nav_chukou":
			return R.drawable.nav_chukou;
		case "nav_rukou":
			return R.drawable.nav_rukou;
		case "nav_churukou":
			return R.drawable.nav_churukou;
		default:
			return R.drawable.nav_poi;
		}
	}
}
