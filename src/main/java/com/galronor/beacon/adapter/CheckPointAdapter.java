/*
 * Adapts a list of Long[] rows into radio-button entries for MainActivity. Element [0] is an area
 * id, [1] a code and [2] an optional numeric label. Negative codes -1 to -5 pick fixed menu texts
 * and actions, and any other code selects a log area. Selection is kept in the static
 * LogUtil.outLogAreaId and lastOutLogAreaId fields shared with other code, plus the local
 * selectIndex. Clicking a row or its radio button changes that state, clears logs and saved
 * beacons as needed, then asks the adapter to redraw every row so the check marks follow the new
 * state.
 */
package com.galronor.beacon.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.MonitoringCheckPointService;
import com.galronor.beacon.activity.MainActivity;
import com.galronor.beacon.activity.RXPMainActivity;
import com.galronor.beacon.util.LogUtil;

import java.util.ArrayList;

public class CheckPointAdapter extends BaseAdapter {

	ArrayList items;

	MainActivity activity;

	/**
	 * Position of the row last clicked; it decides the checked row only while no area is active
	 * (outLogAreaId <= 0).
	 */
	private int selectIndex = 0;

	public CheckPointAdapter(ArrayList items, MainActivity activity) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		CheckPointItem cacheItem;

		if (view == null) {
			cacheItem = new CheckPointItem();

			view = LinearLayout.inflate(activity,
					R.layout.activity_image_grid, null);
			cacheItem.radioButton = (RadioButton) view
					.findViewById(R.id.imageGridButton);
			view.setTag(cacheItem);
		} else {
			cacheItem = (CheckPointItem) view.getTag();
		}
		// Recycled views keep their old checked state, so it is cleared before the row's own state
		// is decided.
		cacheItem.radioButton.setChecked(false);
		// Held in a final local so the click listeners created below can read it.
		final long code = ((Long[]) items.get(position))[1];
		if (code == -1) {
			if (LogUtil.lastOutLogAreaId == -1) {
				cacheItem.radioButton.setText(activity
						.getString(R.dimen.appraisal_dimen_mar));
			} else {
				cacheItem.radioButton.setText(activity
						.getString(R.dimen.appraisal_dimen_mar2));
			}
		} else if (code == -2) {
			cacheItem.radioButton
					.setText(activity.getString(R.string.usersetup));
		} else if (code == -3) {
			cacheItem.radioButton
					.setText(activity.getString(R.string.offlinesendlog));
		} else if (code == -4) {
			cacheItem.radioButton.setText(activity
					.getString(R.string.downloadpic));
		} else if (code == -5) {
			cacheItem.radioButton.setText(activity
					.getString(R.string.changeskin));
		} else if (((Long[]) items.get(position)).length > 2) {
			cacheItem.radioButton.setText(((Long[]) items.get(position))[2]
					+ "");
		}
		// An active area id above zero wins over selectIndex; for example, with outLogAreaId 7
		// only the row whose [0] is 7 is checked, whichever row was last clicked.
		if ((selectIndex == position && LogUtil.outLogAreaId <= 0)
				|| (LogUtil.outLogAreaId > 0 && LogUtil.outLogAreaId == ((Long[]) items
						.get(position))[0])) {

			cacheItem.radioButton.setChecked(true);
		}
		final RadioButton button = cacheItem.radioButton;
		// Row clicks and radio-button clicks run the same state changes, because the clickable
		// RadioButton takes its own touches and the row listener would not receive them.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectIndex(position);

				// With no saved area, -1 clears the log text, the log buffer and the saved
				// beacons; otherwise it restores the area that -2 stored in lastOutLogAreaId.
				if (code == -1) {
					if (LogUtil.lastOutLogAreaId == -1) {
						LogUtil.lastOutLogAreaId = -1;
						LogUtil.textShow.setText("");
						LogUtil.mArrayLogs.setLength(0);
						synchronized (MonitoringCheckPointService.mSaveBeacon) {
							MonitoringCheckPointService.mSaveBeacon.clear();
						}
					} else {
						LogUtil.outLogAreaId = LogUtil.lastOutLogAreaId;
						LogUtil.lastOutLogAreaId = -1;
					}
				} else if (code == -2) {
					// Remembers the current area before switching to -2, so a later -1 click can
					// go back to it.
					LogUtil.lastOutLogAreaId = LogUtil.outLogAreaId;
					LogUtil.outLogAreaId = -2;
				} else if (code == -3) {
					activity.startActivity(new Intent(activity,
							RXPMainActivity.class));
					// Opening the other activity is not a selection, so the button is unchecked
					// again.
					button.setChecked(false);
				} else {
					// Locks the same object as every other block that synchronizes on mSaveBeacon,
					// so the clear cannot interleave with them.
					synchronized (MonitoringCheckPointService.mSaveBeacon) {
						MonitoringCheckPointService.mSaveBeacon.clear();
					}
					if (LogUtil.textShow != null) {
						LogUtil.textShow.setText("");
					}
					LogUtil.lastOutLogAreaId = -1;
					LogUtil.mArrayLogs.setLength(0);
					LogUtil.outLogAreaId = ((Long[]) items.get(position))[0];
				}
				if (code != -3) {
					// Redraws all rows after the click so only the row that matches the new shared
					// state stays checked.
					activity.mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
						    if(activity != null && activity.mCheckPointAdapter != null)
							activity.mCheckPointAdapter.notifyDataSetChanged();
						}

					}, 100);
				}
			}
		});
		cacheItem.radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectIndex(position);
				if (code == -1) {
					if (LogUtil.lastOutLogAreaId == -1) {
						LogUtil.lastOutLogAreaId = -1;
						LogUtil.outLogAreaId = -1;
						LogUtil.textShow.setText("");
						LogUtil.mArrayLogs.setLength(0);
						synchronized (MonitoringCheckPointService.mSaveBeacon) {
							MonitoringCheckPointService.mSaveBeacon.clear();
						}
					} else {
						LogUtil.outLogAreaId = LogUtil.lastOutLogAreaId;
						LogUtil.lastOutLogAreaId = -1;
					}
				} else if (code == -2) {
					LogUtil.lastOutLogAreaId = LogUtil.outLogAreaId;
					LogUtil.outLogAreaId = -2;
				} else if (code == -3) {
					activity.startActivity(new Intent(activity,
							RXPMainActivity.class));
					button.setChecked(false);
				} else {
					synchronized (MonitoringCheckPointService.mSaveBeacon) {
						MonitoringCheckPointService.mSaveBeacon.clear();
					}
					if (LogUtil.textShow != null) {
						LogUtil.textShow.setText("");
					}
					LogUtil.lastOutLogAreaId = -1;
					LogUtil.mArrayLogs.setLength(0);
					LogUtil.outLogAreaId = ((Long[]) items.get(position))[0];
				}

				if (code != -3) {
					activity.mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
						    if(activity != null && activity.mCheckPointAdapter != null)
							activity.mCheckPointAdapter.notifyDataSetChanged();
						}

					}, 100);
				}
			}
		});

		return view;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public static class CheckPointItem {

		RadioButton radioButton;

	}

}
