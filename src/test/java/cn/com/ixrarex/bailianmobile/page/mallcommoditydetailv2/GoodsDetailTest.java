/*
 * Robolectric tests that drive the goods detail page the way the app reaches it: openMain launches
 * to MainPage, open routes to mallcommoditydetailv2 with a goods id, and settle waits out the
 * loading dialog before any assertion. Each test then clicks views and checks texts, toasts,
 * popups, the recorded WeChat requests or the next started intent, which opened unpacks. The stub
 * APIs, WXApiImpl's request log and the AppContext user are static state shared across tests, so
 * the stubs and log are reset before each test and login must run before open when a test needs a
 * member.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.data.entity.BLUserInfo;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import stubserver.CartApi;
import stubserver.GoodsDetailApi;
import stubserver.MineApi;

/**
 * The goods detail page (route mallcommoditydetailv2), opened from MainPage the way the home and
 * list taps open it (PageManager.navigate with the goodsid params). data/goodsdetail_goods.json
 * decides what each shows: 307215 is the T-shirt (white M) with specs, promotions, coupons,
 * packages and reviews; 600121 is off the shelf.
 */
public class GoodsDetailTest extends AppTest {

	/**
	 * Besides opening the page, this id is what the order params, the review route's models and
	 * the share URL are checked to carry.
	 */
	static final String TSHIRT = "307215";

	/**
	 * Clearing WXApiImpl's log matters to the share tests: one asserts exactly one request and
	 * then reads index 1, and another asserts the log is empty.
	 */
	@Before
	public void freshServer() {
		GoodsDetailApi.reset();
		CartApi.reset();
		MineApi.reset();
		WXApiImpl.clearSentRequests();
	}

	// ------------------------------------------------------------------ reaching the page

	static Activity openMain() {
		// commit() writes synchronously, so the flag is stored before launch() runs, and the next
		// started intent is then expected to be the main page, which start turns into the returned
		// Activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		return start(nextStarted("the main page"));
	}

	/** MainPage → the detail of sid, as a goods tap sends it; waits for the details (41). */
	static IBLCommodityMainViewController open(String sid) {
		Activity main = openMain();
		// The route name, not the params, picks the activity; the params carry only the goods id,
		// with the other three fields empty.
		PageManager.getInstance().navigate(main, "mallcommoditydetailv2",
				CommonDefines.genGoodDetailViewParams(sid, "", "", "").toString());
		Intent intent = nextStarted("the detail page");
		// Failing here means the route led somewhere else, which gives a clearer message than the
		// cast below.
		assertEquals(IBLCommodityMainViewController.class.getName(), intent.getComponent().getClassName());
		IBLCommodityMainViewController page = (IBLCommodityMainViewController) start(intent);
		// Returning only after settle lets callers read prices, titles and buttons without waiting
		// themselves.
		settle();
		return page;
	}

