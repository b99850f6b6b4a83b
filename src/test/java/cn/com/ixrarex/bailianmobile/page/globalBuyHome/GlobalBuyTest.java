package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter.GlobalBuyHotGoodsAdapter;
import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.GlobalBuyClassification;
import cn.com.ixrarex.bailianmobile.page.globalBuyTwoCategory.GlobalBuyTwoLevelPage;
import cn.com.ixrarex.bailianmobile.utils.GlobalBuyUtil;
import cn.com.ixrarex.data.entity.BLGoods;
import stubserver.GlobalBuyApi;

/**
 * The global-buy pages as a person reaches them: the 发现 tab's 全球购 entry opens the global-buy
 * home, its 分类 button the category list, whose second-level names open the second-level page.
 * data/globalbuy_goods.json decides the goods: 14 of the home's shop 9999112394 (pages of 10), 12 of
 * 母婴用品 (shop 9999112415), 6 of 美妆个护, 5 of 家居生活.
 */
public class GlobalBuyTest extends AppTest {

	private static final String PAGE = "cn.com.ixrarex.bailianmobile.page.";
	private static final String GOODS_DETAIL = PAGE + "mallcommoditydetailv2.IBLCommodityMainViewController";
	private static final String GOODS_LIST = PAGE + "productshowlist.ProductListController";
	static final List<String> TABS = Arrays.asList("精选", "美妆个护", "母婴用品", "食品保健", "家居生活");
	/** The home shop 9999112394's goods by pages of 10. */
	static final String[] HOME_PAGE_1 = {"1001001", "1001002", "1001003", "1001006", "1002001", "1002002", "1002005",
			"1003001", "1003002", "1003004"};
	static final String[] HOME_PAGES_1_2 = {"1001001", "1001002", "1001003", "1001006", "1002001", "1002002", "1002005",
			"1003001", "1003002", "1003004", "1003006", "1004001", "1004002", "1004004"};

	@Before
	public void noOutageNoCategoriesYet() {
		freshState();
	}

	static void freshState() {
		GlobalBuyApi.OUTAGE.set(0);
		// the app process is new in each test: no category list fetched yet, no category chosen
		GlobalBuyUtil.getGlobalBuyUtil().setClassList(null);
		GlobalBuyUtil.getGlobalBuyUtil().setNow_categoryid("");
	}

	/** The start as after the first run: the 发现 tab's entries. */
	static View discovery() {
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		Activity main = start(nextStarted("the main page"));
		main.findViewById(R.id.tab_radio_03).performClick();
		runFor(100);
		return main.getFragmentManager().findFragmentByTag("Discovery").getView();
	}

	/** The 发现 tab's 全球购 entry. */
	static Activity openHome() {
		discovery().findViewWithTag("全球购").performClick();
		Intent home = nextStarted("the global-buy home");
		assertEquals(GlobalBuyController.class.getName(), home.getComponent().getClassName());
		return start(home);
	}

	private static int count(Activity page, int id) {
		View v = page.findViewById(id);
		if (v instanceof ViewPager) {
			return ((ViewPager) v).getAdapter() == null ? 0 : ((ViewPager) v).getAdapter().getCount();
		}
		return ((android.widget.AdapterView<?>) v).getAdapter() == null ? 0 : ((android.widget.AdapterView<?>) v).getAdapter().getCount();
	}

	static void waitForCount(Activity page, String what, int id, int n) {
		waitFor(what + " (" + n + ")", () -> count(page, id) == n);
	}

	/** The ids of the goods the hot-goods grid shows (each cell shows its row's first goods). */
	private static List<String> shownGoods(Activity page) {
		List<String> ids = new ArrayList<>();
		for (List<BLGoods> row : ((GlobalBuyHotGoodsAdapter) ((GridView) page.findViewById(R.id.globalbuy_gv_hotgoods)).getAdapter()).getGoodslist()) {
			ids.add(row.get(0).getGoodsId());
		}
		return ids;
	}

	static void waitForGoods(Activity page, String what, String... ids) {
		waitFor(what + " " + Arrays.asList(ids), () -> shownGoods(page).equals(Arrays.asList(ids)));
	}

	/** A tap on the index-th child of the view id names, once it is laid out. */
	private static Intent tapChild(Activity page, int id, int index, String what) {
		ViewGroup group = (ViewGroup) page.findViewById(id);
		waitFor(what + " laid out", () -> group.getChildCount() > index);
		group.getChildAt(index).performClick();
		return nextStarted(what);
	}

	private static String param(Intent page, String name) throws Exception {
		return new JSONObject(page.getStringExtra("params")).getString(name);
	}

	static List<String> tabs(Activity page) {
		return texts(page.findViewById(R.id.class_title));
	}

