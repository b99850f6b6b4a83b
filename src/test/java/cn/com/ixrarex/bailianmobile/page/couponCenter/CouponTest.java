/*
 * Drives the coupon centre and the my-coupons page against the MineApi and SaleApi stub servers.
 * Each test logs in or stays logged out, opens a page through the shared SaleTest helpers, and
 * polls until the stubbed coupons appear. It then taps row buttons and checks button labels,
 * toasts, dialogs and the intents the taps start. Both stubs are reset before every test, and the
 * SaleApi failure is cleared after every test, so coupons claimed or added by one test never reach
 * the next. row and button find a coupon's row and its label, pagesByTen checks paging ten at a
 * time, and tab with openMyCoupons reach the my-coupons pages by state.
 */
package cn.com.ixrarex.bailianmobile.page.couponCenter;

import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.login;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.openDiscoveryEntry;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.openMain;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.pullDown;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.pullUp;
import static cn.com.ixrarex.bailianmobile.page.boomSale.SaleTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import stubserver.MineApi;
import stubserver.SaleApi;

/** The coupon centre (claim, use, rules, login) and my coupons (three states, use, the centre). */
@Config(qualifiers = "h1400dp")
public class CouponTest extends AppTest {

	/**
	 * Prefix for the activity class names the tests compare, for example PAGE +
	 * "couponCenter.ReceiveCouponNative".
	 */
	private static final String PAGE = "cn.com.ixrarex.bailianmobile.page.";

	@Before
	public void freshCoupons() {
		// Claims and MineApi.addCoupon change the stubs' coupons, so every test starts again from
		// the stubs' own data.
		MineApi.reset();
		SaleApi.reset();
	}

	@After
	public void restoreServer() {
		// Runs even when a test fails midway, so a failure set by
		// centreFailureShowsTheErrorLayoutAndRetryLoads cannot make later tests fail.
		SaleApi.setFailure(null, null);
	}

