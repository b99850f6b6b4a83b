/*
 * Drives the search overlay on a launched app: each test opens it from the category tab's search
 * field, types or taps, and checks the keyword that the started goods-list activity carries.
 * openSearch must run first in every test, because it sets the launch preference, launches,
 * switches tabs and stores the main activity, the search view and its text box in the fields every
 * other helper reads. searchKeyOf reads the started intent's params JSON, and recent reads the
 * texts of the history row.
 */
package cn.com.ixrarex.bailianmobile.view.widget.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;

/**
 * The search box over MainPage's tabs (BLSearchView), opened from the 分类 tab's search field:
 * hot words (261), suggestions (11), the deployed hint (204, resource 1335) and the history file.
 */
public class SearchTest extends AppTest {

	/**
	 * Class the search's started intent must target; searchKeyOf checks it before it reads the
	 * params extra.
	 */
	private static final String GOODS_LIST = "cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListController";

	/**
	 * Set by openSearch and replaced each time it runs, so after a relaunch the helpers act on the
	 * new activity's views.
	 */
	private Activity main;
	private BLSearchView search;
	private EditText box;

	/** The start as after the first run, the 分类 tab, then a tap on its search field. */
	private void openSearch() {
		// commit writes synchronously, so the preference is stored before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		// Takes the main page's intent from the started queue and starts it; the rest of the test
		// works inside this activity.
		main = start(nextStarted("the main page"));
		main.findViewById(R.id.tab_radio_02).performClick();
		// Lets the tab switch and its fragment settle before tapSearchField looks the category
		// fragment up by its tag.
		runFor(100);
		tapSearchField();
		search = (BLSearchView) main.findViewById(R.id.searchView);
		box = (EditText) search.findViewById(R.id.search_text);
		assertEquals(View.VISIBLE, search.getVisibility());
	}

	/**
	 * Types text, lets the suggestions (11) come as a person would see them, then the enter key
	 * (a newline in the box, as the keyboard gives it).
	 */
	private void typeAndEnter(String text) {
		box.setText(text);
		enter();
	}

	private void enter() {
		// An empty box brings no suggestions, so waiting for them would never end; an empty search
		// goes straight to enter.
		if (box.getText().length() > 0) {
			View middle = search.findViewById(R.id.middle_layout);
			// Showing the suggestion list hides middle_layout, as
			// suggestionsOfTypedTextOpenTheChosenOne asserts, so GONE means the suggestions have
			// arrived before the enter key is sent.
			waitFor("the suggestions", () -> middle.getVisibility() == View.GONE);
		}
		box.append("\n");
	}

	/**
	 * Fails unless the intent targets the goods list, then parses the params extra as a JSON
	 * string and returns its searchkey.
	 */
	private static String searchKeyOf(Intent goods) throws Exception {
		assertEquals(GOODS_LIST, goods.getComponent().getClassName());
		return new JSONObject(goods.getStringExtra("params")).getString("searchkey");
	}

	private List<String> recent() {
		return texts(search.findViewById(R.id.wwv_recent_search));
	}

