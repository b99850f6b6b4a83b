package cn.com.ixrarex.bailianmobile.page.boomSale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateTextView;
import cn.com.ixrarex.bailianmobile.view.widget.GridViewWithHeaderAndFooter;
import cn.com.ixrarex.bailianmobile.view.widget.pullableview.PullToRefreshLayout;
import cn.com.ixrarex.data.entity.BLProductShowList;
import cn.com.ixrarex.data.entity.BLUserInfo;
import stubserver.CartApi;
import stubserver.Members;
import stubserver.SaleApi;

/** The hot-sale channel, the fresh channel and the full-cut goods page, each reached as the app reaches it. */
@Config(qualifiers = "h1400dp")
public class SaleTest extends AppTest {

	private static final String PAGE = "cn.com.ixrarex.bailianmobile.page.";

	@After
	public void restoreServer() {
		System.clearProperty("stub.sale.now");
		SaleApi.setFailure(null, null);
	}

	public static Activity openMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		return start(nextStarted("the main page"));
	}

	/** Main → the 发现 tab → the entry's row, as a person taps them. */
	public static Activity openDiscoveryEntry(String entry) {
		Activity main = openMain();
		main.findViewById(R.id.tab_radio_03).performClick();
		runFor(100);
		main.getFragmentManager().findFragmentByTag("Discovery").getView().findViewWithTag(entry).performClick();
		return start(nextStarted(entry));
	}

	/** The first shown view under root whose text holds text, or null. */
	public static View shown(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** Taps v where a finger would land: v or the nearest parent that handles the click. */
	public static void tap(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	public static void login(String memberId) throws Exception {
		AppContext.getInstance().setUserInfo(new Gson().fromJson(Members.byId(memberId), BLUserInfo.class));
	}

	private static Intent noneStarted() {
		runFor(300);
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Scrolls list to its end, then pulls pull (the view around it) up there. */
	public static void pullUp(AbsListView list, View pull) {
		list.setSelection(list.getCount() - 1);
		runFor(300);
		drag(pull, -600);
	}

	/** Scrolls list to its top, then pulls pull down there. */
	public static void pullDown(AbsListView list, View pull) {
		list.setSelection(0);
		runFor(300);
		drag(pull, 600);
	}

	/** The names of the goods an activity grid holds, in order (each cell shows its row's first goods). */
	@SuppressWarnings("unchecked")
	private static List<String> goods(View grid) {
		ListAdapter adapter = ((GridViewWithHeaderAndFooter) grid).getOriginalAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((List<ShopEntity>) adapter.getItem(i)).get(0).getGoodsMsg());
		}
		return names;
	}

	private static PopupWindow popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void hotSaleOpensOnTheServersSlotAndSwitchesSlotsAndTabs() throws Exception {
		// 10:30 on the server: the 9 o'clock slot is on sale, 0 h has opened, 13 h is still to come
		System.setProperty("stub.sale.now", "2030-06-01 10:30:00");
		Activity page = openDiscoveryEntry("爆款特卖");
		assertEquals(PAGE + "boomSale.BoomSaleNative", page.getClass().getName());
		View limit = page.getFragmentManager().findFragmentByTag("limit_buy").getView();
		waitFor("the 9 o'clock goods", () -> shown(limit, "补水保湿面膜 10片") != null);
		assertEquals(page.getString(R.string.snapping_up), ((TextView) limit.findViewById(R.id.nine_tv)).getText().toString());
		assertEquals(page.getString(R.string.opened_grab), ((TextView) limit.findViewById(R.id.zero_tv)).getText().toString());

		// a slot still to come: prices hidden, the row opens nothing
		tap(limit.findViewById(R.id.thirteen));
		waitFor("the 13 o'clock goods with their prices hidden", () -> shown(limit, "收纳箱 三件套") != null
				&& texts(limit).contains("???"));
		assertFalse(texts(limit).contains("49.00") && texts(limit).contains("补水保湿面膜 10片"));
		assertTrue(texts(limit).contains(page.getString(R.string.open_grab)));
		tap(shown(limit, "收纳箱 三件套"));
		assertNull(noneStarted());

		// a slot that has opened: the row opens the goods detail
		tap(limit.findViewById(R.id.zero));
		waitFor("the 0 o'clock goods", () -> shown(limit, "百联精选坚果礼盒") != null);
		tap(shown(limit, "百联精选坚果礼盒"));
		Intent detail = nextStarted("the goods detail");
		assertEquals("mallcommoditydetailv2", detail.getStringExtra("pageId"));
		assertEquals("S1001", new JSONObject(detail.getStringExtra("params")).getString("goodsid"));

		// the 省钱攻略 tab shows its own fragment over the flash sale
		page.findViewById(R.id.layout_raiders_save_money).performClick();
		runFor(100);
		Fragment raiders = page.getFragmentManager().findFragmentByTag("raiders_save_money");
		assertFalse(raiders.isHidden());
		assertTrue(page.getFragmentManager().findFragmentByTag("limit_buy").isHidden());
		waitFor("the tips' goods", () -> shown(raiders.getView(), "百联精选坚果礼盒") != null);
	}

	@Test
	public void hotSaleFailureShowsTheErrorLayoutAndRetryLoads() {
		System.setProperty("stub.sale.now", "2030-06-01 10:30:00");
		SaleApi.setFailure("220", "活动服务繁忙");
		Activity page = openDiscoveryEntry("爆款特卖");
		View limit = page.getFragmentManager().findFragmentByTag("limit_buy").getView();
		View error = limit.findViewById(R.id.net_error_layout);
		waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
		assertNull(shown(limit, "补水保湿面膜 10片"));

		SaleApi.setFailure(null, null);
		limit.findViewById(R.id.net_retry).performClick();
		waitFor("the goods after retry", () -> shown(limit, "补水保湿面膜 10片") != null);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void flashSaleLoadsTheSlotsNextPageAndRefreshesFromTheFirst() {
		// the 9 o'clock slot: 12 goods, 10 a page
		System.setProperty("stub.sale.now", "2030-06-01 10:30:00");
		Activity page = openDiscoveryEntry("爆款特卖");
		View limit = page.getFragmentManager().findFragmentByTag("limit_buy").getView();
		View grid = limit.findViewById(R.id.pullgrid);
		PullToRefreshLayout pull = (PullToRefreshLayout) limit.findViewById(R.id.refresh_layout);
		waitFor("the first page", () -> goods(grid).size() == 10);
		assertNull(shown(limit, page.getString(R.string.sale_no_more)));

		pullUp((AbsListView) grid, pull);
		waitFor("the second page", () -> goods(grid).size() == 12 && pull.getState() == PullToRefreshLayout.INIT);
		assertEquals(Arrays.asList("电热水壶 1.7L", "智利车厘子 2斤"), goods(grid).subList(10, 12));
		((AbsListView) grid).setSelection(((AbsListView) grid).getCount() - 1);
		waitFor("the grid's end saying so", () -> shown(limit, page.getString(R.string.sale_no_more)) != null);
		// the slot is all loaded: a pull up asks nothing more
		pullUp((AbsListView) grid, pull);
		waitFor("the pull closed", () -> pull.getState() == PullToRefreshLayout.INIT);
		assertEquals(12, goods(grid).size());

		pullDown((AbsListView) grid, pull);
		waitFor("the first page again", () -> goods(grid).size() == 10 && pull.getState() == PullToRefreshLayout.INIT);
		assertEquals("补水保湿面膜 10片", goods(grid).get(0));

		// a slot left while its next page is on the way: that page stays out of the next slot's grid
		pullUp((AbsListView) grid, pull);
		assertEquals(PullToRefreshLayout.LOADING, pull.getState());
		tap(limit.findViewById(R.id.zero));
		waitFor("the 0 o'clock goods", () -> goods(grid).contains("百联精选坚果礼盒") && pull.getState() == PullToRefreshLayout.INIT);
		runFor(500);
		assertFalse(goods(grid).toString(), goods(grid).contains("电热水壶 1.7L"));
	}

	/** Made again by the system (a rotation), the page's tabs come back with their own activities' goods. */
	@Test
	public void hotSaleTabsComeBackWhenTheSystemMakesThePageAgain() {
		System.setProperty("stub.sale.now", "2030-06-01 10:30:00");
		Activity page = openDiscoveryEntry("爆款特卖");
		page.findViewById(R.id.layout_raiders_save_money).performClick();
		runFor(100);
		Activity again = recreate();
		View limit = again.getFragmentManager().findFragmentByTag("limit_buy").getView();
		View raiders = again.getFragmentManager().findFragmentByTag("raiders_save_money").getView();
		waitFor("the flash sale's and the tips' goods", () -> goods(limit.findViewById(R.id.pullgrid)).contains("补水保湿面膜 10片")
				&& goods(raiders.findViewById(R.id.pullgrid)).size() == 10);
		assertEquals("百联精选坚果礼盒", goods(raiders.findViewById(R.id.pullgrid)).get(0));
	}

	@Test
	public void categoryActivitySortsAndFiltersItsGoodsOpensOneAndGoesHome() throws Exception {
		// 省钱攻略 (activity 7001): S1001-S1014, two out of stock (S1004, S1011)
		Activity page = openDiscoveryEntry("爆款特卖");
		page.findViewById(R.id.layout_raiders_save_money).performClick();
		runFor(100);
		View raiders = page.getFragmentManager().findFragmentByTag("raiders_save_money").getView();
		View grid = raiders.findViewById(R.id.pullgrid);
		waitFor("the first page", () -> goods(grid).size() == 10 && goods(grid).get(0).equals("百联精选坚果礼盒"));
		// a pull down loads it again and the header tells the result
		PullToRefreshLayout pull = (PullToRefreshLayout) raiders.findViewById(R.id.refresh_layout);
		TextView result = (TextView) pull.findViewById(R.id.ptr_refresh_state);
		pullDown((AbsListView) grid, pull);
		waitFor("the refresh's result", () -> result.getText().toString().equals(page.getString(R.string.ptr_refresh_succeed)));
		waitFor("the pull closed", () -> pull.getState() == PullToRefreshLayout.INIT && goods(grid).size() == 10);

		tap(shown(raiders, page.getString(R.string.sale_sort_price)));
		waitFor("the cheapest first", () -> goods(grid).size() == 10 && goods(grid).get(0).equals("原味苏打饼干 1kg"));
		tap(shown(raiders, page.getString(R.string.sale_sort_price)));
		waitFor("the dearest first", () -> goods(grid).size() == 10 && goods(grid).get(0).equals("蓝牙降噪耳机"));

		tap(shown(raiders, page.getString(R.string.sale_in_stock)));
		waitFor("the goods in stock", () -> goods(grid).size() == 10 && goods(grid).get(0).equals("百联精选坚果礼盒"));
		assertFalse(goods(grid).contains("原味苏打饼干 1kg"));

		// the category popup (251): 全部商品 and the activity's four categories
		tap(shown(raiders, page.getString(R.string.sale_classification)));
		View categories = popup().getContentView();
		waitFor("the categories", () -> shown(categories, "数码家电") != null);
		tap(shown(categories, "个护美妆"));
		waitFor("the category's goods", () -> goods(grid).equals(Arrays.asList("氨基酸洁面乳 120ml", "补水保湿面膜 10片",
				"植物精华洗发水 750ml", "电动牙刷 声波款")));
		popup().dismiss();
		runFor(100);

		tap(shown(grid, "补水保湿面膜 10片"));
		Intent detail = nextStarted("the goods detail");
		assertEquals("mallcommoditydetailv2", detail.getStringExtra("pageId"));
		assertEquals("S1006", new JSONObject(detail.getStringExtra("params")).getString("goodsid"));

		// go home through the title's popup, then back
		page.findViewById(R.id.back_home).performClick();
		popup().getContentView().performClick();
		Intent home = nextStarted("the home page");
		assertEquals("Main", home.getStringExtra("pageId"));
		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void freshChannelFromTheHomeSlotFillsItsSlotsAndJumps() throws Exception {
		Activity main = openMain();
		// the slot jumps once the home tab is laid out and its resources (204) have come
		Intent[] next = new Intent[1];
		waitFor("the fresh channel", () -> {
			View slot = main.findViewById(R.id.resourceId_1113);
			if (slot == null) {
				return false;
			}
			slot.performClick();
			return (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		assertEquals("freshchannel2", next[0].getStringExtra("pageId"));
		Activity fresh = start(next[0]);
		assertEquals(PAGE + "freshchannel2.FreshChannelMainViewController", fresh.getClass().getName());

		// scrolled down to the hot list (2311), the go-top button shows
		ListView list = (ListView) fresh.findViewById(R.id.listview_freshchannel);
		View top = fresh.findViewById(R.id.imageV_gotop);
		waitFor("the fresh slots", () -> list.getCount() > 9);
		assertEquals(View.GONE, top.getVisibility());
		list.setSelection(list.getCount() - 1);
		waitFor("the hot list", () -> shown(list, "新西兰奇异果") != null && top.getVisibility() == View.VISIBLE);
		// a hot goods (2311) opens its goods
		tap(shown(list, "新西兰奇异果"));
		Intent goods = nextStarted("the goods of the slot");
		assertEquals("mallcommoditydetailv2", goods.getStringExtra("pageId"));
		assertEquals("S1018", new JSONObject(goods.getStringExtra("params")).getString("goodsid"));
		// go top takes the list back to its top
		top.performClick();
		waitFor("the list's top", () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
		assertEquals(View.GONE, top.getVisibility());

		// my fresh orders: logged out, a toast then the login page
		fresh.findViewById(R.id.title_btn_order).performClick();
		assertEquals(fresh.getString(R.string.nologin_msg),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
		assertEquals("login", nextStarted("the login page").getStringExtra("pageId"));
		login("100001");
		fresh.findViewById(R.id.title_btn_order).performClick();
		assertEquals("vegeorderlistpage", nextStarted("my fresh orders").getStringExtra("pageId"));

		// the coupon button floats in its own window once the coupons (114) have come; a tap opens the centre
		View coupons = floatButton(fresh);
		waitFor("the coupon button", () -> coupons.isShown());
		long t = SystemClock.uptimeMillis();
		coupons.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		coupons.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("couponCenter", nextStarted("the coupon centre").getStringExtra("pageId"));
	}

	/** The fresh channel's floating coupon button, in the window FloatView adds. */
	private static View floatButton(Activity page) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(page.getWindowManager())).getViews()) {
			View button = v.findViewById(R.id.alert_window_imagebtn);
			if (button != null) {
				return button;
			}
		}
		throw new AssertionError("no coupon button");
	}

	/** The full-cut page for rule 4001 (满100减20, 满200减50) of activity 3001, as PageManager opens route IBLPriceVC. */
	private static Activity openFullCut(Activity from) {
		PageManager.getInstance().navigate(from, "IBLPriceVC", "{\"activityId\":\"3001\",\"ruleId\":\"4001\"}");
		return start(nextStarted("the full-cut page"));
	}

	@Test
	public void fullCutListsTheRuleGoodsAndCutsTheSubtotal() throws Exception {
		CartApi.reset();
		login("100002");
		Activity page = openFullCut(openMain());
		assertEquals(PAGE + "IBLPriceVC.FullCutFullGiftCouponList", page.getClass().getName());
		// the goods show as a grid first; the title's button switches to the list, which adds to the cart
		View grid = page.findViewById(R.id.show_by_grid);
		waitFor("the rule's goods", () -> shown(grid, "百联精选坚果礼盒") != null);
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		assertEquals(View.GONE, list.getVisibility());
		page.findViewById(R.id.change_list_style).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		waitFor("the goods' list", () -> shown(list, "百联精选坚果礼盒") != null);
		TextView subtotal = (TextView) page.findViewById(R.id.mj_subtotal);
		assertEquals("满减", ((TextView) page.findViewById(R.id.mj_icon)).getText().toString());
		View lines = page.findViewById(R.id.mj_gv_coupon);
		waitFor("the rule lines", () -> texts(lines).contains("满100减20") && texts(lines).contains("满200减50"));
		waitFor("the empty subtotal", () -> "小计：￥0.00".equals(subtotal.getText().toString()));

		// 79.00 stays under 100: no cut
		addToCart(list, 0);
		waitFor("one good", () -> "小计：￥79.00".equals(subtotal.getText().toString()));
		assertEquals("1", ((TextView) page.findViewById(R.id.mj_circular)).getText().toString());
		// 79.00 + 35.00 = 114.00 reaches 100: 20 off
		addToCart(list, 1);
		waitFor("the cut subtotal", () -> "小计：￥94.00".equals(subtotal.getText().toString()));
		assertEquals("2", ((TextView) page.findViewById(R.id.mj_circular)).getText().toString());

		page.findViewById(R.id.mj_shopping_cart).performClick();
		assertEquals("shoppingcart2", nextStarted("the cart").getStringExtra("pageId"));
	}

	/** − in the panel of chosen goods lowers that goods in the member's cart (235) and the subtotal asked again. */
	@Test
	public void fullCutPanelMinusLowersTheCartAndTheSubtotal() throws Exception {
		CartApi.reset();
		login("100002");
		Activity page = openFullCut(openMain());
		page.findViewById(R.id.change_list_style).performClick();
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		waitFor("the goods' list", () -> shown(list, "百联精选坚果礼盒") != null);
		TextView subtotal = (TextView) page.findViewById(R.id.mj_subtotal);
		addToCart(list, 0);
		waitFor("one good", () -> "小计：￥79.00".equals(subtotal.getText().toString()));
		addToCart(list, 0);
		waitFor("two of it, 20 off", () -> "小计：￥138.00".equals(subtotal.getText().toString()));

		page.findViewById(R.id.mj_commodity_column).performClick();
		ListView panel = (ListView) newestPanel(page).findViewById(R.id.mj_shopping);
		waitFor("the chosen goods", () -> shown(panel, "百联精选坚果礼盒") != null);
		panel.getChildAt(0).findViewById(R.id.mj_iv_sale).performClick();
		waitFor("the lowered subtotal", () -> "小计：￥79.00".equals(subtotal.getText().toString()));
		JsonObject member = new JsonObject();
		member.addProperty("memeber_token", Members.byId("100002").get("member_token").getAsString());
		JsonObject line = CartApi.fromAnotherDevice("250", member).getAsJsonObject().getAsJsonObject("resultInfo")
				.getAsJsonArray("goodsList").get(0).getAsJsonObject();
		assertEquals("S1001", line.get("goodsId").getAsString());
		assertEquals(1, line.get("goodsNumber").getAsInt());

		// at 1, − asks first; − again removes the last row (its 0 is sent for that row)
		panel.getChildAt(0).findViewById(R.id.mj_iv_sale).performClick();
		runFor(300);
		assertEquals(View.VISIBLE, panel.getChildAt(0).findViewById(R.id.delete_determination).getVisibility());
		panel.getChildAt(0).findViewById(R.id.mj_iv_sale).performClick();
		assertEquals("删除商品成功", ShadowToast.getTextOfLatestToast());
		runFor(300);
	}

	private static void addToCart(ListView list, int position) {
		list.getChildAt(position).findViewById(R.id.ImageV_gouwuche).performClick();
	}

	@Test
	public void fullCutAddWhenLoggedOutAsksForLogin() {
		Activity page = openFullCut(openMain());
		page.findViewById(R.id.change_list_style).performClick();
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		waitFor("the rule's goods", () -> shown(list, "百联精选坚果礼盒") != null);
		addToCart(list, 0);
		assertEquals("请先登陆下吧,亲!!!", ShadowToast.getTextOfLatestToast());
		assertEquals("login", nextStarted("the login page").getStringExtra("pageId"));
	}

	/** The names of the rule's goods the full-cut grid holds, in order. */
	private static List<String> ruleGoods(View grid) {
		ListAdapter adapter = ((android.widget.GridView) grid).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((BLProductShowList.ResultInfoBean.PageModelBean.RowsBean) adapter.getItem(i)).getGoodsMsg());
		}
		return names;
	}

	@Test
	@Config(qualifiers = "h560dp")
	public void fullCutSortAndFilterTabsMarkTheChoiceSearchAndBackToTop() {
		Activity page = openFullCut(openMain());
		android.widget.GridView grid = (android.widget.GridView) page.findViewById(R.id.show_by_grid);
		// the rule's first five goods (a page of 5), in the rule's order
		waitFor("the rule's goods", () -> ruleGoods(grid).equals(Arrays.asList("百联精选坚果礼盒", "进口黑巧克力 200g",
				"手工牛肉干 500g", "原味苏打饼干 1kg", "氨基酸洁面乳 120ml")));

		// 综合 popup → 价格从低到高: the tab shows the choice and the popup marks its row (the page sends no sort)
		page.findViewById(R.id.mj_ll_comprehensive).performClick();
		PopupWindow sort = popup();
		ListView options = (ListView) sort.getContentView().findViewById(R.id.lv_multiple);
		waitFor("the sort options", () -> options.getChildCount() == 6);
		options.performItemClick(options.getChildAt(2), 2, 2);
		assertFalse(sort.isShowing());
		assertEquals("价格", ((TextView) page.findViewById(R.id.mj_tv_comprehensive)).getText().toString());

		// the filter panel: closed with nothing chosen the 筛选 tab stays grey; with 自营 chosen it turns red
		SelectStateTextView screen = (SelectStateTextView) page.findViewById(R.id.mj_tv_screen);
		page.findViewById(R.id.mj_ll_screen).performClick();
		newestPanel(page).findViewById(R.id.i_ch_screening_determination).performClick();
		assertFalse(screen.getSelectState());
		page.findViewById(R.id.mj_ll_screen).performClick();
		newestPanel(page).findViewById(R.id.i_BL_since).performClick();
		newestPanel(page).findViewById(R.id.i_ch_screening_determination).performClick();
		assertTrue(screen.getSelectState());
		runFor(500);

		// back to top
		grid.setSelection(grid.getCount() - 1);
		waitFor("the grid scrolled", () -> grid.getFirstVisiblePosition() > 0);
		page.findViewById(R.id.i_top_right).performClick();
		waitFor("the grid's top", () -> grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() == grid.getPaddingTop());

		// search: the keyword opens the goods list
		page.findViewById(R.id.guess_you_like).performClick();
		View search = page.findViewById(R.id.searchView);
		assertEquals(View.VISIBLE, search.getVisibility());
		EditText box = (EditText) search.findViewById(R.id.search_text);
		box.requestFocus();
		box.setText("坚果");
		box.append("\n");
		Intent list = nextStarted("the goods list");
		assertEquals("productshowlist", list.getStringExtra("pageId"));
		assertTrue(list.getStringExtra("params"), list.getStringExtra("params").contains("\"searchkey\":\"坚果\""));
		assertEquals(View.GONE, search.getVisibility());
	}

	/** The side panel last opened (SideslipView adds each to the window's content). */
	private static View newestPanel(Activity page) {
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}
}
