/*
 * Writes PNG pictures of the global-buy screens under native graphics. Each method reaches a page
 * through GlobalBuyTest's static helpers and waits for the stub data's counts. It then runs the
 * app for a second so that pictures and layout settle, and shot() saves the window's decor view.
 * For scrolling pages it also saves the inner scroll view's whole content, which is taller than
 * the screen. Before each method the stub and the global-buy util are reset as in GlobalBuyTest,
 * and the disk cache is emptied.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.cache.BLCacheManager;

/**
 * Not a test: run on demand (-Dtest=GlobalBuyScreens) like AppStart. Reaches the global-buy pages
 * and the treasure box from the 发现 tab as GlobalBuyTest does and writes PNGs of each page filled
 * to target/screens/globalbuy-*.png (the scrolling pages also whole, top to bottom).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalBuyScreens extends AppTest {

	@Before
	public void freshState() {
		GlobalBuyTest.freshState();
		// Emptying the disk data means nothing kept on disk from an earlier run carries into the
		// pictures.
		BLCacheManager.instance().removeDiskData();
	}

	@Test
	public void home() throws Exception {
		Activity home = GlobalBuyTest.openHome();
		GlobalBuyTest.waitForCount(home, "the carousel", R.id.globalbuy_ad_slider, 3);
		GlobalBuyTest.waitForCount(home, "the recommendation rows", R.id.recommend_layout, 3);
		GlobalBuyTest.waitForGoods(home, "the hot goods", GlobalBuyTest.HOME_PAGE_1);
		GlobalBuyTest.waitFor("the category tabs", () -> GlobalBuyTest.tabs(home).equals(GlobalBuyTest.TABS));
		// The extra second lets images arrive after the counts are met, before the picture is
		// taken.
		runFor(1000);
		shot("globalbuy-1-home", home.getWindow().getDecorView());
		// scrolled gives the content view itself, so the picture covers the whole page rather than
		// only the visible part.
		shot("globalbuy-1-home-whole", scrolled(home));
		// the home's 母婴用品 tab: its second level in the home
		((ViewGroup) home.findViewById(R.id.class_title)).getChildAt(2).performClick();
		// Child 2 of the tabs is 母婴用品 in TABS' order (精选, 美妆个护, 母婴用品, …), and its first page fills
		// the grid with 10 goods.
		GlobalBuyTest.waitForCount(home, "母婴用品's goods", R.id.globalbuy_gv_hotgoods, 10);
		runFor(1000);
		shot("globalbuy-1-home-tab-whole", scrolled(home));
	}

	@Test
	public void categories() throws Exception {
		Activity categories = GlobalBuyTest.openCategories(GlobalBuyTest.openHome());
		GlobalBuyTest.waitForCount(categories, "the category rows", R.id.list, 4);
		ListView list = (ListView) categories.findViewById(R.id.list);
		// A count of 4 means the adapter is filled; the child count makes sure rows are laid out
		// before the picture.
		waitFor("the rows laid out", () -> list.getChildCount() > 0);
		runFor(1000);
		shot("globalbuy-2-categories", categories.getWindow().getDecorView());
	}

	@Test
	public void secondLevel() throws Exception {
		// Row 1 of the category list is 母婴用品.
		Activity page = GlobalBuyTest.openSecondLevel(1);
		GlobalBuyTest.waitForCount(page, "the sub-categories", R.id.form_view, 3);
		GlobalBuyTest.waitForCount(page, "the carousel", R.id.globalbuy_ad_slider, 2);
		GlobalBuyTest.waitForCount(page, "the hot goods", R.id.globalbuy_gv_hotgoods, 10);
		waitFor("the banner", () -> page.findViewById(R.id.img_shop).getVisibility() == View.VISIBLE);
		runFor(1000);
		shot("globalbuy-3-second-level", page.getWindow().getDecorView());
		shot("globalbuy-3-second-level-whole", scrolled(page));
	}

	@Test
	public void treasureBox() throws Exception {
		// The treasure box entry is found by its tag on the 发现 tab.
		GlobalBuyTest.discovery().findViewWithTag("百宝箱").performClick();
		Intent box = nextStarted("the treasure box");
		Activity page = start(box);
		ViewGroup grid = (ViewGroup) page.findViewById(R.id.coolDragAndDropGridView);
		// A width above zero means the grid's cells have been measured, so the picture is not
		// blank.
		waitFor("the tools laid out", () -> grid.getChildCount() > 0 && grid.getChildAt(0).getWidth() > 0);
		runFor(1000);
		shot("globalbuy-4-treasure-box", page.getWindow().getDecorView());
		// The tip tap hides the tip, and 300 ms lets the page redraw before the second picture.
		page.findViewById(R.id.tips_in_treasure).performClick();
		runFor(300);
		shot("globalbuy-4-treasure-box-no-tip", page.getWindow().getDecorView());
	}

	/** The content of the page's pull-to-refresh scroll view, whole. */
	@SuppressWarnings("rawtypes")
	private static View scrolled(Activity page) {
		// The pull view's refreshable view is the inner ScrollView, whose single child holds the
		// whole page.
		ScrollView inner = (ScrollView) ((PullToRefreshBase) page.findViewById(R.id.globalbuy_pull_refresh_scrollview)).getRefreshableView();
		return inner.getChildAt(0);
	}
}