	@Test
	public void typedKeywordOpensTheGoodsListWithSearchKey() throws Exception {
		openSearch();
		typeAndEnter("牛奶");
		assertEquals("牛奶", searchKeyOf(nextStarted("the goods list")));
		// A finished search hides the overlay, so the next search must tap the field again.
		assertEquals(View.GONE, search.getVisibility());

		// back on the tab, the box opens empty with the keyword among the recent searches
		tapSearchField();
		// The box does not keep the last keyword; the typed text goes only into the history.
		assertEquals("", box.getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.middle_layout).getVisibility());
		assertEquals(Arrays.asList("牛奶"), recent());
	}

	private void tapSearchField() {
		// Depends on the category fragment having been added under the tag "category";
		// findFragmentByTag gives null otherwise.
		main.getFragmentManager().findFragmentByTag("category").getView().findViewById(R.id.category_et).performClick();
		runFor(100);
	}

	@Test
	public void keywordIsCutTo15Characters() throws Exception {
		openSearch();
		// Seventeen characters are typed, ten and then seven; the box keeps the first 15, so 己 and
		// 庚 are dropped before enter.
		box.setText("一二三四五六七八九十甲乙丙丁戊己庚");
		assertEquals("一二三四五六七八九十甲乙丙丁戊", box.getText().toString());
		enter();
		assertEquals("一二三四五六七八九十甲乙丙丁戊", searchKeyOf(nextStarted("the goods list")));
	}

	@Test
	public void hotWordsShowHottestFirstAndOpenTheirSearch() throws Exception {
		openSearch();
		View hot = search.findViewById(R.id.hot);
		// data/search.json: the 16 words of page type "search", channel 1, by heat
		waitFor("the hot words", () -> texts(hot).size() == 16);
		assertEquals(Arrays.asList("牛奶", "大闸蟹", "进口水果"), texts(hot).subList(0, 3));
		// These two words must be left out of the hot list.
		assertTrue(!texts(hot).contains("保健品") && !texts(hot).contains("奶粉"));
		((android.view.ViewGroup) hot).getChildAt(1).performClick();
		assertEquals("大闸蟹", searchKeyOf(nextStarted("the goods list")));
	}

	@Test
	public void historyKeepsNewWordsFirstWithoutRepeatsAndClears() throws Exception {
		openSearch();
		// Before any search the history row is empty, the empty-history view shows and the trash
		// icon is hidden.
		assertTrue(recent().isEmpty());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_unsearch).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.iv_trash).getVisibility());
		// Traced: 牛奶 gives [牛奶], 大米 gives [大米, 牛奶], and the repeated 牛奶 is neither added again nor
		// moved, leaving [大米, 牛奶].
		for (String word : new String[] { "牛奶", "大米", "牛奶" }) {
			tapSearchField();
			typeAndEnter(word);
			// Consumes each search's started intent, so the next nextStarted sees a later one.
			nextStarted("the goods list of " + word);
		}

		// a later start reads the history file
		openSearch();
		assertEquals(Arrays.asList("大米", "牛奶"), recent());
		assertEquals(View.GONE, search.findViewById(R.id.ll_unsearch).getVisibility());
		// a recent word searches again
		((android.view.ViewGroup) search.findViewById(R.id.wwv_recent_search)).getChildAt(1).performClick();
		assertEquals("牛奶", searchKeyOf(nextStarted("the goods list")));

		tapSearchField();
		search.findViewById(R.id.iv_trash).performClick();
		assertTrue(recent().isEmpty());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_unsearch).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.iv_trash).getVisibility());
		// A fresh launch proves the clear reached storage and not only the view.
		openSearch();
		assertTrue("cleared for good", recent().isEmpty());
	}

	@Test
	public void suggestionsOfTypedTextOpenTheChosenOne() throws Exception {
		openSearch();
		ListView suggestions = (ListView) search.findViewById(R.id.shoplist);
		box.setText("牛奶");
		// data/search.json: the keywords containing 牛奶, those starting with it first
		waitFor("the suggestions", () -> texts(suggestions).contains("牛奶 纯牛奶"));
		// The first row gives its keyword, then its result count.
		assertEquals(Arrays.asList("牛奶", "共128个结果"), texts(suggestions).subList(0, 2));
		assertEquals(6, suggestions.getAdapter().getCount());
		assertEquals(View.GONE, search.findViewById(R.id.middle_layout).getVisibility());

		// Each row gives two texts, keyword then count, so halving the text index gives the row;
		// for example text index 4 is row 2.
		int position = texts(suggestions).indexOf("牛奶 纯牛奶") / 2;
		// The row's view, its position and the position again as the id are passed, as a real tap
		// on that row would deliver them.
		suggestions.performItemClick(suggestions.getChildAt(position), position, position);
		assertEquals("牛奶 纯牛奶", searchKeyOf(nextStarted("the goods list")));
	}

	@Test
	public void emptySearchOpensTheDeployedHint() throws Exception {
		openSearch();
		// 204, resource 1335 (data/resources_search.json): its name, cut to 15 characters
		waitFor("the deployed hint", () -> "大闸蟹 限时特惠 满199减3...".equals(String.valueOf(box.getHint())));
		// An empty box makes enter skip the suggestion wait, so the search takes the hint's action
		// instead of a typed keyword.
		typeAndEnter("");
		// BLResourceItemClickHandler: jump type 7 searches its jumpUrl
		assertEquals("大闸蟹", searchKeyOf(nextStarted("the hint's goods list")));
	}
}
