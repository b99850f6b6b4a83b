/*
 * Shows brand names as rows that can be checked, with at most five checked at once. The selection
 * is held in two public maps: map is keyed by row position and nameMapData by brand name. While
 * the caller's nameMap still has entries, getView takes each row's state from it; otherwise it
 * takes the state from map. A click updates both maps and then calls notifyDataSetInvalidated, so
 * every visible row is bound again from the new state.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateImageView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrandViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	/**
	 * Holds the selected rows, with each position stored as a decimal string for both key and
	 * value, so row 3 is "3"->"3"; the cap of five is checked against its size.
	 */
	public HashMap<String, String> map = new HashMap<>();
	/**
	 * Holds the selected brand names, each mapped to itself; the click handler adds and removes a
	 * name in the same step as its position in map.
	 */
	public HashMap<String, String> nameMapData = new HashMap<>();
	/**
	 * The caller's preselected names, each mapped to itself; only the reference is stored, so
	 * clearing it in the click handler also empties the caller's map.
	 */
	private Map<String, String> nameMap;
	public BrandViewAdapter(Context context, ArrayList<String> list, Map<String, String> nameMap) {
		this.context = context;
		this.list = list;
		this.nameMap = nameMap;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the brand name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Inflates a row only when none is recycled, and caches its child views in the tag so
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_lv_multiple_bg, null);

			mViewHolder.tv_item_multiple = (SelectStateTextView) convertView.findViewById(R.id.tv_item_multiple);
			mViewHolder.i_ch_two_check = (SelectStateImageView) convertView.findViewById(R.id.i_ch_two_check);
			mViewHolder.rl_select = (RelativeLayout) convertView.findViewById(R.id.rl_select0);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.tv_item_multiple.setText(list.get(position));
		// A non-null nameMap with an entry for this name decides the selection. It also writes the
		// position into map and the name into nameMapData, so the row counts toward the cap of
		// five and is among the selected names.
		if(nameMap != null && nameMap.get(list.get(position)) != null) {
			// The text was set from the same list entry just above, so this checks that the
			// nameMap value equals the row's own trimmed name.
			if(nameMap.get(list.get(position)).equals(mViewHolder.tv_item_multiple.getText().toString().trim())) {
				mViewHolder.tv_item_multiple.setSelectStateText(true);
				mViewHolder.i_ch_two_check.setSelectState(true);
				map.put(position+"", position+"");
				nameMapData.put(nameMap.get(list.get(position)), nameMap.get(list.get(position)));
			} else {
				mViewHolder.tv_item_multiple.setSelectStateText(false);
				mViewHolder.i_ch_two_check.setSelectState(false);
			}
		} else {
			if ((position+"").equals(map.get(position+""))) {
				mViewHolder.tv_item_multiple.setSelectStateText(true);
				mViewHolder.i_ch_two_check.setSelectState(true);
			} else {
				mViewHolder.tv_item_multiple.setSelectStateText(false);
				mViewHolder.i_ch_two_check.setSelectState(false);
			}
		}

		// This final copy lets the anonymous listener reach the views of this row.
		final ViewHolder holder = mViewHolder;
		mViewHolder.rl_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nameMap != null) {
					// The first click empties nameMap, so from then on every bind reads only map.
					// Its names are copied into map first, rows not yet shown included.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).equals(nameMap.get(list.get(i)))) {
							map.put(i+"", i+"");
							nameMapData.put(list.get(i), list.get(i));
						}
					}
					nameMap.clear();
				}
				// Flips the row's look before the cap check; the rebind at the end redraws every
				// row from map, so the final look follows map.
				holder.tv_item_multiple.changeSelectStateText();
				holder.i_ch_two_check.changeSelectState();

				// Worked example: with four rows selected, clicking unselected row 7 adds "7" and
				// its name. With five selected, clicking row 7 only shows the toast, and clicking
				// a selected row removes it.
				if(map.size() < 5) {
					if (map.get(position+"") == null) {
						map.put(position+"", position+"");
						nameMapData.put(holder.tv_item_multiple.getText().toString().trim(), holder.tv_item_multiple.getText().toString().trim());
					} else {
						nameMapData.remove(holder.tv_item_multiple.getText().toString().trim());
						map.remove(position+"");
					}
				} else {
					if(map.get(position+"") != null) {
						nameMapData.remove(holder.tv_item_multiple.getText().toString().trim());
						map.remove(position+"");
					} else {
						Toast.makeText(context, "最多选择五条", Toast.LENGTH_SHORT).show();
					}
				}
				// Makes the ListView bind its rows again, so every visible row reflects the
				// updated maps.
				notifyDataSetInvalidated();
			}
		});

		return convertView;
	}

	public class ViewHolder {
		SelectStateTextView tv_item_multiple;
		SelectStateImageView i_ch_two_check;
		RelativeLayout rl_select;
	}
}
