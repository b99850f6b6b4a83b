package cn.com.ixrarex.bailianmobile.page.productshowlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.IBLPriceVC.BLDialog;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLProductShowList.ResultInfoBean.PageModelBean.RowsBean;
import cn.com.ixrarex.data.entity.BLUserInfo;
import stubserver.GoodsListApi;

/**
 * The goods list (route productshowlist), reached from MainPage as a person does: a child of the
 * 分类 tab or a keyword typed in its search box. One test per job; data/goodslist_goods.json decides
 * what each shows (坚果炒货 holds 24 goods, so two pages of 20).
 */
public class ProductListTest extends AppTest {

	@Before
	public void freshServerAndNoLogin() {
		freshState();
	}

	/** No list requests seen, no outage, nobody logged in, the screen worked by touch. */
	static void freshState() {
		GoodsListApi.LIST_REQUESTS.clear();
		GoodsListApi.OUTAGE.set(0);
		AppContext.getInstance().setUserInfo(null);
		// a person works the screen by touch: lists then keep no selection (in focus mode the list
		// would select its footer before the rows arrive and stay scrolled down to it)
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	// ------------------------------------------------------------------ reaching the list

	static Activity openMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		return start(nextStarted("the main page"));
	}

	/** MainPage → 分类 tab → taps the child category named name; the list it opens, answered. */
	static ProductListController openCategory(String name) {
		Activity main = openMain();
		main.findViewById(R.id.tab_radio_02).performClick();
		runFor(100);
		View grid = main.getFragmentManager().findFragmentByTag("category").getView().findViewById(R.id.right_gridview);
		waitFor("the category " + name, () -> find(grid, name) != null);
		clickable(find(grid, name)).performClick();
		return opened();
	}

	/** MainPage → 分类 tab → its search box → types keyword and Enter; the list it opens, answered. */
	static ProductListController search(String keyword) {
		Activity main = openMain();
		main.findViewById(R.id.tab_radio_02).performClick();
		runFor(100);
		main.getFragmentManager().findFragmentByTag("category").getView().findViewById(R.id.category_et).performClick();
		type((EditText) main.findViewById(R.id.searchView).findViewById(R.id.search_text), keyword);
		return opened();
	}

	private static ProductListController opened() {
		Intent intent = nextStarted("the goods list");
		assertEquals(ProductListController.class.getName(), intent.getComponent().getClassName());
		ProductListController page = (ProductListController) start(intent);
		settle();
		return page;
	}