	/** Scrolls to the end of the page and pulls it up with a finger, as far as the pull view loads more. */
	static void pullUp(Activity page) {
		PullToRefreshBase<?> pull = startPullUp(page);
		waitFor("the pull to settle", () -> !pull.isRefreshing());
	}

	/** pullUp without waiting for what the pull asks for. */
	@SuppressWarnings("rawtypes")
	static PullToRefreshBase startPullUp(Activity page) {
		PullToRefreshBase pull = (PullToRefreshBase) page.findViewById(R.id.globalbuy_pull_refresh_scrollview);
		ScrollView inner = (ScrollView) pull.getRefreshableView();
		waitFor("the page laid out", () -> pull.getHeight() > 0 && inner.getChildCount() > 0);
		// scrolls until the end stays in sight (pictures still arriving make the page taller)
		waitFor("the end of the page", () -> {
			int end = inner.getChildAt(0).getHeight() - inner.getHeight();
			boolean atEnd = inner.getScrollY() >= end;
			inner.scrollTo(0, end);
			return atEnd;
		});
		float x = pull.getWidth() / 2f;
		float y = pull.getHeight() * 0.8f;
		long down = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 12; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * pull.getHeight() * 0.05f, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 12 * pull.getHeight() * 0.05f, 0));
		return pull;
	}

	// ------------------------------------------------------------------ 1. the global-buy home

	@Test
	public void homeShowsCarouselRecommendationsPagedHotGoodsAndCategoryTabs() throws Exception {
		Activity home = openHome();
		// resource 20160801: three slides; 20160802: three rows, each with its category's goods
		waitForCount(home, "the carousel", R.id.globalbuy_ad_slider, 3);
		waitForCount(home, "the recommendation rows", R.id.recommend_layout, 3);
		waitForCount(home, "the hot goods", R.id.globalbuy_gv_hotgoods, 10);
		waitFor("the category tabs", () -> tabs(home).equals(TABS));
		assertEquals(View.VISIBLE, home.findViewById(R.id.advertisement).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.two_page).getVisibility());
		List<String> shown = texts(home.findViewById(R.id.globalbuy_pull_refresh_scrollview));
		assertTrue(shown.toString(), shown.contains("日本进口 保湿化妆水 200ml"));

		// the first row's goods (category 9999112401: five goods, then the row's own "more" cell)
		RecyclerView row = (RecyclerView) ((ListView) home.findViewById(R.id.recommend_layout)).getChildAt(0).findViewById(R.id.recyclerView);
		assertEquals(6, row.getAdapter().getItemCount());

		// the hot goods by pages of 10: a pull from the end loads the last four, then the list ends
		// (a short page: the next pull asks nothing and says so)
		waitForGoods(home, "the hot goods' first page", HOME_PAGE_1);
		pullUp(home);
		waitForGoods(home, "the hot goods' second page", HOME_PAGES_1_2);
		pullUp(home);
		runFor(500);
		assertEquals(Arrays.asList(HOME_PAGES_1_2), shownGoods(home));
		// the footer (shown as the finger pulls) now says the list has ended
		assertEquals(home.getString(R.string.to_the_end), ((TextView) home.findViewById(R.id.globalbuy_pull_refresh_scrollview)
				.findViewById(R.id.pull_to_refresh_text)).getText().toString());

		// taps: a hot goods, the row's picture, the classification button
		assertEquals("1001001", param(tapChild(home, R.id.globalbuy_gv_hotgoods, 0, "the goods detail"), "goodsid"));
		ViewGroup firstRow = (ViewGroup) ((ListView) home.findViewById(R.id.recommend_layout)).getChildAt(0);
		firstRow.findViewById(R.id.img_layout).performClick();
		Intent list = nextStarted("the row's goods list");
		assertEquals(GOODS_LIST, list.getComponent().getClassName());
		assertEquals("9999112401-商品列表", param(list, "categoryid"));
		home.findViewById(R.id.classification_img).performClick();
		assertEquals(GlobalBuyClassification.class.getName(), nextStarted("the categories").getComponent().getClassName());
	}

	@Test
	public void carouselSlideAndGoodsOpenTheirDetail() throws Exception {
		Activity home = openHome();
		waitForCount(home, "the carousel", R.id.globalbuy_ad_slider, 3);
		ViewPager slider = (ViewPager) home.findViewById(R.id.globalbuy_ad_slider);
		waitFor("the slides laid out", () -> slider.getChildCount() > 0);
		View current = null;
		for (int i = 0; i < slider.getChildCount(); i++) {
			if (slider.getChildAt(i).getLeft() - slider.getScrollX() == 0) {
				current = slider.getChildAt(i);
			}
		}
		current.performClick();
		Intent detail = nextStarted("the slide's goods");
		assertEquals(GOODS_DETAIL, detail.getComponent().getClassName());
		assertEquals("1001001", param(detail, "goodsid"));
	}

	@Test
	public void searchOpensTheGoodsListWithTheKeyword() throws Exception {
		Activity home = openHome();
		View search = home.findViewById(R.id.search);
		home.findViewById(R.id.search_img).performClick();
		assertEquals(View.VISIBLE, search.getVisibility());
		EditText box = (EditText) search.findViewById(R.id.search_text);
		box.setText("奶粉");
		View middle = search.findViewById(R.id.middle_layout);
		waitFor("the suggestions", () -> middle.getVisibility() == View.GONE);
		box.append("\n");
		Intent list = nextStarted("the goods list");
		assertEquals(GOODS_LIST, list.getComponent().getClassName());
		assertEquals("奶粉", param(list, "searchkey"));
		assertEquals(View.GONE, search.getVisibility());
	}

	@Test
	public void categoryTabShowsItsSecondLevelThenSelectedReturns() throws Exception {
		Activity home = openHome();
		waitForCount(home, "the hot goods", R.id.globalbuy_gv_hotgoods, 10);
		waitFor("the category tabs", () -> tabs(home).equals(TABS));
		ViewGroup titles = (ViewGroup) home.findViewById(R.id.class_title);
		titles.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.two_page).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.recommend_layout).getVisibility());
		// 美妆个护: its three second-level categories, its banner (20160812), goods of shop 9999112414
		assertEquals(3, count(home, R.id.form_view));
		waitForCount(home, "美妆个护's goods", R.id.globalbuy_gv_hotgoods, 6);
		waitFor("the banner", () -> home.findViewById(R.id.img_shop).getVisibility() == View.VISIBLE);
		waitForCount(home, "美妆个护's carousel", R.id.globalbuy_ad_slider, 2);
		home.findViewById(R.id.img_shop).performClick();
		assertEquals("1001002", param(nextStarted("the banner's goods"), "goodsid"));
		Intent sub = tapChild(home, R.id.form_view, 0, "the sub-category's goods");
		assertEquals("9999112501", param(sub, "categoryid"));

		titles.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.recommend_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.two_page).getVisibility());
		assertEquals(10, count(home, R.id.globalbuy_gv_hotgoods));
		assertEquals(3, count(home, R.id.globalbuy_ad_slider));
	}

	// ------------------------------------------------------------------ 2. all categories

	/** The index-th second-level name of a category row (the tag flow wraps each in a TagView). */
	private static View secondLevelName(View row, int index) {
		return ((ViewGroup) ((ViewGroup) row.findViewById(R.id.two_class)).getChildAt(index)).getChildAt(0);
	}

	static Activity openCategories(Activity home) {
		home.findViewById(R.id.classification_img).performClick();
		return start(nextStarted("the categories"));
	}

	@Test
	public void categoriesListTheirNamesAndOpenTheirPages() throws Exception {
		Activity home = openHome();
		waitFor("the category tabs", () -> tabs(home).equals(TABS));
		Activity categories = openCategories(home);
		waitForCount(categories, "the category rows", R.id.list, 4);
		ListView list = (ListView) categories.findViewById(R.id.list);
		waitFor("the rows laid out", () -> list.getChildCount() > 0);
		assertEquals(Arrays.asList("美妆个护", "面部护理", "彩妆香水", "洗护用品", "洁面", "化妆水", "面霜", "口红", "香水", "洗发水", "沐浴露"),
				texts(list.getChildAt(0)));

		// a third-level name opens its goods list
		((ViewGroup) list.getChildAt(0).findViewById(R.id.catalog)).getChildAt(0).performClick();
		Intent goods = nextStarted("洁面's goods");
		assertEquals(GOODS_LIST, goods.getComponent().getClassName());
		assertEquals("9999112601", param(goods, "categoryid"));
		// a second-level name opens the row's second-level page
		secondLevelName(list.getChildAt(1), 0).performClick();
		Intent second = nextStarted("母婴用品's page");
		assertEquals(GlobalBuyTwoLevelPage.class.getName(), second.getComponent().getClassName());
		assertEquals("9999112370", param(second, "categoryid"));
	}

	@Test
	public void categoryTitleGoesBackToThatTabOfTheHome() {
		Activity home = openHome();
		waitFor("the category tabs", () -> tabs(home).equals(TABS));
		waitForGoods(home, "the home's hot goods", HOME_PAGE_1);
		Activity categories = openCategories(home);
		ListView list = (ListView) categories.findViewById(R.id.list);
		waitFor("the rows laid out", () -> list.getChildCount() > 1);
		list.getChildAt(1).findViewById(R.id.title_layout).performClick();
		assertTrue(categories.isFinishing());
		// the home comes back to the front (restart, start, resume) on the chosen tab
		Instrumentation inst = ActivityThread.currentActivityThread().getInstrumentation();
		inst.callActivityOnRestart(home);
		inst.callActivityOnStart(home);
		inst.callActivityOnResume(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.two_page).getVisibility());
		assertEquals(3, count(home, R.id.form_view));
		// the first page of 母婴用品's shop 9999112415
		waitForGoods(home, "母婴用品's goods", "1002001", "1002002", "1002003", "1002004", "1002005", "1002006", "1002007",
				"1002008", "1002009", "1002010");
	}

	@Test
	public void failedCategoriesShowTheErrorLayoutAndRetryLoadsThem() {
		// the home's and the category page's first requests fail
		GlobalBuyApi.OUTAGE.set(2);
		Activity home = openHome();
		waitFor("the home's failed request", () -> GlobalBuyApi.OUTAGE.get() == 1);
		waitForCount(home, "the hot goods", R.id.globalbuy_gv_hotgoods, 10);
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.class_title)).getChildCount());
		Activity categories = openCategories(home);
		View error = categories.findViewById(R.id.net_error_layout);
		waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
		categories.findViewById(R.id.net_retry).performClick();
		waitForCount(categories, "the category rows", R.id.list, 4);
		assertEquals(View.GONE, error.getVisibility());
	}

	// ------------------------------------------------------------------ 3. the second-level page

	static Activity openSecondLevel(int row) {
		Activity home = openHome();
		Activity categories = openCategories(home);
		ListView list = (ListView) categories.findViewById(R.id.list);
		waitFor("the rows laid out", () -> list.getChildCount() > row);
		secondLevelName(list.getChildAt(row), 0).performClick();
		return start(nextStarted("the second-level page"));
	}

	@Test
	public void secondLevelPageShowsTabsGridBannerCarouselAndPagedGoods() throws Exception {
		Activity page = openSecondLevel(1);
		waitFor("the tabs", () -> tabs(page).equals(TABS));
		// 母婴用品: three sub-categories, banner 20160806, carousel 20160813, 12 goods by pages of 10
		waitForCount(page, "the sub-categories", R.id.form_view, 3);
		waitFor("the banner", () -> page.findViewById(R.id.img_shop).getVisibility() == View.VISIBLE);
		waitForCount(page, "the carousel", R.id.globalbuy_ad_slider, 2);
		waitForCount(page, "the hot goods", R.id.globalbuy_gv_hotgoods, 10);
		// a tab left while its next page is on the way: that page stays out of the next tab's grid
		ViewGroup titles = (ViewGroup) page.findViewById(R.id.class_title);
		PullToRefreshBase<?> pull = startPullUp(page);
		assertTrue(pull.isRefreshing());
		titles.getChildAt(4).performClick();
		waitForCount(page, "家居生活's goods", R.id.globalbuy_gv_hotgoods, 5);
		runFor(500);
		assertEquals(5, count(page, R.id.globalbuy_gv_hotgoods));
		assertFalse(pull.isRefreshing());
		titles.getChildAt(2).performClick();
		assertEquals(10, count(page, R.id.globalbuy_gv_hotgoods));
		pullUp(page);
		waitForCount(page, "the second page", R.id.globalbuy_gv_hotgoods, 12);
		// page 3 comes back without goods: the list ends, a further pull asks nothing
		pullUp(page);
		pullUp(page);
		runFor(500);
		assertEquals(12, count(page, R.id.globalbuy_gv_hotgoods));

		assertEquals("1002002", param(tapChild(page, R.id.globalbuy_gv_hotgoods, 1, "the goods detail"), "goodsid"));
		assertEquals("9999112511", param(tapChild(page, R.id.form_view, 0, "the sub-category's goods"), "categoryid"));
		page.findViewById(R.id.img_shop).performClick();
		assertEquals("1002002", param(nextStarted("the banner's goods"), "goodsid"));
	}

	@Test
	public void secondLevelTabsSwitchAndLeadBackHome() {
		Activity page = openSecondLevel(0);
		waitForCount(page, "美妆个护's goods", R.id.globalbuy_gv_hotgoods, 6);
		waitFor("the tabs", () -> tabs(page).equals(TABS));
		ViewGroup titles = (ViewGroup) page.findViewById(R.id.class_title);
		titles.getChildAt(4).performClick();
		assertEquals(2, count(page, R.id.form_view));
		waitForCount(page, "家居生活's goods", R.id.globalbuy_gv_hotgoods, 5);
		// back to 美妆个护: its goods again, from what the page kept
		titles.getChildAt(1).performClick();
		assertEquals(6, count(page, R.id.globalbuy_gv_hotgoods));

		titles.getChildAt(0).performClick();
		assertEquals(GlobalBuyController.class.getName(), nextStarted("the global-buy home").getComponent().getClassName());
		page.findViewById(R.id.return_img).performClick();
		assertEquals(MainPage.class.getName(), nextStarted("the main page").getComponent().getClassName());
	}
}
