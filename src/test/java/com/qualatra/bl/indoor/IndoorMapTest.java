/*
 * Checks the indoor map of a mall screen by screen. Every test opens the map through the home tab
 * with openMap() from IndoorScreens, which also answers the first-open download question, then
 * acts on the map and on the search, input, result and promotion screens it starts. Each child
 * screen's result goes back through result(), which also brings the map through restart, start and
 * resume, so the assertions read the map once it is in front again. Route state is read from
 * Navigation's static shown route.
 */
package com.qualatra.bl.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.ShareData;
import com.qualatra.bl.indoordata.IndoorHelper;
import com.qualatra.nimapapi.Route.Navigation;
import com.qualatra.nimapapi.geometry.Mark;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;

/** The indoor map of a mall, from the home tab's nearest-store navigation. */
public class IndoorMapTest extends IndoorScreens {

	// ---- open the map from the home tab (bundled data, floors, categories, compass, logos) ----

	@Test
	public void homeNavigationOpensTheMallMapWithFloorsCategoriesAndLogos() {
		openMap();
		// bundled data unpacked on the first run
		File root = new File(com.qualatra.bl.common.CommonUtil.getAppPath(map), "mht_bl");
		assertTrue(new File(root, "version.json").exists());
		assertTrue(new File(root, "mapdata/style/default.style.dat").exists());
		// the mall the store code names, its default floor
		assertEquals("百联示例购物中心（南京东路店）", mapView().getCurBuilding().name);
		assertEquals("F1", mapView().getCurBuilding().getCurFloor().getName());
		assertEquals(3, ((ListView) map.findViewById(R.id.lv)).getAdapter().getCount());
		// category shortcuts: at most five facility classes that have an icon
		GridView grid = (GridView) map.findViewById(R.id.gv_poi);
		assertTrue(grid.getAdapter().getCount() > 0 && grid.getAdapter().getCount() <= 5);
		// compass placed by the map, logos of the mall's shops
		assertEquals(1, mapView().getCompassInfo().getPosition());
		// The logos arrive after the map is shown, so the test waits until space 10101 carries the
		// COFFEE logo.
		waitFor("the shop logos", () -> "COFFEE".equals(logos().get(10101)));
	}

	// ---- check and download map and Wi-Fi data, refresh the tenant table ----

	@Test
	public void firstOpenDownloadsTheMallsMapAndWifiDataAndItsTenants() {
		openMap();
		// Map data lands under the path keyed by 310000 and 1001, the same pair openMap() checks
		// for index.dat.
		File mapDir = new File(IndoorHelper.getMapPath(map, "310000", "1001"));
		assertTrue(new File(mapDir, "index.dat").exists());
		assertTrue(new File(mapDir, "map.version").exists());
		// Either the radio version file or at least the radio directory must exist.
		assertTrue(new File(IndoorHelper.getRadioPath(map, "310000", "1001"), "radio.version").exists()
				|| new File(IndoorHelper.getRadioPath(map, "310000", "1001")).exists());
		// the engine's style file moved beside the others
		assertTrue(new File(mapDir.getParentFile().getParentFile(), "style/1001.style.dat").exists());
		// the store code's tenants written into the map's shop table
		waitFor("the tenants", () -> tenants() == tenantsOnServer());
		// the server's current versions: no update banner
		waitFor("the second version check", () -> map.findViewById(R.id.updatemap).getVisibility() == View.GONE);
	}

	@Test
	public void decliningTheDownloadClosesTheMap() {
		// Same steps as openMap() but without the download: the home tab's intent, then the task
		// list and locator set up before the map starts.
		Intent intent = homeNavigation();
		mapInFront();
		map = (IndoorMapActivity) start(intent);
		// Answering the download question with the negative button makes the map finish.
		question("本地无地图数据，是否下载！").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the map closing", map::isFinishing);
	}

	@Test
	public void aStoreWithoutIndoorMapShowsTheReloadPanel() {
		// as the Location plugin sends it, for a store the map server does not know
		Intent intent = new Intent("com.qualatra.bl.innermap").putExtra("reqCityId", "310000").putExtra("mid", "00S999")
				.putExtra("shopName", "未知门店");
		// The component is set by name because the hand-built intent carries only the action and
		// the extras.
		intent.setClassName(RuntimeEnvironment.getApplication(), IndoorMapActivity.class.getName());
		mapInFront();
		map = (IndoorMapActivity) start(intent);
		// The reload panel appears in place of the floor list.
		waitFor("the reload panel", () -> map.findViewById(R.id.reload_layout).getVisibility() == View.VISIBLE);
		assertEquals(map.getString(R.string.nav_net_slow), ((TextView) map.findViewById(R.id.tv_net)).getText().toString());
		assertEquals(View.GONE, map.findViewById(R.id.lv_floor).getVisibility());
	}

	// ---- search by keyword, the result list, jump to a result ----

	@Test
	public void searchFindsAShopAndTheMapShowsIt() {
		openMap();
		// The keyword brings the shop up in the search results; picking it returns to the map with
		// the shop's popup.
		pickShop("咖啡", "示例咖啡");
		assertEquals(View.VISIBLE, map.findViewById(R.id.more_detail).getVisibility());
		assertEquals("示例咖啡", ((TextView) map.findViewById(R.id.shop_name)).getText().toString());
		assertEquals("F1  铺位号：1F-101", ((TextView) map.findViewById(R.id.shop_info)).getText().toString());
		// highlightedSpaces is private to the map view and is read by reflection; 10101 is the
		// same space that carries the COFFEE logo.
		Set<Integer> lit = ReflectionHelpers.getField(mapView(), "highlightedSpaces");
		assertTrue(lit.contains(10101));
	}