	static void settle() {
		// With no dialog at all the condition is already true, because null is never an instance
		// of the progress dialog.
		waitFor("the progress dialog to close", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof IxraRexProgressDialog && d.isShowing());
		});
		// This pause follows so the wait does not end at the very moment the dialog closes.
		runFor(300);
	}

	/**
	 * Sets the member straight into AppContext with no login request; tests without this call
	 * expect the login page instead.
	 */
	static void login() {
		BLUserInfo user = new BLUserInfo();
		user.setMember_id("100001");
		user.setMember_token("token-100001");
		AppContext.getInstance().setUserInfo(user);
	}

	static String text(View root, int id) {
		// Throws if id is absent or not a TextView, so callers must pass an id that the layout
		// holds as text.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Returns "" when no toast has shown, so equality waits keep polling; the text is read
		// from the custom toast layout's view, not from the toast's own message.
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
	}

	static Dialog dialog(String what) {
		// Progress dialogs are excluded so the loading spinner never passes for the popup under
		// test.
		waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof IxraRexProgressDialog));
		// Gives the popup's content time to fill before the caller searches it.
		runFor(200);
		return ShadowDialog.getLatestDialog();
	}

	static void until(String what, BooleanSupplier c) {
		waitFor(what, c);
	}

	static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The params of the H5 page the next intent opens, checked to be pageId. */
	static JsonObject opened(String pageId) {
		// Consumes the next started intent, so each call checks a different navigation in order.
		Intent next = nextStarted(pageId);
		assertEquals(pageId, next.getStringExtra("pageId"));
		String params = next.getStringExtra("params");
		// An intent without params yields an empty object; params that are not a JSON object would
		// throw.
		return params == null ? new JsonObject() : JsonParser.parseString(params).getAsJsonObject();
	}

	// ------------------------------------------------------------------ the goods, then details

	@Test
	public void showsPicturesPriceTitleStockThenDetails() {
		IBLCommodityMainViewController page = open(TSHIRT);
		View root = decor(page);
		assertEquals("89.00", text(root, R.id.real_price_in_commodity));
		assertEquals("示例 纯棉圆领T恤 白色 M", text(root, R.id.title_name_in_commodity));
		// three pictures: the goods' own first, then the product's others
		assertEquals(3, ((android.support.v4.view.ViewPager) root.findViewById(R.id.show_commodity)).getAdapter().getCount());
		// in stock and on sale: the buttons, not 已售罄
		assertEquals(View.VISIBLE, root.findViewById(R.id.addToCart).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.noStock).getVisibility());
		// Shows the saving against the desktop price as the stub data states it.
		assertEquals("比电脑端省20.00元", text(root, R.id.priceReduce));
		// details: the description, then the parameters tab
		page.findViewById(R.id.index2).performClick();
		// Lets the details tab switch and fill before its text is read.
		runFor(300);
		assertTrue(texts(page.findViewById(R.id.commodity_desc_content)).contains("100%棉"));
	}

	@Test
	public void offShelfGoodsShowsNoStockButton() {
		// The off-shelf goods hides both purchase buttons and shows the sold-out button.
		IBLCommodityMainViewController page = open("600121");
		assertEquals(View.GONE, page.findViewById(R.id.addToCart).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.buyNow).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.noStock).getVisibility());
	}

	@Test
	public void failedDetailsShowErrorLayoutAndRetryLoads() {
		// One outage makes only the first details request fail, so the page shows the error layout
		// and the retry below loads normally.
		GoodsDetailApi.OUTAGE.set(1);
		IBLCommodityMainViewController page = open(TSHIRT);
		assertEquals(View.VISIBLE, page.findViewById(R.id.net_error_layout).getVisibility());
		assertEquals("商品服务繁忙，请稍后再试", toast());
		page.findViewById(R.id.retry_ly).performClick();
		// The retry shows the loading dialog again, so settle is needed before checking the layout
		// is gone.
		settle();
		assertEquals(View.GONE, page.findViewById(R.id.net_error_layout).getVisibility());
		assertEquals("示例 纯棉圆领T恤 白色 M", text(decor(page), R.id.title_name_in_commodity));
	}

	// ------------------------------------------------------------------ promotions, gifts, coupons

	@Test
	public void promotionsShowAndTheirGiftsWithStock() {
		IBLCommodityMainViewController page = open(TSHIRT);
		List<String> shown = texts(page.findViewById(R.id.promotion_fl));
		assertTrue(shown.toString(), shown.contains("全场满199元减20元") && shown.contains("满赠"));
		// The clickable row opening the popup differs from the view listing the promotions.
		page.findViewById(R.id.promotion_fl_v).performClick();
		Dialog promotion = dialog("the promotions popup");
		// gifts (13) of both gift promotions: the 帆布袋 has no stock left, so its cell is tagged
		until("the gifts", () -> find(promotion.getWindow().getDecorView(), "示例 帆布袋") != null
				&& find(promotion.getWindow().getDecorView(), "示例 纯棉短袜 3双装") != null);
		// The parent of the name's text view is the gift cell whose tag_nogood marks missing
		// stock.
		View bag = (View) find(promotion.getWindow().getDecorView(), "示例 帆布袋").getParent();
		View socks = (View) find(promotion.getWindow().getDecorView(), "示例 纯棉短袜").getParent();
		assertEquals(View.VISIBLE, bag.findViewById(R.id.tag_nogood).getVisibility());
		assertEquals(View.GONE, socks.findViewById(R.id.tag_nogood).getVisibility());
	}

	@Test
	public void couponsShowAndClaimOneOnceWhenLoggedIn() {
		// The claim needs a member; without one the same tap leads to login, as the next test
		// shows.
		login();
		IBLCommodityMainViewController page = open(TSHIRT);
		assertTrue(texts(page.findViewById(R.id.coupons_fl)).contains("店铺现金券 满100减10"));
		page.findViewById(R.id.coupons_fl_v).performClick();
		Dialog tickets = dialog("the coupons popup");
		RecyclerView list = (RecyclerView) tickets.findViewById(R.id.ticket_recyclerView);
		until("the coupon rows", () -> list.getChildCount() > 0);
		View cash = (View) find(list, "店铺现金券 满100减10").getParent();
		claim(list, "店铺现金券 满100减10");
		until("the claim", () -> toast().equals("领券成功！"));
		// one per member: the second claim is refused
		ShadowToast.reset();
		// The toast was reset just before, so toast() reads "" until a new answer arrives and the
		// wait cannot pass on the earlier success.
		claim(list, "店铺现金券 满100减10");
		until("the refusal", () -> toast().equals("您已领取过该优惠券"));
		// none left of 到店券
		claim(list, "到店券 满200减20");
		until("the refusal", () -> toast().equals("优惠券已领完"));
	}

	/**
	 * Walks up from the coupon name to the first ancestor holding the claim button; a name with no
	 * such ancestor would end in an exception once the walk leaves the view tree.
	 */
	private static void claim(RecyclerView list, String name) {
		View row = find(list, name);
		while (row.findViewById(R.id.shop) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.shop).performClick();
		runFor(100);
	}

	@Test
	public void claimingACouponLoggedOutGoesToLogin() {
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.coupons_fl_v).performClick();
		Dialog tickets = dialog("the coupons popup");
		RecyclerView list = (RecyclerView) tickets.findViewById(R.id.ticket_recyclerView);
		until("the coupon rows", () -> list.getChildCount() > 0);
		claim(list, "店铺现金券 满100减10");
		// Logged out, the claim opens the H5 login page instead of sending a request.
		opened("login");
	}

	// ------------------------------------------------------------------ spec, quantity, cart, buy

	@Test
	public void chooseSpecAndQuantityThenAddToCart() {
		login();
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.addToCart).performClick();
		Dialog picker = dialog("the spec picker");
		View root = picker.getWindow().getDecorView();
		// Picking 黑色 keeps the size M, as the new title shows.
		tap(root, "黑色");
		assertEquals("示例 纯棉圆领T恤 黑色 M", text(root, R.id.productTitle));
		// The quantity starts at 1, so one tap makes it 2.
		root.findViewById(R.id.number_add).performClick();
		assertEquals("2", text(root, R.id.number_edit));
		runFor(1000);
		root.findViewById(R.id.confirm).performClick();
		until("the cart's answer", () -> toast().equals("加入购物车成功"));
		// The picker closes only after the cart answers, so this wait comes after the toast wait.
		until("the picker to close", () -> !picker.isShowing());
		// the badge counts the cart after the add
		until("the cart badge", () -> page.findViewById(R.id.shopCartCount).getVisibility() == View.VISIBLE);
		// A lower bound rather than an exact count, so goods already in the stub cart do not fail
		// the check.
		assertTrue(Integer.parseInt(text(decor(page), R.id.shopCartCount)) >= 2);
	}

	@Test
	public void buyNowOpensOrderConfirmation() {
		login();
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.buyNow).performClick();
		Dialog picker = dialog("the spec picker");
		runFor(1000);
		picker.findViewById(R.id.confirm).performClick();
		JsonObject params = opened("order_confirm2");
		// ordercollection arrives as a JSON string inside the params, so it is parsed a second
		// time before its nested array is read.
		JsonObject order = JsonParser.parseString(params.get("ordercollection").getAsString()).getAsJsonObject();
		JsonObject goods = order.getAsJsonArray("ordercollection").get(0).getAsJsonObject().getAsJsonArray("goodsList").get(0).getAsJsonObject();
		assertEquals(TSHIRT, goods.get("goodsId").getAsString());
		// The picker's quantity was not touched, so the order carries the default of 1.
		assertEquals(1, goods.get("goodsNumber").getAsInt());
	}

	@Test
	public void specPickerStockRules() {
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.selectSp).performClick();
		Dialog picker = dialog("the spec picker");
		View root = picker.getWindow().getDecorView();
		// The picker opens on the goods shown, white M, which has stock.
		assertEquals("(有货)", text(root, R.id.productNote));
		// white L: 4 left, quantity stops at the stock
		tap(root, "L");
		assertEquals("(库存紧张)", text(root, R.id.productNote));
		// Six taps from 1 would reach 7, but the count stops at the 4 in stock.
		for (int i = 0; i < 6; i++) {
			root.findViewById(R.id.number_add).performClick();
		}
		assertEquals("4", text(root, R.id.number_edit));
		root.findViewById(R.id.number_cut).performClick();
		assertEquals("3", text(root, R.id.number_edit));
		// black XL: none left, sold out and no buttons
		tap(root, "M");
		tap(root, "黑色");
		assertEquals("示例 纯棉圆领T恤 黑色 M", text(root, R.id.productTitle));
		tap(root, "XL");
		assertEquals("(无货)", text(root, R.id.productNote));
		assertEquals(View.VISIBLE, root.findViewById(R.id.offShelf).getVisibility());
		assertEquals("已售罄", text(root, R.id.offShelf));
		// With no stock the add button hides and the sold-out label takes its place.
		assertEquals(View.GONE, root.findViewById(R.id.add2Cart).getVisibility());
	}

	@Test
	public void addingToCartLoggedOutGoesToLogin() {
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.addToCart).performClick();
		Dialog picker = dialog("the spec picker");
		runFor(1000);
		// Logged out, confirming the picker opens login, not the cart request.
		picker.findViewById(R.id.confirm).performClick();
		opened("login");
	}

	@Test
	public void packagesShowAndOneIsBought() {
		login();
		IBLCommodityMainViewController page = open(TSHIRT);
		// The package count is read from the page before the popup opens.
		assertEquals("共2个套餐", text(decor(page), R.id.t10_in_commodity));
		page.findViewById(R.id.selectGroup).performClick();
		Dialog groups = dialog("the packages popup");
		View root = groups.getWindow().getDecorView();
		until("the packages", () -> find(root, "T恤+短袜 超值套餐") != null);
		View row = find(root, "T恤+短袜 超值套餐");
		// The climb is limited to the popup's own tree, so the page's buyNow button with the same
		// id is never reached.
		while (row.findViewById(R.id.buyNow) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.buyNow).performClick();
		JsonObject params = opened("order_confirm2");
		// The raw ordercollection string is searched for this id rather than parsed.
		assertTrue(params.get("ordercollection").getAsString().contains("3072901"));
	}

	// ------------------------------------------------------------------ favourites

	@Test
	public void favouriteThenUnfavourite() {
		login();
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.concernCommodity2).performClick();
		until("the favourite", () -> toast().equals("已关注商品"));
		// the button comes back 3 s after the answer
		until("the button again", () -> page.findViewById(R.id.concernCommodity2).isClickable());
		page.findViewById(R.id.concernCommodity2).performClick();
		until("the unfavourite", () -> toast().equals("已取消关注"));
	}

	@Test
	public void favouriteStateComesFromTheList() {
		login();
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.concernCommodity2).performClick();
		until("the favourite", () -> toast().equals("已关注商品"));
		// open launches MainPage again; the favourite state comes from the stub server, which
		// keeps it until the next test's reset.
		IBLCommodityMainViewController again = open(TSHIRT);
		runFor(500);
		// The two drawables are compared by the resource each was created from, not by identity.
		assertEquals(Shadows.shadowOf(again.getResources().getDrawable(R.drawable.icon_favorited)).getCreatedFromResId(),
				Shadows.shadowOf(((android.widget.ImageView) again.findViewById(R.id.concernImg)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void favouritingLoggedOutGoesToLogin() {
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.concernCommodity2).performClick();
		// The toast is checked with no wait, so it must show within the click itself.
		assertEquals("亲，请先登录下哦:)", toast());
		opened("login");
	}

	// ------------------------------------------------------------------ reviews

	@Test
	public void reviewCountsAndFirstReviews() {
		IBLCommodityMainViewController page = open(TSHIRT);
		View root = decor(page);
		// Counts come from a separate request, so the test waits for them rather than reading at
		// once.
		until("the review counts", () -> text(root, R.id.applause_num).equals("(5条评论)"));
		assertEquals("80%", text(root, R.id.applause_rate));
		assertEquals("有图评论(2)", text(root, R.id.applause_pic));
		until("the first reviews", () -> texts(root.findViewById(R.id.applause_listview)).contains("面料很舒服，尺码标准，颜色和图片一样。"));
		page.findViewById(R.id.applause_pic).performClick();
		// The comments route carries its models as a JSON string inside the params, parsed again
		// here.
		JsonObject models = JsonParser.parseString(opened("mallcommoditycomments").get("models").getAsString()).getAsJsonObject();
		assertEquals(TSHIRT, models.get("productid").getAsString());
		assertEquals("pic", models.get("tab").getAsString());
	}

	// ------------------------------------------------------------------ recommendations and banner

	@Test
	public void recommendationsAndBanner() {
		IBLCommodityMainViewController page = open(TSHIRT);
		View root = decor(page);
		until("everyone buys (248)", () -> texts(root.findViewById(R.id.vp_gallery)).contains("示例 进口全脂牛奶 1L×12盒"));
		// Switching tabs refills the same gallery view with the hot goods.
		page.findViewById(R.id.hotGoods).performClick();
		runFor(200);
		List<String> hot = texts(root.findViewById(R.id.vp_gallery));
		assertTrue(hot.toString(), hot.contains("示例 纯棉短袜 3双装"));
		page.findViewById(R.id.finalBuy).performClick();
		runFor(200);
		assertFalse(texts(root.findViewById(R.id.vp_gallery)).isEmpty());
		// the operating banner (204, resource 1070)
		until("the banner", () -> page.findViewById(R.id.ban_layout).getVisibility() == View.VISIBLE);
		// a recommendation opens its goods
		View cell = find(root.findViewById(R.id.vp_gallery), "示例 纯棉短袜 3双装");
		// Climbs to the cell whose parent is the list, so performItemClick gets the item view and
		// its adapter position.
		while (!(cell.getParent() instanceof AbsListView)) {
			cell = (View) cell.getParent();
		}
		AbsListView grid = (AbsListView) cell.getParent();
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		Intent next = nextStarted("the recommended goods");
		assertEquals(IBLCommodityMainViewController.class.getName(), next.getComponent().getClassName());
		// The recommendation opens the detail page again, now for the socks' goods id.
		assertEquals("600701", JsonParser.parseString(next.getStringExtra("params")).getAsJsonObject().get("goodsid").getAsString());
	}

	// ------------------------------------------------------------------ share, more → home

	/** Native graphics: the app icon's thumbnail then compresses as on a phone, under WeChat's 32 KB limit. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareToWeChatChatAndMoments() {
		// A fake WeChat package, with the SDK version metadata below, is installed so the share
		// path finds WeChat present.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXApiImpl.WECHAT_PACKAGE;
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = WXApiImpl.WECHAT_PACKAGE;
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putInt(WXApiImpl.SDK_VERSION_KEY, 0x21020001);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.title_btn_share).performClick();
		Dialog share = dialog("the share popup");
		share.findViewById(R.id.layout_friend).performClick();
		// The toast text is the assertion message, so a refused share shows why it failed.
		assertEquals(toast(), 1, WXApiImpl.sentRequests().size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.sentRequests().get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("示例 纯棉圆领短袖T恤 男款", req.message.title);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("productid=" + TSHIRT));
		// moments
		page.findViewById(R.id.title_btn_share).performClick();
		dialog("the share popup again").findViewById(R.id.layout_wechat).performClick();
		// The second request in the log is the moments share, sent with the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXApiImpl.sentRequests().get(1)).scene);
	}

	@Test
	public void shareWithoutWeChatSaysSo() {
		// No WeChat package is installed here, unlike the test above.
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.title_btn_share).performClick();
		Dialog share = dialog("the share popup");
		share.findViewById(R.id.layout_wechat).performClick();
		assertEquals(page.getString(R.string.wechat_not_installed), toast());
		// This relies on the log being cleared before each test.
		assertTrue(WXApiImpl.sentRequests().isEmpty());
	}

	@Test
	public void moreGoesBackToHome() {
		IBLCommodityMainViewController page = open(TSHIRT);
		page.findViewById(R.id.title_btn_right).performClick();
		runFor(100);
		// The more menu is a PopupWindow, not a Dialog, so it is read from the application shadow.
		android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pup_gohome).performClick();
		Intent next = nextStarted("the main page");
		// The class name is checked as a string because MainPage is not imported here.
		assertEquals("cn.com.ixrarex.bailianmobile.page.Main.MainPage", next.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ v3

	/** The v3 page shows the goods its route's params name. */
	@Test
	public void v3PageOpensFromItsRoute() {
		Activity main = openMain();
		// Same params as the v2 route; only the route name differs, and it leads to another
		// activity.
		PageManager.getInstance().navigate(main, "mallcommoditydetailv3",
				CommonDefines.genGoodDetailViewParams("600901", "", "", "").toString());
		Intent intent = nextStarted("the v3 page");
		assertEquals("cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.IBLShopContentController",
				intent.getComponent().getClassName());
		Activity page = start(intent);
		until("the goods on v3", () -> texts(decor(page)).contains("示例 进口全脂牛奶 1L×12盒"));
		// the best-sale answer that follows leaves the first tab's label as it is
		until("the best-sale answer", () -> ShadowLog.getLogsForTag("mytool").stream().anyMatch(l -> l.msg.startsWith("90返回结果")));
		assertEquals("商品介绍", ((TextView) page.findViewById(R.id.shop_html_content_tab)).getText().toString());
	}
}
