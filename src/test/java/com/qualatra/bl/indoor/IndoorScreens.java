/*
 * Gives the indoor map's tests their shared steps: reaching the map through the home tab as the
 * app does, setting up the device state the map expects, answering its dialogs and handing child
 * screens' results back. A test calls openMap(), or homeNavigation(), then mapInFront(), then
 * start(). It then uses the search and pick helpers, each of which starts a child screen, fills it
 * in and returns through result(). The map and the locator service are kept in fields, and back()
 * stops the service's navigation after each test. lastStarted links search() to the helpers that
 * hand its result back.
 */
package com.qualatra.bl.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatra.bl.R;
import com.qualatra.bl.indoordata.IndoorHelper;
import com.qualatra.nimapapi.Route.Navigation;
import com.qualatra.nimapapi.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.page.HomePageViewManager;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.cache.BLCacheManager;
import jxl.LocalLocateCore.protocol.LGY_Service;

/**
 * Helpers of the indoor map's tests: the map of a mall, opened as the app opens it: the home tab's nearest store,
 * its in-store navigation (request 107), then the innermap intent; map and Wi-Fi data come from
 * the stub server's indoor map server.
 */
public abstract class IndoorScreens extends AppTest {

	/**
	 * The map activity in front; set by openMap() or by tests that start it themselves, and read
	 * by every helper.
	 */
	protected IndoorMapActivity map;
	/**
	 * Locator service created in mapInFront(); it stays null when a test never calls that method.
	 */
	protected LGY_Service service;

	@Before
	public void freshProcess() {
		// Per-test reset: the home view and the cache are emptied, the location system property is
		// set (back() clears it), and earlier dialogs are forgotten so question() cannot match a
		// dialog from another test.
		HomePageViewManager.getInstance().freeHomeView();
		BLCacheManager.instance().removeAllData();
		System.setProperty("amap.location", "31.2304,121.4737");
		ShadowAlertDialog.reset();
	}

	@After
	public void back() {
		System.clearProperty("amap.location");
		// the locator's navigation loop ends with the test, and the scans it asked for are delivered now
		if (service != null) {
			service.stopNavigate();
			runFor(200);
			// Cleared so that a later test without mapInFront() skips this step.
			service = null;
		}
	}

	/** The innermap intent the home tab's nearest-store navigation sends, resolved as Android resolves it. */
	protected Intent homeNavigation() {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher preference is committed synchronously before launch(), so the launch
		// already finds it set.
		app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putInt("first_launcher", 1).commit();
		launch();
		// The launch starts the main page, which is then built from that intent.
		start(nextStarted("the main page"));
		View header = HomePageViewManager.getInstance().homeFragmentHeadView;
		TextView name = (TextView) header.findViewById(cn.com.ixrarex.bailianmobile.R.id.location);
		// The nav button is pressed only after the nearest store's name and its campaign area are
		// both shown.
		waitFor("the nearest store", () -> "百联示例购物中心（南京东路店）".equals(name.getText().toString()));
		waitFor("its campaigns", () -> header.findViewById(cn.com.ixrarex.bailianmobile.R.id.bottom_layout).getVisibility() == View.VISIBLE);
		header.findViewById(cn.com.ixrarex.bailianmobile.R.id.layout_nav).performClick();
		Intent intent = nextStarted("the indoor map");
		// The started intent carries only the innermap action; resolving it through the manifest
		// and setting the component makes it explicit for start(), and a null ResolveInfo fails
		// the assertion.
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("the manifest resolves com.qualatra.bl.innermap", info);
		intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		return intent;
	}

