/*
 * Drives the H5 page container under Robolectric. Each test opens a route, then feeds page
 * descriptions and calls into `pageNative` the way page script would. It checks the native title
 * bar, the right text, the back menu, and the `javascript:` URLs the container loads back into its
 * WebView. The last two tests cover two other flows: the external web page with its member cookie
 * and its JavaScript interface, and the plugin proxy that carries a picture pick and crop back to
 * a CordovaPlugin. Assertions read the last loaded URL or the next started Intent, so every check
 * has to follow the click it belongs to.
 */
package cn.com.ixrarex.bailianmobile.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.externWebpage.ExternWebPage;
import cn.com.ixrarex.bailianmobile.page.pluginproxy.PluginProxyPage;
import cn.com.ixrarex.data.entity.BLUserInfo;

import org.apache.cordova.CordovaPlugin;

/**
 * The H5 host: a pagecontainer route opened from MainPage (我的 → 登录) in PageContainer,
 * its `_pageNative` answers and the native title bar; the external web page; the plugin
 * activity-result proxy.
 */
public class H5Test extends H5Bridge {

	// ---- an H5 route in PageContainer ----

	@Test
	public void loginRouteOpensInThePageContainerAndLaterRoutesLoadIntoTheSamePage() throws Exception {
		// The login route carries no params, so the router reply spells out a literal null, and a
		// logged-out state gives a null user info.
		openLogin();
		assertEquals("login", pageNative.getPageId());
		assertNull(pageNative.getParams());
		assertEquals("{\"path\":\"login\", \"params\":null}", pageNative.readPageFromRouter());
		assertNull("logged out", pageNative.getUserInfo());
		assertEquals("official", pageNative.getChanelName());
		// the page names its title
		pageNative.getPageContent("{\"pageId\":\"login\",\"title\":\"会员登录\"}");
		assertEquals(View.VISIBLE, page.findViewById(R.id.title_layout).getVisibility());
		assertEquals("会员登录", text(R.id.title_content));

		// the page's "register" link: Helper.navigateTo opens regstep1 in the same (singleTask) container
		String id = exec("Helper", "navigateTo", "[{\"action\":\"regstep1\",\"params\":null}]");
		assertEquals("regstep1", success(id));
		// The route is delivered again to the same container rather than a new one. The container
		// calls `loadRootPage` with the route name twice and null params, then shows the body. The
		// title is empty because the new route has not described itself yet.
		Intent next = nextStarted("the registration route");
		assertEquals("regstep1", next.getStringExtra("pageId"));
		assertEquals("javascript:window.loadRootPage(\"regstep1\", \"regstep1\", null);", deliver(next));
		assertEquals("javascript:$('body').show();", lastUrl());
		assertEquals("regstep1", pageNative.getPageId());
		assertEquals("", text(R.id.title_content));
	}

