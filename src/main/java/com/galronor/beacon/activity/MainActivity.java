/*
 * Main screen of the beacon tool: it fills a grid of check-point rows from two database agents,
 * restores a service host choice and a push flag from preferences, and routes buttons and menu
 * items to the measuring screens. loadDataBase hands the log view to LogUtil and starts a
 * self-reposting one-second runnable on mHandler that scrolls the log, and onDestroy cancels it.
 * The shared LogUtil fields outLogAreaId and lastOutLogAreaId link this screen to the rssi screen:
 * the model-one entry sets outLogAreaId to -2, which pauses the scrolling. Saving a measure locks
 * MonitoringCheckPointService.mSaveBeacon while it is persisted and cleared.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.MonitoringCheckPointService;
import com.galronor.beacon.adapter.CheckPointAdapter;
import com.galronor.beacon.adapter.ScanBeaconResultAdapter;
import com.galronor.beacon.database.BeaconDatabaseAgent;
import com.galronor.beacon.database.CheckPointsDatabaseAgent;
import com.galronor.beacon.database.MCheckPointDatabaseAgent;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.HttpRequestMethod;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;
import com.galronor.beacon.util.TestMonitoringCheckPoint;

import java.util.ArrayList;

public class MainActivity extends Activity implements
		android.view.View.OnClickListener {

	private Button snapButton;
	private ListView beaconList = null;
	private Button checkInButton;
	private Button checkOutButton;
	private TextView hiddenTextView;
	private GridView checkPointGrid = null;

	private Button saveMeasureButton;
	private TextView logTextView;

	private Button compensationButton;
	private Button rssiButton;

	private Button rssiModelOneButton;

	private ScanBeaconResultAdapter beaconAdapter = null;
	private ArrayList scanResults = new ArrayList();
	/**
	 * Each entry is a Long[3]; for database rows, index 1 is the beacon id used for the lookup and
	 * index 2 is overwritten with that beacon's minor. The five all-negative rows added in
	 * onCreate always come first.
	 */
	private ArrayList checkPointEntries = new ArrayList();
	public CheckPointAdapter mCheckPointAdapter = null;
	public Handler mHandler = new Handler();

	private Spinner hostSpinner;
	ArrayList hostNames = new ArrayList();
	private ArrayAdapter hostAdapter = null;
	private CheckBox unlimitedPushCheckBox;

	/**
	 * Re-sets LogUtil.textShow on every tick and posts exactly one new runnable per run, so a
	 * single call keeps one loop alive; each further call would start another loop alongside it.
	 */
	public void loadDataBase() {
		LogUtil.textShow = logTextView;
		// re-schedules itself every second to keep the log scrolled down
		Runnable loadDateThread = new Runnable() {
			public void run() {
				// -2 is set by the model-one entries before they open BeaconShowRssiActivity;
				// while it holds, the log is not scrolled, but the loop keeps rescheduling.
				if (LogUtil.outLogAreaId != -2) {
					logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}

				loadDataBase();
			}
		};
		mHandler.postDelayed(loadDateThread, 1000);
	}

	/**
	 * Null until onCreate assigns it, which happens before loadDataBase starts the loop.
	 */
	ScrollView logScrollView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blhome);

		snapButton = (Button) findViewById(R.id.snap_btn);
		beaconList = (ListView) findViewById(R.id.beacon_result_list);
		checkInButton = (Button) findViewById(R.id.check_in);
		checkOutButton = (Button) findViewById(R.id.check_out);
		hiddenTextView = (TextView) findViewById(R.id.hidden_tv);

		checkPointGrid = (GridView) findViewById(R.id.checkpoint_list);

		hiddenTextView.setVisibility(View.GONE);

		hostSpinner = (Spinner) findViewById(R.id.host_spinner);
		unlimitedPushCheckBox = (CheckBox) findViewById(R.id.unlimited_push);

		saveMeasureButton = (Button) findViewById(R.id.save_measure);
		logTextView = (TextView) findViewById(R.id.txtComsuming);
		logScrollView = (ScrollView) findViewById(R.id.log_scrollview);
		compensationButton = (Button) findViewById(R.id.compensation_btn);

		rssiButton = (Button) findViewById(R.id.rssi_btn);
		rssiModelOneButton = (Button) findViewById(R.id.rssi_model_one_btn);

		scanResults.clear();
		beaconAdapter = new ScanBeaconResultAdapter(scanResults, this);
		beaconList.setAdapter(beaconAdapter);

		// 这里加一些默认值
		checkPointEntries.add(new Long[] { -1L, -1L, -1L });
		checkPointEntries.add(new Long[] { -2L, -2L, -2L });
		checkPointEntries.add(new Long[] { -3L, -3L, -3L });
		checkPointEntries.add(new Long[] { -4L, -4L, -4L });
		checkPointEntries.add(new Long[] { -5L, -5L, -5L });

		ArrayList areaList = CheckPointsDatabaseAgent.getInstance(this)
				.findCheckAreaIdAndBeaconIdByAll();

		// Any exception from the lookup or getMinor skips just that row, since the add comes last;
		// surviving rows reuse the agent's arrays with index 2 overwritten in place.
		for (int i = 0; i < areaList.size(); i++) {
			try {
				Beacon b = BeaconDatabaseAgent.getInstance(this)
						.findBeaconByBeaconId(((Long[]) areaList.get(i))[1]);
				Long[] a = ((Long[]) areaList.get(i));
				a[2] = (long) b.getMinor();
				checkPointEntries.add(a);
			} catch (Exception e) {
			}
		}

		// Second source with the same per-row handling; its rows follow the first source's rows in
		// the grid.
		areaList = MCheckPointDatabaseAgent.getInstance(this)
				.findAreaIdAndBeaconIdByAll();

		for (int i = 0; i < areaList.size(); i++) {
			try {
				Beacon b = BeaconDatabaseAgent.getInstance(this)
						.findBeaconByBeaconId(((Long[]) areaList.get(i))[1]);
				Long[] a = ((Long[]) areaList.get(i));
				a[2] = (long) b.getMinor();
				checkPointEntries.add(a);
			} catch (Exception e) {
			}
		}

		mCheckPointAdapter = new CheckPointAdapter(this.checkPointEntries, this);
		checkPointGrid.setAdapter(this.mCheckPointAdapter);

		// Started once here; the removeCallbacksAndMessages call in onDestroy is what stops it.
		loadDataBase();

		this.hostNames.add(getString(R.string.galronor_service_host));
		this.hostNames.add("api-debug.service.example");
		this.hostNames.add("dev.service.example");
		this.hostNames.add("demo.service.example");
		this.hostNames.add("api.service.example");

		// 服务器选择列表
		hostAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, hostNames);

		this.hostSpinner.setAdapter(hostAdapter);
		String hostName = PreferenceUtil.getStringValue("service_host", "",
				MainActivity.this);

		// The stored host must equal an entry exactly; no match or an empty value leaves the
		// spinner on position 0.
		if (hostName != null && !hostName.trim().equals("")) {
			for (int i = 0; i < hostNames.size(); i++) {
				if (hostName.equals(hostNames.get(i))) {
					this.hostSpinner.setSelection(i);
					break;
				}
			}
		}

		boolean isUnlimitedPush = PreferenceUtil.getBooleanValue(
				"unlimited_push", false, MainActivity.this);
		// Restored before its listener is attached, so restoring does not write the preference
		// back.
		unlimitedPushCheckBox.setChecked(isUnlimitedPush);

		snapButton.setOnClickListener(this);
		checkInButton.setOnClickListener(this);
		checkOutButton.setOnClickListener(this);
		saveMeasureButton.setOnClickListener(this);

		compensationButton.setOnClickListener(this);

		rssiButton.setOnClickListener(this);
		rssiModelOneButton.setOnClickListener(this);

		// Attached after setSelection, yet the spinner still reports its initial selection after
		// layout, so the restored or default host is saved again and passed to HttpRequestMethod.
		this.hostSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						PreferenceUtil.setStringValue("service_host",
								(String) hostNames.get(position), MainActivity.this);
						HttpRequestMethod.getInstance().setHost(
								(String) hostNames.get(position));

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		this.unlimitedPushCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferenceUtil.setBooleanValue("unlimited_push",
								isChecked, MainActivity.this);
					}

				});

		LogUtil.hintShort(this, "MianActivity->onCreate");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items get ids 0, 1, 2 and so on in the array's order; onOptionsItemSelected handles
		// ids 1 to 5, so the first entry (id 0) and any entry beyond the sixth get only the
		// default handling.
		int no = 0;
		String[] options = this.getResources().getStringArray(
				R.anim.dialog_out);
		for (int i = 0; i < options.length; i++) {
			menu.addSubMenu(0, no++, Menu.NONE, options[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "showInfo" extra is shown as a hint and is null when the intent lacks it.
		String logtext = intent.getStringExtra("showInfo");
		LogUtil.hintShort(this, logtext);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		case 1:
			LogUtil.v("MainActivity", LogUtil.outLogAreaId
					+ " 此时应该CheckIn");
			break;
		case 2:
			LogUtil.v("MainActivity", LogUtil.outLogAreaId
					+ " 此时应该CheckOut");
			break;
		case 3:
			intent = new Intent(MainActivity.this,
					BeaconShowRssiActivity.class);
			intent.putExtra("model", 0);
			startActivity(intent);
			break;

		case 4:
			// The current area id is kept in lastOutLogAreaId before -2 pauses the log scrolling
			// in loadDataBase.
			LogUtil.lastOutLogAreaId = LogUtil.outLogAreaId;
			LogUtil.outLogAreaId = -2;

			intent = new Intent(MainActivity.this,
					BeaconShowRssiActivity.class);
			intent.putExtra("model", 1);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(MainActivity.this,
					BeaconOnlyRssiActivity.class);
			startActivity(intent);
			break;
		// Consumed here without calling super.
		case android.R.id.home:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.hintShort(this, "MianActivity->onResume");
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, ending the one-second loop so it stops
		// rescheduling after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// Check-in and check-out only log the current LogUtil.outLogAreaId.
		case R.id.check_in:
			LogUtil.v("MainActivity", LogUtil.outLogAreaId
					+ " 此时应该CheckIn");
			break;
		case R.id.check_out:
			LogUtil.v("MainActivity", LogUtil.outLogAreaId
					+ " 此时应该CheckOut");
			break;

		case R.id.compensation_btn:
			intent = new Intent(MainActivity.this, CompensationActivity.class);
			startActivity(intent);

			break;

		case R.id.rssi_model_one_btn:

			// Same hand-off as menu item 4.
			LogUtil.lastOutLogAreaId = LogUtil.outLogAreaId;
			LogUtil.outLogAreaId = -2;

			intent = new Intent(MainActivity.this,
					BeaconShowRssiActivity.class);
			intent.putExtra("model", 1);
			startActivity(intent);
			break;

		// Model 0 leaves outLogAreaId untouched, unlike the model-one path.
		case R.id.rssi_btn:
			intent = new Intent(MainActivity.this,
					BeaconShowRssiActivity.class);
			intent.putExtra("model", 0);
			startActivity(intent);
			break;

		case R.id.save_measure:

			// The lock is held across the save and the clear, so code that synchronizes on the
			// same object cannot add entries between them. Entries are cleared only when
			// saveCheckPointMeasure reports success and are kept for another try otherwise.
			synchronized (MonitoringCheckPointService.mSaveBeacon) {
				TestMonitoringCheckPoint tmp = new TestMonitoringCheckPoint();
				if (tmp.saveCheckPointMeasure(
						MonitoringCheckPointService.mSaveBeacon, this)) {
					MonitoringCheckPointService.mSaveBeacon.clear();
				} else {
					LogUtil.hintShort(this, getString(R.string.beacon_save_measure_fail));
				}
			}

			break;

		}
	}

}
