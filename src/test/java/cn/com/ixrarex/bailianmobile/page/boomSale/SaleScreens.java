/*
 * Walks the same paths as SaleTest, reusing its static helpers, and writes the window's decor view
 * to an image through AppTest's shot() once each page has filled. Native graphics mode and a fixed
 * 360×640 dp screen make the pages render as on a phone. The stub server's APIs are reset before
 * each test, and the sale clock property that hotSale sets is cleared afterwards.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.login;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.openDiscoveryEntry;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.openMain;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.shown;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import stubserver.CartApi;
import stubserver.MineApi;
import stubserver.SaleApi;

/**
 * Not a test: run on demand (-Dtest=SaleScreens) like AppStart. Reaches the sale pages as SaleTest
 * and CouponTest do and writes a PNG of each filled to target/screens/sale-*.png: the hot-sale
 * channel's flash sale and its 省钱攻略 tab, the coupon centre, my coupons, the fresh channel and the
 * full-cut goods.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SaleScreens extends AppTest {

	@Before
	public void freshServer() {
		// Resetting all three stubs keeps a login, coupon or cart line left by one test out of the
		// next picture.
		MineApi.reset();
		SaleApi.reset();
		CartApi.reset();
	}

	@After
	public void restoreServer() {
		// Cleared after every test, so only a test that sets it sees a fixed server time.
		System.clearProperty("stub.sale.now");
	}

	@Test
	public void hotSale() throws Exception {
		// Fixes the stub's clock so that the 9 o'clock flash sale slot is current and the same
		// goods show in every run.
		System.setProperty("stub.sale.now", "2030-06-01 10:30:00");
		Activity page = openDiscoveryEntry("爆款特卖");
		View limit = page.getFragmentManager().findFragmentByTag("limit_buy").getView();
		waitFor("the 9 o'clock goods", () -> shown(limit, "补水保湿面膜 10片") != null);
		// The extra second lets pending loads and layout finish after the awaited text appears and
		// before the capture.
		runFor(1000);
		shot("sale-1-hot-sale-flash", page.getWindow().getDecorView());
		page.findViewById(R.id.layout_raiders_save_money).performClick();
		runFor(100);
		View raiders = page.getFragmentManager().findFragmentByTag("raiders_save_money").getView();
		waitFor("the tips' goods", () -> shown(raiders, "百联精选坚果礼盒") != null);
		runFor(1000);
		shot("sale-2-hot-sale-raiders", page.getWindow().getDecorView());
	}

	@Test
	public void couponCentre() throws Exception {
		login("100002");
		Activity centre = openDiscoveryEntry("领券中心");
		waitFor("the coupons", () -> shown(centre.findViewById(R.id.list_coupon), "全场现金券") != null);
		runFor(1000);
		shot("sale-3-coupon-centre", centre.getWindow().getDecorView());
	}

	@Test
	public void myCoupons() throws Exception {
		// member 100001: T501-T503 unused
		login("100001");
		Activity main = openMain();
		main.findViewById(R.id.tab_radio_05).performClick();
		runFor(100);
		main.findViewById(R.id.my_coupon).performClick();
		Activity page = start(nextStarted("my coupons"));
		waitFor("the unused coupons", () -> shown(page.findViewById(R.id.viewpager), "停车券2小时") != null);
		runFor(1000);
		shot("sale-4-my-coupons", page.getWindow().getDecorView());
	}

	@Test
	public void freshChannel() throws Exception {
		Activity main = openMain();
		// Opens the fresh channel directly by its route, rather than through the home slot that
		// SaleTest taps.
		PageManager.getInstance().navigate(main, "freshchannel2", null);
		Intent intent = nextStarted("the fresh channel");
		Activity fresh = start(intent);
		ListView list = (ListView) fresh.findViewById(R.id.listview_freshchannel);
		waitFor("the fresh slots", () -> list.getChildCount() > 1);
		runFor(2000);
		shot("sale-5-fresh-channel", fresh.getWindow().getDecorView());
		// Selecting the last row scrolls to the channel's end for a second picture.
		list.setSelection(list.getCount() - 1);
		runFor(1000);
		shot("sale-5-fresh-channel-end", fresh.getWindow().getDecorView());
	}

	@Test
	public void fullCut() throws Exception {
		CartApi.reset();
		login("100002");
		Activity main = openMain();
		// The route's params name activity 3001 and rule 4001, the same page SaleTest's
		// openFullCut opens.
		PageManager.getInstance().navigate(main, "IBLPriceVC", "{\"activityId\":\"3001\",\"ruleId\":\"4001\"}");
		Activity page = start(nextStarted("the full-cut page"));
		waitFor("the rule's goods", () -> shown(page.findViewById(R.id.show_by_grid), "百联精选坚果礼盒") != null);
		runFor(1000);
		shot("sale-6-full-cut-grid", page.getWindow().getDecorView());
		page.findViewById(R.id.change_list_style).performClick();
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		waitFor("the goods' list", () -> shown(list, "百联精选坚果礼盒") != null);
		// The first list row's cart button adds one item, so the subtotal reads ￥79.00 before the
		// picture is taken.
		list.getChildAt(0).findViewById(R.id.ImageV_gouwuche).performClick();
		waitFor("the subtotal", () -> "小计：￥79.00".equals(((android.widget.TextView) page.findViewById(R.id.mj_subtotal)).getText().toString()));
		runFor(1000);
		shot("sale-7-full-cut-list", page.getWindow().getDecorView());
	}
}
