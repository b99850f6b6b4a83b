/*
 * Drives each bridge plugin the way a page does: exec takes a plugin name, an action and a JSON
 * array of arguments and returns an id, and success, failure or answered later read that id's
 * answer. Each test first calls openLogin, and only after it reads page, main and pageNative. The
 * assertions then check what the answer left outside the bridge: AppContext's session,
 * SharedPreferences, written files, started intents and the stub server's record.
 */
package cn.com.ixrarex.bailianmobile.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.ixrarex.bailianmobile.DialogActivity;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.payment.CashierActivity;
import cn.com.ixrarex.bailianmobile.page.pluginproxy.PluginProxyPage;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.weiken.IbeancomActivity;

import com.galronor.beacon.util.PreferenceUtil;

import org.apache.cordova.utils.ActivityUtils;

import stubserver.H5Api;

/**
 * The plugins of res/xml/config.xml run through the web view's bridge from an H5 route
 * (我的 → 登录 in PageContainer): HttpCtrl (the member's login), HttpCtrlInit, Helper, Location,
 * PayPluginEntrance (through the plugin proxy to the cashier) and IbeacomPluginEntrance.
 */
public class H5PluginTest extends H5Bridge {

	/**
	 * The single argument's requestData is itself a JSON string, so its quotes are escaped twice,
	 * once for JSON and once for Java; the failure tests reuse this text and swap the mobile or
	 * the password with replace.
	 */
	private static final String LOGIN_100001 = "[{\"url\":\"" + H5 + "member/userLogin.htm\",\"requestType\":\"login\","
			+ "\"requestData\":\"{\\\"mobile\\\":\\\"13800000001\\\",\\\"password\\\":\\\"bl100001\\\"}\"}]";

	// ---- HttpCtrl, HttpCtrlInit ----

	@Test
	public void memberLogsInThroughHttpCtrlAndLogsOff() throws Exception {
		openLogin();
		// The stub answers member 100001 for this mobile and password, and the success answer is
		// the member's JSON text.
		JSONObject member = new JSONObject(success(exec("HttpCtrl", "httpresult", LOGIN_100001)));
		assertEquals("100001", member.getString("member_id"));
		AppContext ctx = AppContext.getInstance();
		assertTrue(ctx.isLogin());
		assertEquals("token-100001", ctx.getUserInfo().getMember_token());
		assertEquals("000090150504231", ctx.getServiceCfg().getVirtualMerId());
		// A login stores the member under USERINFO and the service config under SERVICECONFIG; the
		// logoff below must remove both keys.
		SharedPreferences prefs = page.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
		assertTrue(prefs.getString(AppContext.USERINFO, "").contains("\"member_token\":\"token-100001\""));
		assertTrue(prefs.getString(AppContext.SERVICECONFIG, "").contains("000090150504231"));
		// the next page reads the member through _pageNative, and the Mine tab shows the member
		assertEquals("100001", new JSONObject(pageNative.getUserInfo()).getString("member_id"));
		// The Mine fragment's view is taken once by its tag, so both waits watch the same views
		// switch between when_login and when_unlogin.
		final View mine = main.getFragmentManager().findFragmentByTag("userinfo").getView();
		// The tab updates only while the main looper runs, so the check is polled rather than
		// asserted once.
		waitFor("the Mine tab showing the member", () -> mine.findViewById(R.id.when_login).getVisibility() == View.VISIBLE
				&& "小百".equals(((TextView) mine.findViewById(R.id.nick_name_in_mine)).getText().toString()));

		// my information refreshes the member's nickname
		JSONObject info = new JSONObject(success(exec("HttpCtrl", "httpresult", "[{\"url\":\"" + H5
				+ "member/getMyInformation.htm\",\"isBackground\":true,\"requestData\":\"{\\\"member_token\\\":\\\"token-100001\\\"}\"}]")));
		// A background getMyInformation also copies the answer's nickName into AppContext's
		// member, as the next assert shows.
		assertEquals("小百", info.getString("nickName"));
		assertEquals("小百", ctx.getUserInfo().getNickName());

		success(exec("HttpCtrl", "httpresult", "[{\"url\":\"" + H5
				+ "member/logOff.htm\",\"requestData\":\"{\\\"member_token\\\":\\\"token-100001\\\"}\"}]"));
		// logOff ends the session in AppContext and in preferences, and then the Mine tab turns
		// back to logged out.
		assertFalse(ctx.isLogin());
		assertFalse(prefs.contains(AppContext.USERINFO));
		assertFalse(prefs.contains(AppContext.SERVICECONFIG));
		waitFor("the Mine tab logged out", () -> mine.findViewById(R.id.when_unlogin).getVisibility() == View.VISIBLE);
	}

