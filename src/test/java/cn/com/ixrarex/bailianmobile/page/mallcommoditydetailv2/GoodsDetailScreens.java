/*
 * Drives the app from launch to the detail page of goods 307215 and saves two captures: the page
 * itself, and the spec picker that its add-to-cart button opens. screens first marks the launcher
 * preference, launches, starts the main page and navigates to the mallcommoditydetailv2 route. It
 * then waits until no progress dialog is showing before it captures anything. show lays a view out
 * at the full display size if it has no width yet, then hands it to shot under a numbered name;
 * the static counter shot orders the files.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;

/** Not a test of a job: writes PNGs of the detail page and its spec picker to target/screens. */
public class GoodsDetailScreens extends AppTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screens() throws IOException {
		// commit, not apply, so the preference is written before launch runs on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		Activity main = start(nextStarted("the main page"));
		PageManager.getInstance().navigate(main, "mallcommoditydetailv2",
				CommonDefines.genGoodDetailViewParams("307215", "", "89", "T").toString());
		Intent intent = nextStarted("the detail");
		Activity page = start(intent);
		// Done once the latest dialog is not a showing IxraRexProgressDialog; with no dialog at
		// all it also ends, because null is not an instance of anything.
		waitFor("the detail", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof IxraRexProgressDialog && d.isShowing());
		});
		// Three seconds more of run time lets the images and sections that load after the details
		// fill in before the capture.
		runFor(3000);
		show("detail", page.getWindow().getDecorView());
		page.findViewById(R.id.addToCart).performClick();
		runFor(500);
		Dialog d = ShadowDialog.getLatestDialog();
		show("picker", d.getWindow().getDecorView());
	}

	/**
	 * Never reset, so the names keep counting across every call of show in one JVM.
	 */
	static int shot;

	static void show(String name, View root) throws IOException {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		// A dialog's decor view can be captured before any layout pass; zero width marks that
		// case, and the view is then measured EXACTLY to the display size.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		// The pre-increment makes the first capture 01-detail and the second 02-picker.
		shot(String.format("%02d-%s", ++shot, name), root);
	}
}
