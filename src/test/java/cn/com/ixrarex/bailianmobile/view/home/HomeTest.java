/*
 * Exercises the home tab from a real launch. openHome marks the guide as seen, launches, starts
 * the main page and takes the header view that HomePageViewManager holds. Tests then wait for the
 * stub server's answers, drive the pull-to-refresh list with drags, tap header views, and check
 * the started Intents or the texts shown. HomeApi.setFailure makes a named request fail, and the
 * amap.location property supplies the location fix. Both are restored after each test, and the
 * shared header and cache singletons are emptied before it.
 */
package cn.com.ixrarex.bailianmobile.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Duration;
import java.util.Arrays;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.HomePageViewManager;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.bailianmobile.view.widget.GridViewWithHeaderAndFooter;
import cn.com.ixrarex.bailianmobile.view.widget.pullableview.PullToRefreshLayout;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.entity.BLUserInfo;
import org.apache.cordova.utils.ActivityUtils;
import stubserver.Data;
import stubserver.HomeApi;
import stubserver.Members;

/** The 首页 tab (HomeFragment), MainPage's first tab, from the app's start against the stub server. */
public class HomeTest extends AppTest {

	/**
	 * Package prefix of the native page classes that clicks are expected to start.
	 */
	private static final String PAGE = "cn.com.ixrarex.bailianmobile.page.";
	private static final String DETAIL = PAGE + "mallcommoditydetailv2.IBLCommodityMainViewController";

	/**
	 * The MainPage of the current launch; replaced when a test relaunches.
	 */
	private Activity main;
	/**
	 * The list's header of the current launch, taken from HomePageViewManager.
	 */
	private View header;

	@Before
	public void freshProcess() {
		// singletons that outlive a test's Application, empty as in a new process
		HomePageViewManager.getInstance().freeHomeView();
		BLCacheManager.instance().removeAllData();
		// A fixed location fix, so the nearest-store tests get the same stores on every run; the
		// test without a fix clears it itself.
		System.setProperty("amap.location", "31.2304,121.4737");
	}

	@After
	public void serverBack() {
		// Restores a working server and removes the fix, so a failure set by one test does not
		// reach the next.
		HomeApi.setFailure(null);
		System.clearProperty("amap.location");
	}

	/** Starts the app as after its first run (no guide): the home tab shows first. */
	private void openHome() {
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		main = start(nextStarted("the main page"));
		// The manager keeps the header across launches. The attached check confirms it is the view
		// now in MainPage's window.
		header = HomePageViewManager.getInstance().homeFragmentHeadView;
		assertNotNull(header);
		assertTrue(header.isAttachedToWindow());
	}

	private void waitForBanners() {
		ViewFlow top = (ViewFlow) header.findViewById(R.id.top_bannerview);
		// The banner flow gets an adapter only once the resource answer is applied, so a non-null
		// adapter marks the banners as loaded.
		waitFor("the top banners", () -> top.getAdapter() != null);
	}

	private GridView grid() {
		return (GridView) main.findViewById(R.id.home_gridview);
	}

	/** Goods of "guess you like" in the grid (its header aside). */
	private int goods() {
		// The wrapped adapter counts only goods, 10 per page. The grid's own count would also
		// include header rows.
		return ((GridViewWithHeaderAndFooter) grid()).getOriginalAdapter().getCount();
	}

	private static Intent page(String what, String className) {
		Intent page = nextStarted(what);
		assertEquals(what, className, page.getComponent().getClassName());
		return page;
	}

	private static JSONObject params(Intent page) throws Exception {
		return new JSONObject(page.getStringExtra("params"));
	}

	/** A finger drags the home's list down (dy > 0) or up (dy < 0) and lets go. */
	private void drag(float dy) {
		PullToRefreshLayout layout = (PullToRefreshLayout) main.findViewById(R.id.refresh_layout);
		// A drag starts only from the idle state, so a refresh still under way cannot swallow it.
		waitFor("the list at rest", () -> layout.getState() == PullToRefreshLayout.INIT);
		drag(layout, dy);
	}

	private void pullDown() {
		drag(600);
	}