	/** The coupon row (its layout under the list) whose name is name. */
	private static View row(View list, String name) {
		// shown gives the view showing name, and the loop climbs its parents to the ListView's
		// direct child, which is the row. Callers first wait until the name is shown, because a
		// null v would fail on getParent.
		View v = shown(list, name);
		while (!(v.getParent() instanceof android.widget.ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static String button(View row) {
		TextView shop = (TextView) row.findViewById(R.id.shop);
		// A hidden button, whether GONE or INVISIBLE, reads as "", so it never equals a label such
		// as "立即领取" or "去使用".
		return shop.getVisibility() == View.VISIBLE ? shop.getText().toString() : "";
	}

	@Test
	public void centreClaimTurnsTheRowReceivedAndUseGoesHome() throws Exception {
		login("100002");
		Activity centre = openDiscoveryEntry("领券中心");
		assertEquals(PAGE + "couponCenter.ReceiveCouponNative", centre.getClass().getName());
		View list = centre.findViewById(R.id.list_coupon);
		// The coupons load asynchronously, so waitFor keeps running the app until the condition
		// holds.
		waitFor("the coupons", () -> shown(list, "全场现金券") != null);
		assertEquals("立即领取", button(row(list, "全场现金券")));

		row(list, "全场现金券").findViewById(R.id.shop).performClick();
		// The row is looked up again on each poll rather than kept, so the check reads whichever
		// view shows the coupon once the list has updated after the claim.
		waitFor("the claimed row", () -> "去使用".equals(button(row(list, "全场现金券"))));
		assertEquals(centre.getString(R.string.coupon_receive_success),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
		// The claimed row also shows its state marker.
		assertEquals(View.VISIBLE, row(list, "全场现金券").findViewById(R.id.state).getVisibility());

		// a cash coupon (type 10) is used on the home page; taps within 2 s (real time) of the last are dropped
		Intent[] home = new Intent[1];
		// Because close taps are dropped, the tap is repeated on every poll until an activity
		// starts. getNextStartedActivity takes the intent off the queue, so it is kept in a
		// one-element array: a lambda may only capture effectively final locals.
		waitFor("the home page", () -> {
			row(list, "全场现金券").findViewById(R.id.shop).performClick();
			return (home[0] = org.robolectric.Shadows.shadowOf(centre.getApplication()).getNextStartedActivity()) != null;
		});
		assertEquals("Main", home[0].getStringExtra("pageId"));

		// the claimed coupon is among my unused coupons
		Activity mine = openMyCoupons();
		// Tab state 0 holds the unused coupons, and the claim put the coupon there.
		waitFor("the claimed coupon", () -> shown(tab((ViewGroup) mine.findViewById(R.id.viewpager), 0), "全场现金券") != null);
	}

	@Test
	public void goneForTheDayAndAlreadyClaimedRowsAndTheRulesDialog() throws Exception {
		login("100002");
		Activity centre = openDiscoveryEntry("领券中心");
		View list = centre.findViewById(R.id.list_coupon);
		waitFor("the coupons", () -> shown(list, "数码抵用券") != null);
		// T609: 20 of 20 claimed today
		assertEquals("去逛逛", button(row(list, "数码抵用券")));
		// The 去逛逛 button leads to the home page, as the cash coupon's use does.
		row(list, "数码抵用券").findViewById(R.id.shop).performClick();
		assertEquals("Main", nextStarted("the home page").getStringExtra("pageId"));

		// the rules dialog shows the coupon's rule
		row(list, "全场现金券").findViewById(R.id.rule).performClick();
		// The latest dialog is the one the rule tap just opened.
		Dialog rules = ShadowDialog.getLatestDialog();
		assertTrue(rules.isShowing());
		// texts collects every text under the dialog's window, so the rule string can be anywhere
		// in it.
		assertTrue(texts(rules.getWindow().getDecorView()).contains(centre.getString(R.string.rule)));
	}

	@Test
	public void centreLoggedOutClaimGoesToLogin() {
		// No login, so the claim tap shows the 请先登录 toast and starts the login page instead of
		// claiming.
		Activity centre = openDiscoveryEntry("领券中心");
		View list = centre.findViewById(R.id.list_coupon);
		waitFor("the coupons", () -> shown(list, "全场现金券") != null);
		row(list, "全场现金券").findViewById(R.id.shop).performClick();
		assertEquals("请先登录",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
		assertEquals("login", nextStarted("the login page").getStringExtra("pageId"));
	}

	/** The coupons a pull list holds. */
	private static int count(PullToRefreshListView pull) {
		// Once the list has header or footer views, its adapter is wrapped in a
		// HeaderViewListAdapter. Unwrapping it counts coupons only; for example, ten coupons plus
		// one header would count as 11 through the wrapper.
		ListAdapter adapter = pull.getRefreshableView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getCount();
	}

	/** Loads page 2 of 12 coupons with a pull up (then no more), and page 1 again with a pull down. */
	private static void pagesByTen(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		waitFor("the first page", () -> count(pull) == 10);
		pullUp(list, pull);
		// The second page brings 2 coupons, fewer than 10, so the list stops offering pull-up and
		// stays at PULL_FROM_START.
		waitFor("the second page", () -> count(pull) == 12 && !pull.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		pullDown(list, pull);
		// A pull down reloads page 1, which replaces the 12 with 10 and offers pull-up again
		// (BOTH).
		waitFor("the first page again", () -> count(pull) == 10 && !pull.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
	}

	@Test
	public void centreLoadsTenCouponsAPageAndRefreshesFromTheFirst() {
		// sale_coupons.json: 12 templates
		Activity centre = openDiscoveryEntry("领券中心");
		// 12 templates load as 10, then 2.
		pagesByTen((PullToRefreshListView) centre.findViewById(R.id.list_coupon));
	}

	@Test
	public void centreFailureShowsTheErrorLayoutAndRetryLoads() {
		// Every SaleApi request now fails with this code and message until it is cleared.
		SaleApi.setFailure("114", "优惠券服务繁忙");
		Activity centre = openDiscoveryEntry("领券中心");
		View error = centre.findViewById(R.id.net_error_layout);
		waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
		// Cleared before the retry, so the retry's request succeeds.
		SaleApi.setFailure(null, null);
		centre.findViewById(R.id.net_retry).performClick();
		waitFor("the coupons after retry", () -> shown(centre.findViewById(R.id.list_coupon), "全场现金券") != null);
		// The successful load hides the error layout again.
		assertEquals(View.GONE, error.getVisibility());
	}

	/** The pager's page of coupons in state (0 unused, 1 used, 2 expired). */
	private static View tab(ViewGroup pager, int state) {
		// Pages are matched by their state, not by position, because the pager's child order need
		// not follow the tab order. A page not among the children ends in AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((cn.com.ixrarex.bailianmobile.page.mycoupon.CouponListView) pager.getChildAt(i)).getNow_state() == state) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + state);
	}

	/** Main → 我的 tab → 我的优惠券 (logged in). */
	private static Activity openMyCoupons() {
		Activity main = openMain();
		// tab_radio_05 is the 我的 tab. runFor(100) lets its content appear before my_coupon is
		// looked up.
		main.findViewById(R.id.tab_radio_05).performClick();
		runFor(100);
		main.findViewById(R.id.my_coupon).performClick();
		Intent intent = nextStarted("my coupons");
		assertEquals("mycoupon", intent.getStringExtra("pageId"));
		// start launches the captured intent and returns the new activity.
		return start(intent);
	}

	@Test
	public void myCouponsListByStateUseAndGoToTheCentre() throws Exception {
		// member 100001: T501-T503 unused, T504 used, T505 expired
		login("100001");
		Activity page = openMyCoupons();
		assertEquals(PAGE + "mycoupon.MyCouponNative", page.getClass().getName());
		ViewGroup pager = (ViewGroup) page.findViewById(R.id.viewpager);
		waitFor("the unused coupons", () -> shown(tab(pager, 0), "满100减10") != null && shown(tab(pager, 0), "停车券2小时") != null);
		// 满50减5 is the used coupon T504, so the unused page must not show it.
		assertNull(shown(tab(pager, 0), "满50减5"));

		// layout_yes selects pager item 1, the used coupons; layout_overdue selects 2 and
		// layout_no selects 0.
		page.findViewById(R.id.layout_yes).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
		waitFor("the used coupon", () -> shown(tab(pager, 1), "满50减5") != null);
		assertNull(shown(tab(pager, 1), "满100减10"));
		page.findViewById(R.id.layout_overdue).performClick();
		waitFor("the expired coupon", () -> shown(tab(pager, 2), "新人券") != null);
		assertNull(shown(tab(pager, 2), "满100减10"));

		// use an unused coupon: its goods (type 11, no H5 jump)
		page.findViewById(R.id.layout_no).performClick();
		row(tab(pager, 0), "满100减10").findViewById(R.id.shop).performClick();
		Intent use = nextStarted("the coupon's goods");
		assertEquals("getcouponproducts", use.getStringExtra("pageId"));
		// The goods page's params carry the coupon's template id and name joined by "_".
		assertTrue(use.getStringExtra("params").contains("T501_满100减10"));

		// The page's more button opens the coupon centre.
		page.findViewById(R.id.more).performClick();
		assertEquals(PAGE + "couponCenter.ReceiveCouponNative", nextStarted("the coupon centre").getComponent().getClassName());
	}

	/** A coupon of member 100002 as a claim (109) gives it: unused, valid until 2099. */
	private static JsonObject coupon(int n, String type, String name, String scope) {
		// Builds coupon n with code "CPM" + n and template "T7" + n. For example, n = 3 gives CPM3
		// and T73, and every coupon is worth 5 off.
		JsonObject c = new JsonObject();
		c.addProperty("couponCode", "CPM" + n);
		c.addProperty("couponTemplateId", "T7" + n);
		c.addProperty("couponTypeId", type);
		c.addProperty("couponName", name);
		// The rule text is the name plus a fixed suffix, which the rules-dialog check at the end
		// of the last test looks for.
		c.addProperty("couponDesc", name + "的使用规则");
		c.addProperty("offsetAmount", "5");
		c.addProperty("couponScope", scope);
		c.addProperty("jumpType", "0");
		c.addProperty("jumpValue", "");
		c.addProperty("signinAcquire", "0");
		// The rules dialog shows these two bounds, reformatted with dots, as the validity range.
		c.addProperty("effectiveTime", "2030-01-01 00:00:00");
		c.addProperty("expireTime", "2099-12-31 23:59:59");
		return c;
	}

	@Test
	public void myCouponsLoadTenAPageRefreshAndShowTheStoreCodeAndTheRules() throws Exception {
		// member 100002 holds 12 unused coupons: a parking coupon (used at a store by its code), a
		// birthday coupon (scope 1: no code), then ten cash coupons
		MineApi.addCoupon("100002", coupon(1, "12", "到店停车券", "2"));
		// 2 coupons plus the ten cash coupons make 12: a first page of 10 and a second page of 2,
		// the numbers pagesByTen expects.
		MineApi.addCoupon("100002", coupon(2, "16", "生日礼券", "1"));
		for (int i = 3; i <= 12; i++) {
			MineApi.addCoupon("100002", coupon(i, "10", "现金券" + i, "0"));
		}
		login("100002");
		Activity page = openMyCoupons();
		View unused = tab((ViewGroup) page.findViewById(R.id.viewpager), 0);
		PullToRefreshListView pull = (PullToRefreshListView) unused.findViewById(R.id.list_coupon);
		pagesByTen(pull);

		// the parking coupon's store button: the dialog with the coupon's code as a QR code
		waitFor("the parking coupon", () -> shown(pull, "到店停车券") != null);
		row(pull, "到店停车券").findViewById(R.id.stores).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code.isShowing());
		assertEquals(page.getString(R.string.scan_code_to_use_for_stores), ((TextView) code.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, code.findViewById(R.id.QR_code).getVisibility());
		// Cancel dismisses the code dialog.
		code.findViewById(R.id.cancel).performClick();
		assertTrue(!code.isShowing());

		// the birthday coupon's rules: its rule and validity, no code
		row(pull, "生日礼券").findViewById(R.id.rule).performClick();
		// The rule tap opened a new dialog, so the latest dialog is no longer the code dialog.
		Dialog rules = ShadowDialog.getLatestDialog();
		assertTrue(rules.isShowing());
		assertEquals(page.getString(R.string.rule), ((TextView) rules.findViewById(R.id.title)).getText().toString());
		String rule = ((TextView) rules.findViewById(R.id.use_rule)).getText().toString();
		assertTrue(rule, rule.contains("生日礼券的使用规则") && rule.contains("2030.01.01-2099.12.31"));
		// The birthday coupon has scope "1", so its rules dialog shows no QR code.
		assertEquals(View.GONE, rules.findViewById(R.id.QR_code).getVisibility());
	}
}
