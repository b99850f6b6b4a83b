/*
 * Opens the 百宝箱 page the way a user reaches it, from the main page's third tab and the Discovery
 * fragment's entry, and checks its tool grid against the asset order and any order stored in
 * BLCacheManager. Taps and drags go to the grid as MotionEvents at a child's centre, so the grid's
 * own gesture handling decides what happens. saved() writes an earlier run's cached list and
 * version before openBox() is called. The @Before hook wipes the disk cache, so each test starts
 * with no saved order unless it calls saved() first.
 */
package cn.com.ixrarex.bailianmobile.page.TreasureBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.GlobalBuyController;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.entity.BLUserInfo;
import stubserver.Members;

/**
 * The treasure box (发现 → 百宝箱): the tools of assets/treasure_box.xml (version 1, 13 tools)
 * merged with the order the member saved, the one-time tip, reordering by drag and drop, and what
 * each tool opens.
 */
public class TreasureBoxTest extends AppTest {

	/**
	 * The titles in asset order: a fresh install must show exactly this list, and the drag and
	 * merge tests derive their expected lists from it.
	 */
	private static final List<String> ASSET_ORDER = Arrays.asList("扫码签到", "停车服务", "快速WiFi", "门店导购", "摇一摇", "菜篮子",
			"领券中心", "全球购", "爆款特卖", "生鲜频道", "光百联", "百联到家", "我的账单");

	/**
	 * Kept across openBox() calls within one test, so a second opening reuses the running main
	 * page; JUnit makes a new instance per test, so every test launches afresh.
	 */
	private Activity main;

	@Before
	public void freshStorage() {
		// a new install: the process-wide disk cache holds no saved order
		BLCacheManager.instance().removeDiskData();
	}

	/**
	 * The first call skips the guide through "first_launcher", launches, starts the main page and
	 * switches to the third tab. Every call then clicks the entry, starts a new treasure box
	 * activity and waits until the first tool has a width, so the centre coordinates tap and drag
	 * use are real.
	 */
	private Activity openBox() {
		if (main == null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
					.putInt("first_launcher", 1).commit();
			launch();
			main = start(nextStarted("the main page"));
			main.findViewById(R.id.tab_radio_03).performClick();
			// Gives the tab switch time to attach the Discovery fragment before it is looked up by
			// its tag.
			runFor(100);
		}
		main.getFragmentManager().findFragmentByTag("Discovery").getView().findViewWithTag("百宝箱").performClick();
		Intent box = nextStarted("the treasure box");
		assertEquals(TreasureBoxPage.class.getName(), box.getComponent().getClassName());
		Activity page = start(box);
		ViewGroup grid = grid(page);
		waitFor("the tools laid out", () -> grid.getChildCount() > 0 && grid.getChildAt(0).getWidth() > 0);
		return page;
	}

	private static ViewGroup grid(Activity page) {
		return (ViewGroup) page.findViewById(R.id.coolDragAndDropGridView);
	}

