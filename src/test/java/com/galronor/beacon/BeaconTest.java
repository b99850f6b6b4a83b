package com.galronor.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galronor.beacon.database.BeaconDatabaseAgent;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.radio.BeaconRadio;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.sdk.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.IbeaconNotificationService;
import cn.com.ixrarex.bailianmobile.IxraRexMobileApp;
import stubserver.BeaconApi;
import stubserver.H5Api;
import stubserver.MineApi;
import stubserver.SaleApi;

/** The beacon SDK as the app starts it (BLApplication), binds the member (setUser) and runs it. */
@Config(application = BeaconTestSupport.App.class)
public class BeaconTest extends AppTest {

	private TimeZone zone;

	@Before
	public void daytime() {
		BeaconApi.reset();
		// the SDK sleeps at night (22:00-09:00): the phone's clock shows noon
		zone = TimeZone.getDefault();
		int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		int offset = 12 - hour;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
	}

	@After
	public void stopSdkAndRestoreZone() {
		BeaconTestSupport.stopSdk();
		TimeZone.setDefault(zone);
	}

	private static volatile int code;

	/** The app starts the SDK with its developer account; setUser registers the phone and binds the member. */
	@Test
	public void setUserBindsTheMember() throws Exception {
		Activity main = launch();
		List<String> js = BeaconTestSupport.setUser(main, "100001", "token-100001");
		waitFor("the member bound", () -> BeaconTestSupport.pref("binduserid") == 100001
				&& BeaconTestSupport.pref("uid") > 0
				&& !BeaconScanProccessManager.getInstance().getAppManagers().isEmpty());
		AppManager manager = BeaconScanProccessManager.getInstance().getAppManagers().get(0);
		assertEquals("cn.com.ixrarex.bailianmobile", manager.getAppId());
		assertEquals("bailian-mobile", manager.getDevAccount());
		assertTrue(manager.getuId() > 0);
		assertTrue(js.toString(), js.toString().contains("绑定用户成功"));
	}

