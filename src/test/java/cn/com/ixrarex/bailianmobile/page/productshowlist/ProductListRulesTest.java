/*
 * Exercises the goods list's edge cases end to end through the static helpers of ProductListTest:
 * keyword misses, paging after a filter change, what the side panel sends for each property, reset
 * and half-filled price ranges, the five-brand cap and letter order, and the cart button when
 * logged out or holding a token the server rejects. Each test starts from freshState, so the
 * request log is empty and nobody is logged in. It then drives the screen by clicks and swipes. It
 * checks both the rows the list adapter holds and the JSON of the newest request GoodsListApi
 * recorded. Expected counts come from the stub data, with 20 rows to a page.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.listRequest;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.names;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.openCategory;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.openPanel;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.rows;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.scrollTo;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.scrollToEnd;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.search;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.settle;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.tap;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.text;
import static cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.IBLPriceVC.BLDialog;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.data.entity.BLUserInfo;
import stubserver.GoodsListApi;

/** The rules and error paths the goods list's jobs rest on (data/goodslist_goods.json). */
public class ProductListRulesTest extends AppTest {

	/**
	 * Runs before every test, so request indexes below start at zero and no login carries over
	 * from an earlier test.
	 */
	@Before
	public void freshServerAndNoLogin() {
		ProductListTest.freshState();
	}

	/**
	 * Parses the newest recorded list request and takes its searchInfo object, so callers must
	 * have let at least one request through first.
	 */
	private static JsonObject lastSearchInfo() {
		return listRequest(GoodsListApi.LIST_REQUESTS.size() - 1).getAsJsonObject("searchInfo");
	}

	/**
	 * Read as a string because the assertions compare it with "1" and "2".
	 */
	private static String lastPageNo() {
		return lastSearchInfo().getAsJsonObject("pageModel").get("pageNo").getAsString();
	}

