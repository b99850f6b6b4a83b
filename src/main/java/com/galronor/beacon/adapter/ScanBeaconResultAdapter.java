/*
 * Adapts a list of strings for a list view, rendering each string as HTML through Html.fromHtml so
 * that formatting tags inside the text show as styled text. Rows are recycled through a holder
 * kept in the view's tag, and every list element must be a String.
 */
package com.galronor.beacon.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import java.util.ArrayList;

/*
 * This custom adapter can retrieve and set data from/into a ListView
 * */
public class ScanBeaconResultAdapter extends BaseAdapter {

	private ArrayList results = null;

	private Context mContext = null;

	public ScanBeaconResultAdapter(ArrayList results, Context context) {
		this.results = results;
		mContext = context;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ScanBeaconResultItem item;
		// Inflation and the view lookup run only for new rows; recycled rows reuse the cached
		// TextView.
		if (view == null) {
			item = new ScanBeaconResultItem(this);
			view = LinearLayout.inflate(mContext,
					R.layout.activity_globalbuyclassification, null);
			item.textView = (TextView) view
					.findViewById(R.id.scanBeaconResultItemText);
			view.setTag(item);
		} else {
			item = (ScanBeaconResultItem) view.getTag();
		}
		// When the position is past the end of the list, the text is not touched and a recycled
		// row keeps whatever text it showed before.
		if (results.size() > position) {
			item.textView.setText(Html
					.fromHtml((String) ((String) results.get(position))));
		}
		return view;
	}

	/*
	 * The view holder design pattern
	 * */
	public static class ScanBeaconResultItem {

		public ScanBeaconResultItem(ScanBeaconResultAdapter outerAdapter) {
			this.outerAdapter = outerAdapter;
		}

		final ScanBeaconResultAdapter outerAdapter;

		TextView textView;

	}

}
