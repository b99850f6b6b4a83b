/*
 * Grid adapter that shows the name of each PoiInfo in a private copy of the list passed to
 * setData. Later changes to the caller's list don't show until setData is called again.
 */
package com.qualatra.bl.indoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualatra.bl.R;
import com.qualatra.nimapapi.search.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的分类网格 (设施分类和店铺分类), 每项显示分类名称.
 */
public class SearchClassAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<PoiInfo> data = new ArrayList<PoiInfo>();

	public SearchClassAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<PoiInfo> list) {
		// The copy is cleared before refilling, so a null list just empties the grid.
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

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nav_class_item, parent, false);
		}
		// The view is looked up again on every bind, since no holder is kept.
		TextView tv = (TextView) convertView.findViewById(R.id.gridview_tv);
		tv.setText(data.get(position).getName());
		return convertView;
	}
}
