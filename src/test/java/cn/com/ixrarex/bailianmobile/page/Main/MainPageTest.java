/*
 * Tests MainPage after a first-run start. `openMain` marks the first launch as done, launches the
 * app and starts the Main intent the splash sends. `login` puts a stub-server member into
 * AppContext before the page opens, and members differ by cart contents. The tests cover tab
 * switching across lifecycle changes, icons and badge counts fed by stub requests, optional and
 * forced update dialogs with the download service, and links arriving from the clipboard, adverts
 * or pushes. The exit confirmation is covered last. The stub's minimum version is reset after each
 * test so a forced update cannot leak into the next.
 */
package cn.com.ixrarex.bailianmobile.page.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.DownloadService;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.bailianmobile.page.PageForwardParameters;
import cn.com.ixrarex.bailianmobile.view.widget.CustomUpdateDialog;
import cn.com.ixrarex.data.entity.BLUserInfo;

import com.google.gson.Gson;
import stubserver.MainApi;
import stubserver.Members;

public class MainPageTest extends AppTest {

	/** The start as after the first run: splash, no advert, then Main (with checkUpdate). */
	static Activity openMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		return start(nextStarted("the main page"));
	}

	@After
	public void restoreRelease() {
		MainApi.setMinVersion(null);
	}

	@Test
	public void tabsSwitchBetweenTheFivePages() {
		Activity main = openMain();
		// The two arrays are parallel: clicking `radios[i]` must show the fragment tagged
		// `tags[i]`.
		String[] tags = { "home", "category", "Discovery", "cart", "userinfo" };
		int[] radios = { R.id.tab_radio_01, R.id.tab_radio_02, R.id.tab_radio_03, R.id.tab_radio_04, R.id.tab_radio_05 };
		for (int i = 0; i < tags.length; i++) {
			main.findViewById(radios[i]).performClick();
			runFor(100);
			Fragment shown = main.getFragmentManager().findFragmentByTag(tags[i]);
			assertNotNull(tags[i], shown);
			assertFalse(tags[i], shown.isHidden());
			for (String other : tags) {
				Fragment f = main.getFragmentManager().findFragmentByTag(other);
				// Every other tab is either not created yet or hidden, so exactly one fragment is
				// visible.
				assertTrue(other + " hidden behind " + tags[i], other.equals(tags[i]) || f == null || f.isHidden());
			}
		}
		// leaving the app and coming back keeps the tab that was open, alone
		Instrumentation inst = ActivityThread.currentActivityThread().getInstrumentation();
		inst.callActivityOnPause(main);
		inst.callActivityOnStop(main);
		inst.callActivityOnRestart(main);
		inst.callActivityOnStart(main);
		inst.callActivityOnResume(main);
		runFor(100);
		assertFalse(main.getFragmentManager().findFragmentByTag("userinfo").isHidden());
		assertTrue(main.getFragmentManager().findFragmentByTag("home").isHidden());
	}

	@Test
	public void tabIconsComeFromTheHomeResources() {
		Activity main = openMain();
		final RadioButton home = (RadioButton) main.findViewById(R.id.tab_radio_01);
		final int width = main.getResources().getDimensionPixelSize(R.dimen.tap_btn_home_width);
		// resources 1164-1168 of request 228 replace the layout's icons, sized by tap_btn_home_*
		waitFor("the tab icons", () -> home.getCompoundDrawables()[1].getBounds().width() == width);
	}

	/** Logs member in as the H5 login would leave it: the member's record from the server. */
	static void login(String memberId) throws Exception {
		// The member's record is parsed with plain Gson into BLUserInfo.
		AppContext.getInstance().setUserInfo(new Gson().fromJson(Members.byId(memberId), BLUserInfo.class));
	}

	@Test
	public void cartBadgeCountsPayableGoods() throws Exception {
		// member 100001: 15 goods in the cart, of which 2 are out of stock and 1 not for sale
		login("100001");
		Activity main = openMain();
		TextView badge = (TextView) main.findViewById(R.id.tabbar_notation);
		waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("12", badge.getText().toString());
	}

	@Test
	public void cartBadgeShows99PlusAbove99() throws Exception {
		// This member's payable count is above 99, so the badge caps at "99+".
		login("100003");
		Activity main = openMain();
		TextView badge = (TextView) main.findViewById(R.id.tabbar_notation);
		waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("99+", badge.getText().toString());
	}

	@Test
	public void noBadgeWhenLoggedOut() {
		AppContext.getInstance().setUserInfo(null);
		Activity main = openMain();
		// Allows time for any cart request. Logged out, the badge stays INVISIBLE rather than
		// GONE.
		runFor(500);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tabbar_notation).getVisibility());
	}

	@Test
	public void optionalUpdateOffersLaterAndStartsTheDownload() {
		Activity main = openMain();
		CustomUpdateDialog dialog = waitForUpdateDialog();
		// 204, resource 1001: the release notes
		waitFor("the release notes", () -> texts(dialog.getWindow().getDecorView()).contains("1. 首页改版\n2. 购物车结算更快"));
		// An optional update keeps its negative button visible.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.negativeButton).getVisibility());
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent service;
		// Skips other started services until DownloadService. Running out of services yields null,
		// and the next assertion fails.
		do {
			service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (service != null && !service.getComponent().getClassName().equals(DownloadService.class.getName()));
		assertNotNull("the download service started", service);
		assertFalse(dialog.isShowing());

		// the service downloads the package to the app's storage and hands it to the installer
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		Intent install = nextStarted("the installer");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package file under `files/download` must exist and be non-empty.
		assertTrue(new File(main.getFilesDir(), "download/bailian-1.1.0.apk").length() > 0);
	}

	@Test
	public void forcedUpdateHasNoLaterButton() {
		// A minimum version of "1.1.0" turns the update into a forced one, with the negative
		// button GONE.
		MainApi.setMinVersion("1.1.0");
		openMain();
		CustomUpdateDialog dialog = waitForUpdateDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
	}

	private static CustomUpdateDialog waitForUpdateDialog() {
		// The latest dialog must both be an update dialog and be showing, since another dialog may
		// have come later.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (CustomUpdateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void clipboardGoodsLinkOpensTheDetailAndIsCleared() throws Exception {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// On opening, Main reads this link, opens the goods detail with the number before ".html"
		// as `goodsid` and empties the clipboard.
		cm.setText("BLApp://product.bl.com/307215.html");
		openMain();
		Intent detail = nextStarted("the goods detail");
		assertEquals("cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.IBLCommodityMainViewController",
				detail.getComponent().getClassName());
		assertEquals("307215", new JSONObject(detail.getStringExtra("params")).getString("goodsid"));
		assertFalse(cm.hasText() && cm.getText().length() > 0);
	}

	@Test
	public void advertAndPushExtrasOpenTheirPages() throws Exception {
		openMain();
		Intent advert = new Intent(RuntimeEnvironment.getApplication(), MainPage.class);
		// Jump type "3" with a jump id opens that goods detail when the extras reach MainPage.
		advert.putExtra(PageForwardParameters.JUMP_TYPE_AD, "3");
		advert.putExtra(PageForwardParameters.JUMP_ID, "307215");
		start(advert);
		Intent detail = nextStarted("the advert's goods");
		assertEquals("307215", new JSONObject(detail.getStringExtra("params")).getString("goodsid"));

		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainPage.class);
		// Push route type "1" with page id "couponCenter" opens ReceiveCouponNative.
		push.putExtra(PageForwardParameters.ROUTE_TYPE_PUSH, "1");
		push.putExtra(PageForwardParameters.ROUTE_PUSH_PAGE_ID, "couponCenter");
		start(push);
		assertEquals("cn.com.ixrarex.bailianmobile.page.couponCenter.ReceiveCouponNative",
				nextStarted("the pushed page").getComponent().getClassName());
	}

	@Test
	public void backAsksThenExitsThroughTheLauncher() {
		Activity main = openMain();
		// Back asks for confirmation. Confirming starts PageContainer with `EXIT` true and
		// finishes MainPage.
		main.onBackPressed();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要退出百联吗？"));
		((Button) confirm.findViewById(R.id.positiveButton)).performClick();
		Intent exit = nextStarted("the exit");
		assertEquals(PageContainer.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue(main.isFinishing());
	}
}
