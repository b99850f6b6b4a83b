package cn.com.ixrarex.bailianmobile.page.productshowlist;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
		shot("1-list", page.getWindow().getDecorView());
		page.findViewById(R.id.change_list_style).performClick();
		runFor(300);
		shot("2-grid", page.getWindow().getDecorView());
		page.findViewById(R.id.change_list_style).performClick();
		Dialog panel = ProductListTest.openPanel(page);
		shot("3-filter-panel", panel.getWindow().getDecorView());
		ProductListTest.tap(panel.findViewById(R.id.i_ch_list_screen), "品牌");
		Dialog brands = ShadowDialog.getLatestDialog();
		brands.findViewById(R.id.i_fl_letter_brand).performClick();
		runFor(300);
		shot("4-brands-by-letter", brands.getWindow().getDecorView());
	}

	private static void shot(String name, View root) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, "goodslist-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " -> " + file + "\n   texts: " + texts(root));
	}
}
