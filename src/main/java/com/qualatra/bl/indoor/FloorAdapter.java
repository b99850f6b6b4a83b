/*
 * List adapter over a fixed array of floor names. The owner marks the selected floor and the
 * route's start and end floors by position, and each setter redraws the list. getView reuses rows
 * through a ViewHolder tag and restyles every bound row from those three indices. This way a
 * recycled row never keeps another row's highlight or markers.
 */
package com.qualatra.bl.indoor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatra.bl.R;

/**
 * 楼层列表: 当前楼层高亮, 路线的起点楼层和终点楼层带起终点标志 (-999 表示没有).
 */
public class FloorAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final String[] floorNames;
	/**
	 * -1 matches no position, so no floor is highlighted at first.
	 */
	private int selectedIndex = -1;
	/**
	 * -999 matches no position, so the start and end markers stay hidden until they are set.
	 */
	private int startFloorIndex = -999;
	private int endFloorIndex = -999;

	public FloorAdapter(Context context, String[] floorNames) {
		this.inflater = LayoutInflater.from(context);
		// A null array becomes an empty list, so getCount returns 0.
		this.floorNames = floorNames == null ? new String[0] : floorNames;
	}

	/** 当前楼层的位置 */
	public void setData(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	public void setStartFloorIndex(int index) {
		startFloorIndex = index;
		notifyDataSetChanged();
	}

	public void setEndFloorIndex(int index) {
		endFloorIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return floorNames.length;
	}

	@Override
	public Object getItem(int position) {
		return floorNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nav_indoor_floor_item, parent, false);
			holder = new ViewHolder();
			holder.lyFloor = (LinearLayout) convertView.findViewById(R.id.lyFloor);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every property is set on every bind. Skipping one would leave a recycled row showing its
		// old state.
		holder.tv.setText(floorNames[position]);
		boolean selected = position == selectedIndex;
		holder.lyFloor.setBackgroundResource(selected ? R.drawable.nav_select_bg : R.drawable.nav_floor_normal);
		// Unselected text is dark grey, RGB 0x333333.
		holder.tv.setTextColor(selected ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
		// iv1 is the start marker and iv2 the end marker. A floor shows both when the start and
		// end indices are equal.
		holder.iv1.setVisibility(position == startFloorIndex ? View.VISIBLE : View.GONE);
		holder.iv2.setVisibility(position == endFloorIndex ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout lyFloor;
		TextView tv;
		ImageView iv1;
		ImageView iv2;
	}
}
