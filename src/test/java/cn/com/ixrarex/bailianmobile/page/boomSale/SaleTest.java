package cn.com.ixrarex.bailianmobile.page.boomSale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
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

		ListView list = (ListView) fresh.findViewById(R.id.listview_freshchannel);
		waitFor("the fresh slots", () -> shown(list, "新西兰奇异果") != null);
		// a goods slot (2207) opens its goods
		tap(shown(list, "新西兰奇异果"));
		Intent goods = nextStarted("the goods of the slot");
		assertEquals("mallcommoditydetailv2", goods.getStringExtra("pageId"));
		assertEquals("S1018", new JSONObject(goods.getStringExtra("params")).getString("goodsid"));

		// my fresh orders: logged out, a toast then the login page
		fresh.findViewById(R.id.title_btn_order).performClick();
		assertEquals(fresh.getString(R.string.nologin_msg),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
		assertEquals("login", nextStarted("the login page").getStringExtra("pageId"));
		login("100001");
		fresh.findViewById(R.id.title_btn_order).performClick();
		assertEquals("vegeorderlistpage", nextStarted("my fresh orders").getStringExtra("pageId"));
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
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		TextView subtotal = (TextView) page.findViewById(R.id.mj_subtotal);
		waitFor("the rule's goods", () -> shown(list, "百联精选坚果礼盒") != null);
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

	private static void addToCart(ListView list, int position) {
		list.getChildAt(position).findViewById(R.id.ImageV_gouwuche).performClick();
	}

	@Test
	public void fullCutAddWhenLoggedOutAsksForLogin() {
		Activity page = openFullCut(openMain());
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		waitFor("the rule's goods", () -> shown(list, "百联精选坚果礼盒") != null);
		addToCart(list, 0);
		assertEquals("请先登陆下吧,亲!!!", ShadowToast.getTextOfLatestToast());
		assertEquals("login", nextStarted("the login page").getStringExtra("pageId"));
	}
}