	@Test
	public void httpCtrlFailuresAnswerTheErrorCallbackAndLeaveTheSession() throws Exception {
		openLogin();
		// resCode 05111002 / 05111001: the server's message
		assertEquals("密码错误", failure(exec("HttpCtrl", "httpresult", LOGIN_100001.replace("bl100001", "wrong"))));
		assertEquals("该手机号未注册", failure(exec("HttpCtrl", "httpresult", LOGIN_100001.replace("13800000001", "13900000009"))));
		// Neither failed login leaves a session or a stored member behind.
		assertFalse(AppContext.getInstance().isLogin());
		assertFalse(page.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE).contains(AppContext.USERINFO));
		// errorCode: the whole answer, for the page to read the code
		String expired = failure(exec("HttpCtrl", "httpresult", "[{\"url\":\"" + H5
				+ "member/getMyInformation.htm\",\"requestData\":\"{\\\"member_token\\\":\\\"token-gone\\\"}\"}]"));
		assertEquals("BL10012", new JSONObject(expired).getString("errorCode"));
		// no such service (404 → status_error): the fixed message
		assertEquals("亲，服务器故障，请稍后再试...", failure(exec("HttpCtrl", "httpresult", "[{\"url\":\"" + H5
				+ "member/noSuchService.htm\",\"requestData\":\"{}\"}]")));
		// the other gateways: parked cars (resCode 200 → obj) and stores by distance (00100000 → obj)
		JSONObject cars = new JSONObject(success(exec("HttpCtrl", "mycar", "[{\"url\":\"" + H5
				+ "parking/mycar.htm\",\"requestData\":\"{\\\"beginNo\\\":\\\"2\\\",\\\"endNo\\\":\\\"3\\\"}\"}]")));
		// beginNo 2 and endNo 3 ask for two rows: total still counts all 5 of the member's cars,
		// while list holds only the 2 asked for, starting with 沪B67890.
		assertEquals(5, cars.getInt("total"));
		assertEquals("沪B67890", cars.getJSONArray("list").getJSONObject(0).getString("plateNo"));
		assertEquals(2, cars.getJSONArray("list").length());
		JSONObject map = new JSONObject(success(exec("HttpCtrl", "showMap", "[{\"url\":\"" + H5
				+ "map/showMap.htm\",\"requestData\":\"{\\\"longitude\\\":\\\"121.459\\\",\\\"latitude\\\":\\\"31.22\\\",\\\"scriptPath\\\":\\\"map.js\\\"}\"}]")));
		// The nearest store comes first, so S002 is the closest to 121.459, 31.22.
		assertEquals("S002", map.getJSONArray("stores").getJSONObject(0).getString("storeCode"));
		// A longitude that is not a number ("east") gets the failure 查找失败 instead of a store list.
		assertEquals("查找失败", failure(exec("HttpCtrl", "showMap", "[{\"url\":\"" + H5
				+ "map/showMap.htm\",\"requestData\":\"{\\\"longitude\\\":\\\"east\\\",\\\"latitude\\\":\\\"31.22\\\",\\\"scriptPath\\\":\\\"map.js\\\"}\"}]")));
		// HttpCtrlInit: the service config and the server time
		JSONObject init = new JSONObject(success(exec("HttpCtrlInit", "initialize", "[{\"url\":\"" + H5
				+ "init.htm\",\"requestData\":\"{}\"}]")));
		// realMerId (…232) is a different field from the virtualMerId (…231) the login stored;
		// serverTime is only checked to be present because its value changes with each run.
		assertEquals("000090150504232", init.getString("realMerId"));
		assertTrue(init.has("serverTime"));
	}

	// ---- Helper ----

	@Test
	public void helperAnswersFromTheDeviceAndTheRouter() throws Exception {
		openLogin();
		Application app = RuntimeEnvironment.getApplication();
		// appVersion answers the installed package's versionName.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				success(exec("Helper", "appVersion", "[]")));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
				success(exec("Helper", "sdcardpath", "[]")));
		// The text is compared whole, so the space after the comma and the literal null for params
		// are both part of the expected answer.
		assertEquals("{\"path\":\"webview\", \"params\":null}", success(exec("Helper", "readPageFromRouter", "[{\"action\":\"webview\"}]")));
		assertTrue(success(exec("Helper", "readSections", "[]")).length() > 0);
		// a jump url left by a notification is handed over once
		app.getSharedPreferences("ixrarex", Context.MODE_PRIVATE).edit().putString("jumpUrl", "#couponCenterPage").commit();
		// The jump url sits in the "ixrarex" preferences; the first read returns it and removes
		// it, so the second read gets "".
		assertEquals("#couponCenterPage", success(exec("Helper", "getAndRemoveJumpUrl", "[]")));
		assertEquals("", success(exec("Helper", "getAndRemoveJumpUrl", "[]")));
		// an unknown page id is refused
		assertEquals("failed to navigate to nosuchpage", failure(exec("Helper", "navigateTo", "[{\"action\":\"nosuchpage\",\"params\":null}]")));
		// open web view: the webview route with title and url
		exec("Helper", "openWebView", "[{\"requestData\":\"{\\\"title\\\":\\\"停车\\\",\\\"url\\\":\\\"http://127.0.0.1:18480/h5/park.htm\\\"}\"}]");
		// openWebView starts the webview route; its params carry the title as JSON.
		Intent webview = nextStarted("the webview route");
		assertEquals("webview", webview.getStringExtra("pageId"));
		assertEquals("停车", new JSONObject(webview.getStringExtra("params")).getString("title"));
		// the member of AppContext, once logged in
		assertEquals("N", success(exec("Helper", "loadAppContext", "[]")));
		BLUserInfo member = new BLUserInfo();
		member.setMember_id("100002");
		member.setMember_token("token-100002");
		// Setting a member straight on AppContext, with no server call, is enough for
		// loadAppContext to answer it.
		AppContext.getInstance().setUserInfo(member);
		assertEquals("100002", new JSONObject(success(exec("Helper", "loadAppContext", "[]"))).getString("member_id"));
	}

	@Test
	public void helperAsksToSwitchBluetoothOnAndLocatesThroughAMap() throws Exception {
		openLogin();
		Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		exec("Helper", "bluetoothSwitch", "[]");
		// With the adapter off, bluetoothSwitch asks through DialogActivity; with it on, nothing
		// is started within 100 ms.
		assertStarted(nextStarted("the bluetooth dialog"), DialogActivity.class);
		Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		exec("Helper", "bluetoothSwitch", "[]");
		runFor(100);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// no fix: latitude/longitude 0 and the error
		System.clearProperty("amap.location");
		assertEquals("无法定位", new JSONObject(failure(exec("Helper", "getPosition", "[]"))).getString("error"));
		System.setProperty("amap.location", "31.2366,121.48");
		try {
			JSONObject fix = new JSONObject(success(exec("Helper", "getPosition", "[]")));
			assertEquals(31.2366, fix.getDouble("latitude"), 1e-6);
			assertEquals(121.48, fix.getDouble("longitude"), 1e-6);
		} finally {
			// Cleared in finally so a failed assert cannot leave a fix for later tests.
			System.clearProperty("amap.location");
		}
	}

	// ---- Location ----

	@Test
	public void innermapWritesTheStoresMarketingAndOpensTheIndoorMap() throws Exception {
		openLogin();
		String id = exec("Location", "innermap", "[{\"url\":\"" + H5 + "innermap/marketing.htm\",\"requestData\":"
				+ "\"{\\\"shopId\\\":\\\"1001\\\",\\\"cityCode\\\":\\\"021\\\",\\\"shopName\\\":\\\"百联又一城购物中心\\\"}\"}]");
		Intent map = nextStarted("the indoor map");
		// The indoor map is started by this action with the city, shop id and shop name as extras.
		assertEquals("com.qualatra.bl.innermap", map.getAction());
		assertEquals("021", map.getStringExtra("reqCityId"));
		assertEquals("1001", map.getStringExtra("mid"));
		assertEquals("百联又一城购物中心", map.getStringExtra("shopName"));
		// The marketing answer is written to mht_bl/marketinginfo/<shopId>.json under the app
		// path, here 1001.json.
		File file = new File(ActivityUtils.getAppPath(page.getApplication()) + "/mht_bl/marketinginfo/1001.json");
		JSONObject marketing = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals("1001", marketing.getString("buildingID"));
		JSONObject stores = marketing.getJSONObject("storeList");
		// storeList is keyed by store id, one entry for each of the three stores.
		assertEquals(3, stores.length());
		assertEquals("1", stores.getJSONObject("M1001-0101").getString("couponHas"));
		assertEquals("0", stores.getJSONObject("M1001-0102").getString("ActivityHas"));
		assertEquals("2F-S01", stores.getJSONObject("M1001-0201").getString("placeNo"));
		// No answer comes while the map is open; it waits for the map's result.
		assertFalse(answered(id));
		// the map closed: an empty answer
		Shadows.shadowOf(page).receiveResult(map, Activity.RESULT_CANCELED, null);
		// A cancelled result with no data is answered as an empty success.
		assertEquals("", success(id));

		// a store the server doesn't know: its message, no map
		assertEquals("门店不存在", failure(exec("Location", "innermap", "[{\"url\":\"" + H5 + "innermap/marketing.htm\",\"requestData\":"
				+ "\"{\\\"shopId\\\":\\\"9999\\\",\\\"cityCode\\\":\\\"021\\\",\\\"shopName\\\":\\\"无\\\"}\"}]")));
		// An unknown shop gets the server's message and starts no map.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- pay and beacon plugins ----

	@Test
	public void payPluginOpensTheCashierThroughTheProxyAndGetsUnpaid() throws Exception {
		openLogin();
		// orderAmt is given in fen: 12800 / 100 shows in the cashier as 应付金额：128.00元.
		JSONObject order = new JSONObject().put("MerId", "000090150504231").put("memberId", "100001")
				.put("MerOrderNo", "BL20240001").put("TranDate", "20240601").put("TranTime", "101500")
				.put("orderExpiryEndTime", "20240601111500").put("orderAmt", "12800").put("discountAmt", "0")
				.put("MarAfterUrl", H5 + "pay/after.htm").put("SubId", "1001");
		// The argument array is built with JSONArray, which escapes requestData, instead of
		// hand-escaped text.
		String id = exec("PayPluginEntrance", "startpay", new JSONArray().put(new JSONObject().put("requestData", order.toString())).toString());
		Intent proxyIntent = nextStarted("the plugin proxy");
		assertEquals("pluginproxy", proxyIntent.getStringExtra("pageId"));
		// The plugin proxy must be started by the test before it starts the cashier.
		Activity proxy = start(proxyIntent);
		assertTrue(proxy instanceof PluginProxyPage);
		Intent cashierIntent = nextStarted("the cashier");
		assertStarted(cashierIntent, CashierActivity.class);
		assertEquals("BL20240001", cashierIntent.getStringExtra("merOrderNo"));
		Activity cashier = start(cashierIntent);
		assertTrue(texts(cashier.getWindow().getDecorView()).contains("应付金额：128.00元"));
		// the person leaves the cashier: unpaid
		cashier.onBackPressed();
		// Robolectric does not hand a finished activity's result to its caller, so the cashier's
		// result code and intent are passed to the proxy by hand.
		Shadows.shadowOf(proxy).receiveResult(cashierIntent, Shadows.shadowOf(cashier).getResultCode(),
				Shadows.shadowOf(cashier).getResultIntent());
		backTo(proxy);
		Intent back = nextStarted("back to the H5 page");
		// Going back, the proxy starts the login route again and finishes itself.
		assertEquals("login", back.getStringExtra("pageId"));
		assertTrue(proxy.isFinishing());
		// The payment's failure is read only after that intent has reached the H5 page.
		newIntentAfterStop(back);
		assertEquals("用户取消支付", failure(id));
	}

	@Test
	public void beaconPluginBindsTheMemberAndForwardsPayNotifications() throws Exception {
		openLogin();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("Ibeacom 绑定用户成功！", success(exec("IbeacomPluginEntrance", "setUser", "[{\"requestData\":"
				+ "\"{\\\"memberId\\\":\\\"100001\\\",\\\"userTag\\\":\\\"gold\\\",\\\"memberToken\\\":\\\"token-100001\\\"}\"}]")));
		// setUser stores the member id as the UserId text and as the long binduserid.
		assertEquals("100001", ActivityUtils.getUserId(app, "UserId"));
		assertEquals(100001L, PreferenceUtil.getLongValue("binduserid", 0, app));
		Robolectric.buildActivity(IbeancomActivity.class).setup(); // keeps the member's binding
		assertEquals(100001L, PreferenceUtil.getLongValue("binduserid", 0, app));

		// The nanoTime suffix tells this run's notification apart from any others
		// H5Api.payNotifies has recorded.
		String payseqno = "P" + System.nanoTime();
		assertEquals("payNotify success", success(exec("IbeacomPluginEntrance", "payNotify", "[{\"url\":\"" + H5
				+ "pay/notify.htm\",\"payseqno\":\"" + payseqno + "\",\"flag\":\"1\"}]")));
		boolean seen = false;
		for (com.google.gson.JsonObject n : H5Api.payNotifies()) {
			// |= keeps seen true once any recorded notification matches both payseqno and flag 1.
			seen |= payseqno.equals(n.get("payseqno").getAsString()) && "1".equals(n.get("flag").getAsString());
		}
		assertTrue(seen);
	}
}