	private static List<String> titles(Activity page) {
		List<String> out = new ArrayList<>();
		ViewGroup grid = grid(page);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each cell's label sits under android.R.id.title; the list follows child order, which
			// is the order on screen.
			out.add(((TextView) grid.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		return out;
	}

	private static View tool(Activity page, String title) {
		ViewGroup grid = grid(page);
		// indexOf gives -1 for a title that is not there, and getChildAt(-1) returns null.
		return grid.getChildAt(titles(page).indexOf(title));
	}

	private static MotionEvent event(long down, int action, float x, float y) {
		// The down time stays fixed for the whole gesture while the event time is always now, with
		// metaState 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	private static float cx(View v) {
		// getLeft and getTop are relative to the grid, which matches events dispatched to the grid
		// itself.
		return v.getLeft() + v.getWidth() / 2f;
	}

	private static float cy(View v) {
		return v.getTop() + v.getHeight() / 2f;
	}

	/** A finger's tap on the tool. */
	private static Intent tap(Activity page, String title) {
		// a moment after the last tap (two quick taps close together make a double tap)
		runFor(400);
		View v = tool(page, title);
		long down = SystemClock.uptimeMillis();
		// Down and up go to the grid rather than to performClick on the cell, so the grid's own
		// tap handling picks the tool from the position.
		grid(page).dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, cx(v), cy(v)));
		grid(page).dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, cx(v), cy(v)));
		return nextStarted(title);
	}

	/** Long-presses the tool, drags it onto another and lets go. */
	private static void drag(Activity page, String title, String onto) {
		View from = tool(page, title);
		View to = tool(page, onto);
		ViewGroup grid = grid(page);
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, cx(from), cy(from)));
		// Holding for a second before any move lets the long press fire and start the drag.
		runFor(1000);
		// The halfway move gives the grid an intermediate position, so the drag is not a single
		// jump from the source to the target.
		grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, (cx(from) + cx(to)) / 2, (cy(from) + cy(to)) / 2));
		grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, cx(to), cy(to)));
		grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, cx(to), cy(to)));
		// Lets the grid finish handling the drop before the caller reads the titles.
		runFor(100);
	}

	/** What an earlier run of the app left: its saved order and the asset version it had seen. */
	private static void saved(String version, String... idTitleDesc) {
		// Each argument is "id:title:description"; for example "8:全球购:globalBuyHome" becomes id 8,
		// title 全球购 and description globalBuyHome, always with the default icon and change "0".
		List<TreasureBoxItem> items = new ArrayList<>();
		for (String s : idTitleDesc) {
			String[] f = s.split(":");
			TreasureBoxItem item = new TreasureBoxItem();
			item.setId(f[0]);
			item.setmTitle(f[1]);
			item.setmDescription(f[2]);
			item.setmIcon("treasure_default");
			item.setChange("0");
			items.add(item);
		}
		// Stored as the disk-cached "treasurebox" entry, and the version goes into
		// TreasureBoxManager's preferences, so the page can compare it with the asset's version.
		BLCacheManager.instance().cacheData("treasurebox", "", null,
				new Gson().toJson(items, new TypeToken<List<TreasureBoxItem>>() {}.getType()), "disk", 0);
		RuntimeEnvironment.getApplication().getSharedPreferences(TreasureBoxManager.TREASURE_BOX_SP_NAME, Context.MODE_PRIVATE)
				.edit().putString("version", version).commit();
	}

	// ------------------------------------------------------------------ 4. the treasure box

	@Test
	public void toolsComeFromTheAssetAndTheTipShowsOnce() {
		Activity box = openBox();
		assertEquals("百宝箱", ((TextView) box.findViewById(R.id.title_content)).getText().toString());
		// This also proves that a new install has no saved order, because the @Before hook emptied
		// the cache.
		assertEquals(ASSET_ORDER, titles(box));
		View tip = box.findViewById(R.id.tips_in_treasure);
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());

		// A fresh activity still hides the tip, so the dismissal was stored and did not only
		// change this view.
		Activity again = openBox();
		assertEquals(View.GONE, again.findViewById(R.id.tips_in_treasure).getVisibility());
	}

	@Test
	public void dragAndDropReordersAndTheOrderIsKept() {
		Activity box = openBox();
		drag(box, "扫码签到", "快速WiFi");
		List<String> moved = new ArrayList<>(ASSET_ORDER);
		// The first tool is dropped onto the third: after remove(0), 快速WiFi sits at index 1, so
		// add(2, …) places 扫码签到 right after it, giving 停车服务, 快速WiFi, 扫码签到, 门店导购 and so on.
		moved.add(2, moved.remove(0));
		assertEquals(moved, titles(box));
		// the moved tool opens what it is, at its new place
		assertEquals("quickWifi", tap(box, "快速WiFi").getStringExtra("pageId"));

		// The new order survives a fresh activity, so it was saved and not only rearranged on
		// screen.
		assertEquals(moved, titles(openBox()));
	}

	@Test
	public void newerAssetMergesIntoTheSavedOrder() {
		// saved under asset version 0: 全球购 and 停车服务 first, and a tool the asset no longer has
		saved("0", "8:全球购:globalBuyHome", "2:停车服务:parkinglotInfo", "99:旧工具:oldTool");
		Activity box = openBox();
		// The saved tools the asset still has lead, in saved order (全球购, then 停车服务), the other
		// asset tools follow in asset order, and 旧工具 is dropped: 13 titles in all.
		List<String> merged = new ArrayList<>(ASSET_ORDER);
		merged.removeAll(Arrays.asList("全球购", "停车服务"));
		merged.addAll(0, Arrays.asList("全球购", "停车服务"));
		assertEquals(merged, titles(box));
		// the merge is saved with the asset's version: the next opening shows it as it is
		assertEquals(merged, titles(openBox()));
	}

	@Test
	public void unchangedAssetKeepsTheSavedListAsItIs() {
		saved("1", "10:生鲜频道:freshchannel2", "8:全球购:globalBuyHome");
		// When the saved version matches the asset, only the two saved tools show, in saved order,
		// and the other eleven asset tools are not added.
		assertEquals(Arrays.asList("生鲜频道", "全球购"), titles(openBox()));
	}

	@Test
	public void toolsOpenTheirPages() throws Exception {
		Activity box = openBox();
		// Each tap() waits 400 ms first, so these three taps in a row are not read as double taps.
		assertEquals(GlobalBuyController.class.getName(), tap(box, "全球购").getComponent().getClassName());
		assertEquals("0,0", new JSONObject(tap(box, "领券中心").getStringExtra("params")).getString("param"));
		assertEquals("100", new JSONObject(tap(box, "光百联").getStringExtra("params")).getString("number"));
	}

	@Test
	public void billNeedsLogin() throws Exception {
		Activity box = openBox();
		View bill = tool(box, "我的账单");
		long down = SystemClock.uptimeMillis();
		// A raw down and up are used instead of tap(), because tap() expects an activity to start,
		// while here a toast comes first.
		grid(box).dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, cx(bill), cy(bill)));
		grid(box).dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, cx(bill), cy(bill)));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
		assertEquals(box.getString(R.string.nologin_msg), toast.getText().toString());
		runFor(2500);
		// Nothing has started after 2.5 s of run time; the login intent is taken only afterwards,
		// through nextStarted.
		assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals("login", nextStarted("the login").getStringExtra("pageId"));

		// Setting stub member 100001 on AppContext logs in, which changes what the same tool
		// opens.
		AppContext.getInstance().setUserInfo(new Gson().fromJson(Members.byId("100001"), BLUserInfo.class));
		assertEquals("balanceMain", tap(box, "我的账单").getStringExtra("pageId"));
	}

	@Test
	public void moreMenuGoesHome() {
		Activity box = openBox();
		box.findViewById(R.id.title_btn_right).performClick();
		// The latest popup the application shadow recorded is the title menu just opened.
		PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.pup_gohome).performClick();
		Intent home = nextStarted("the main page");
		assertEquals(MainPage.class.getName(), home.getComponent().getClassName());
		assertEquals("home", home.getStringExtra("params"));
	}
}
