/*
 * Captures four screenshots of the 坚果炒货 goods list with native graphics rendering: list mode, grid
 * mode after the style button, the side filter panel, and the brand page in letter order. It uses
 * ProductListTest's reset, navigation, panel and tap helpers, so each screen is reached the same
 * way those tests reach it.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;

/**
 * Not a test: run on demand (-Dtest=ProductListScreens) like AppStart. Opens the goods list from
 * the 分类 tab and writes PNGs of the list, the grid, the filter panel and the brand page to
 * target/screens/goodslist-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductListScreens extends AppTest {

	@Before
	public void freshServerAndNoLogin() {
		ProductListTest.freshState();
	}

	@Test
	public void screens() throws Exception {
		ProductListController page = ProductListTest.openCategory("坚果炒货");
		shot("goodslist-1-list", page.getWindow().getDecorView());
		page.findViewById(R.id.change_list_style).performClick();
		// runFor gives the grid time to lay out before the shot.
		runFor(300);
		shot("goodslist-2-grid", page.getWindow().getDecorView());
		page.findViewById(R.id.change_list_style).performClick();
		Dialog panel = ProductListTest.openPanel(page);
		shot("goodslist-3-filter-panel", panel.getWindow().getDecorView());
		ProductListTest.tap(panel.findViewById(R.id.i_ch_list_screen), "品牌");
		Dialog brands = ShadowDialog.getLatestDialog();
		// The letter tab is clicked so the brand shot shows grouped headings rather than hot
		// order.
		brands.findViewById(R.id.i_fl_letter_brand).performClick();
		runFor(300);
		shot("goodslist-4-brands-by-letter", brands.getWindow().getDecorView());
	}
}