	/** bindAppAccount's result codes: no user, no account, a key the server refuses, then ok. */
	@Test
	public void bindResultCodes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BeaconManager sdk = BeaconManager.getInstance();
		code = 0;
		sdk.bindAppAccount(app, null, c -> code = c);
		assertEquals(ErrorCode.NOT_APPUSER, code);
		BeaconTestSupport.set(BeaconManager.class, "devAccount", null);
		sdk.bindAppAccount(app, sdk.initAppUser(100001, "13800000000", 1, 0, "", "", "", 0, 0), c -> code = c);
		assertEquals(ErrorCode.NOT_ACCOUNT, code);
		BeaconTestSupport.set(BeaconManager.class, "devAccount", "bailian-mobile");
		BeaconTestSupport.set(BeaconManager.class, "devKey", "wrong-key");
		code = 0;
		sdk.bindAppAccount(app, sdk.initAppUser(100001, "13800000000", 1, 0, "", "", "", 0, 0), c -> code = c);
		waitFor("the server's refusal", () -> code != 0);
		assertEquals(ErrorCode.FAIL, code);
		assertEquals(-1, BeaconTestSupport.pref("uid"));
	}

	/** A beacon stored with its uuid in lower case, as a server may write it, is found by that uuid. */
	@Test
	public void beaconStoredInLowerCaseIsFoundByItsUuid() {
		BeaconDatabaseAgent db = BeaconDatabaseAgent.getInstance(RuntimeEnvironment.getApplication());
		Beacon beacon = new Beacon();
		beacon.setId(91);
		beacon.setUuid(BeaconScanProccessManager.BEACON_UUID32.toLowerCase(java.util.Locale.ENGLISH));
		beacon.setMajor(10001);
		beacon.setMinor(91);
		assertTrue(db.addBeacon(beacon));
		assertEquals(91, db.findBeaconByMajorAndMinor(beacon.getUuid(), 10001, 91).getId());
	}

	/**
	 * With the member bound, Bluetooth on and the services up, a beacon coming near is scanned, its area
	 * synced into SQLite, the check-in reported to the server, and the area's push shown as a notification that opens
	 * IxraRexMobileApp.
	 */
	@Test
	public void approachingBeaconChecksInAndShowsThePush() throws Exception {
		Activity main = launch();
		IbeaconNotificationService notifier = BeaconTestSupport.startedService(IbeaconNotificationService.class);
		BluetoothAdapter adapter = scanningFor(main, "100001");
		BeaconRadio radio = new BeaconRadio();
		BeaconRadio.Transmitter cosmetics = radio.add(BeaconScanProccessManager.BEACON_UUID32, 10001, 1, -59, 6);
		approach(adapter, radio, () -> BeaconApi.reported("100001").isEmpty() ? null : "", cosmetics);
		// the store area (cp 14) and the cosmetics area (cp 11) inside it
		List<String> areas = new ArrayList<String>();
		BeaconApi.reported("100001").forEach(r -> areas.add(r.get("areaid") + ":" + r.get("ischeckin")));
		assertTrue(areas.toString(), areas.contains("101:1"));
		// the cosmetics area's push (promotion 3001) becomes a notification that opens IxraRexMobileApp
		Intent opened = approach(adapter, radio, () -> notified(main, "promotionId"));
		assertEquals("3001", opened.getStringExtra("promotionId"));
		assertEquals(IxraRexMobileApp.class.getName(), opened.getComponent().getClassName());
		assertTrue(notifier != null);
	}

	/**
	 * The store area's push (blapp://shopid=1001&blapp://checkin=1001) asks the member server for the store and tells
	 * it of the arrival; the clothing area's (blapp://coupon=T601) claims the coupon there for the member.
	 */
	@Test
	public void storeAndCouponPushesReachTheMemberServer() throws Exception {
		MineApi.reset();
		SaleApi.reset();
		Activity main = launch();
		BeaconTestSupport.startedService(IbeaconNotificationService.class);
		BluetoothAdapter adapter = scanningFor(main, "100001");
		BeaconRadio radio = new BeaconRadio();
		// entering the cosmetics area (cp 11) checks in to the store area (100) around it
		BeaconRadio.Transmitter cosmetics = radio.add(BeaconScanProccessManager.BEACON_UUID32, 10001, 1, -59, 6);
		Intent store = approach(adapter, radio, () -> notified(main, "storedetialroute"), cosmetics);
		assertEquals("百联又一城购物中心", store.getStringExtra("storeName"));
		assertEquals("1020", store.getStringExtra("storeType"));
		assertEquals("shoppingCenterPage", store.getStringExtra("storedetialroute"));
		waitFor("the arrival", () -> H5Api.arrivals().toString().contains("{\"memberId\":\"100001\",\"shopId\":\"1001\"}"));

		BeaconRadio.Transmitter clothes = radio.add(BeaconScanProccessManager.BEACON_UUID32, 10001, 2, -59, 6);
		BeaconRadio.Transmitter clothesRef = radio.add(BeaconScanProccessManager.BEACON_UUID32, 10001, 3, -59, 6);
		approach(adapter, radio, () -> notified(main, "shopcoupon"), clothes, clothesRef);
		assertTrue(MineApi.couponTemplates("100001").contains("T601"));
		// each push keeps a notification of its own: the coupon's and the cosmetics promotion's replace no other
		waitFor("the promotion's notification", () -> notified(main, "promotionId") != null);
		Intent storeNow = notified(main, "storedetialroute");
		assertFalse(storeNow.hasExtra("promotionId") || storeNow.hasExtra("shopcoupon"));
	}

	/** Member memberId bound through setUser, Bluetooth on, the SDK's services up: returns the adapter it scans with. */
	private static BluetoothAdapter scanningFor(Activity main, String memberId) throws Exception {
		BeaconTestSupport.setUser(main, memberId, "token-" + memberId);
		waitFor("the member bound", () -> !BeaconScanProccessManager.getInstance().getAppManagers().isEmpty());
		BeaconTestSupport.provideServices();
		BluetoothAdapter adapter = BeaconTestSupport.adapter();
		Shadows.shadowOf(adapter).setEnabled(true);
		Shadows.shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON));
		waitFor("the scan service bound", () -> BeaconScanProccessManager.getInstance().getScanService() != null);
		return adapter;
	}

	/** Brings the transmitters near from 6 m, the radio advertising to the scan, until done gives non-null; returns it. */
	@SuppressWarnings("unchecked")
	private static <T> T approach(BluetoothAdapter adapter, BeaconRadio radio, Supplier<T> done, BeaconRadio.Transmitter... near) {
		final double[] d = { 6 };
		Object[] result = new Object[1];
		waitFor("the beacons' result", () -> {
			if (!Shadows.shadowOf(adapter).getLeScanCallbacks().isEmpty()) {
				d[0] = Math.max(0.5, d[0] - 0.25);
				for (BeaconRadio.Transmitter t : near) {
					t.setDistance(d[0]);
				}
				radio.advertise(adapter, Shadows.shadowOf(adapter).getLeScanCallbacks());
			}
			return (result[0] = done.get()) != null;
		});
		return (T) result[0];
	}

	/** The content intent of a notification shown whose intent has extra, or null. */
	private static Intent notified(Activity main, String extra) {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
			Intent i = n.contentIntent == null ? null : Shadows.shadowOf(n.contentIntent).getSavedIntent();
			if (i != null && i.hasExtra(extra)) {
				return i;
			}
		}
		return null;
	}
}
