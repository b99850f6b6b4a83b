/*
 * Opens the Mine tab the way a person does and checks its views against the stub figures. Logged
 * out, it shows the login entry and the adverts; logged in, it shows each figure, badge, the level
 * ring and the privileges. Login and logout go through AppContext: the user is set, then observers
 * are notified, which is how an already open tab refreshes. The helpers at the end send a real
 * touch through MainPage's window, poll several texts at once, and measure the level ring by
 * drawing it into a bitmap. NATIVE graphics mode gives that bitmap real pixels.
 */
package cn.com.ixrarex.bailianmobile.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.data.entity.BLUserInfo;
import stubserver.MineApi;

/**
 * The Mine tab, reached as a person does: launch → MainPage → tap 我的. Figures come from
 * stubs/server/data/mine.json (members 100001 and 100002 of users.json) through MineApi.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends AppTest {

	/**
	 * The MainPage of the current test; tap and screen both go through its window.
	 */
	private Activity main;

	@Before
	public void startLoggedOut() {
		// AppContext outlives a test: start logged out, without the Mine tabs of earlier tests observing it
		AppContext.getInstance().deleteObservers();
		AppContext.getInstance().setUserInfo(null);
		MineApi.reset();
	}

	// ---- logged out ----

	@Test
	public void loggedOutShowsTheLoginEntryAndTheMineAdverts() throws Exception {
		final View mine = openMine();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.when_unlogin).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.when_login).getVisibility());
		assertEquals("0", text(mine, R.id.integral_num));
		// 204: 701 fills the slider, 702 the header's background, 703 the privileges' icon
		waitFor("the adverts", () -> mine.findViewById(R.id.advert_layout).getVisibility() == View.VISIBLE
				&& mine.findViewById(R.id.banner_bg).getBackground() instanceof BitmapDrawable
				&& ((ImageView) mine.findViewById(R.id.te_quan_im)).getDrawable() instanceof BitmapDrawable);
		ViewFlow slider = (ViewFlow) mine.findViewById(R.id.pages);
		// Two slides; the selected one at this point is the first advert.
		assertEquals(2, slider.getViewsCount());
		// the first advert (jump type 7) searches for its hint
		slider.getSelectedView().findViewById(R.id.banner_image).performClick();
		Intent search = nextStarted("the advert's search");
		assertEquals("productshowlist", search.getStringExtra("pageId"));
		assertEquals("牛奶", new JSONObject(search.getStringExtra("params")).getString("searchkey"));

		mine.findViewById(R.id.btn_login).performClick();
		assertEquals("login", nextStarted("the login page").getStringExtra("pageId"));
	}

	@Test
	public void loggedOutEntriesThatNeedAMemberOpenLoginAfterTheToast() throws Exception {
		View mine = openMine();
		Application app = RuntimeEnvironment.getApplication();
		// Every entry that needs a member. Each must add exactly one toast, and it must open login
		// only after the toast's two seconds.
		int[] needLogin = { R.id.my_order_layout, R.id.ready_to_pay, R.id.ready_to_take, R.id.take_by_self,
				R.id.ready_to_apprisal, R.id.return_goods, R.id.my_wallet_layout, R.id.wallet_layout, R.id.my_integral,
				R.id.my_coupon, R.id.pay_code, R.id.my_privilege, R.id.my_member_card, R.id.erwm, R.id.my_set,
				R.id.set_in_mine, R.id.avatar };
		View goods = mine.findViewById(R.id.collection_goods);
		for (int id : needLogin) {
			String name = app.getResources().getResourceEntryName(id);
			// Time and toast count are taken before the click, to prove exactly one toast was
			// added and the login waited at least 2000 ms.
			long tapped = SystemClock.uptimeMillis();
			int toasts = ShadowToast.shownToastCount();
			mine.findViewById(id).performClick();
			assertEquals(name, toasts + 1, ShadowToast.shownToastCount());
			assertEquals(name, app.getString(R.string.login_tips), ShadowToast.getTextOfLatestToast());
			// while the toast shows MainPage takes no touches; the login opens after 2 s
			tap(goods);
			// Because the tap on goods was swallowed while the toast showed, the next start is the
			// login and not the favourites page.
			Intent login = nextStarted("login after " + name);
			assertTrue(name + " opened at once", SystemClock.uptimeMillis() - tapped >= 2000);
			assertEquals(name, "login", login.getStringExtra("pageId"));
		}
		// then touches work again
		tap(goods);
		assertEquals("mystoreaddrcollection", nextStarted("the favourite goods").getStringExtra("pageId"));
		// register and the forum need no member; the forum is then opened as a guest
		mine.findViewById(R.id.btn_regist).performClick();
		assertEquals("regstep1", nextStarted("registration").getStringExtra("pageId"));
		mine.findViewById(R.id.bl_community).performClick();
		Intent forum = nextStarted("the forum");
		assertEquals("webview", forum.getStringExtra("pageId"));
		// Logged out, the forum URL carries isLogin=F and no token.
		assertEquals("http://forum.example/ansysso.php?isLogin=F",
				new JSONObject(forum.getStringExtra("params")).getString("url"));
	}

	// ---- logged in ----

	@Test
	public void loggedInShowsTheMembersFigures() throws Exception {
		logIn("token-100001");
		View mine = openMine();
		// 123 level, 133 points, 246 wallet (fen), 244 e-card (fen), 108 usable coupons, 240 orders by
		// status (pay 1001; take 1005+1006+1009; self-pickup 1006), 241 appraisals, 137/101 favourites
		waitForTexts(mine, R.id.nick_name_in_mine, "小百", R.id.card_level, "金卡会员", R.id.level_index, "6800/10000",
				R.id.level_info, "再积3200分可升级为钻石卡会员", R.id.integral_num, "1280", R.id.wallet_num, "250.5",
				R.id.ecp_num, "123.45", R.id.coupon_num, "3", R.id.ready_to_pay_num, "2", R.id.ready_to_take_num, "3",
				R.id.take_by_self_num, "1", R.id.ready_to_apprisal_num, "2", R.id.collection_goods, "3件收藏商品",
				R.id.collection_shops, "2家收藏门店");
		// the level ring: 6800 of 10000 points
		assertEquals(245, ringDegrees(mine.findViewById(R.id.experience)), 4);
		// 142: the privileges of level 02; 243: an unread message of the app's channel
		ViewGroup privileges = (ViewGroup) mine.findViewById(R.id.my_privilege_list);
		waitFor("the privileges", () -> privileges.getChildCount() == 4);
		assertEquals("积分抵现", text(privileges.getChildAt(0), R.id.privilege_tv));
		assertEquals("专属客服", text(privileges.getChildAt(3), R.id.privilege_tv));
		waitFor("the unread-message dot", () -> mine.findViewById(R.id.icon_message_tips).getVisibility() == View.VISIBLE);
		// Saves a picture of the window to look at; nothing is asserted on it.
		screen("mine-logged-in");
	}

	@Test
	public void levelRingAndBadgesFollowTheNewMembersPlace() throws Exception {
		logIn("token-100002");
		final View mine = openMine();
		// 300 level points: the first card, 1700 short of the second; nothing ordered or to appraise
		waitForTexts(mine, R.id.card_level, "普卡会员", R.id.level_index, "300/2000", R.id.level_info,
				"再积1700分可升级为银卡会员", R.id.collection_goods, "0件收藏商品");
		// 300 of 2000 is 15%, and 0.15 × 360 = 54 degrees.
		assertEquals(54, ringDegrees(mine.findViewById(R.id.experience)), 4);
		// With nothing ordered or to appraise, the badges are hidden rather than showing 0.
		waitFor("the order and appraisal badges hidden", () -> mine.findViewById(R.id.ready_to_pay_num).getVisibility() == View.GONE
				&& mine.findViewById(R.id.ready_to_take_num).getVisibility() == View.GONE
				&& mine.findViewById(R.id.take_by_self_num).getVisibility() == View.GONE
				&& mine.findViewById(R.id.ready_to_apprisal_num).getVisibility() == View.GONE);
		ViewGroup privileges = (ViewGroup) mine.findViewById(R.id.my_privilege_list);
		waitFor("the privileges of level 01", () -> privileges.getChildCount() == 2);
	}

	@Test
	public void forumLogsTheMemberInWithAFreshToken() throws Exception {
		logIn("token-100001");
		View mine = openMine();
		// 59: the member's token buys an access token for the forum
		mine.findViewById(R.id.bl_community).performClick();
		Intent forum = nextStarted("the forum");
		assertEquals("webview", forum.getStringExtra("pageId"));
		String url = new JSONObject(forum.getStringExtra("params")).getString("url");
		// Only the token's form is checked, 32 hex digits, since its value comes fresh from the
		// stub.
		assertTrue(url, url.matches("https://forum\\.example/ansysso\\.php\\?isLogin=T&access_token=[0-9a-f]{32}"));
	}

	// ---- entries ----

	@Test
	public void entriesOpenTheirPages() throws Exception {
		logIn("token-100001");
		View mine = openMine();
		// Each row is a view id and the expected pageId, optionally followed by a params key and
		// its value. Both sides are compared as strings, so the int tabIndex matches however the
		// JSON stores it.
		Object[][] entries = { { R.id.my_order_layout, "myorder", "tabIndex", 0 },
				{ R.id.ready_to_pay, "myorder", "tabIndex", 1 }, { R.id.ready_to_take, "myorder", "tabIndex", 2 },
				{ R.id.take_by_self, "myorder", "tabIndex", 3 }, { R.id.ready_to_apprisal, "myComment" },
				{ R.id.return_goods, "returnOrderList" }, { R.id.my_wallet_layout, "myWallet" },
				{ R.id.wallet_layout, "balanceMain" }, { R.id.my_integral, "pointsDetail" }, { R.id.my_coupon, "mycoupon" },
				{ R.id.pay_code, "ECPRecordList" }, { R.id.my_privilege, "mymembership" },
				{ R.id.my_member_card, "myqrcode" }, { R.id.erwm, "myqrcode" }, { R.id.my_set, "myInfo" },
				{ R.id.set_in_mine, "myInfo" }, { R.id.avatar, "myInfo" }, { R.id.icon_message, "messageCenterHome" },
				{ R.id.icon_message_tips, "messageCenterHome" },
				{ R.id.collection_goods, "mystoreaddrcollection", "type", "good" },
				{ R.id.collection_shops, "mystoreaddrcollection", "type", "store" },
				{ R.id.customer_center, "serviceCenter" }, { R.id.help_center, "webview", "title", "帮助中心" },
				{ R.id.about_bl, "myhelp" } };
		for (Object[] e : entries) {
			String name = mine.getResources().getResourceEntryName((Integer) e[0]);
			mine.findViewById((Integer) e[0]).performClick();
			Intent page = nextStarted(name + "'s page");
			assertEquals(name, e[1], page.getStringExtra("pageId"));
			// Every entry opens in PageContainer except the coupons, which have their own native
			// class.
			assertEquals(name, "cn.com.ixrarex.bailianmobile.page."
					+ ("mycoupon".equals(e[1]) ? "mycoupon.MyCouponNative" : "PageContainer"), page.getComponent().getClassName());
			if (e.length > 2) {
				assertEquals(name, e[3].toString(), new JSONObject(page.getStringExtra("params")).get((String) e[2]).toString());
			}
		}
		// a privilege opens its detail
		ViewGroup privileges = (ViewGroup) mine.findViewById(R.id.my_privilege_list);
		waitFor("the privileges", () -> privileges.getChildCount() == 4);
		// The third privilege of level 02 has powerId 3.
		privileges.getChildAt(2).performClick();
		Intent detail = nextStarted("the privilege's detail");
		assertEquals("powerdetail", detail.getStringExtra("pageId"));
		assertEquals("3", new JSONObject(detail.getStringExtra("params")).getString("powerId"));
	}

	// ---- the login state changes ----

	@Test
	public void loginAndLogoutRefreshTheOpenTab() throws Exception {
		final View mine = openMine();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.when_unlogin).getVisibility());
		logIn("token-100001");
		waitForTexts(mine, R.id.nick_name_in_mine, "小百", R.id.integral_num, "1280", R.id.coupon_num, "3");
		assertEquals(View.GONE, mine.findViewById(R.id.when_unlogin).getVisibility());
		waitFor("the privileges and the message dot", () -> mine.findViewById(R.id.my_privilege_layout).getVisibility() == View.VISIBLE
				&& mine.findViewById(R.id.icon_message_tips).getVisibility() == View.VISIBLE);

		// log off as HttpCtrl does (logOff): no user, then the observers
		AppContext.getInstance().setUserInfo(null);
		AppContext.getInstance().notifyObservers();
		waitFor("the logged-out tab", () -> mine.findViewById(R.id.when_unlogin).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.when_login).getVisibility());
		// Logged out, the figures fall back to 0 and the favourites row to its bare label.
		assertEquals("0", text(mine, R.id.integral_num));
		assertEquals("0", text(mine, R.id.coupon_num));
		assertEquals("收藏商品", text(mine, R.id.collection_goods));
		assertTrue(mine.findViewById(R.id.icon_message_tips).getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.my_privilege_layout).getVisibility());
	}

	// ---- the way there ----

	/** Launches the app (guide already seen), waits for MainPage and taps 我的; the tab's view. */
	private View openMine() {
		// With the guide marked as seen, launch goes to MainPage. The tab's fragment is looked up
		// by tag once the switch has had 100 ms.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		main = start(nextStarted("the main page"));
		main.findViewById(R.id.tab_radio_05).performClick();
		runFor(100);
		return main.getFragmentManager().findFragmentByTag("userinfo").getView();
	}

	/** Logs in as the H5 login does (HttpCtrl.catchLoginResult): the member's answer, then AppContext's observers. */
	private static void logIn(String token) throws IOException {
		// Reads users.json from the stub data folder, which the stub.data property can override.
		// It logs in the member whose member_token matches, and an unknown token fails the test.
		String users = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data"), "users.json")),
				StandardCharsets.UTF_8);
		for (JsonElement member : new Gson().fromJson(users, JsonArray.class)) {
			if (token.equals(member.getAsJsonObject().get("member_token").getAsString())) {
				AppContext.getInstance().setUserInfo(new Gson().fromJson(member, BLUserInfo.class));
				// Observers are notified only after the user is set, so a tab that refreshes on
				// the notice reads the new member.
				AppContext.getInstance().notifyObservers();
				return;
			}
		}
		throw new AssertionError("no member with token " + token);
	}

	/** Writes MainPage's window to target/screens/NAME.png (a picture of the tab). */
	private void screen(String name) throws IOException {
		shot(name, main.getWindow().getDecorView());
	}

	/** A person's tap on view, through MainPage's window. */
	private void tap(View view) {
		// A view of width 0 has not been laid out, so its centre would not point at it.
		assertTrue("laid out", view.getWidth() > 0);
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		// The centre in window coordinates, so the touch passes through MainPage's dispatch and
		// any touch blocking there, which performClick would bypass.
		float x = xy[0] + view.getWidth() / 2f;
		float y = xy[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP 50 ms after the DOWN at the same point makes a tap.
		main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until each view (id, text, id, text...) shows its text; the answers come in any order. */
	private static void waitForTexts(View root, Object... idsAndTexts) {
		// On timeout, the texts are compared one by one so the failure names the first view whose
		// text differs. The timeout is rethrown only if every text matches by then.
		try {
			waitFor("the figures", () -> {
				for (int i = 0; i < idsAndTexts.length; i += 2) {
					if (!idsAndTexts[i + 1].equals(text(root, (Integer) idsAndTexts[i]))) {
						return false;
					}
				}
				return true;
			});
		} catch (AssertionError timeout) {
			for (int i = 0; i < idsAndTexts.length; i += 2) {
				assertEquals(root.getResources().getResourceEntryName((Integer) idsAndTexts[i]), idsAndTexts[i + 1],
						text(root, (Integer) idsAndTexts[i]));
			}
			throw timeout;
		}
	}

	/** The degrees of the ring drawn in the progress colour (gold), sampled round the middle of its stroke. */
	private static int ringDegrees(View ring) {
		// The ring is measured and laid out as a fixed 200 px square and drawn into a bitmap.
		// requestLayout afterwards lets the real layout give it back its own size.
		int size = 200;
		ring.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		ring.layout(0, 0, size, size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(bitmap));
		ring.requestLayout();
		// Half the size less 2 dp; for example, 100 − 2 × 1.5 = 97 px at density 1.5.
		double r = size / 2.0 - 2 * ring.getResources().getDisplayMetrics().density;
		int degrees = 0;
		for (int d = 0; d < 360; d++) {
			// Each degree is sampled at its middle, d + 0.5, so the 360 samples cover the circle
			// once.
			double a = Math.toRadians(d + 0.5);
			int px = bitmap.getPixel((int) (size / 2.0 + r * Math.cos(a)), (int) (size / 2.0 + r * Math.sin(a)));
			// A pixel counts as the gold progress colour when it is nearly opaque, strongly red
			// and weak in blue.
			if (Color.alpha(px) > 200 && Color.red(px) > 200 && Color.blue(px) < 100) {
				degrees++;
			}
		}
		return degrees;
	}
}
