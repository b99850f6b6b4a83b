/*
 * Lets tests start, run and stop the beacon SDK repeatedly in one JVM. Its singletons, static
 * flags and worker threads outlive each test's Application, so reset clears them by reflection and
 * stopSdk ends the threads before calling reset. App runs reset ahead of BLApplication.onCreate,
 * so every test's app starts the SDK from empty state. setUser plays the H5 page's call into the
 * Cordova plugin on a pool that stopSdk later shuts down. provideServices and startedService
 * create the services Robolectric does not create by itself.
 */
package com.galronor.beacon;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.app.Activity;
import android.content.Context;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.BLApplication;
import cn.com.ixrarex.weiken.IbeacomPluginEntrance;

/** Test hooks for the beacon SDK: its singletons and threads outlive a test's Application. */
public final class BeaconTestSupport {

	private BeaconTestSupport() {
	}

	/** The app, with the SDK's static state cleared before BLApplication starts it again. */
	public static class App extends BLApplication {
		@Override
		public void onCreate() {
			// Runs before super.onCreate, which starts the SDK, so the start sees no state left by
			// an earlier test.
			reset();
			super.onCreate();
		}
	}

	/**
	 * Class names relative to com.galronor.beacon; reset looks each one up by name.
	 */
	private static final String[] SINGLETONS = { "BeaconScanProccessManager", "BeaconCacheManager", "InitGalronorBeacon",
			"SynchronizedBeacon", "ProccessOutErrorCheckPoint", "ProccessNotRssiBeacon34", "ProccessOutErrorWeChatBeacon",
			"MonitorCheckInState", "util.HttpRequestMethod",
			"util.HttpRequestServer", "util.LogUtil", "util.PhoneInfo", "database.AppManagerDatabaseAgent",
			"database.CheckPointsDatabaseAgent", "database.MCheckPointDatabaseAgent", "database.CheckedStateDatabases",
			"database.BeaconShowDatabaseAgent", "database.BeaconDatabaseAgent", "database.CacheDbOpenHelper",
			"database.UploadCheckedDatabaseAgent", "database.RangeAreaDatabaseAgent",
			"database.MoveTrackPointsDatabaseAgent", "database.RegionDatabaseAgent" };