	/** Scrolls to the end of the list, then pulls up there. */
	private void pullUp() {
		// Selecting the last position puts the list at its end, where an upward drag loads the
		// next page rather than scrolling.
		grid().setSelection(grid().getCount() - 1);
		runFor(300);
		drag(-600);
	}

	private String refreshState() {
		return ((TextView) main.findViewById(R.id.ptr_refresh_state)).getText().toString();
	}

	private String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
	}

	private static void logIn() throws Exception {
		AppContext.getInstance().setUserInfo(new Gson().fromJson(Members.byId("100001"), BLUserInfo.class));
	}

	// ---- banners, slots (228), their targets ----

	@Test
	public void bannersAndSlotsOpenTheirAdverts() throws Exception {
		openHome();
		waitForBanners();
		// the tab icons of 1164-1168 replace the layout's
		RadioButton homeTab = (RadioButton) main.findViewById(R.id.tab_radio_01);
		// Waits until the tab icon is a downloaded bitmap rather than the layout's drawable.
		waitFor("the home tab's icon", () -> homeTab.getCompoundDrawables()[1] instanceof BitmapDrawable);
		ViewFlow top = (ViewFlow) header.findViewById(R.id.top_bannerview);
		// resource 1101: goods P3072, category 10010101, search 进口牛奶 (the flow turns by itself)
		int shown = top.getSelectedItemPosition() % 3;
		top.getSelectedView().findViewById(R.id.banner_image).performClick();
		if (shown == 0) {
			assertEquals("P3072", params(page("the banner's goods", DETAIL)).getString("goodsid"));
		} else if (shown == 1) {
			// Category 10010101 arrives as 999910010101-商品列表, so a prefix and a list title are
			// added on the way.
			assertEquals("999910010101-商品列表", params(page("the banner's list", PAGE + "productshowlist.ProductListController"))
					.getString("categoryid"));
		} else {
			assertEquals("进口牛奶", params(page("the banner's search", PAGE + "productshowlist.ProductListController"))
					.getString("searchkey"));
		}
		// image slot 1110 (#globalBuyHome), text slot 1163 with its name, goods slot 1129
		header.findViewById(R.id.resourceId_1110).performClick();
		page("slot 1110", PAGE + "globalBuyHome.GlobalBuyController");
		TextView more = (TextView) header.findViewById(R.id.resourceId_1163);
		// The text slot shows the name from the resource answer rather than a layout text.
		assertEquals("更多全球购", more.getText().toString());
		more.performClick();
		page("slot 1163", PAGE + "globalBuyHome.GlobalBuyController");
		header.findViewById(R.id.resourceId_1129).performClick();
		assertEquals("P3072", params(page("slot 1129", DETAIL)).getString("goodsid"));
	}

	@Test
	public void cacheShowsTheHomeWhenTheServerFailsAndPullingRetries() throws Exception {
		// no cache yet and 228 fails: no banners, no strip; a pull reports the failure
		HomeApi.setFailure("228");
		openHome();
		// The goods list comes from a different request, so it fills even while 228 fails.
		waitFor("the first page", () -> goods() == 10);
		pullDown();
		waitFor("the failed refresh", () -> main.getString(R.string.ptr_refresh_fail).equals(refreshState()));
		// With 228 failing and nothing cached, neither the banner flow nor the flash-sale strip
		// ever gets an adapter.
		assertNull(((ViewFlow) header.findViewById(R.id.top_bannerview)).getAdapter());
		assertNull(((RecyclerView) header.findViewById(R.id.every_recyclerView)).getAdapter());

		// the server is back: a pull fetches and shows it (and keeps it on disk)
		HomeApi.setFailure(null);
		pullDown();
		waitForBanners();
		waitFor("the refresh's end", () -> main.getString(R.string.ptr_refresh_succeed).equals(refreshState()));

		// the next start, with the server down and nothing in memory: the disk copy shows at once
		HomeApi.setFailure("228");
		// Only the memory copy is dropped and the header freed, so the next launch can only show
		// what the successful pull wrote to disk.
		BLCacheManager.instance().removeMemData();
		HomePageViewManager.getInstance().freeHomeView();
		launch();
		main = start(nextStarted("the main page again"));
		header = HomePageViewManager.getInstance().homeFragmentHeadView;
		// Asserted straight after start, without waiting, to show that the cached text is there
		// before any server answer.
		assertEquals("更多全球购", ((TextView) header.findViewById(R.id.resourceId_1163)).getText().toString());
		waitForBanners();
	}

	// ---- the rotating notice (1109) ----

	@Test
	public void noticeRotatesAndOpensTheShownItem() throws Exception {
		openHome();
		TextView notice = (TextView) header.findViewById(R.id.noticeTv);
		// The first notice's text is two lines, a title and a subtitle joined by a newline.
		waitFor("the first notice", () -> "进口全脂牛奶限时直降\n今日下单立减10元".equals(notice.getText().toString()));
		assertEquals(View.VISIBLE, header.findViewById(R.id.noticeTv_layout).getVisibility());
		// A click opens the item on show at that moment: goods for the first notice, a page for
		// the third.
		notice.performClick();
		assertEquals("P6009", params(page("the notice's goods", DETAIL)).getString("goodsid"));
		// Compared after trim, so trailing whitespace in the second notice's text does not matter.
		waitFor("the second notice", () -> "坚果礼盒满199减50".equals(notice.getText().toString().trim()));
		waitFor("the third notice", () -> "全球购新品上线\n海外直邮 正品保障".equals(notice.getText().toString()));
		notice.performClick();
		page("the notice's page", PAGE + "globalBuyHome.GlobalBuyController");
		// then the first again
		waitFor("the first notice again", () -> notice.getText().toString().startsWith("进口全脂牛奶限时直降"));
	}

	// ---- the flash-sale strip (bActivity of 228) ----

	@Test
	public void flashSaleStripCountsDownAndOpensItsGoods() throws Exception {
		// Picks the session with the latest start not after now. This relies on sessions listed in
		// start order and on at least one having started; otherwise session stays null and the
		// test fails.
		LocalDateTime now = LocalDateTime.now();
		JsonObject sale = Data.load("home.json").getAsJsonObject().getAsJsonObject("flashSale");
		JsonObject session = null;
		for (int i = 0; i < sale.getAsJsonArray("sessions").size(); i++) {
			JsonObject s = sale.getAsJsonArray("sessions").get(i).getAsJsonObject();
			if (!LocalTime.parse(s.get("start").getAsString()).isAfter(now.toLocalTime())) {
				session = s;
			}
		}
		String end = session.get("end").getAsString();
		// LocalTime cannot parse 24:00, so it maps to the next day's midnight. For example, at
		// 22:30 that leaves 5400 seconds.
		LocalDateTime endAt = "24:00".equals(end) ? LocalDate.now().plusDays(1).atStartOfDay() : LocalDate.now().atTime(LocalTime.parse(end));
		String firstCode = session.getAsJsonArray("goods").get(0).getAsString();

		openHome();
		RecyclerView strip = (RecyclerView) header.findViewById(R.id.every_recyclerView);
		waitFor("the strip's goods", () -> strip.getChildCount() > 0);
		assertEquals(session.getAsJsonArray("goods").size(), strip.getAdapter().getItemCount());
		View timer = header.findViewById(R.id.timerView);
		// Within a minute either side of three hours, visibility is not checked, leaving a margin
		// around the threshold. Below that range the timer shows, and its value may be up to 2 s
		// above or 60 s below the true remainder.
		long left = Duration.between(LocalDateTime.now(), endAt).getSeconds();
		if (left <= 3 * 3600 - 60) {
			// the countdown to the session's end, ticking
			assertEquals(View.VISIBLE, timer.getVisibility());
			long shown = timerSeconds(timer);
			assertTrue(shown + " of " + left, shown <= left + 2 && shown >= left - 60);
			// A shown value that later drops proves the countdown is ticking.
			waitFor("a tick", () -> timerSeconds(timer) < shown);
		} else if (left > 3 * 3600 + 60) {
			assertEquals(View.GONE, timer.getVisibility());
		}
		// The first child of the strip is the session's first goods, whose code comes from the
		// same data file.
		strip.getChildAt(0).performClick();
		Intent detail = page("the strip's goods detail", DETAIL);
		assertEquals(firstCode, params(detail).getString("goodsid"));
	}

	/**
	 * Reads six single-digit views as hh:mm:ss. For example, digits 0,2,1,5,0,7 give 2*3600 +
	 * 15*60 + 7 = 8107 seconds.
	 */
	private static long timerSeconds(View timer) {
		int[] ids = { R.id.tv_hour_decade, R.id.tv_hour_unit, R.id.tv_min_decade, R.id.tv_min_unit, R.id.tv_sec_decade, R.id.tv_sec_unit };
		int[] d = new int[6];
		for (int i = 0; i < 6; i++) {
			d[i] = Integer.parseInt(((TextView) timer.findViewById(ids[i])).getText().toString());
		}
		return (d[0] * 10 + d[1]) * 3600L + (d[2] * 10 + d[3]) * 60L + d[4] * 10 + d[5];
	}

	// ---- guess you like (242), paging, pull-down refresh ----

	@Test
	public void guessYouLikePagesUpToTheEndToast() throws Exception {
		openHome();
		waitFor("the first page", () -> goods() == 10);
		JsonArray all = Data.load("home.json").getAsJsonObject().getAsJsonObject("guessYouLike").getAsJsonArray("goods");
		// Each pull-up adds one page of 10, so page n ends at n*10, reaching 60 on page 6.
		for (int page = 2; page <= 6; page++) {
			pullUp();
			final int expected = page * 10;
			waitFor("page " + page, () -> goods() == expected);
		}
		// the sixth page was the last the home shows: the end toast, nothing more
		pullUp();
		waitFor("the end toast", () -> ShadowToast.getLatestToast() != null && "商品看完了，精彩在百联".equals(toast()));
		waitFor("the list at rest", () -> ((PullToRefreshLayout) main.findViewById(R.id.refresh_layout)).getState() == PullToRefreshLayout.INIT);
		assertEquals(60, goods());

		// a goods of the last page opens its detail
		((GridViewWithHeaderAndFooter) grid()).getOriginalAdapter().getView(59, null, grid()).performClick();
		assertEquals(all.get(59).getAsJsonObject().get("sid").getAsString(), params(page("the goods", DETAIL)).getString("goodsid"));
	}

	@Test
	public void pullDownRefreshesFromTheFirstPage() {
		openHome();
		waitFor("the first page", () -> goods() == 10);
		pullUp();
		waitFor("page 2", () -> goods() == 20);
		// Back at the top, so the downward drag refreshes rather than scrolling.
		grid().setSelection(0);
		runFor(300);
		pullDown();
		// Checked straight after the drag: the header shows the refreshing state before the answer
		// comes.
		assertEquals(main.getString(R.string.ptr_refreshing), refreshState());
		// A refresh starts again from the first page, so page 2's goods are dropped.
		waitFor("page 1 again", () -> goods() == 10);
		waitFor("the refresh's end", () -> main.getString(R.string.ptr_refresh_succeed).equals(refreshState()));
		waitFor("the header back", () -> ((PullToRefreshLayout) main.findViewById(R.id.refresh_layout)).getState() == PullToRefreshLayout.INIT);
	}

	// ---- nearest store (fix, 193, 230), its services, indoor map (107) ----

	@Test
	public void nearestStoreOpensItsServicesCampaignsAndIndoorMap() throws Exception {
		openHome();
		TextView name = (TextView) header.findViewById(R.id.location);
		waitFor("the nearest store", () -> "百联示例购物中心（南京东路店）".equals(name.getText().toString()));
		assertEquals(View.VISIBLE, header.findViewById(R.id.storeNavigationContent).getVisibility());
		// The distance is worked out from the fixed location fix, so the stub store's position
		// gives a fixed 913m.
		assertEquals("913m", ((TextView) header.findViewById(R.id.distance)).getText().toString());
		// 230: two campaigns running today, the car park's free places at this hour
		waitFor("the campaigns", () -> header.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		JsonObject park = Data.load("home.json").getAsJsonObject().getAsJsonObject("parking").getAsJsonObject("S001");
		// The free count is floor(capacity × (1 − occupancy for the current hour)). For example,
		// capacity 400 at 0.75 gives 100.
		int free = (int) Math.floor(park.get("capacity").getAsInt()
				* (1 - park.getAsJsonArray("occupancy").get(LocalTime.now().getHour()).getAsDouble()));
		assertEquals("余" + free, ((TextView) header.findViewById(R.id.carCount)).getText().toString());

		header.findViewById(R.id.layout_park).performClick();
		// The car park's params carry the store as a nested JSON string, so it is parsed a second
		// time.
		JSONObject store = new JSONObject(params(page("the car park", PageContainer.class.getName())).getString("store"));
		assertEquals("S001", store.getString("storeCode"));
		assertEquals("1", store.getString("hasFindCar"));
		assertEquals("1", store.getString("hasPayCarFee"));
		header.findViewById(R.id.layout_wifi).performClick();
		assertEquals("quickWifi", nextStarted("the Wi-Fi").getStringExtra("pageId"));
		header.findViewById(R.id.layout_tick).performClick();
		Intent coupons = nextStarted("the store's coupons");
		assertEquals("shopcoupon", coupons.getStringExtra("pageId"));
		assertEquals("S001", params(coupons).getString("shopId"));
		// The store name opens the shopping-centre page by the store's numeric id, not its code.
		name.performClick();
		Intent storePage = nextStarted("the store page");
		assertEquals("shoppingCenterPage", storePage.getStringExtra("pageId"));
		assertEquals("10001", params(storePage).getString("storeId"));
		header.findViewById(R.id.store_ad1).performClick();
		Intent campaign = nextStarted("the campaign");
		assertEquals("activityDetail", campaign.getStringExtra("pageId"));
		assertEquals("C0011", params(campaign).getString("activityId"));

		// in-store navigation: 107's merchants written for the map, then the indoor map
		header.findViewById(R.id.layout_nav).performClick();
		Intent map = nextStarted("the indoor map");
		assertEquals("com.qualatra.bl.innermap", map.getAction());
		assertEquals("S001", map.getStringExtra("mid"));
		assertEquals("310000", map.getStringExtra("reqCityId"));
		assertEquals("百联示例购物中心（南京东路店）", map.getStringExtra("shopName"));
		// The indoor map reads merchant data from a file under the app path, written before the
		// map starts; the test reads that file back.
		File data = new File(ActivityUtils.getAppPath(main) + "/mht_bl/marketinginfo/S001.json");
		JSONObject stores = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
				.getJSONObject("storeList");
		assertEquals("1", stores.getJSONObject("M00101").getString("ActivityHas"));
		assertEquals("1", stores.getJSONObject("M00102").getString("couponHas"));
		// the book shop's activity has ended
		assertEquals("0", stores.getJSONObject("M00103").getString("ActivityHas"));
		assertEquals("3F-302", stores.getJSONObject("M00103").getString("placeNo"));
	}

	@Test
	public void refreshShowsTheNextShoppingCentreWithItsOwnServices() {
		openHome();
		TextView name = (TextView) header.findViewById(R.id.location);
		// the convenience store nearer to the fix is not a shopping centre (storeType 1000)
		waitFor("the nearest centre", () -> "百联示例购物中心（南京东路店）".equals(name.getText().toString()));
		// its campaigns first, so that its 230 answer can't come in after the next centre's
		waitFor("its campaigns", () -> header.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		// The pull refreshes the stores as well as the home, and the shown centre moves to the
		// other shopping centre of the stub data.
		pullDown();
		waitFor("the next centre", () -> "示例百货（淮海路店）".equals(name.getText().toString()));
		assertTrue(((TextView) header.findViewById(R.id.locationHintTv)).getText().toString().startsWith("示例百货（淮海路店）离您"));
		// o2o "3,4,7": park (find the car) yes, coupons no; one campaign: no campaign row; no park id: no count
		assertTrue(header.findViewById(R.id.layout_park).isClickable());
		assertFalse(header.findViewById(R.id.layout_tick).isClickable());
		// The campaign row and the car count arrive from separate answers, so both are awaited
		// together.
		waitFor("the deploy", () -> header.findViewById(R.id.bottom_layout).getVisibility() == View.GONE
				&& header.findViewById(R.id.carCount).getVisibility() == View.GONE);
	}

	@Test
	public void noFixOrFailingStoresLeaveTheStorePanelOut() {
		// Without a fix the store panel must stay gone; runFor leaves time for any late answer
		// that might wrongly show it.
		System.clearProperty("amap.location");
		openHome();
		waitForBanners();
		runFor(1500);
		assertEquals(View.GONE, header.findViewById(R.id.storeNavigationContent).getVisibility());

		System.setProperty("amap.location", "31.2304,121.4737");
		// Then a fix is present but store request 193 fails, and a refresh must still leave the
		// panel gone.
		HomeApi.setFailure("193");
		pullDown();
		waitFor("the refresh's end", () -> main.getString(R.string.ptr_refresh_succeed).equals(refreshState()));
		runFor(1500);
		assertEquals(View.GONE, header.findViewById(R.id.storeNavigationContent).getVisibility());
	}

	// ---- the hot-label shortcuts (treasure_box.xml) and the treasure box ----

	@Test
	public void shortcutsOpenTheirPagesAndTheTreasureBox() throws Exception {
		openHome();
		View labels = header.findViewById(R.id.hotLabelLayout);
		waitFor("the shortcuts", () -> texts(labels).contains("停车服务"));
		// The shortcut order is fixed, so the parking shortcut is clicked by index 1.
		assertEquals(Arrays.asList("扫码签到", "停车服务", "快速WiFi", "门店导购", "百宝箱"), texts(labels));
		((ViewGroup) labels).getChildAt(1).performClick();
		Intent parking = nextStarted("the parking shortcut");
		assertEquals("parkinglotInfo", parking.getStringExtra("pageId"));
		assertEquals("0,0", params(parking).getString("param"));
		header.findViewById(R.id.treasureLayout).performClick();
		page("the treasure box", PAGE + "TreasureBox.TreasureBoxPage");
	}

	@Test
	public void billShortcutNeedsLogin() throws Exception {
		// in an earlier run the user moved 我的账单 first in the treasure box (the order it keeps on disk)
		BLCacheManager.instance().cacheData("treasurebox", "", null,
				"[{\"id\":\"21\",\"mIcon\":\"treasure_bill\",\"mTitle\":\"我的账单\",\"mDescription\":\"balanceMain\",\"change\":\"0\"}]",
				"disk", 0);
		openHome();
		View labels = header.findViewById(R.id.hotLabelLayout);
		waitFor("the bill shortcut", () -> texts(labels).contains("我的账单"));
		View bill = ((ViewGroup) labels).getChildAt(0);
		// Logged out, the click shows the no-login toast and opens login. The same view clicked
		// after logIn opens the bill with number 100.
		bill.performClick();
		assertEquals(main.getString(R.string.nologin_msg), toast());
		assertEquals("login", nextStarted("the login").getStringExtra("pageId"));
		logIn();
		bill.performClick();
		Intent balance = nextStarted("the bill");
		assertEquals("balanceMain", balance.getStringExtra("pageId"));
		assertEquals("100", params(balance).getString("number"));
	}

	// ---- the title bar's search and scan, back to the top ----

	@Test
	public void titleBarSearchesScansAndGoesToTop() throws Exception {
		openHome();
		waitFor("the first page", () -> goods() == 10);
		main.findViewById(R.id.title_search).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchView).getVisibility());
		// Hidden again by hand so the search view does not cover the title bar for the following
		// clicks.
		main.findViewById(R.id.searchView).setVisibility(View.GONE);

		main.findViewById(R.id.title_scan).performClick();
		assertEquals(main.getString(R.string.nologin_msg), toast());
		assertEquals("login", nextStarted("the login").getStringExtra("pageId"));
		logIn();
		main.findViewById(R.id.title_scan).performClick();
		assertEquals("com.zbar.lib.capureactivity", nextStarted("the scanner").getAction());

		View top = main.findViewById(R.id.imageV_gotop);
		// Scrolling to the end brings up the go-top button, and its click must return to position
		// 0 and hide it again.
		grid().setSelection(grid().getCount() - 1);
		waitFor("the go-top button", () -> top.getVisibility() == View.VISIBLE);
		top.performClick();
		waitFor("the top", () -> grid().getFirstVisiblePosition() == 0 && top.getVisibility() == View.GONE);
	}
}