	/**
	 * The device as Android has it once the map is shown: the map on top of MainPage's task (the
	 * most recent), and the Wi-Fi locator bindable.
	 */
	protected void mapInFront() {
		Application app = RuntimeEnvironment.getApplication();
		// Two tasks: MainPage's task first as the most recent, with the map on top, then the
		// launcher's PageContainer task.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		ActivityManager.RunningTaskInfo main = new ActivityManager.RunningTaskInfo();
		main.baseActivity = new ComponentName(app, MainPage.class);
		main.topActivity = new ComponentName(app, IndoorMapActivity.class);
		tasks.add(main);
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.baseActivity = new ComponentName(app, PageContainer.class);
		launcher.topActivity = launcher.baseActivity;
		tasks.add(launcher);
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		// The service is created through Robolectric and its binder registered, so a bindService
		// for LGY_Service from the map receives this instance.
		ServiceController<LGY_Service> controller = Robolectric.buildService(LGY_Service.class).create();
		service = controller.get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LGY_Service.class),
				service.onBind(new Intent(app, LGY_Service.class)));
	}

	/** Opens the map from the home tab; on the first open it answers the download question with 是. */
	protected IndoorMapActivity openMap() {
		Intent intent = homeNavigation();
		mapInFront();
		map = (IndoorMapActivity) start(intent);
		// The question comes only while index.dat is missing; once the data exists, the map opens
		// without asking.
		if (!new File(IndoorHelper.getMapPath(map, "310000", "1001"), "index.dat").exists()) {
			AlertDialog dialog = question("本地无地图数据，是否下载！");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The floor list becoming visible marks the map as loaded.
		waitFor("the map", () -> map.findViewById(R.id.lv_floor).getVisibility() == View.VISIBLE);
		return map;
	}

	protected AlertDialog question(String title) {
		// All three checks are needed: a dialog exists, it is showing and it has exactly this
		// title, so an older or closed dialog never ends the wait.
		waitFor("the question " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected MapView mapView() {
		return (MapView) map.findViewById(R.id.indoormap);
	}

	protected java.util.Map<Integer, String> logos() {
		// logos is a private field of the map view, read by reflection; its keys are space ids
		// such as 10101.
		return org.robolectric.util.ReflectionHelpers.getField(mapView(), "logos");
	}

	protected List<String> floors() {
		ListAdapter a = ((ListView) map.findViewById(R.id.lv)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// String.valueOf renders every item through its toString(), and a null item as "null".
			out.add(String.valueOf(a.getItem(i)));
		}
		return out;
	}

	/** The row views an adapter gives, as the list shows them. */
	protected static List<View> rows(ListView lv) {
		List<View> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for every position, so rows that
			// are off-screen are included too.
			out.add(lv.getAdapter().getView(i, null, lv));
		}
		return out;
	}

	protected static View row(ListView lv, String name) {
		for (View v : rows(lv)) {
			// The first row whose texts include the name wins; if none does, the failure lists
			// every row's texts.
			if (texts(v).contains(name)) {
				return v;
			}
		}
		throw new AssertionError("no row " + name + " in " + rowTexts(lv));
	}

	protected static List<List<String>> rowTexts(ListView lv) {
		List<List<String>> out = new ArrayList<>();
		for (View v : rows(lv)) {
			out.add(texts(v));
		}
		return out;
	}

	/** Hands a finished screen's result back to the map, as Android does when the map resumes. */
	protected void result(Intent started, Activity screen) {
		// The screen must already be finishing, so it has set its result and called finish().
		assertTrue(screen.isFinishing());
		Shadows.shadowOf(map).receiveResult(started, Shadows.shadowOf(screen).getResultCode(),
				Shadows.shadowOf(screen).getResultIntent());
		// the map comes back to the front
		android.app.Instrumentation in = android.app.ActivityThread.currentActivityThread().getInstrumentation();
		// Restart, start and resume follow Android's order for an activity coming back to the
		// front, so the map's resume code runs after the result has been delivered.
		in.callActivityOnRestart(map);
		in.callActivityOnStart(map);
		in.callActivityOnResume(map);
	}

	/** The tenants the map server has for the store S001. */
	protected static int tenantsOnServer() {
		// Reads the stub server's indoor_malls.json and counts the tenants array of the mall whose
		// storeCode is S001; if no such mall exists, the test fails.
		for (com.google.gson.JsonElement m : stubserver.Data.load("indoor_malls.json").getAsJsonObject().getAsJsonArray("malls")) {
			if ("S001".equals(m.getAsJsonObject().get("storeCode").getAsString())) {
				return m.getAsJsonObject().getAsJsonArray("tenants").size();
			}
		}
		throw new AssertionError("no mall S001");
	}

	/** Text of the map's start and end fields. */
	protected String startText() {
		return ((TextView) map.findViewById(R.id.startEt)).getText().toString();
	}

	protected String endText() {
		return ((TextView) map.findViewById(R.id.endEt)).getText().toString();
	}

	/** The map's search box, typed into on its search screen; returns the screen. */
	protected IndoorSearchActivity search(String keyword) {
		// Tapping the map's search box starts the search screen; the keyword is typed there but
		// not submitted.
		map.findViewById(R.id.edittext).performClick();
		Intent next = nextStarted("the search screen");
		IndoorSearchActivity screen = (IndoorSearchActivity) start(next);
		// Saved so the caller can hand the search screen's result back to the map with the intent
		// that started it.
		lastStarted = next;
		((EditText) screen.findViewById(R.id.search_txt)).setText(keyword);
		return screen;
	}

	/**
	 * Intent of the last search screen started by search(); pickShop() and the result-list test
	 * read it.
	 */
	protected Intent lastStarted;

	/** Searches for a shop by keyword and picks it: the map centres on it and shows its popup. */
	protected void pickShop(String keyword, String name) {
		IndoorSearchActivity screen = search(keyword);
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		// Results arrive after the typing, so the helper waits for at least one row before
		// picking.
		waitFor("the results for " + keyword, () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		row(lv, name).performClick();
		result(lastStarted, screen);
	}

	/** Picks a route end by name on the input screen that the view opens. */
	protected void pickEnd(int field, String keyword, String name) {
		// Tapping the start or end field starts the input screen for that end.
		map.findViewById(field).performClick();
		Intent next = nextStarted("the input screen");
		IndoorInputActivity screen = (IndoorInputActivity) start(next);
		((EditText) screen.findViewById(R.id.search_txt)).setText(keyword);
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		waitFor("the places for " + keyword, () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		row(lv, name).performClick();
		result(next, screen);
	}

	/** Tenants in the map's shop table (localdata.db). */
	protected int tenants() {
		File db = new File(IndoorHelper.getMapPath(map, "310000", "1001"), "localdata.db");
		// Returns 0 while the map data has not been written, so waits that compare counts just
		// keep polling.
		if (!db.exists()) {
			return 0;
		}
		// Opened read-only; try-with-resources closes the cursor and the finally block closes the
		// database, even when the query throws.
		android.database.sqlite.SQLiteDatabase d = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null,
				android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		try (android.database.Cursor c = d.rawQuery("select count(*) from shop", null)) {
			// count(*) always returns exactly one row, so moveToFirst() lands on it.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			d.close();
		}
	}
}
