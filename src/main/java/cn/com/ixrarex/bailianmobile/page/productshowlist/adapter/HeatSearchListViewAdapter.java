/*
 * Feeds an ExpandableListView with a two-level list of heat options. Each group row shows a string
 * from groupList, and its children are the string list stored in nameMapSet under that same group
 * string. Group rows always show a down-arrow check image. A child row is marked selected when its
 * text matches the value under the "heatSearch" key of heatSearchMap, which callers set through
 * setHeatSearchMap before the list is drawn or refreshed. Group and child ids are plain positions.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateImageView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 热度*ExpanableListView适配器
 *
 */
public class HeatSearchListViewAdapter extends BaseExpandableListAdapter {
	/** 上下文对象 */
	private Context context;
	/** 父选项数据源 */
	private ArrayList<String> groupList;
	/** 子选项数据源 */
	private HashMap<String, ArrayList<String>> nameMapSet;
	/**
	 * Current heat selection; getChildView reads only its "heatSearch" entry, and makes no lookup
	 * at all when the map is null or empty.
	 */
	private HashMap<String, String> heatSearchMap;

	/** gViewHolder*/
	private GViewHolder mGViewHolder;
	
	/*** @return heatSearchMap*/
	public HashMap<String, String> getHeatSearchMap() {
		return heatSearchMap;
	}

	/*** @param heatSearchMap 要设置的 heatSearchMap*/
	public void setHeatSearchMap(HashMap<String, String> heatSearchMap) {
		this.heatSearchMap = heatSearchMap;
	}

	/**
	 * Keeps the given list and map references as they are; heatSearchMap stays null until
	 * setHeatSearchMap is called.
	 */
	public HeatSearchListViewAdapter(Context context, ArrayList<String> groupList, HashMap<String, ArrayList<String>> nameMapSet) {
		super();
		this.context = context;
		this.groupList = groupList;
		this.nameMapSet = nameMapSet;

	}

	@Override
	public int getGroupCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are found by the group's string, so every entry of groupList must be a key of
		// nameMapSet; a null nameMapSet gives zero children.
		return nameMapSet == null ? 0 : nameMapSet.get(groupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return nameMapSet.get(groupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child index, so children at the same index in different groups share
		// an id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// mGViewHolder is a field shared across calls; it is reassigned here or from the tag
			// before any use, so it always points at the holder of the row being bound.
			mGViewHolder = new GViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.all_classification_heat_searchlist_item, null);
			mGViewHolder.i_all_name = (SelectStateTextView) convertView.findViewById(R.id.i_all_name);
			mGViewHolder.i_all_check = (SelectStateImageView) convertView.findViewById(R.id.i_all_check);
			convertView.setTag(mGViewHolder);
		} else {
			mGViewHolder = (GViewHolder) convertView.getTag();
		}
		mGViewHolder.i_all_name.setText(groupList.get(groupPosition));
		mGViewHolder.i_all_check.setVisibility(View.VISIBLE);
		// The arrow image is set the same way whatever isExpanded is.
		mGViewHolder.i_all_check.setImageResource(R.drawable.i_down);
			return convertView;

	}

	public class GViewHolder{
		SelectStateTextView i_all_name;
		SelectStateImageView i_all_check;
		RelativeLayout i_all_layout;
	}

	public class ViewHolder{
		SelectStateTextView i_all_name;
		SelectStateImageView i_all_check;
		RelativeLayout i_all_layout;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder mViewHolder;
		// Recycled child rows carry their holder in the view tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.all_classification_heat_searchlist_item_two, null);
			mViewHolder.i_all_name = (SelectStateTextView) convertView.findViewById(R.id.i_all_name);
			mViewHolder.i_all_check = (SelectStateImageView) convertView.findViewById(R.id.i_all_check);
			mViewHolder.i_all_layout = (RelativeLayout) convertView.findViewById(R.id.i_all_layout);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		String name = groupList.get(groupPosition);
		// The child text comes from the group's string list in nameMapSet at childPosition.
		mViewHolder.i_all_name.setText(nameMapSet.get(name).get(childPosition));
		mViewHolder.i_all_layout.setBackgroundColor(Color.parseColor("#f3f5f7"));
		String tagname = "";
		if(heatSearchMap !=null && heatSearchMap.size()>0){
			tagname = heatSearchMap.get("heatSearch");
		}
		// A row is selected when its trimmed displayed text equals the stored choice: with
		// heatSearchMap holding "heatSearch" -> "A", only the child showing "A" gets both views
		// set selected. Every other row is reset to unselected, so a recycled view does not carry
		// an old state.
		if (tagname.equals(mViewHolder.i_all_name.getText().toString().trim())) {
			mViewHolder.i_all_name.setSelectStateText(true);
			mViewHolder.i_all_check.setSelectState(true);
		} else {
			mViewHolder.i_all_name.setSelectStateText(false);
			mViewHolder.i_all_check.setSelectState(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
