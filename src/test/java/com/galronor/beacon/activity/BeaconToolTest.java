/*
 * Drives the SDK's field-test tool end to end under Robolectric. Each test brings the SDK to
 * scanning, lets the radio's transmitters answer every LE scan window, and polls the tool's
 * screens until an expected state appears. The SDK keeps readings and log buffers in static
 * fields, so freshProcess() empties them both before and after each test. The default time zone is
 * moved to noon for the test and restored afterwards. When a test needs the debug notification it
 * calls toolFromCheckIn(), which runs scanning() and walk() in that order; the other tests open
 * MainActivity directly and call scanning() themselves.
 */
package com.galronor.beacon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.BeaconTestSupport;
import com.galronor.beacon.MonitoringCheckPointService;
import com.galronor.beacon.radio.BeaconRadio;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PublicMethod;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import stubserver.BeaconApi;

/**
 * The SDK's field-test tool, reached by explicit intents and the SDK's debug notifications, on the SDK's
 * data from the stub server and the stand-in radio.
 */
@Config(application = BeaconTestSupport.App.class)
public class BeaconToolTest extends AppTest {

	/**
	 * Proximity UUID that every transmitter in these tests advertises, and the one the scan lines
	 * in the log are matched against.
	 */
	private static final String UUID = BeaconScanProccessManager.BEACON_UUID32;

	/**
	 * One radio per test instance; transmitters added to it keep advertising through every later
	 * walk() of the same test.
	 */
	private final BeaconRadio radio = new BeaconRadio();
	/** The transmitter the phone walks up to (null: the phone stands still). */
	private BeaconRadio.Transmitter approached;
	/**
	 * Default time zone saved before the shift so endProcess() can restore it.
	 */
	private TimeZone zone;

	@Before
	public void daytimeAndFreshTool() throws Exception {
		// Runs first, before the clock moves and before any screen or SDK call of the test can
		// reach the stub server.
		BeaconApi.reset();
		// the SDK sleeps at night (22:00-09:00): the phone's clock shows noon
		zone = TimeZone.getDefault();
		// Offset that brings the UTC hour to 12: at 03:xx UTC it is +9, at 20:xx UTC it is -8, so
		// it always stays within -11..+12.
		int offset = 12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		// %+03d always prints a sign and two digits, giving ids such as GMT+09:00 or GMT-08:00;
		// the minutes stay as UTC shows them.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		// Announces the zone change the way the system would, for any receiver of the app that
		// listens for it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		freshProcess();
	}

	@After
	public void endProcess() throws Exception {
		// The SDK is stopped before the static fields are cleared, so its workers are no longer
		// meant to write into the collections being emptied.
		BeaconTestSupport.stopSdk();
		TimeZone.setDefault(zone);
		freshProcess();
	}

	/**
	 * What a new process starts without and the tool's tests would otherwise share (reset() clears the rest): the
	 * measuring worker's readings and the tool's log state.
	 */
	private static void freshProcess() throws Exception {
		// mapBeacon and distantSet are private, hence the reflective clear(); mSaveBeacon is
		// reachable directly.
		clear(MonitoringCheckPointService.class, "mapBeacon", "distantSet");
		MonitoringCheckPointService.mSaveBeacon.clear();
		// Log state back to its starting values: no text view attached, both area ids at -1, and
		// the shared buffer emptied in place with setLength(0).
		LogUtil.textShow = null;
		LogUtil.outLogAreaId = -1;
		LogUtil.lastOutLogAreaId = -1;
		LogUtil.mArrayLogs.setLength(0);
	}

