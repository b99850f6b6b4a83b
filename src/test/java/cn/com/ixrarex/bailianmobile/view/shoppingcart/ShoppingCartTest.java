/*
 * Drives the shopping cart tab end to end under Robolectric, through the real views. Each test
 * logs a stub member in, launches the app, opens the cart tab, then taps, types, swipes and waits
 * while CartApi and MineApi serve and record that member's cart and favourites. The fields main,
 * cart and list are set only by openCart, so every helper that reads rows, headers or totals needs
 * openCart or openFilledCart to have run first. Rows are looked up in the adapter by goods name
 * and scrolled into view before use, because only on-screen positions have child views. Totals are
 * awaited through waitForText rather than read at once, because a tick or quantity change reaches
 * the screen only after its CartApi call returns, as the failure tests show.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.ShoppingListCartAdapter;
import cn.com.ixrarex.data.entity.BLShoppingCart;
import cn.com.ixrarex.data.entity.BLUserInfo;
import stubserver.CartApi;
import stubserver.Members;
import stubserver.MineApi;

/**
 * The cart tab, reached as a person does: launch → MainPage → tap 购物车. Member 100001's
 * cart (stubs/server/data/cart_goods.json, kept per member by CartApi) holds 15 goods: a basket
 * "任选3件 79元" (milk x2, bread), a 满100减20 section (cup, towel), plain goods of 百联自营 (toothbrush,
 * a compose set, tissues out of stock, tea off the shelf), 第一八佰伴's kettle, two 海外直邮 goods and a
 * shopping card; the first six are ticked: 382.00 to pay, 40.70 off.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingCartTest extends AppTest {

	/**
	 * Goods names as the adapter's children report them; find compares them with equals, so each
	 * must match the name in the cart data exactly.
	 */
	private static final String MILK = "德国进口 全脂纯牛奶 1L", CUP = "不锈钢真空保温杯 500ml", TOWEL = "纯棉毛巾三条装",
			BRUSH = "声波电动牙刷 (预定, 15天内发货)", SET = "厨房粮油组合套装", KETTLE = "智能恒温电水壶 1.7L",
			TISSUE = "抽取式面巾纸 24包", TEA = "西湖龙井 明前茶 250g", MILK_POWDER = "澳洲进口 婴儿配方奶粉 3段 900g";

	/**
	 * The activity started after launch; it hosts the tab bar and the fragments tagged "home" and
	 * "cart".
	 */
	private Activity main;
	/**
	 * Root view of the cart fragment; text() and most lookups search only inside it.
	 */
	private View cart;
	private ExpandableListView list;

	/**
	 * Runs both before and after every test, so each test starts from the stub carts and
	 * favourites as the data files hold them and leaves none of its changes to the next test.
	 */
	@Before
	@After
	public void freshCarts() {
		CartApi.reset();
		MineApi.reset();
	}

	// ---- logged out, the cart, the tip ----

	@Test
	public void loggedOutShowsTheLoginPromptOverTheEmptyLayout() {
		// No login first, so the cart opens with no member.
		openCart();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.unlogin_layout).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.rightLayout).getVisibility());
		cart.findViewById(R.id.unlogin_layout).performClick();
		// Tapping the prompt must start the page whose pageId extra is "login".
		assertEquals("login", nextStarted("the login").getStringExtra("pageId"));
	}

	@Test
	public void cartIsGroupedByMerchantAndSectionWithTotalsAndTheTip() throws Exception {
		openFilledCart();
		// The six ticked units: milk x2, bread, cup, towel and toothbrush. Their total and
		// discount come from the loaded cart.
		assertEquals("382.00", text(R.id.totalMoneyValueTv));
		assertEquals("40.70", text(R.id.discountPrice));
		assertEquals("结算(6)", text(R.id.okBtn));
		// 204, resource 778
		waitForText(R.id.notifi_tips_content, "百联自营商品满99元包邮；海外直邮商品单笔订单不超过2000元");
		screen("cart_filled");
		// Group names are read in adapter order, and header(g) scrolls each header into view
		// before its label is read.
		List<String> merchants = new ArrayList<String>();
		for (int g = 0; g < adapter().getGroupCount(); g++) {
			merchants.add(((TextView) header(g).findViewById(R.id.groupNameTv)).getText().toString());
		}
		assertEquals("[百联自营, 第一八佰伴, 海外直邮, 购物卡(自提)]", merchants.toString());
		// the sections of 百联自营: the basket first with its title, then 满减, then plain goods
		View basket = row(MILK);
		assertEquals("任选3件 只要79元", ((TextView) basket.findViewById(R.id.sale_title_cut)).getText().toString());
		assertEquals("精选篮筐", ((TextView) basket.findViewById(R.id.sale_icon_cut)).getText().toString());
		assertEquals("X 2", ((TextView) basket.findViewById(R.id.lankuan_item_number)).getText().toString());
		assertEquals("满100元减20元", ((TextView) row(CUP).findViewById(R.id.sale_title_cut)).getText().toString());
		assertTrue(texts(row(TISSUE)).contains("无货"));
		assertTrue(texts(row(TEA)).contains("已下架"));
		assertTrue(texts(row(CUP)).contains("库存紧张"));
		// a tap on the tip closes it
		cart.findViewById(R.id.cart_tips).performClick();
		assertEquals(View.GONE, cart.findViewById(R.id.cart_tips).getVisibility());
	}

	@Test
	public void emptyCartShowsTheEmptyLayoutAndGoesShopping() throws Exception {
		login("100002");
		openCart();
		waitFor("the empty cart", () -> cart.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		runFor(500);
		assertEquals(View.GONE, cart.findViewById(R.id.unlogin_layout).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.priceLayout).getVisibility());
		assertEquals("购物车", text(R.id.titleTv));
		cart.findViewById(R.id.to_buy_something).performClick();
		runFor(100);
		assertFalse(main.getFragmentManager().findFragmentByTag("home").isHidden());
	}

	@Test
	public void failedLoadShowsTheErrorLayoutAndRetryLoads() throws Exception {
		openFilledCart();
		// From here every CartApi call answers with this code and message until it is cleared.
		// Switching to another tab and back makes the cart reload, and that reload fails.
		CartApi.setFailure("233", "购物车服务繁忙");
		// back to the tab: it reloads
		main.findViewById(R.id.tab_radio_01).performClick();
		main.findViewById(R.id.tab_radio_04).performClick();
		waitFor("the error layout", () -> cart.findViewById(R.id.net_error_layout).getVisibility() == View.VISIBLE);
		assertEquals("购物车服务繁忙", toast());
		CartApi.setFailure(null, null);
		// The towel is changed on the server while the error layout shows, so the retried load
		// proves it fetched fresh data: 382 + 2 × 35 = 452.
		CartApi.fromAnotherDevice("235", change("2002002", 3));
		cart.findViewById(R.id.retry_ly).performClick();
		waitFor("the reloaded cart", () -> cart.findViewById(R.id.net_error_layout).getVisibility() == View.GONE);
		waitForText(R.id.totalMoneyValueTv, "452.00");
	}

	// ---- ticking ----

	@Test
	public void tickingAnItemChangesTheTotals() throws Exception {
		openFilledCart();
		// Unticking the toothbrush (199) gives 382 − 199 = 183, and the settle count drops from 6
		// to 5.
		row(BRUSH).findViewById(R.id.selectImgView).performClick();
		waitForText(R.id.totalMoneyValueTv, "183.00");
		assertEquals("结算(5)", text(R.id.okBtn));
		assertFalse(row(BRUSH).findViewById(R.id.selectImgView).isSelected());
	}

	@Test
	public void sectionsMerchantsAndAllTickTheirGoods() throws Exception {
		openFilledCart();
		// the basket's title ticks its goods (and its 79元 price)
		row(MILK).findViewById(R.id.selectAllImgView).performClick();
		waitForText(R.id.totalMoneyValueTv, "303.00");
		assertEquals("20.00", text(R.id.discountPrice));
		// the header of 海外直邮 ticks both of its goods
		header(2).findViewById(R.id.selectAllImgView).performClick();
		waitForText(R.id.totalMoneyValueTv, "1238.00");
		assertEquals("结算(6)", text(R.id.okBtn));
		// 全选: every goods that can be paid, not the sold out or off-shelf ones
		cart.findViewById(R.id.selectAllCBtn).performClick();
		waitForText(R.id.totalMoneyValueTv, "2194.00");
		assertEquals("结算(12)", text(R.id.okBtn));
		assertTrue(cart.findViewById(R.id.selectAllCBtn).isSelected());
		assertFalse(row(TISSUE).findViewById(R.id.selectImgView).isSelected());
		// and again: nothing ticked, nothing to settle
		cart.findViewById(R.id.selectAllCBtn).performClick();
		waitForText(R.id.totalMoneyValueTv, "0.00");
		assertFalse(cart.findViewById(R.id.okBtn).isEnabled());
	}

	@Test
	public void failedTickIsUndoneWithAToast() throws Exception {
		openFilledCart();
		CartApi.setFailure("234", "服务繁忙");
		// The tick fails on the server, so the app must restore the tick and leave the total at
		// 382.00 after showing its toast.
		row(BRUSH).findViewById(R.id.selectImgView).performClick();
		waitFor("the toast", () -> "选择商品失败，请稍后再试".equals(toast()));
		runFor(200);
		assertTrue(row(BRUSH).findViewById(R.id.selectImgView).isSelected());
		assertEquals("382.00", text(R.id.totalMoneyValueTv));
	}

	// ---- quantities ----

	@Test
	public void plusAndTypingChangeTheQuantity() throws Exception {
		openFilledCart();
		// The towel costs 35: 382 + 35 = 417. Typing 2 for the toothbrush then adds 199: 417 + 199
		// = 616.
		row(TOWEL).findViewById(R.id.number_add_in_cart).performClick();
		waitForText(R.id.totalMoneyValueTv, "417.00");
		assertEquals("2", number(TOWEL).getText().toString());
		type(BRUSH, "2");
		waitForText(R.id.totalMoneyValueTv, "616.00");
		assertEquals("2", number(BRUSH).getText().toString());
	}

	@Test
	public void quantitiesStayWithinOneStockAndLimit() throws Exception {
		openFilledCart();
		// the cup: stock 4, limit 2
		row(CUP).findViewById(R.id.number_add_in_cart).performClick();
		waitForText(R.id.totalMoneyValueTv, "471.00");
		// The shown-toast count is taken here so that the next two taps, at the limit and at 1,
		// can be shown to raise exactly one toast each.
		int toasts = ShadowToast.shownToastCount();
		row(CUP).findViewById(R.id.number_add_in_cart).performClick();
		assertEquals("该商品限购2件", toast());
		assertFalse(row(CUP).findViewById(R.id.number_add_in_cart).isEnabled());
		row(CUP).findViewById(R.id.number_cut).performClick();
		waitForText(R.id.totalMoneyValueTv, "382.00");
		row(CUP).findViewById(R.id.number_cut).performClick();
		assertEquals("商品数量不能少于1件", toast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		// typed: the toothbrush's limit 3 holds, 0 becomes 1, nothing restores the number
		type(BRUSH, "9");
		assertEquals("该商品限购3件", toast());
		waitForText(R.id.totalMoneyValueTv, "780.00");
		assertEquals("3", number(BRUSH).getText().toString());
		type(BRUSH, "0");
		assertEquals("至少购买1件", toast());
		waitForText(R.id.totalMoneyValueTv, "382.00");
		type(BRUSH, "");
		assertEquals("请输入购买数量", toast());
		assertEquals("1", number(BRUSH).getText().toString());
		// the towel: stock 100, no limit: 99 at most
		type(TOWEL, "150");
		assertEquals("该商品限购99件", toast());
		waitForText(R.id.totalMoneyValueTv, "3812.00");
	}

	@Test
	public void serverBoundsTheQuantityToItsStock() throws Exception {
		openFilledCart();
		// the shop sold all cups but one since the cart loaded: asked for 2, the server keeps 1
		CartApi.setStock("2002001", 1);
		row(CUP).findViewById(R.id.number_add_in_cart).performClick();
		waitFor("the shortage", () -> "该商品库存不足".equals(toast()));
		assertEquals("1", number(CUP).getText().toString());
		assertEquals("382.00", text(R.id.totalMoneyValueTv));
		// A failing quantity change gets its own toast.
		CartApi.setFailure("235", "服务繁忙");
		row(TOWEL).findViewById(R.id.number_add_in_cart).performClick();
		waitFor("the failure", () -> "修改数量失败，请稍后再试".equals(toast()));
	}

	// ---- deleting ----

	@Test
	public void swipingARowOffersItsDeletion() throws Exception {
		openFilledCart();
		// Swiping opens the row's hidden buttons. delete_goods then asks for confirmation for that
		// one row.
		swipe(row(BRUSH));
		row(BRUSH).findViewById(R.id.delete_goods).performClick();
		Dialog confirm = dialogWith(R.id.delete_sure);
		assertEquals("确定要删除这1种商品吗？", ((TextView) confirm.findViewById(R.id.show_delete_num)).getText().toString());
		confirm.findViewById(R.id.delete_sure).performClick();
		// The title count goes from 15 to 14, and the total loses the toothbrush: 183.00.
		waitForText(R.id.titleTv, "购物车(14)");
		assertEquals("183.00", text(R.id.totalMoneyValueTv));
		assertNull(find(BRUSH));
	}

	@Test
	public void editModeDeletesTheMarkedRows() throws Exception {
		openFilledCart();
		// rightLayout switches to edit mode. There selectImgView marks rows for the edit actions,
		// and delete_by_select stays disabled until a row is marked.
		cart.findViewById(R.id.rightLayout).performClick();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.delete_layout).getVisibility());
		assertFalse(cart.findViewById(R.id.delete_by_select).isEnabled());
		row(SET).findViewById(R.id.selectImgView).performClick();
		row(KETTLE).findViewById(R.id.selectImgView).performClick();
		cart.findViewById(R.id.delete_by_select).performClick();
		Dialog confirm = dialogWith(R.id.delete_sure);
		assertEquals("确定要删除这2种商品吗？", ((TextView) confirm.findViewById(R.id.show_delete_num)).getText().toString());
		confirm.findViewById(R.id.delete_sure).performClick();
		// Two rows removed: 15 → 13. 第一八佰伴's only row was the kettle, so its group disappears as
		// well.
		waitForText(R.id.titleTv, "购物车(13)");
		assertNull(find(SET));
		assertNull(find(KETTLE));
		// 第一八佰伴 had only the kettle
		assertEquals(3, adapter().getGroupCount());
	}

	// ---- clearing ----

	@Test
	public void allMarkedInEditModeClearsTheCart() throws Exception {
		openFilledCart();
		cart.findViewById(R.id.rightLayout).performClick();
		// 全选 in edit mode marks every row, so the confirmation offers to clear the cart instead of
		// counting rows.
		cart.findViewById(R.id.selectAllCBtn).performClick();
		cart.findViewById(R.id.delete_by_select).performClick();
		Dialog confirm = dialogWith(R.id.delete_sure);
		assertEquals("确定要清空购物车吗？", ((TextView) confirm.findViewById(R.id.show_delete_num)).getText().toString());
		confirm.findViewById(R.id.delete_sure).performClick();
		waitFor("the empty layout", () -> cart.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		// With the cart empty, the tab bar badge is hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tabbar_notation).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.priceLayout).getVisibility());
		// the server's cart is empty too
		main.findViewById(R.id.tab_radio_01).performClick();
		main.findViewById(R.id.tab_radio_04).performClick();
		runFor(1000);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_layout).getVisibility());
	}

	// ---- favourites ----

	@Test
	public void markedRowsMoveToTheFavourites() throws Exception {
		openFilledCart();
		cart.findViewById(R.id.rightLayout).performClick();
		row(KETTLE).findViewById(R.id.selectImgView).performClick();
		row(TOWEL).findViewById(R.id.selectImgView).performClick();
		cart.findViewById(R.id.add_to_collection).performClick();
		waitForText(R.id.titleTv, "购物车(13)");
		// Moving rows to favourites records their goods ids with MineApi (kettle 2003007, towel
		// 2002002) and drops the rows from the cart.
		assertTrue(MineApi.favouriteGoods("100001").contains("2003007"));
		assertTrue(MineApi.favouriteGoods("100001").contains("2002002"));
		assertNull(find(KETTLE));
		assertNull(find(TOWEL));
	}

	@Test
	public void aSwipedRowMovesToTheFavouritesAndASetAsksFirst() throws Exception {
		openFilledCart();
		swipe(row(SET));
		row(SET).findViewById(R.id.add_to_collection).performClick();
		Dialog ask = dialogWith(R.id.delete_sure);
		// The compose set asks with compose_add_favour_tips first. Cancelling leaves 2003003 out
		// of the favourites, while the toothbrush moves at once without a dialog.
		assertEquals(main.getString(R.string.compose_add_favour_tips),
				((TextView) ask.findViewById(R.id.show_delete_num)).getText().toString());
		ask.findViewById(R.id.delete_cancel).performClick();
		runFor(500);
		assertFalse(MineApi.favouriteGoods("100001").contains("2003003"));
		swipe(row(BRUSH));
		row(BRUSH).findViewById(R.id.add_to_collection).performClick();
		waitForText(R.id.titleTv, "购物车(14)");
		assertTrue(MineApi.favouriteGoods("100001").contains("2003001"));
		assertTrue(find(SET) != null);
	}

	// ---- settling ----

	@Test
	public void settlingChecksPricesAndOpensTheOrder() throws Exception {
		openFilledCart();
		// With the six ticked units in one group, settling opens order_confirm2 directly with
		// their goods ids in cart order.
		cart.findViewById(R.id.okBtn).performClick();
		JSONObject order = order(nextStarted("the order"));
		assertEquals("382.00", order.getString("orderPay"));
		assertEquals("[2001001, 2001002, 2002001, 2002002, 2003001]", ids(order));
	}

	@Test
	public void severalGroupsAreChosenFromADialog() throws Exception {
		openFilledCart();
		// Ticking 海外直邮 as well leaves two groups ticked (382 + 935 = 1317), so okBtn opens a
		// chooser with one row per group.
		header(2).findViewById(R.id.selectAllImgView).performClick();
		waitForText(R.id.totalMoneyValueTv, "1317.00");
		cart.findViewById(R.id.okBtn).performClick();
		Dialog choose = dialogWith(R.id.list_cart_in_dialog);
		ListView rows = (ListView) choose.findViewById(R.id.list_cart_in_dialog);
		runFor(200);
		assertEquals(2, rows.getAdapter().getCount());
		// Confirming with no row chosen only toasts and opens nothing.
		choose.findViewById(R.id.pay_sure).performClick();
		assertEquals("您还没有选择商品哦", toast());
		// Row 0 is the 海外直邮 group: its order pays 935.00 with its two goods ids.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		choose.findViewById(R.id.pay_sure).performClick();
		JSONObject order = order(nextStarted("the order"));
		assertEquals("935.00", order.getString("orderPay"));
		assertEquals("[2004001, 2004002]", ids(order));
	}

	@Test
	public void aGroupOverItsOrderLimitShowsTheGlobalError() throws Exception {
		openFilledCart();
		// only 海外直邮, its milk powder raised from 2 to 6: 2007.00 > 2000
		cart.findViewById(R.id.selectAllCBtn).performClick();
		waitForText(R.id.totalMoneyValueTv, "2194.00");
		cart.findViewById(R.id.selectAllCBtn).performClick();
		waitForText(R.id.totalMoneyValueTv, "0.00");
		header(2).findViewById(R.id.selectAllImgView).performClick();
		waitForText(R.id.totalMoneyValueTv, "935.00");
		// Four taps on the milk powder (268 each) take it from 2 to 6: 935 + 4 × 268 = 2007, which
		// is over 2000.
		for (int i = 0; i < 4; i++) {
			row(MILK_POWDER).findViewById(R.id.number_add_in_cart).performClick();
		}
		waitForText(R.id.totalMoneyValueTv, "2007.00");
		assertEquals("本组商品超出单笔订单限额，请分开结算",
				((TextView) row(MILK_POWDER).findViewById(R.id.global_limit_tips)).getText().toString());
		cart.findViewById(R.id.okBtn).performClick();
		Dialog error = dialogWith(R.id.global_dismiss);
		assertEquals("海外直邮、保税商品超出单笔订单限额，请分开结算",
				((TextView) error.findViewById(R.id.show_delete_num)).getText().toString());
		error.findViewById(R.id.global_dismiss).performClick();
		assertFalse(error.isShowing());
		runFor(500);
		// Dismissing the limit dialog must start no activity.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void priceCheckListsGoodsGoneElsewhereAndGoesOnWithTheRest() throws Exception {
		openFilledCart();
		// another device removed the toothbrush
		JsonObject gone = change("2003001", 1);
		// The server no longer holds the toothbrush, so the price check lists it as missing and
		// goes on with the remaining goods.
		CartApi.fromAnotherDevice("236", gone);
		cart.findViewById(R.id.okBtn).performClick();
		Dialog missing = dialogWith(R.id.no_stor_list);
		ListView rows = (ListView) missing.findViewById(R.id.no_stor_list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, missing.findViewById(R.id.no_lankuang_stor_layout).getVisibility());
		missing.findViewById(R.id.pay_sure).performClick();
		JSONObject order = order(nextStarted("the order"));
		// Without the toothbrush the order pays 382 − 199 = 183.
		assertEquals("183.00", order.getString("orderPay"));
		assertEquals("[2001001, 2001002, 2002001, 2002002]", ids(order));
	}

	@Test
	public void changedPriceAsksBeforeSettling() throws Exception {
		openFilledCart();
		// another device took the towel to 3: 452.00 now
		CartApi.fromAnotherDevice("235", change("2002002", 3));
		cart.findViewById(R.id.okBtn).performClick();
		Dialog ask = dialogWith(R.id.delete_sure);
		assertEquals("购物车中有商品的价格发生了变化，是否继续结算？", ((TextView) ask.findViewById(R.id.show_delete_num)).getText().toString());
		// Cancelling reloads the changed cart: 452 = 382 + 2 × 35. A second settle then opens the
		// order without asking.
		ask.findViewById(R.id.delete_cancel).performClick();
		waitForText(R.id.totalMoneyValueTv, "452.00");
		assertEquals("3", number(TOWEL).getText().toString());
		cart.findViewById(R.id.okBtn).performClick();
		JSONObject order = order(nextStarted("the order"));
		assertEquals("452.00", order.getString("orderPay"));
	}

	@Test
	public void failedPriceCheckStillOpensTheOrder() throws Exception {
		openFilledCart();
		// The price check call fails, yet the order still opens with the cart's own 382.00.
		CartApi.setFailure("247", "服务繁忙");
		cart.findViewById(R.id.okBtn).performClick();
		assertEquals("382.00", order(nextStarted("the order")).getString("orderPay"));
	}

	// ---- the network ----

	@Test
	public void lostNetworkBlocksTheCartAndItsReturnReloads() throws Exception {
		openFilledCart();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi are marked disconnected before the broadcast, so no connected
		// network remains.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			Shadows.shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the blocked cart", () -> cart.findViewById(R.id.net_error_layout).getVisibility() == View.VISIBLE);
		// This message is read with getTextOfLatestToast rather than toast(), which only reads a
		// toast_tv inside a toast view.
		assertEquals("网络失联了，请检查一下哦 -_-", ShadowToast.getTextOfLatestToast());
		// The cart changes on the server while the app is offline, so the 452.00 after
		// reconnecting shows that the reconnect reloaded the cart.
		CartApi.fromAnotherDevice("235", change("2002002", 3));
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForText(R.id.totalMoneyValueTv, "452.00");
		assertEquals(View.GONE, cart.findViewById(R.id.net_error_layout).getVisibility());
	}

	// ---- helpers ----

	private static void login(String memberId) throws Exception {
		// Sets the logged-in member on the AppContext singleton from the stub member JSON. It must
		// run before openCart so that the cart loads for that member.
		AppContext.getInstance().setUserInfo(new Gson().fromJson(Members.byId(memberId), BLUserInfo.class));
	}

	private View openCart() {
		// The flag is written before launch, after which the next started activity is expected to
		// be the main page.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		main = start(nextStarted("the main page"));
		main.findViewById(R.id.tab_radio_04).performClick();
		runFor(100);
		// The cart fragment is found by its tag once the tab tap has had 100 ms to show it.
		cart = main.getFragmentManager().findFragmentByTag("cart").getView();
		list = (ExpandableListView) cart.findViewById(R.id.listview);
		return cart;
	}

	/** Member 100001's cart, as loaded by 233. */
	private void openFilledCart() throws Exception {
		login("100001");
		openCart();
		// The title count 购物车(15) signals that the load finished. The extra 300 ms lets the list
		// lay out its rows.
		waitForText(R.id.titleTv, "购物车(15)");
		runFor(300);
	}

	/** A change of one goods' line as another device of member 100001 sends it (235, 236). */
	private static JsonObject change(String goodsId, int number) {
		// goodsNumber is sent as a string. The token names member 100001, so the change lands in
		// the cart openFilledCart loads.
		JsonObject goods = new JsonObject();
		goods.addProperty("goodsId", goodsId);
		goods.addProperty("goodsNumber", String.valueOf(number));
		JsonArray list = new JsonArray();
		list.add(goods);
		JsonObject params = new JsonObject();
		params.addProperty("member_token", "token-100001");
		params.add("goodsList", list);
		return params;
	}

	private ShoppingListCartAdapter adapter() {
		return (ShoppingListCartAdapter) list.getExpandableListAdapter();
	}

	/** The row of the goods named so, scrolled into view, or null. */
	private View find(String name) {
		// Searches every group's children by exact name. It returns null when no row has that
		// name, which the deletion tests rely on.
		ShoppingListCartAdapter a = adapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (name.equals(a.getChild(g, c).getGoodsName())) {
					// Converts the group and child indexes into a flat list position, which
					// shown() needs in order to scroll.
					return shown(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
				}
			}
		}
		return null;
	}

	private View row(String name) {
		View row = find(name);
		assertTrue("no row " + name, row != null);
		return row;
	}

	/** The header of merchant g, scrolled into view. */
	private View header(int g) {
		return shown(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
	}

	/** Scrolls the list as a person does until flat position is on screen, and gives its view. */
	private View shown(int flat) {
		// Scrolls when the position is above the first visible row, at or below the last visible
		// one (which may be cut off), or when a layout is still pending.
		if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition() - 1 || list.isLayoutRequested()) {
			list.setSelection(flat);
			runFor(100);
		}
		// Child views exist only for on-screen positions, indexed from the first visible one.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private EditText number(String name) {
		return (EditText) row(name).findViewById(R.id.number_edit);
	}

	/** Taps the number field, types text and presses Enter. */
	private void type(String name, String text) {
		EditText edit = number(name);
		// Fails when the field is disabled, since typing into it would then prove nothing.
		assertTrue(edit.isEnabled());
		edit.requestFocus();
		edit.setText(text);
		// A full Enter press, down then up, is sent after the text, so the quantity is taken from
		// the new text.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		runFor(100);
	}

	/** Drags the row from right to left, as a finger does, and lets it settle open. */
	private void swipe(View row) {
		View layout = row.findViewById(R.id.move_layout);
		long t = SystemClock.uptimeMillis();
		float y = 15;
		// Touches down at x 220, moves left in 20 px steps down to 40, each step timed 20 ms after
		// the last, and lifts at 200 ms, a 180 px drag.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 220, y, 0));
		for (int x = 200; x >= 40; x -= 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + (220 - x), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 40, y, 0));
		runFor(600);
		// The row counts as open only if its layout scrolled left of its rest position.
		assertTrue("swiped open", layout.getScrollX() > 0);
	}

	private String text(int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	private void waitForText(final int id, final String expected) {
		// The wait's description joins the resource name and the expected text, e.g.
		// "totalMoneyValueTv 382.00".
		waitFor(main.getResources().getResourceEntryName(id) + " " + expected, () -> expected.equals(text(id)));
	}

	/** The text of the latest toast (the cart's own toast layout). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast was shown or the toast has no custom view or no toast_tv.
		if (t == null || t.getView() == null) {
			return null;
		}
		TextView tv = (TextView) t.getView().findViewById(R.id.toast_tv);
		return tv == null ? null : tv.getText().toString();
	}

	private static Dialog dialogWith(final int id) {
		// Several dialogs share ids such as delete_sure, so the latest dialog must be showing and
		// contain the given view before it is returned.
		waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The first order collection handed to order_confirm2. */
	private static JSONObject order(Intent intent) throws Exception {
		assertEquals("order_confirm2", intent.getStringExtra("pageId"));
		// The params extra is JSON whose ordercollection value is itself a JSON string holding an
		// array of the same name. Only its first order is returned.
		String collection = new JSONObject(intent.getStringExtra("params")).getString("ordercollection");
		return new JSONObject(collection).getJSONArray("ordercollection").getJSONObject(0);
	}

	private static String ids(JSONObject order) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray goods = order.getJSONArray("goodsList");
		for (int i = 0; i < goods.length(); i++) {
			ids.add(goods.getJSONObject(i).getString("goodsId"));
		}
		// List.toString gives "[a, b]", which the tests compare with literal id lists.
		return ids.toString();
	}

	private void screen(String name) throws IOException {
		// Captures the whole window under the given name through AppTest's shot.
		shot(name, main.getWindow().getDecorView());
	}
}
