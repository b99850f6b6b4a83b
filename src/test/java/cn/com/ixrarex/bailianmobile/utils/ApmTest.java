/*
 * Checks the Welvilio APM agent's harvests, the vendor crash and network-error marks, and the
 * legacy RootPage and RootPage2 entries. The DeviceActivityManager shadow gives the agent process
 * memory to report, and newProcess clears the harvest's DeviceState singleton before each test, so
 * it is rebuilt for that test's application. openMain gets Main running and focused; harvest then
 * polls the agent until the wanted harvest exists. The flush test changes battery, location and
 * rotation settings, lets the looper run, then runs FlushTask itself to take a second harvest.
 */
package cn.com.ixrarex.bailianmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import com.albetor.sdk.proxy.prefs.CrashMarkPrefs;
import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.Harvest;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import org.apache.cordova.CordovaActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.RootPage;
import cn.com.ixrarex.bailianmobile.page.Guide.GuideViewController;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.Root.RootPage2;
import welvilio.com.welvilio.agent.android.harvest.DeviceState;
import welvilio.com.welvilio.agent.android.harvest.FlushTask;

/** The APM agent and its harvest, the vendor crash marks, the legacy entry activities. */
@Config(shadows = ApmTest.DeviceActivityManager.class)
public class ApmTest extends AppTest {

	/** What a device's activity manager answers for the app's process memory (Robolectric answers null). */
	@Implements(ActivityManager.class)
	public static class DeviceActivityManager extends ShadowActivityManager {
		/**
		 * Returns one MemoryInfo per pid with only dalvikPss set; the first test reads this 51200
		 * as an app memory of 50.0.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].dalvikPss = 51200;
			}
			return infos;
		}
	}

	/** A new process: the harvest's process-wide device state belongs to this test's application. */
	@Before
	public void newProcess() {
		// Without this, a DeviceState made in an earlier test would keep that test's application
		// and state.
		ReflectionHelpers.setStaticField(DeviceState.class, "instance", null);
	}

	private static Activity openMain() {
		Application app = RuntimeEnvironment.getApplication();
		// The same first-run mark PayScreens sets, so the launch goes on to Main.
		app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putInt("first_launcher", 1).commit();
		launch();
		Activity main = start(nextStarted("the main page"));
		// the window gets its focus, as on a device
		main.onWindowFocusChanged(true);
		return main;
	}

	private static Harvest harvest(int n) {
		// Harvests come from the agent in the background, so the wait polls until the agent exists
		// and has made at least n of them; n counts from 1.
		waitFor("harvest " + n, () -> Agent.getImpl() != null && Agent.getImpl().getHarvests().size() >= n);
		return Agent.getImpl().getHarvests().get(n - 1);
	}

	@Test
	public void mainPageStartsTheAgentWhichHarvestsDeviceAndSessions() {
		Activity main = openMain();
		assertTrue(main instanceof MainPage);

		Harvest first = harvest(1);
		assertEquals(RuntimeEnvironment.getApplication(), Welvilio.getContext());
		assertEquals("YOUR_WELVILIO_APP_TOKEN", first.header.getAppid());
		assertEquals("1.0.0", first.header.getAppVersion());
		// The header's device id is the IMEI/MEID of the device info taken in the same harvest.
		assertEquals(first.deviceInfo.getImeiMeid(), first.header.getDeviceId());
		assertEquals(Build.MODEL, first.deviceInfo.getModel());
		assertEquals(Build.VERSION.RELEASE, first.deviceInfo.getOsVersion());
		assertEquals("1.0.0", first.deviceInfo.getAppVersion());
		assertEquals(main.getResources().getConfiguration().locale.getLanguage(), first.deviceInfo.getLanguage());
		assertTrue(first.deviceInfo.getDisplaySize().matches("\\d+\\*\\d+"));
		// the page the agent started from is the first session
		assertEquals("MainPage", first.sessions.get(0).getSessionName());
		assertEquals(50.0F, first.deviceState.getAppMemory(), 0.01F);
		// no network location provider: the position is marked -1, -1
		assertEquals(-1.0, first.deviceState.getGpsLatitude(), 1e-9);
	}

	@Test
	public void flushHarvestsTheChangedDeviceStateAndNewSessionsOnly() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider on, the first harvest has position 0.0 rather than the -1 the
		// first test expects.
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		openMain();
		assertEquals(0.0, harvest(1).deviceState.getGpsLatitude(), 1e-9);

		// the battery drops, a network fix arrives, auto-rotate is switched off
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).simulateLocation(fix);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		// Runs the looper so the broadcast, the location and the settings change are handled
		// before the flush.
		runFor(200);

		// the agent's timer
		new FlushTask().run();
		Harvest second = harvest(2);
		PBSDKData.DeviceStateInfo state = second.deviceState;
		assertEquals(42, state.getSystemAvailableBattery());
		assertEquals(31.2304, state.getGpsLatitude(), 1e-6);
		assertEquals(121.4737, state.getGpsLongitude(), 1e-6);
		assertTrue("auto-rotate off is a locked orientation", state.getIsOrientationLock());
		// sessions are drained: the second harvest holds none of the first's
		for (PBSDKData.Session s : second.sessions) {
			assertFalse("1".equals(s.getSessionId()));
		}
		// Methods and threads are empty in the second harvest.
		assertTrue(second.methods.isEmpty());
		assertTrue(second.threads.isEmpty());
	}

	@Test
	public void crashAndNetworkErrorMarksAreKeptInTheVendorPrefs() {
		Application app = RuntimeEnvironment.getApplication();
		CrashMarkPrefs marks = CrashMarkPrefs.getInstance(app);
		// Both marks are set false first, so the checks do not depend on what the preferences
		// already held.
		marks.setNdkCrashMark(false);
		marks.markNetworkError(false);
		assertFalse(marks.hasNdkCrash());
		assertFalse(marks.hasNetworkError());

		marks.markNetworkError(true);
		assertTrue(marks.hasNetworkError());
		assertFalse(marks.hasNdkCrash());
		// The network-error mark is stored under network_error_mark in the matosdk_preference
		// file.
		assertTrue(app.getSharedPreferences("matosdk_preference", Context.MODE_PRIVATE).getBoolean("network_error_mark", false));

		marks.setNdkCrashMark(true);
		// A second getInstance sees the crash mark set through the first.
		assertTrue(CrashMarkPrefs.getInstance(app).hasNdkCrash());
	}

	@Test
	public void legacyEntriesOpenFromAnExplicitIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// RootPage2: splash, the guide check (first run: resource 252 has documents), then Guide
		Activity root2 = start(new Intent(app, RootPage2.class));
		// RootPage2 reports RootPage as its page id.
		assertEquals("RootPage", ((RootPage2) root2).getPageId());
		Intent guide = nextStarted("the guide after RootPage2's splash");
		assertEquals(GuideViewController.class.getName(), guide.getComponent().getClassName());

		// RootPage: the Cordova activity loads config.xml's start page
		Activity root = start(new Intent(app, RootPage.class));
		// Gives Cordova time on the looper to load the start page before its URL is read.
		runFor(200);
		// The Cordova web view is read from the activity's private appView field.
		String url = ReflectionHelpers.<org.apache.cordova.CordovaWebView>getField((CordovaActivity) root, "appView").getUrl();
		assertNotNull(url);
		assertTrue(url, url.endsWith("www/root.html"));
	}
}