	/** Areas and check-points synced by the scan, the log following the scan, paused and resumed. */
	@Test
	public void mainScreenListsAreasAndFollowsTheScan() {
		// Reached through the debug notification, so the tool opens with debug mode on and the
		// transmitter at minor 1 already close.
		Activity main = toolFromCheckIn();
		GridView grid = (GridView) main.findViewById(R.id.checkpoint_list);
		// the fixed items, then the range area's areas by their check-point beacon's minor: the mall (4),
		// cosmetics (1), clothing (2) and the 2F supermarket's main beacon (21)
		List<String> cells = texts(grid);
		// The message carries the whole cell list, so a failure shows what the grid held.
		assertEquals(cells.toString(), Arrays.asList("清空", "暂停日志", "RXP校准", "关闭日志", "微信日志"), cells.subList(0, 5));
		// Area cells are compared as sets: only which minors appear is asserted, not their order.
		assertEquals(new HashSet<>(Arrays.asList("4", "1", "2", "21")), new HashSet<>(cells.subList(5, cells.size())));
		TextView log = (TextView) main.findViewById(R.id.txtComsuming);
		// Marks the check-in moment in the log; the walk then waits for both that mark and a scan
		// line of the beacon at minor 1.
		main.findViewById(R.id.check_in).performClick();
		walk("the tester's mark and the scan in the log", () -> log.getText().toString().contains("此时应该CheckIn")
				&& log.getText().toString().contains("KEY=" + UUID + ":10001:1"));
		// the cosmetics area chosen, then paused: its readings are still recorded, the log stands still
		tap(grid, area(grid, 101));
		// Position 1 is the second fixed cell, the pause toggle.
		tap(grid, 1);
		// Log length and reading count are taken at the moment of pausing; the walk below needs
		// three readings more than this.
		int frozen = log.getText().length();
		int recorded = MonitoringCheckPointService.mSaveBeacon.size();
		walk("readings recorded while paused", () -> MonitoringCheckPointService.mSaveBeacon.size() >= recorded + 3);
		// Three more readings with an unchanged log length shows the scan kept running while the
		// log stood still.
		assertEquals(frozen, log.getText().length());
		// While paused, the first cell's label becomes 恢复; tapping position 0 resumes and the
		// label returns to 清空.
		assertEquals("恢复", texts(grid).get(0));
		tap(grid, 0);
		walk("the log going on", () -> log.getText().length() > frozen);
		assertEquals("清空", texts(grid).get(0));
	}

	/** An area's RSSI recorded and charted, a saved walk charted, the RSSI-only log and its menu. */
	@Test
	public void rssiRecordedChartedAndLoggedAlone() {
		Activity main = toolFromCheckIn();
		GridView grid = (GridView) main.findViewById(R.id.checkpoint_list);
		tap(grid, area(grid, 101));
		// At least five readings, so the recorded chart has data to draw.
		walk("the cosmetics area's readings recorded", () -> MonitoringCheckPointService.mSaveBeacon.size() >= 5);
		main.findViewById(R.id.rssi_model_one_btn).performClick();
		// nextStarted() takes the intent the button fired, and start() builds the chart activity
		// from it.
		Activity recorded = start(nextStarted("the recorded RSSI chart"));
		// one line: the cosmetics check-point beacon (minor 1)
		assertTrue(((android.view.ViewGroup) recorded.findViewById(R.id.chartLayout)).getChildAt(0) instanceof GraphicalView);
		assertEquals("红色:1", ((TextView) recorded.findViewById(R.id.legendText)).getText().toString().trim());
		recorded.finish();
		main.findViewById(R.id.rssi_btn).performClick();
		Activity walked = start(nextStarted("the chart of a saved walk"));
		String legend = ((TextView) walked.findViewById(R.id.legendText)).getText().toString();
		assertTrue(legend, legend.contains("红色:1") && legend.contains("蓝色:4"));
		walked.finish();

		// A RoboMenu filled by the activity itself; the item with id 5 opens the RSSI-only log.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(5));
		Activity only = start(nextStarted("the RSSI-only log"));
		TextView log = (TextView) only.findViewById(R.id.log_view);
		walk("the radio's beacon in the RSSI-only log", () -> log.getText().toString().contains("Major=10001,Minor=1"));
		// Opening that screen sets the service's static onlyBeaconRssi flag; its first menu item
		// clears the flag and changes its own title to 恢复.
		assertTrue(MonitoringCheckPointService.onlyBeaconRssi);
		menu = new RoboMenu(only);
		only.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals(only.getString(R.dimen.beacon_only_rssi_off), item.getTitle().toString());
		only.onOptionsItemSelected(item);
		assertFalse(MonitoringCheckPointService.onlyBeaconRssi);
		assertEquals("恢复", item.getTitle().toString());
	}