	/** Clears the SDK's singletons and shared state (old threads park: scanning disabled). */
	public static void reset() {
		try {
			for (String name : SINGLETONS) {
				// Class.forName fails for a name not on the class path, and the catch turns that
				// into an AssertionError.
				Class<?> c = Class.forName("com.galronor.beacon." + name);
				for (Field f : c.getDeclaredFields()) {
					// Only static, non-final fields named instance or mContext are nulled, so
					// constants and other statics keep their values.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
							&& (f.getName().equals("instance") || f.getName().equals("mContext"))) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
			set(BeaconManager.class, "mContext", null);
			set(BeaconManager.class, "beaconCallBack", null);
			set(BeaconManager.class, "devAccount", null);
			set(BeaconManager.class, "devKey", null);
			set(BeaconScanService.class, "scanningEnabled", false);
			set(BeaconScanService.class, "leScanCallback", null);
			set(Class.forName("com.galronor.beacon.util.HttpRequestMethod"), "settingHost", null);
			set(SynchronizedBeacon.class, "updating", false);
			set(BeaconCacheManager.class, "currentBeaconShow", null);
			// the measuring thread serves the service it was started for; the beacons synced went with the old database
			set(MonitoringCheckPointService.class, "measureThread", null);
			// The list is emptied in place, through the object read from the field, rather than
			// the field being replaced.
			Field synced = SynchronizedBeacon.class.getDeclaredField("beaconKeys");
			synced.setAccessible(true);
			((List<?>) synced.get(null)).clear();
			BeaconScanService.isRun = false;
			MonitoringCheckPointService.isRun = false;
			MonitoringCheckPointService.onlyBeaconRssi = false;
			InitGalronorBeacon.isSensor = true;
			InitGalronorBeacon.IS_DEBUG = false;
			com.galronor.beacon.util.SDKInteraction.lastObject = null;
		} catch (Exception e) {
			// Wraps any reflective failure, so a test fails at once instead of running on
			// half-reset state.
			throw new AssertionError(e);
		}
	}

	/**
	 * Ends what the SDK started in a test, as the end of its process would, then reset()s it: the plugin's setUser
	 * work done, scanning stopped, the scan, measuring and check-out workers ended and the SDK's other threads (HTTP,
	 * icons) waited for. A result thread has no end (the app's runs as long as its process): it is parked for good
	 * once it has nothing to process, and nothing is left that could wake it. Call it before the test's end.
	 */
	public static void stopSdk() {
		// The plugin's pools are shut down first, because setUser work still running could start
		// more SDK activity after the threads below have been ended.
		synchronized (POOLS) {
			for (ExecutorService pool : POOLS) {
				pool.shutdown();
				AppTest.waitFor("the plugin's setUser to end", pool::isTerminated);
			}
			POOLS.clear();
		}
		BeaconScanService.scanningEnabled = false;
		for (Thread t : sdkThreads(BeaconScanService.ScanThread.class)) {
			((BeaconScanService.ScanThread) t).isScan = false;
			// Each time the thread is woken, the nudge also zeroes the scan's next start and stop
			// times.
			end(t, () -> BeaconScanService.nextScanStartTime = BeaconScanService.scanStopTime = 0);
		}
		// (ending, a scan thread fetches the callback: the next scan makes its own)
		BeaconScanService.leScanCallback = null;
		for (Thread t : sdkThreads(ResultThread.class)) {
			ResultThread results = (ResultThread) t;
			// A result thread still processing is told to stop and is notified, so it can reach
			// its wait and park.
			if (results.isProccess) {
				results.isProccess = false;
				results.proccessScanResultNotify();
			}
			AppTest.waitFor(t + " parked", () -> parked(results));
		}
		// a beacon-less entry ends the measuring worker
		for (Thread t : sdkThreads(ProccessMeasureBeacon.class)) {
			end(t, () -> {
				synchronized (MonitoringCheckPointService.measureQueue) {
					// At most one beacon-less entry is queued at a time; the queue's lock guards
					// the check and the add against the worker taking entries.
					if (MonitoringCheckPointService.measureQueue.stream().noneMatch(e -> e[0] == null)) {
						MonitoringCheckPointService.measureQueue.add(new Object[3]);
					}
				}
			});
		}
		// Drops whatever is left, including the beacon-less entry if the worker ended without
		// taking it.
		MonitoringCheckPointService.measureQueue.clear();
		for (Thread t : sdkThreads(ProccessOutErrorCheckPoint.ProccessOutErrorThread.class)) {
			((ProccessOutErrorCheckPoint.ProccessOutErrorThread) t).owner.isProccess = false;
			end(t, null);
		}
		for (Thread t : sdkThreads(ProccessNotRssiBeacon34.ProccessNotRssiThread.class)) {
			((ProccessNotRssiBeacon34.ProccessNotRssiThread) t).owner.isProccess = false;
			end(t, null);
		}
		for (Thread t : sdkThreads(ProccessOutErrorWeChatBeacon.ProccessOutErrorWeChatThread.class)) {
			((ProccessOutErrorWeChatBeacon.ProccessOutErrorWeChatThread) t).owner.isProccess = false;
			end(t, null);
		}
		// the rest end by themselves (and may start others)
		List<Thread> rest;
		// Repeats while any SDK thread lives, since an ending thread may start others; parked
		// result threads are not counted, so the loop stops once only they remain.
		while (!(rest = sdkThreads(Thread.class)).isEmpty()) {
			for (Thread t : rest) {
				end(t, null);
			}
		}
		// reset comes last, after every thread that could write the statics has ended.
		reset();
	}

	/** The SDK's live threads of a kind, parked result threads left out. */
	private static List<Thread> sdkThreads(Class<?> kind) {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches by the thread's own class name, so only the SDK's Thread subclasses count;
			// plain Thread or pool threads that SDK code starts do not.
			if (kind.isInstance(t) && t.getClass().getName().startsWith("com.galronor.beacon.") && t.isAlive()
					&& !(t instanceof ResultThread && parked((ResultThread) t))) {
				threads.add(t);
			}
		}
		return threads;
	}