	@Test
	public void leftButtonGoesBackInsideThePageThenBackToMain() {
		openLogin();
		pageNative.getPageContent("{\"pageId\":\"login\",\"title\":\"会员登录\"}");
		// While the page has a title, the left button hands back-navigation to page script with
		// the page id, clears the title and starts no activity.
		page.findViewById(R.id.title_btn_left).performClick();
		// the page that named a title goes back itself
		assertEquals("javascript:window.nativeCallJsBack('login');", lastUrl());
		assertEquals("", text(R.id.title_content));
		// This is the same as asserting that no activity was started.
		assertFalse(Shadows.shadowOf(page).getNextStartedActivity() != null);
		// no page title any more: back to MainPage (the route's caller), the H5 app going home
		page.findViewById(R.id.title_btn_left).performClick();
		Intent back = nextStarted("MainPage again");
		assertStarted(back, MainPage.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertEquals("javascript:window.pagemanager.goHome();", lastUrl());
	}

	@Test
	public void titleBarFollowsThePagesSpecials() {
		openLogin();
		// the cart: "title_count", and a clear button while it holds goods
		pageNative.getPageContent("{\"pageId\":\"quickHomeShoppingCart\",\"title\":\"购物车_3\",\"titleClick\":\"clearCart\"}");
		assertEquals("购物车(3)", text(R.id.title_content));
		TextView right = (TextView) page.findViewById(R.id.right_text);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("清空", right.getText().toString());
		right.performClick();
		assertEquals("javascript:window.nativeCallJsFuncation('quickHomeShoppingCart','clearCart');", lastUrl());
		// A count of 0 hides the clear button even though `titleClick` is still given.
		pageNative.getPageContent("{\"pageId\":\"quickHomeShoppingCart\",\"title\":\"购物车_0\",\"titleClick\":\"clearCart\"}");
		assertEquals(View.GONE, right.getVisibility());
		// a subtitle is the right text
		pageNative.getPageContent("{\"pageId\":\"myorder\",\"title\":\"我的订单\",\"subtitle\":\"筛选\",\"titleClick\":\"filter\"}");
		assertEquals("筛选", right.getText().toString());
		assertEquals(View.VISIBLE, right.getVisibility());
		// the address page: the title is a tappable hint
		pageNative.getPageContent("{\"pageId\":\"quickhomeaddress\",\"title\":\"上海市\",\"titleClick\":\"city\"}");
		// On the address page the title moves into `title_hint` and `title_content` is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.title_content).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.title_hint).getVisibility());
		assertEquals("上海市", text(R.id.title_hint));
		// goods detail pages have a fixed title; a page with no title hides the bar
		pageNative.getPageContent("{\"pageId\":\"newBasketGoodsDetail\",\"title\":\"牛奶\"}");
		assertEquals("商品详情", text(R.id.title_content));
		// An empty title hides the whole bar, not just the text.
		pageNative.getPageContent("{\"pageId\":\"guang\",\"title\":\"\"}");
		assertEquals(View.GONE, page.findViewById(R.id.title_layout).getVisibility());

		// a back menu: its items jump, those that need a member open login first
		pageNative.getPageContent("{\"pageId\":\"guang\",\"title\":\"逛\",\"backs\":[{\"itemDisplayName\":\"首页\",\"itemJumpId\":\"Main\"},"
				+ "{\"itemDisplayName\":\"我的订单\",\"itemJumpId\":\"myorder\",\"isNeedLogin\":\"1\"}]}");
		View more = page.findViewById(R.id.title_btn_right);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.right_pop_layout);
		assertEquals("首页", ((TextView) items.getChildAt(0)).getText().toString());
		// An item with `isNeedLogin` "1" while logged out shows a toast, opens the login route
		// instead of its target and dismisses the menu.
		items.getChildAt(1).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("login", nextStarted("login for the order list").getStringExtra("pageId"));
		assertFalse(menu.isShowing());
		// The menu was dismissed by the previous item, so it is opened again. The Main item starts
		// MainPage with params "home" and sends the H5 app home.
		more.performClick();
		items.getChildAt(0).performClick();
		Intent home = nextStarted("the home page");
		assertStarted(home, MainPage.class);
		assertEquals("home", home.getStringExtra("params"));
		assertEquals("javascript:window.pagemanager.goHome();", lastUrl());
	}

	@Test
	public void forumRouteHandsItsParamsToThePageWhichCallsAPhone() throws Exception {
		// 我的 → 百联社区 (logged out): the webview route with the forum's url
		openMainAtMine();
		main.findViewById(R.id.bl_community).performClick();
		openContainer(nextStarted("the forum"));
		assertEquals("webview", pageNative.getPageId());
		String url = "http://forum.example/ansysso.php?isLogin=F";
		// `getParams` returns the params as a JSON string. The router reply nests them as an
		// object under "params".
		assertEquals(url, new JSONObject(pageNative.getParams()).getString("url"));
		JSONObject router = new JSONObject(pageNative.readPageFromRouter());
		assertEquals("webview", router.getString("path"));
		assertEquals(url, router.getJSONObject("params").getString("url"));
		// `phoneCall` turns the number into an ACTION_CALL intent with a `tel:` URI.
		pageNative.phoneCall("4008201111");
		Intent call = nextStarted("the call");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4008201111"), call.getData());
	}

	// ---- the external web page and the plugin activity-result proxy ----