	@Test
	public void theResultListMarksEveryHitOnTheMap() {
		openMap();
		IndoorSearchActivity screen = search("示例");
		screen.findViewById(R.id.search_but).performClick();
		Intent next = nextStarted("the result list");
		IndoorResultActivity list = (IndoorResultActivity) start(next);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// Waits for more than 20 rows, so the keyword has to match many shops.
		waitFor("the results", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 20);
		list.findViewById(R.id.map_but).performClick();
		// Two results travel back: the result list's answer goes to the search screen first, then
		// the search screen's own result goes to the map with the intent saved in lastStarted.
		Shadows.shadowOf(screen).receiveResult(next, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
		result(lastStarted, screen);
		assertEquals("示例", ((EditText) map.findViewById(R.id.edittext)).getText().toString());
		// Only overlay marks of type search are counted; other marks on the map are ignored.
		int marks = 0;
		for (Mark m : mapView().getOverLayer().getMarks()) {
			marks += "search".equals(m.getMarkType()) ? 1 : 0;
		}
		assertEquals(lv.getAdapter().getCount(), marks);
	}

	@Test
	public void aKeywordWithoutMatchSaysSoAndBlankSearchIsRefused() {
		openMap();
		IndoorSearchActivity screen = search("不存在的店");
		// A keyword with no matching shop is answered with a toast instead of a result list.
		waitFor("the answer", () -> "没有符合的店铺！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.search_txt)).setText("");
		// An empty keyword is refused at once with a toast, so no wait is needed.
		screen.findViewById(R.id.search_but).performClick();
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
	}

	// ---- shops with promotions or coupons, the flags of a tapped shop ----

	@Test
	public void promotionsListTheMallsShopsAndJumpToOne() {
		openMap();
		// The tenant table must be written before the promotions button is pressed.
		waitFor("the tenants", () -> tenants() == tenantsOnServer());
		map.findViewById(R.id.iv_coupon_detail).performClick();
		Intent next = nextStarted("the promotions");
		// The promotions screen gets the store code S001 as its mid extra.
		assertEquals("S001", next.getStringExtra("mid"));
		IndoorPromotionActivity screen = (IndoorPromotionActivity) start(next);
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		waitFor("the shops", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		int index = 0;
		// Rows are built one at a time from index 0 until one shows 示例服饰.
		while (!texts(lv.getAdapter().getView(index, null, lv)).contains("示例服饰")) {
			index++;
		}
		View row = lv.getAdapter().getView(index, null, lv);
		// Looks up the child of that row whose view id equals the row's index and clicks it.
		row.findViewById(index).performClick();
		result(next, screen);
		assertEquals("示例服饰", ((TextView) map.findViewById(R.id.shop_name)).getText().toString());
		// Jumping to the shop switches the map to the shop's floor, F2.
		assertEquals("F2", mapView().getCurBuilding().getCurFloor().getName());
		// the tapped shop has a coupon but no running activity
		assertEquals(View.VISIBLE, map.findViewById(R.id.lv_coupon).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.lv_promotion).getVisibility());
	}

	// ---- route between two shops picked by name, swap ----

	@Test
	public void aRouteBetweenTwoShopsIsDrawnAndSwapped() {
		openMap();
		// iv_path opens the route fields; each end is then picked on its own input screen.
		map.findViewById(R.id.iv_path).performClick();
		pickEnd(R.id.startEt, "咖啡", "示例咖啡");
		pickEnd(R.id.endEt, "书店", "示例书店");
		assertEquals("示例咖啡", startText());
		assertEquals("示例书店", endText());
		// change_btn draws the route: Navigation then holds a non-empty shown route and the detail
		// button is hidden.
		map.findViewById(R.id.change_btn).performClick();
		assertFalse(Navigation.getShownRoute() == null || Navigation.getShownRoute().isEmpty());
		assertEquals(View.GONE, map.findViewById(R.id.to_detail).getVisibility());
		// Swapping the ends exchanges the two texts and drops the shown route.
		map.findViewById(R.id.switch_btn).performClick();
		assertEquals("示例书店", startText());
		assertEquals("示例咖啡", endText());
		assertNull(Navigation.getShownRoute());
	}

	@Test
	public void routingNeedsBothEnds() {
		openMap();
		map.findViewById(R.id.iv_path).performClick();
		pickEnd(R.id.endEt, "书店", "示例书店");
		// With only the end set, drawing the route is refused with a toast.
		map.findViewById(R.id.change_btn).performClick();
		assertEquals("必须选择起点和终点", ShadowToast.getTextOfLatestToast());
	}

	// ---- help hint, clear overlays, visited positions uploaded on leaving ----

	@Test
	public void helpHintShowsOnceAndClearDropsTheRoute() {
		openMap();
		// The hint is shown on this open; a tap hides it and stores HELPFRIST as true in shared
		// preferences.
		assertEquals(View.VISIBLE, map.findViewById(R.id.iv_help).getVisibility());
		map.findViewById(R.id.iv_help).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.iv_help).getVisibility());
		assertTrue(ShareData.getShareBooleanData(map, CommonUtil.HELPFRIST));
		map.findViewById(R.id.iv_path).performClick();
		pickEnd(R.id.startEt, "咖啡", "示例咖啡");
		pickEnd(R.id.endEt, "眼镜", "示例眼镜");
		map.findViewById(R.id.change_btn).performClick();
		assertNotNull(Navigation.getShownRoute());
		// Clearing the overlays drops the route and empties the start field.
		map.findViewById(R.id.iv_clear).performClick();
		assertEquals("清除地图覆盖物", ShadowToast.getTextOfLatestToast());
		assertNull(Navigation.getShownRoute());
		assertEquals("", startText());
	}
}
