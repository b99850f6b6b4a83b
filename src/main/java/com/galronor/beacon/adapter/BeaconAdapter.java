/*
 * Adapts a list of Beacon objects for a list view, showing each one's major/minor pair, its
 * distance and its RSSI on one row. Row views are inflated once and then recycled, with a holder
 * cached in the view's tag.
 */
package com.galronor.beacon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.model.Beacon;

import java.util.ArrayList;

public class BeaconAdapter extends BaseAdapter {

	private ArrayList beacons;

	private Context context;

	public BeaconAdapter(ArrayList beacons, Context context) {
		this.beacons = beacons;
		this.context = context;
	}

	@Override
	public int getCount() {
		return beacons.size();
	}

	@Override
	public Object getItem(int position) {
		return beacons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		BeaconCalibrationItem cacheItem;

		// A new row is inflated only when there is no recycled view; a recycled view already
		// carries its holder in its tag.
		if (view == null) {
			cacheItem = new BeaconCalibrationItem(this);

			view = LinearLayout.inflate(context,
					R.layout.activity_freshchannel, null);

			cacheItem.distanceView = (TextView) view
					.findViewById(R.id.beaconItemDistanceText);
			cacheItem.idView = (TextView) view
					.findViewById(R.id.beaconItemIdText);
			cacheItem.rssiView = (TextView) view
					.findViewById(R.id.beaconItemRssiText);

			view.setTag(cacheItem);
		} else {
			cacheItem = (BeaconCalibrationItem) view.getTag();
		}

		// The raw list must hold only Beacon instances, or this cast throws.
		Beacon refToObject = (Beacon) beacons.get(position);
		cacheItem.idView.setText(refToObject.getMajor() + "," + refToObject.getMinor());
		// Two decimal places, so a distance of 1.237 is shown as "1.24".
		cacheItem.distanceView.setText(String.format("%.2f", refToObject.getDistance()));
		cacheItem.rssiView.setText(refToObject.getRssi() + "");
		return view;
	}

	public static class BeaconCalibrationItem {

		public BeaconCalibrationItem(BeaconAdapter outerAdapter) {
			this.outerAdapter = outerAdapter;
		}

		final BeaconAdapter outerAdapter;

		TextView idView;

		TextView distanceView;

		TextView rssiView;

	}

}