	@Test
	public void keywordWithoutGoodsShowsTheServersTermOrTheEmptyPage() {
		// A keyword with no goods shows a two-line hint with the typed keyword and the server's
		// substitute term, and still fills one full page of 20 rows from that term.
		ProductListController page = search("坚果XYZ");
		// no goods hold 坚果XYZ; the server answers the goods of the closest name, 坚果炒货
		assertEquals(View.VISIBLE, page.findViewById(R.id.two_search).getVisibility());
		assertEquals("没有找到\"坚果XYZ\"的相关商品", text(page, R.id.search_alerts_one));
		assertEquals("\"坚果炒货\"", text(page, R.id.search_alerts_two));
		assertEquals(20, rows(page).size());

		// Tapping the keyword field reopens the search box; for a keyword the server finds nothing
		// for, the list frame and the hint must both hide and the empty-search layout show
		// instead.
		page.findViewById(R.id.guess_you_like).performClick();
		type((EditText) page.findViewById(R.id.searchView).findViewById(R.id.search_text), "qqqq");
		settle();
		assertTrue(rows(page).isEmpty());
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_search_related).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.fl_FrameLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.two_search).getVisibility());
	}

	@Test
	public void aFilterAfterLoadingMoreStartsAgainFromPageOne() {
		// 57 goods make pages of 20, 20 and 17, so one scroll to the end must bring the list to 40
		// rows before the filter is applied.
		ProductListController page = search("食品"); // the 57 goods under 食品饮料
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		scrollToEnd(list);
		waitFor("the second page", () -> rows(page).size() == 40);

		// Turning on the quick filter must restart paging: the next request asks for page 1, and
		// the list is replaced by the first 20 filtered rows instead of being appended to the 40
		// already shown.
		page.findViewById(R.id.fl_bl_self).performClick(); // 自营: 24 of them
		settle();
		assertEquals("1", lastPageNo());
		assertEquals(20, rows(page).size());
		// 24 filtered goods need exactly one more page of 4; that request naming page 2 shows the
		// counter restarted from 1 and did not carry on from the unfiltered page 2.
		scrollToEnd(list);
		waitFor("the second page of the 自营 goods", () -> rows(page).size() == 24);
		assertEquals("2", lastPageNo());
		// Counting distinct names catches a page fetched twice or rows left over from before the
		// filter: 24 rows must give 24 different names.
		assertEquals(24, new HashSet<>(names(page)).size());
	}

	@Test
	public void panelSendsEachPropertyOnlyItsOwnValues() {
		ProductListController page = openCategory("坚果炒货");
		BLDialog panel = openPanel(page);
		AbsListView list = (AbsListView) panel.findViewById(R.id.i_ch_list_screen);
		// The value rows can lie below the panel's visible area, so the list is swiped until the
		// row exists before it is tapped.
		scrollTo(list, "国产");
		tap(list, "国产");
		scrollTo(list, "袋装");
		tap(list, "袋装");
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		// Each property key must carry only its own picked value, followed by a comma. Exactly two
		// keys means no value crossed into another group and no empty group was sent.
		JsonObject props = lastSearchInfo().getAsJsonObject("props");
		assertEquals("origin_cn,", props.get("origin").getAsString());
		assertEquals("pack_bag,", props.get("pack").getAsString());
		assertEquals(2, props.size());
		assertEquals(15, rows(page).size());
	}

	@Test
	public void panelResetClearsWithoutARequestAndAFloorAloneIsRefused() {
		ProductListController page = openCategory("坚果炒货");
		BLDialog panel = openPanel(page);
		// Confirming the panel with the self-run option must also mark the page's own quick-filter
		// tab as selected.
		panel.findViewById(R.id.i_BL_self).performClick();
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		assertEquals(7, rows(page).size());
		assertTrue(((SelectStateTextView) page.findViewById(R.id.tv_bl_self)).getSelectState());

		panel = openPanel(page);
		// Counts the recorded requests before reset; reset only clears choices, so the count must
		// be unchanged after 200 ms.
		int sent = GoodsListApi.LIST_REQUESTS.size();
		panel.findViewById(R.id.i_ch_screening_reset).performClick();
		runFor(200);
		assertEquals(sent, GoodsListApi.LIST_REQUESTS.size());
		((EditText) panel.findViewById(R.id.i_BL_floor_price)).setText("30");
		// A floor price with no ceiling is refused by toast. The newest request then has neither
		// props nor yunType, the list shows a first page of 20, and the tab is off, so the reset
		// also dropped the self-run choice.
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		assertEquals("最高价不能为空", ShadowToast.getTextOfLatestToast());
		// The JSON itself is the failure message, so a failing run shows what was sent.
		assertFalse(lastSearchInfo().toString(), lastSearchInfo().has("props"));
		assertFalse(lastSearchInfo().has("yunType"));
		assertEquals(20, rows(page).size());
		assertFalse(((SelectStateTextView) page.findViewById(R.id.tv_bl_self)).getSelectState());
	}

	@Test
	public void letterTabSortsByPinyinAndTakesAtMostFiveBrands() {
		ProductListController page = openCategory("坚果炒货");
		BLDialog panel = openPanel(page);
		tap(panel.findViewById(R.id.i_ch_list_screen), "品牌");
		Dialog brands = ShadowDialog.getLatestDialog();
		brands.findViewById(R.id.i_fl_letter_brand).performClick();
		runFor(200);
		ListView list = (ListView) brands.findViewById(R.id.i_brand_heat_and_letter_search);
		ListAdapter adapter = list.getAdapter();
		// Rows are built through the adapter rather than from the visible children, so the whole
		// list is checked without scrolling; a heading is added only where the row's title view is
		// visible.
		List<String> rows = new ArrayList<>(); // as the list shows them scrolled through: heading letter, name
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.i_heat_and_letter_title).getVisibility() == View.VISIBLE) {
				rows.add(text(row, R.id.i_heat_and_letter_title));
			}
			rows.add(text(row, R.id.i_heat_and_letter_name));
		}
		// Within each letter the names follow pinyin; the Latin name sits under K, and the name
		// that starts with a digit falls in the # group at the end.
		assertEquals(Arrays.asList("B", "百草味", "G", "甘源", "H", "憨豆熊", "华味亨", "K", "Kirkland", "L", "来伊份", "良品铺子",
				"楼兰蜜语", "Q", "洽洽", "S", "三只松鼠", "W", "沃隆", "X", "新农哥", "Y", "姚生记", "#", "7号果园"), rows);

		// Six brands are tapped; the sixth is refused with the cap toast, so the first five stay
		// picked.
		for (String name : Arrays.asList("百草味", "甘源", "憨豆熊", "华味亨", "Kirkland", "来伊份")) {
			tap(list, name);
		}
		assertEquals("最多选五个品牌", ShadowToast.getTextOfLatestToast());
		// at five a picked brand can still be dropped, and its row shows it, then picked again
		tap(list, "百草味");
		View check = ((View) find(list, "百草味").getParent()).findViewById(R.id.i_heat_and_letter_check);
		assertFalse(((SelectStateImageView) check).getSelectState());
		tap(list, "百草味");
		brands.findViewById(R.id.i_brand_determine).performClick();
		runFor(200);
		panel.findViewById(R.id.i_ch_screening_determination).performClick();
		settle();
		String sent = lastSearchInfo().getAsJsonObject("props").get("displayBrandSid").getAsString();
		// Compared as sets because 百草味 was dropped and picked again, which can change the order of
		// the sent ids; exactly five ids must be sent.
		assertEquals(new HashSet<>(Arrays.asList("B103", "B111", "B112", "B110", "B113")), new HashSet<>(Arrays.asList(sent.split(","))));
	}

	@Test
	public void loggedOutCartTapAsksToLogInFirst() {
		ProductListController page = search("碧根果");
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		// Taps the cart image in the first visible row; with no user in AppContext the page
		// toasts, shows the overlay layer, and later starts PageContainer on the login route.
		list.getChildAt(0).findViewById(R.id.ImageV_gouwuche).performClick();
		assertEquals("请先登陆下吧,亲!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.i_home_mongolia_layer).getVisibility());
		Intent login = nextStarted("the login page, 3 s later");
		assertEquals(PageContainer.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("pageId"));
	}

	@Test
	public void anExpiredLoginGetsTheServersAnswerOnAddToCart() {
		// member 100001 with a token the server no longer knows
		AppContext.getInstance().setUserInfo(new Gson().fromJson("{\"member_id\":\"100001\",\"member_token\":\"token-expired\"}", BLUserInfo.class));
		// The stub server does not know this token, so adding to the cart is refused.
		ProductListController page = search("碧根果");
		ListView list = (ListView) page.findViewById(R.id.show_by_list);
		// The refusal text sits in the toast's own view, so the test searches that view's texts
		// instead of using getTextOfLatestToast.
		list.getChildAt(0).findViewById(R.id.ImageV_gouwuche).performClick();
		// BLToast: the message in a toast view of its own
		waitFor("the cart's refusal", () -> ShadowToast.getLatestToast() != null
				&& texts(ShadowToast.getLatestToast().getView()).contains("登录已失效，请重新登录"));
	}
}