	/** Distances calculated; a beacon's RSSI sampled, a compensation model saved and compared with it. */
	@Test
	public void compensationComputedAndEdited() {
		// Opened directly rather than through the check-in, so debug mode is not set here and no
		// transmitter is approached.
		Activity main = open(MainActivity.class);
		main.findViewById(R.id.compensation_btn).performClick();
		Activity calc = start(nextStarted("the calculator"));
		((EditText) calc.findViewById(R.id.tx_power)).setText("59");
		((EditText) calc.findViewById(R.id.compensation_rssi)).setText("60");
		((EditText) calc.findViewById(R.id.current_rssi)).setText("2");
		calc.findViewById(R.id.calculate_btn).performClick();
		ListView results = (ListView) calc.findViewById(R.id.result_list);
		assertEquals(50 + 1 + 70, results.getAdapter().getCount());
		// rssi -60 with tx -59: 10^(1/20) m
		assertTrue(String.valueOf(results.getAdapter().getItem(0)), String.valueOf(results.getAdapter().getItem(0)).contains("Distance=1.12"));
		calc.finish();

		// Scanning starts only after the calculator, which works on typed numbers alone.
		scanning();
		// 2 m from the cosmetics beacon: -59 dBm at 1 m, less 10 dB for the phone and 6 dB for the distance
		radio.add(UUID, 10001, 1, -59, 2);
		// Position 2 is the third fixed cell, which starts the RXP calibration screen.
		tap((GridView) main.findViewById(R.id.checkpoint_list), 2);
		Activity rxp = start(nextStarted("the RXP calibration"));
		GridView beacons = (GridView) rxp.findViewById(R.id.beacon_list);
		// Waits until the adapter lists at least one scanned beacon before clicking position 0.
		walk("the scanned beacon listed", () -> beacons.getAdapter().getCount() > 0);
		itemClick(beacons, 0);
		TextView count = (TextView) rxp.findViewById(R.id.casa_text);
		// The wait ends once the count label shows five or more samples.
		walk("five samples", () -> !Arrays.asList("采样数：0", "采样数：1", "采样数：2", "采样数：3", "采样数：4")
				.contains(count.getText().toString()));
		assertEquals("选中：10001,1", ((TextView) rxp.findViewById(R.id.selected_beacon)).getText().toString());
		// The transmitter is not approached, so every sample reads the same value: the mean is -59
		// - 10 - 6 = -75.00 and the standard deviation 0.00.
		assertEquals("平均值：-75.00", ((TextView) rxp.findViewById(R.id.rssi_value)).getText().toString());
		assertEquals("标准差：0.00", ((TextView) rxp.findViewById(R.id.sample_count)).getText().toString());

		rxp.findViewById(R.id.tab_select_modle).performClick();
		Activity edit = start(nextStarted("the compensation models"));
		ListView models = (ListView) edit.findViewById(R.id.model_list);
		// Model 0 is picked and its data replaced by three zeros; the count field follows the
		// typed entries, here 3.
		itemClick(models, 0);
		((EditText) edit.findViewById(R.id.model_data)).setText("0,0,0");
		assertEquals("3", ((TextView) edit.findViewById(R.id.count)).getText().toString());
		edit.findViewById(R.id.save_btn).performClick();
		// After saving, the first row shows the new model and the next row is the add-model entry.
		assertEquals(Arrays.asList("模型0：0,0,0", "新增模型"),
				Arrays.asList(models.getAdapter().getItem(0), models.getAdapter().getItem(1)));
		edit.finish();

		// back on the calibration: the true distance entered, the chart compares the samples with the saved model
		rxp.findViewById(R.id.tab_clibration).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.login_username)).setText("2");
		// The dialog's field takes the true distance 2; runFor(100) then lets the chart be drawn
		// before the legend is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(100);
		String legend = ((TextView) rxp.findViewById(R.id.legend_view)).getText().toString();
		// The legend names the actual line, the normal line and the saved model, each followed by
		// a comma.
		assertEquals("实际线条,正常线条,补偿模型一,", legend);
		assertTrue(((android.view.ViewGroup) rxp.findViewById(R.id.result_container)).getChildAt(0) instanceof GraphicalView);
	}

	/** The Bluetooth alert turns Bluetooth on, a show beacon's page opens, the update screen offers the stub server's version. */
	@Test
	public void alertShowAndUpdateScreens() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BeaconTestSupport.adapter();
		// Bluetooth is switched off first, so the hint call finds it disabled and starts the alert
		// screen.
		Shadows.shadowOf(adapter).setEnabled(false);
		BeaconManager.getInstance().setCheckBluetoothHint(app, true, app.getString(R.string.hint_bluetooth_restart));
		Activity alert = start(nextStarted("the Bluetooth alert"));
		assertEquals("蓝牙未开启", ((TextView) alert.findViewById(R.id.alert_title_tx)).getText().toString());
		assertEquals(app.getString(R.string.hint_bluetooth_restart),
				((TextView) alert.findViewById(R.id.message_textview)).getText().toString());
		Button turnOn = (Button) alert.findViewById(R.id.second_button);
		assertEquals("开启蓝牙", turnOn.getText().toString());
		// The second button turns the adapter on and finishes the alert.
		turnOn.performClick();
		assertTrue(adapter.isEnabled());
		assertTrue(alert.isFinishing());

		// with the tool open, the phone is taken to the cosmetics counter's show beacon
		open(MainActivity.class);
		scanning();
		// Placed 1 m away and not approached, so its readings stay constant during the walk.
		radio.add(UUID, 10001, 31, -59, 1);
		Intent[] shown = new Intent[1];
		// getNextStartedActivity() consumes intents as it polls, so the first non-null one is kept
		// in shown[0]; the one-element array lets the lambda assign it.
		walk("the beacon's show", () -> (shown[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(BeaconShowActivity.class.getName(), shown[0].getComponent().getClassName());
		Activity show = start(shown[0]);
		WebView web = (WebView) show.findViewById(R.id.BeaconWebView);
		assertEquals("http://127.0.0.1:18480/files/beacon_show_31.html", Shadows.shadowOf(web).getLastLoadedUrl());

		// Runs the update check directly; it starts the update screen with the package URL as the
		// download_url extra.
		PublicMethod.checkIsUpgradeSoftware(app);
		Intent offer = nextStarted("the update screen");
		assertEquals("http://127.0.0.1:18480/files/bailian-1.1.0.apk", offer.getStringExtra("download_url"));
		Activity upgrade = start(offer);
		assertEquals("软件更新", ((TextView) upgrade.findViewById(R.id.titleText)).getText().toString());
		assertEquals("新版本1.1.0：优化了门店签到", ((TextView) upgrade.findViewById(R.id.messageText)).getText().toString());
		upgrade.findViewById(R.id.cancelButton).performClick();
		assertTrue(upgrade.isFinishing());
	}

	// ---- helpers ----

	/** Empties static collections of the SDK (a new process starts without them). */
	private static void clear(Class<?> c, String... fields) throws Exception {
		// Each named field must be static, since it is read with a null target, and hold a Map or
		// another Collection; the reference stays and only its contents are removed.
		for (String name : fields) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			Object value = f.get(null);
			if (value instanceof java.util.Map) {
				((java.util.Map<?, ?>) value).clear();
			} else {
				((java.util.Collection<?>) value).clear();
			}
		}
	}

	private static Activity open(Class<?> cls) {
		// Explicit intent for the class, turned into a running activity by start().
		return start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Bluetooth on and the SDK's services up, as the device gives them: the SDK scans. */
	private static void scanning() {
		// Order matters: services first, then the adapter marked enabled and on, then the state
		// broadcast that tells the SDK, and last a wait until the scan service is bound.
		BeaconTestSupport.provideServices();
		BluetoothAdapter adapter = BeaconTestSupport.adapter();
		Shadows.shadowOf(adapter).setEnabled(true);
		Shadows.shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		waitFor("the scan service bound", () -> BeaconScanProccessManager.getInstance().getScanService() != null);
	}

	/** Runs the app while the radio's transmitters advertise in each scan window (the approached one a step nearer each time). */
	private void walk(String what, BooleanSupplier until) {
		BluetoothAdapter adapter = BeaconTestSupport.adapter();
		waitFor(what, () -> {
			// Transmitters advertise only while some LE scan callback is registered, that is
			// inside a scan window; between windows the loop only re-checks the condition.
			if (!Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty()) {
				if (approached != null) {
					// Each advertising poll brings the approached transmitter 0.25 m nearer but
					// never below 0.5 m: from 6 m it takes 22 polls to reach 0.5 m.
					approached.setDistance(Math.max(0.5, approached.getDistance() - 0.25));
				}
				radio.advertise(adapter, Shadows.shadowOf(adapter).getLeScanCallbacks());
			}
			// The condition is checked on every poll, whether or not an advertisement went out.
			return until.getAsBoolean();
		});
	}

	/**
	 * The tool as a field tester reaches it: debug mode on, walking up to the cosmetics counter until the SDK's
	 * check-in notification comes, then tapping it.
	 */
	private Activity toolFromCheckIn() {
		// Debug mode is set before scanning and before the transmitter exists, so it is already on
		// when the first readings arrive.
		BeaconManager.getInstance().setIsDebug(true);
		scanning();
		// Starts 6 m away with a reference power of -59 dBm; walk() moves it nearer until the
		// check-in notification is posted.
		approached = radio.add(UUID, 10001, 1, -59, 6);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent[] tapped = new Intent[1];
		walk("the check-in's debug notification", () -> {
			// Every posted notification is checked; one whose content intent targets MainActivity
			// is kept, and a later match overwrites an earlier one.
			for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
				Intent i = n.contentIntent == null ? null : Shadows.shadowOf(n.contentIntent).getSavedIntent();
				if (i != null && i.getComponent() != null
						&& MainActivity.class.getName().equals(i.getComponent().getClassName())) {
					tapped[0] = i;
				}
			}
			return tapped[0] != null;
		});
		// Starts the activity from the intent the notification would have launched.
		return start(tapped[0]);
	}

	/** The grid position of an area's item (rows are {areaId, beaconId, minor}). */
	private static int area(GridView grid, long areaId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each item is a Long[] whose first element is the area id, unboxed for the
			// comparison; an id that is not listed fails the test.
			if (((Long[]) grid.getAdapter().getItem(i))[0] == areaId) {
				return i;
			}
		}
		throw new AssertionError("area " + areaId + " not listed");
	}

	/** Taps the radio button of a check-point item (the item refreshes 100 ms later). */
	private static void tap(GridView grid, int position) {
		// Only visible positions have child views, so the position is made relative to the first
		// visible one; an item scrolled out of view gives null and fails the assertion.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		assertNotNull("item " + position + " shown", cell);
		cell.findViewById(R.id.imageGridButton).performClick();
		// 200 ms of looper time covers the item's delayed refresh before the caller reads the grid
		// again.
		runFor(200);
	}

	private static void itemClick(AdapterView<?> list, int position) {
		// Uses the same relative child lookup as tap(); performItemClick then calls the list's
		// item-click listener with the adapter's id for that position.
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(view, position, list.getAdapter().getItemId(position));
	}
}