	/** Waits until the list's progress dialog has shown and is gone (its request answered), then lets the screen draw. */
	static void settle() {
		waitFor("the list's answer", () -> {
			boolean shown = false;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof IxraRexProgressDialog) {
					if (d.isShowing()) {
						return false;
					}
					shown = true;
				}
			}
			return shown;
		});
		runFor(200);
	}

	/** Types text into a search box and presses Enter (the box takes the newline as the search). */
	static void type(EditText edit, String text) {
		edit.requestFocus();
		edit.setText(text);
		edit.append("\n");
		runFor(100);
	}

	/** Taps view until what shows holds (the filter data arrives after the first page). */
	static void tapUntil(String what, View view, java.util.function.BooleanSupplier shows) {
		waitFor(what, () -> {
			view.performClick();
			runFor(50);
			return shows.getAsBoolean();
		});
	}

	/** Opens the side filter panel (筛选) once the filter data (255) is there. */
	static BLDialog openPanel(ProductListController page) {
		tapUntil("the filter panel", page.findViewById(R.id.fl_screening),
				() -> ShadowDialog.getLatestDialog() instanceof BLDialog && ShadowDialog.getLatestDialog().isShowing());
		runFor(200);
		return (BLDialog) ShadowDialog.getLatestDialog();
	}

	/** A drag upwards over most of the list, slow enough not to fling; the list settles when it ends. */
	static void swipeUp(AbsListView list) {
		int x = list.getWidth() / 2;
		int from = list.getHeight() * 9 / 10;
		int to = list.getHeight() / 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, to, 0));
		runFor(200);
	}

	/** Swipes until a view showing text is in the list. */
	static void scrollTo(AbsListView list, String text) {
		for (int i = 0; i < 10 && find(list, text) == null; i++) {
			swipeUp(list);
		}
	}

	/** Swipes (at least once) until the last item of the list shows, or the list grew (a page came in). */
	static void scrollToEnd(AbsListView list) {
		int i = 0;
		int count;
		do {
			count = list.getCount();
			swipeUp(list);
		} while (++i < 30 && list.getCount() == count && list.getLastVisiblePosition() < count - 1);
	}

	// ------------------------------------------------------------------ reading the screen

	/** The view itself or the nearest parent that takes clicks. */
	static View clickable(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The item view of list that holds v. */
	static View rowOf(AbsListView list, View v) {
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The rows the list holds (what it shows when scrolled through). */
	static List<RowsBean> rows(ProductListController page) {
		ListAdapter adapter = ((ListView) page.findViewById(R.id.show_by_list)).getAdapter();
		List<RowsBean> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof RowsBean) {
				rows.add((RowsBean) adapter.getItem(i));
			}
		}
		return rows;
	}

	static List<String> names(ProductListController page) {
		List<String> names = new ArrayList<>();
		for (RowsBean r : rows(page)) {
			names.add(r.getGoodsMsg());
		}
		return names;
	}

	/** The requestData of the n-th list request (254) the server answered. */
	static JsonObject listRequest(int n) {
		return JsonParser.parseString(GoodsListApi.LIST_REQUESTS.get(n)).getAsJsonObject();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static int imageOf(ImageView v) {
		return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static PopupWindow popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Logs member in as the login's result would, with the member's cart emptied the app's way (237). */
	static void logInWithEmptyCart(String token) throws Exception {
		// the member of data/users.json whose member_token is token
		String id = token.substring("token-".length());
		AppContext.getInstance().setUserInfo(new Gson().fromJson("{\"member_id\":\"" + id + "\",\"member_token\":\"" + token + "\"}", BLUserInfo.class));
		final boolean[] done = new boolean[1];
		BLDataManager.instance().fetchDataByRequestId("237", "{\"member_token\":\"" + token + "\"}", null, new BLDataResultDelegate() {
			public void onSuccess(BLRequest r, BLEntity e, String raw) {
				done[0] = true;
			}

			public void onFail(BLRequest r, String desc) {
				done[0] = true;
			}

			public void onFinal(BLRequest r) {
			}
		});
		waitFor("the cart emptied", () -> done[0]);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void categoryChildOpensItsGoods() {
		ProductListController page = openCategory("坚果炒货");
		assertEquals("10010101", listRequest(0).get("c").getAsString());
		assertEquals(20, rows(page).size());
		List<String> shown = texts(page.findViewById(R.id.show_by_list));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("三只松鼠 每日坚果 750g/30袋", "￥129.00", "无货")));
	}

	@Test
	public void keywordSearchShowsMatchingGoods() {
		ProductListController page = search("德芙");
		assertEquals("德芙", text(page, R.id.guess_you_like));
		assertEquals("[德芙 丝滑牛奶巧克力 252g, 德芙 黑巧克力 84g]", names(page).toString());
		assertTrue(texts(page.findViewById(R.id.show_by_list)).contains("德芙 黑巧克力 84g"));
	}

	@Test
	public void searchAgainFromTheList() {
		ProductListController page = search("德芙");
		page.findViewById(R.id.guess_you_like).performClick();
		type((EditText) page.findViewById(R.id.searchView).findViewById(R.id.search_text), "费列罗");
		settle();
		assertEquals("[费列罗 榛果威化巧克力 T24, 费列罗 拉斐尔椰蓉巧克力 T15]", names(page).toString());
		assertEquals("费列罗", text(page, R.id.guess_you_like));
		assertEquals(View.GONE, page.findViewById(R.id.searchView).getVisibility());
	}

	@Test
	public void sortsBySalesPriceAndTheOverallPopup() {
		ProductListController page = openCategory("坚果炒货");
		page.findViewById(R.id.fl_sales_volume).performClick();
		settle();
		assertEquals("洽洽 焦糖瓜子 400g", names(page).get(0)); // 4976 sold
		page.findViewById(R.id.fl_price).performClick();
		settle();
		assertEquals("7号果园 原味花生 500g", names(page).get(0)); // ￥12.90, lowest first
		page.findViewById(R.id.fl_price).performClick();
		settle();
		assertEquals("百草味 坚果大礼包 1.5kg", names(page).get(0)); // ￥168.00, highest first

		page.findViewById(R.id.fl_comprehensive).performClick();
		ListView options = (ListView) popup().getContentView().findViewById(R.id.lv_multiple);
		options.performItemClick(null, 1, 1); // 新品优先
		settle();
		assertEquals("新品", text(page, R.id.tv_comprehensive));
		assertEquals("洽洽 焦糖瓜子 400g", names(page).get(0)); // on shelf 2016-12-25
	}

	@Test
	public void quickFiltersNarrowTheList() {
		ProductListController page = openCategory("坚果炒货");
		page.findViewById(R.id.fl_bl_self).performClick(); // 自营
		settle();
		assertEquals(7, rows(page).size());
		for (RowsBean r : rows(page)) {
			assertEquals(r.getGoodsMsg(), "1", r.getYunType());
		}
		page.findViewById(R.id.fl_bl_self).performClick();
		settle();
		page.findViewById(R.id.fl_the_activity).performClick(); // 活动
		settle();
		assertEquals("[百草味 坚果大礼包 1.5kg, 甘源 蟹黄味瓜子仁 285g, 百草味 鸭脖 180g, 洽洽 焦糖瓜子 400g]", names(page).toString());
		page.findViewById(R.id.fl_the_activity).performClick();
		settle();
		page.findViewById(R.id.fl_the_classification).performClick(); // 全球购
		settle();
		assertEquals("[Kirkland 混合坚果 1.13kg]", names(page).toString());
	}

	@Test
	public void brandPopupTakesAtMostFiveBrands() {
		ProductListController page = openCategory("坚果炒货");
		tapUntil("the brand popup", page.findViewById(R.id.fl_the_brand), () -> popup() != null && popup().isShowing());
		View content = popup().getContentView();
		runFor(200);
		List<String> brands = texts(content.findViewById(R.id.gv_style));
		assertEquals(12, brands.size()); // 14 brands in 坚果炒货, the popup shows the first 12
		for (int i = 0; i < 6; i++) {
			tap(content.findViewById(R.id.gv_style), brands.get(i));
		}
		assertEquals("最多选择五条", ShadowToast.getTextOfLatestToast());
		content.findViewById(R.id.i_determine_brand).performClick();
		settle();
		List<String> picked = brands.subList(0, 5);
		for (String name : names(page)) {
			assertTrue(name, picked.contains(name.split(" ")[0]));
		}
		for (String brand : picked) {
			assertTrue(text(page, R.id.tv_the_brand), text(page, R.id.tv_the_brand).contains(brand));
		}

		// unpicking them all and confirming again lifts the brand filter
		tapUntil("the brand popup again", page.findViewById(R.id.fl_the_brand), () -> popup() != null && popup().isShowing());
		content = popup().getContentView();
		runFor(200);
		for (String brand : picked) {
			tap(content.findViewById(R.id.gv_style), brand);
		}
		content.findViewById(R.id.i_determine_brand).performClick();
		settle();
		assertEquals("品牌", text(page, R.id.tv_the_brand));
		assertFalse(names(page).stream().allMatch(name -> picked.contains(name.split(" ")[0])));
	}

	@Test
	public void sidePanelFiltersByPropertyAndPrice() {
		ProductListController page = openCategory("坚果炒货");
		BLDialog panel = openPanel(page);
		AbsListView list = (AbsListView) panel.findViewById(R.id.i_ch_list_screen);
		assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("品牌", "相关分类")));
		scrollTo(list, "进口");
		tap(list, "进口");
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		assertEquals("[Kirkland 混合坚果 1.13kg]", names(page).toString());

		panel = openPanel(page);
		scrollTo((AbsListView) panel.findViewById(R.id.i_ch_list_screen), "进口");
		tap(panel.findViewById(R.id.i_ch_list_screen), "进口"); // off again
		((EditText) panel.findViewById(R.id.i_BL_floor_price)).setText("30");
		((EditText) panel.findViewById(R.id.i_BL_ceiling_price)).setText("50");
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		assertEquals(7, rows(page).size());
		for (RowsBean r : rows(page)) {
			double price = Double.parseDouble(r.getMarketPrice());
			assertTrue(r.getGoodsMsg(), price >= 30 && price <= 50);
		}
	}

	@Test
	public void sidePanelRowsUnfoldAndFoldEachOnItsOwn() {
		BLDialog panel = openPanel(openCategory("坚果炒货"));
		AbsListView list = (AbsListView) panel.findViewById(R.id.i_ch_list_screen);
		scrollTo(list, "规格");
		View pack = rowOf(list, find(list, "包装"));
		assertEquals(null, find(pack, "散装")); // the fourth value waits behind the arrow
		pack.findViewById(R.id.i_item_iv_all).performClick();
		runFor(100);
		assertTrue(texts(pack).toString(), find(pack, "散装") != null);
		rowOf(list, find(list, "规格")).findViewById(R.id.i_item_iv_all).performClick();
		pack.findViewById(R.id.i_item_iv_all).performClick();
		runFor(100);
		assertEquals(null, find(pack, "散装"));
	}

	@Test
	public void allBrandsPageByHotAndByLetter() {
		ProductListController page = openCategory("坚果炒货");
		BLDialog panel = openPanel(page);
		tap(panel.findViewById(R.id.i_ch_list_screen), "品牌");
		Dialog brands = ShadowDialog.getLatestDialog();
		runFor(200);
		View list = brands.findViewById(R.id.i_brand_heat_and_letter_search);
		// hot order: sales of the brand's goods in 坚果炒货, summed
		assertEquals(Arrays.asList("良品铺子", "洽洽", "三只松鼠"), texts(list).subList(0, 3));
		brands.findViewById(R.id.i_fl_letter_brand).performClick();
		runFor(200);
		// letter order: by pinyin (百草味 BAICAOWEI first) with a letter heading each group
		assertEquals(Arrays.asList("B", "百草味", "G", "甘源", "H", "憨豆熊", "华味亨", "K", "Kirkland"), texts(list).subList(0, 9));
		tap(list, "Kirkland");
		brands.findViewById(R.id.i_brand_determine).performClick();
		runFor(200);
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		assertEquals("[Kirkland 混合坚果 1.13kg]", names(page).toString());
	}

	@Test
	public void relatedCategoryNarrowsTheSearch() {
		ProductListController page = search("巧克力");
		assertEquals(8, rows(page).size());
		BLDialog panel = openPanel(page);
		tap(panel.findViewById(R.id.i_ch_list_screen), "相关分类");
		Dialog categories = ShadowDialog.getLatestDialog();
		runFor(200);
		android.widget.ExpandableListView groups = (android.widget.ExpandableListView) categories.findViewById(R.id.i_list_heat_search);
		groups.performItemClick(groups.getChildAt(0), 0, 0); // 休闲零食
		runFor(200);
		assertTrue(texts(groups).toString(), texts(groups).containsAll(Arrays.asList("饼干糕点", "糖果巧克力")));
		View child = rowOf(groups, find(groups, "饼干糕点"));
		int flat = groups.getPositionForView(child);
		groups.performItemClick(child, flat, groups.getItemIdAtPosition(flat));
		runFor(200);
		assertTrue(texts(panel.findViewById(R.id.i_ch_list_screen)).contains("饼干糕点"));
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		assertEquals("[好丽友 巧克力派 12枚, 奥利奥 威化饼干 巧克力味 174g]", names(page).toString());
	}

	@Test
	public void switchesBetweenListAndGrid() {
		ProductListController page = openCategory("坚果炒货");
		AbsListView grid = (AbsListView) page.findViewById(R.id.show_by_grid);
		page.findViewById(R.id.change_list_style).performClick();
		runFor(200);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.show_by_list).getVisibility());
		assertEquals(20, grid.getCount());
		assertTrue(texts(grid).contains("三只松鼠 每日坚果 750g/30袋"));
		page.findViewById(R.id.change_list_style).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.show_by_list).getVisibility());
	}

	@Test
	public void loadsMoreUntilTheEndFooter() {
		ProductListController page = openCategory("坚果炒货");
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		scrollToEnd(list);
		waitFor("the second page", () -> rows(page).size() == 24);
		assertEquals("2", listRequest(1).getAsJsonObject("searchInfo").getAsJsonObject("pageModel").get("pageNo").getAsString());
		scrollToEnd(list);
		assertEquals("--没有更多啦--", text(page, R.id.prompt_information));
		assertTrue(find(list, "--没有更多啦--") != null);
		assertEquals(2, GoodsListApi.LIST_REQUESTS.size());
		assertEquals("3/3", text(page, R.id.i_number_of_entries)); // 24 goods, 10 a page
	}

	@Test
	public void backToTopScrollsUp() {
		ProductListController page = openCategory("坚果炒货");
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		swipeUp(list);
		swipeUp(list);
		assertEquals(View.VISIBLE, page.findViewById(R.id.i_top_right).getVisibility());
		page.findViewById(R.id.i_top_right).performClick();
		runFor(1500);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void addsAListedGoodsToTheCartAndTheIconFollowsTheCart() throws Exception {
		logInWithEmptyCart("token-100002");
		ProductListController page = search("碧根果");
		ImageView cart = (ImageView) page.findViewById(R.id.i_shopping_cart);
		waitFor("the empty cart icon (250)", () -> imageOf(cart) == R.drawable.i_shopping_cart_no);
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		waitFor("the goods", () -> !names(page).isEmpty());
		assertEquals("三只松鼠 碧根果 218g", names(page).get(0));
		list.getChildAt(0).findViewById(R.id.ImageV_gouwuche).performClick();
		waitFor("the cart's answer", () -> "添加购物车商品成功".equals(ShadowToast.getTextOfLatestToast()));

		// the list opened again asks the cart (250) when it shows
		Activity again = start(page.getIntent());
		ImageView icon = (ImageView) again.findViewById(R.id.i_shopping_cart);
		waitFor("the filled cart icon (250)", () -> imageOf(icon) == R.drawable.i_shopping_cart);
	}

	@Test
	public void rowOpensTheGoodsDetail() throws Exception {
		ProductListController page = openCategory("坚果炒货");
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = nextStarted("the goods detail");
		assertEquals("cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.IBLCommodityMainViewController",
				detail.getComponent().getClassName());
		assertEquals("600102", new JSONObject(detail.getStringExtra("params")).getString("goodsid"));
	}

	@Test
	public void retryAfterAnError() {
		// the service is down until the retry (a late list request of an earlier test would use up an outage of one)
		GoodsListApi.OUTAGE.set(Integer.MAX_VALUE);
		ProductListController page = openCategory("坚果炒货");
		// the page's other requests may answer (and close the progress dialog) before the list's failure
		waitFor("the error layout", () -> page.findViewById(R.id.net_error_layout).getVisibility() == View.VISIBLE);
		assertTrue(rows(page).isEmpty());
		GoodsListApi.OUTAGE.set(0);
		page.findViewById(R.id.retry_ly).performClick();
		settle();
		assertEquals(View.GONE, page.findViewById(R.id.net_error_layout).getVisibility());
		assertEquals(20, rows(page).size());
	}
}