	@Test
	public void externalPageLoadsWithTheMembersCookieAndItsJsNavigatesAndCloses() throws Exception {
		// A member whose id is expected to show up in the external page's cookie.
		BLUserInfo member = new BLUserInfo();
		member.setMember_id("100001");
		member.setMember_token("token-100001");
		AppContext.getInstance().setUserInfo(member);
		openMainAtMine();
		// an advert of jump type 14 (BLResourceItemClickHandler): {"url": ...}
		String url = H5 + "activity/spring.htm";
		// The "externWebpage" route with a `url` param opens ExternWebPage.
		PageManager.getInstance().navigate(main, "externWebpage", "{\"url\":\"" + url + "\"}");
		Activity ex = start(nextStarted("the external page"));
		assertTrue(ex instanceof ExternWebPage);
		WebView web = (WebView) ex.findViewById(R.id.webView);
		// The page appends "?v=1" before loading, and the cookie for that exact URL is `mld=`
		// followed by the member id.
		assertEquals(url + "?v=1", Shadows.shadowOf(web).getLastLoadedUrl());
		assertEquals("mld=100001", CookieManager.getInstance().getCookie(url + "?v=1"));
		// a failing load shows the error view
		assertEquals(View.GONE, ex.findViewById(R.id.error_view).getVisibility());
		// Any error reported to the WebViewClient, here code -2, swaps the content for
		// `error_view`.
		Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		assertEquals(View.VISIBLE, ex.findViewById(R.id.error_view).getVisibility());

		// The interface is only known here as an Object, so its methods are called by reflection.
		Object js = Shadows.shadowOf(web).getJavascriptInterface("_ExPageJsApi");
		// A hash such as "#mallcommoditydetailpage/8801" maps to the "mallcommoditydetailv2"
		// route, with 8801 as a numeric `goodsid` in params.
		js.getClass().getMethod("navigate", String.class).invoke(js, "#mallcommoditydetailpage/8801");
		Intent goods = nextStarted("the goods detail");
		assertEquals("mallcommoditydetailv2", goods.getStringExtra("pageId"));
		assertEquals(8801, new JSONObject(goods.getStringExtra("params")).getInt("goodsid"));
		// A hash with no known page starts nothing.
		js.getClass().getMethod("navigate", String.class).invoke(js, "#unknownpage");
		assertNull(Shadows.shadowOf(ex).getNextStartedActivity());
		js.getClass().getMethod("close").invoke(js);
		assertTrue(ex.isFinishing());
	}

	@Test
	public void proxyCropsAPickedPictureAndAnswersThePluginAsRequest17() {
		openLogin();
		// Holds the request code, the result code and the data URI that the plugin receives.
		final Object[] answer = new Object[3];
		CordovaPlugin avatar = new CordovaPlugin() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				answer[0] = requestCode;
				answer[1] = resultCode;
				answer[2] = intent.getData();
			}
		};
		Uri out = Uri.parse("file:///sdcard/avatar.jpg");
		Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*").putExtra("fileuri", out);
		// The plugin's request goes through the "pluginproxy" route, and the proxy starts the
		// chooser itself.
		page.startActivityForResult(avatar, Intent.createChooser(pick, "选择图片"), 17);
		Intent proxyIntent = nextStarted("the proxy");
		assertEquals("pluginproxy", proxyIntent.getStringExtra("pageId"));
		Activity proxy = start(proxyIntent);
		assertTrue(proxy instanceof PluginProxyPage);
		Intent chooser = nextStarted("the picture chooser");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		cover(proxy);
		// a picture picked: the proxy crops it into fileuri
		Shadows.shadowOf(proxy).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = nextStarted("the crop");
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(out, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(100, crop.getIntExtra("outputX", 0));
		Shadows.shadowOf(proxy).receiveResult(crop, Activity.RESULT_OK, null);
		// Once the crop returns, the proxy goes back to the login route with `resume` true.
		// Delivering that intent to the stopped page must hand the plugin code 17, RESULT_OK and
		// the crop's output URI.
		backTo(proxy);
		Intent result = nextStarted("back to the page");
		assertEquals("login", result.getStringExtra("pageId"));
		assertTrue(result.getBooleanExtra("resume", false));
		newIntentAfterStop(result);
		assertEquals(17, answer[0]);
		assertEquals(Activity.RESULT_OK, answer[1]);
		assertEquals(out, answer[2]);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * `javascript:` calls from native to page land here as the WebView's last loaded URL.
	 */
	private String lastUrl() {
		return Shadows.shadowOf(web).getLastLoadedUrl();
	}
}