	/** Waiting, untimed, for a notify that nothing will send any more. */
	private static boolean parked(ResultThread t) {
		// Parked means not processing, waiting with no timeout, and inside proccessScanResultWait.
		return !t.isProccess && t.getState() == Thread.State.WAITING
				&& Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getMethodName().equals("proccessScanResultWait"))
				&& t.getState() == Thread.State.WAITING;
	}

	/**
	 * Wakes t (nudge first, if any) until it has ended, the main looper running: a thread of the SDK may wait for it
	 * (a SharedPreferences commit does).
	 */
	private static void end(Thread t, Runnable nudge) {
		// Each poll runs the nudge, then notifies t's monitor; waitFor runs the main looper
		// between polls.
		AppTest.waitFor(t + " to end", () -> {
			if (nudge != null) {
				nudge.run();
			}
			// notifyAll needs t's monitor; without holding it the call throws
			// IllegalMonitorStateException.
			synchronized (t) {
				t.notifyAll();
			}
			return !t.isAlive();
		});
	}

	/**
	 * Sets a static field, private or not; null is passed as the target object.
	 */
	public static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The plugin's thread pools, which stopSdk ends. */
	private static final List<ExecutorService> POOLS = new ArrayList<ExecutorService>();

	/** What the H5 page's JS sends to the plugin: setUser with the logged-in member; returns the JS callback's results. */
	public static List<String> setUser(Activity activity, String memberId, String token) throws Exception {
		// Filled from the pool thread while the caller may read it, so appends hold its lock.
		final List<String> results = new ArrayList<String>();
		// A single-thread pool per call, given to the plugin as the Cordova thread pool and
		// recorded in POOLS, so stopSdk can shut it down.
		final ExecutorService pool = Executors.newSingleThreadExecutor();
		synchronized (POOLS) {
			POOLS.add(pool);
		}
		// Only getActivity and getThreadPool give anything; the other methods do nothing.
		CordovaInterface cordova = new CordovaInterface() {
			public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
			}

			public void setActivityResultCallback(CordovaPlugin plugin) {
			}

			public Activity getActivity() {
				return activity;
			}

			public Object onMessage(String id, Object data) {
				return null;
			}

			public ExecutorService getThreadPool() {
				return pool;
			}
		};
		IbeacomPluginEntrance plugin = new IbeacomPluginEntrance();
		plugin.privateInitialize(cordova, null, null);
		CallbackContext callback = new CallbackContext("setUser1", null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				synchronized (results) {
					// Each result is kept as status:message.
					results.add(result.getStatus() + ":" + result.getStrMessage());
				}
			}
		};
		// requestData is itself a JSON object sent as a string, nested inside the single argument.
		JSONObject arg = new JSONObject().put("requestData",
				new JSONObject().put("memberId", memberId).put("userTag", "vip").put("memberToken", token).toString());
		plugin.execute("setUser", new JSONArray().put(arg), callback);
		// Returned at once; results arrive later as the plugin calls back.
		return results;
	}

	/** Brings up the service the app asked to start (Robolectric only records startService). */
	public static <T extends android.app.Service> T startedService(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Each started intent is taken from the queue; those for other classes are consumed and
		// dropped.
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				// Creates the service and delivers the recorded intent with flags 0 and start id
				// 1.
				return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError("the app did not start " + cls.getSimpleName());
	}

	/**
	 * The device creates the SDK's services when the app binds them: creates them and registers their binders, so the
	 * next bindService of the app connects.
	 */
	public static void provideServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Both services are created here and not by a bind, so their onBind results can be
		// registered before the app binds.
		BeaconScanService scan = Robolectric.buildService(BeaconScanService.class).create().get();
		MonitoringCheckPointService monitor = Robolectric.buildService(MonitoringCheckPointService.class).create().get();
		Intent scanIntent = new Intent(app, BeaconScanService.class);
		Intent monitorIntent = new Intent(app, MonitoringCheckPointService.class);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(scanIntent,
				new ComponentName(app, BeaconScanService.class), scan.onBind(scanIntent));
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(monitorIntent,
				new ComponentName(app, MonitoringCheckPointService.class), monitor.onBind(monitorIntent));
	}

	public static long pref(String key) {
		// -1 when the key is absent.
		return PreferenceUtil.getLongValue(key, -1, RuntimeEnvironment.getApplication());
	}

	public static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void touch() {
		AppTest.runFor(0);
	}
}
