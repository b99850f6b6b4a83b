/*
 * Opens the discovery tab of MainPage after a launch that skips the guide. It then taps menu
 * entries by their view tags and checks the Intent each one starts: the native class or
 * PageContainer, its pageId and its params. Every test starts logged out. The login test signs in
 * midway using the member JSON shared from CategoryTest.
 */
package cn.com.ixrarex.bailianmobile.view.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.bailianmobile.page.Main.CategoryTest;

/** The 发现 tab (DiscoveryFragment): its menu from assets/discovery.xml and where each entry leads. */
public class DiscoveryTest extends AppTest {

	/**
	 * Package prefix of the native page classes that the routes name.
	 */
	private static final String PAGE = "cn.com.ixrarex.bailianmobile.page.";

	private Activity main;
	private View menu;

	@Before
	public void loggedOut() {
		// AppContext is a singleton that outlives a test, so the user is cleared before each one.
		AppContext.getInstance().setUserInfo(null);
	}

	private void openDiscoveryTab() {
		// Marking the launcher as already run makes launch go straight to the main page rather
		// than the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		main = start(nextStarted("the main page"));
		main.findViewById(R.id.tab_radio_03).performClick();
		// Lets the tab switch's fragment transaction run before the fragment is looked up by its
		// tag.
		runFor(100);
		menu = main.getFragmentManager().findFragmentByTag("Discovery").getView().findViewById(R.id.discovery_container);
	}

	/**
	 * Entries are found by a tag equal to their title, so the same string also labels
	 * nextStarted's failure message.
	 */
	private Intent tap(String entry) {
		menu.findViewWithTag(entry).performClick();
		return nextStarted(entry);
	}

	private static void logIn() throws Exception {
		AppContext.getInstance().setUserInfo(new Gson().fromJson(CategoryTest.MEMBER, BLUserInfo.class));
	}

	@Test
	public void menuFromTheAssetOpensTheEntriesRoutes() {
		openDiscoveryTab();
		// the rows of the five groups, each text with its grey hint
		assertEquals(Arrays.asList("扫一扫 扫码签到 商品查询", "摇一摇 摇出惊喜", "百宝箱", "逛百联 身边的好店", "领券中心 天天领好券",
				"爆款特卖", "全球购 进口好货", "生鲜频道", "门店指南", "电影票 电影 演出", "充值缴费"), texts(menu));

		// native pages by router.plist, H5 pages in the PageContainer
		String[][] routes = { { "爆款特卖", "boomSale", PAGE + "boomSale.BoomSaleNative" },
				{ "全球购", "globalBuyHome", PAGE + "globalBuyHome.GlobalBuyController" },
				{ "生鲜频道", "freshchannel2", PAGE + "freshchannel2.FreshChannelMainViewController" },
				{ "门店指南", "storeGuide", PageContainer.class.getName() },
				{ "电影票", "selectmovie", PageContainer.class.getName() },
				{ "充值缴费", "recharge", PageContainer.class.getName() } };
		// Each row holds a label, a pageId and a class. None of these plain entries carries
		// params.
		for (String[] route : routes) {
			Intent page = tap(route[0]);
			assertEquals(route[0], route[2], page.getComponent().getClassName());
			assertEquals(route[0], route[1], page.getStringExtra("pageId"));
			assertNull(route[0], page.getStringExtra("params"));
		}
	}

	@Test
	public void specialEntriesCarryTheirParamsOrPages() throws Exception {
		openDiscoveryTab();
		// This entry puts a url extra as well as params, with number 100.
		Intent guang = tap("逛百联");
		assertEquals("guang", guang.getStringExtra("url"));
		assertEquals("100", new JSONObject(guang.getStringExtra("params")).getString("number"));
		Intent coupons = tap("领券中心");
		assertEquals(PAGE + "couponCenter.ReceiveCouponNative", coupons.getComponent().getClassName());
		// The coupon centre is native and still gets a params object whose param is "0,0".
		assertEquals("0,0", new JSONObject(coupons.getStringExtra("params")).getString("param"));
		// the treasure box goes to its page whatever discovery.xml's "to" says
		assertEquals(PAGE + "TreasureBox.TreasureBoxPage", tap("百宝箱").getComponent().getClassName());
	}

	@Test
	public void shakeAndScanNeedLogin() throws Exception {
		openDiscoveryTab();
		for (String entry : new String[] { "摇一摇", "扫一扫" }) {
			Intent login = tap(entry);
			// Before redirecting to login, each entry shows the no-login text in the custom toast.
			TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
			assertEquals(main.getString(R.string.nologin_msg), toast.getText().toString());
			assertEquals(entry, "login", login.getStringExtra("pageId"));
		}

		// Once logged in, the same entries go to their real targets instead of login.
		logIn();
		Intent shake = tap("摇一摇");
		assertEquals(PageContainer.class.getName(), shake.getComponent().getClassName());
		assertEquals("shake", shake.getStringExtra("pageId"));
		// the scanner, not the H5 page named in discovery.xml
		assertEquals("com.zbar.lib.capureactivity", tap("扫一扫").getAction());
	}
}
