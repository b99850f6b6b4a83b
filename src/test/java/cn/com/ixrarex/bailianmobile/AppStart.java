/*
 * Walks through the app's start-up as a user sees it and saves a screenshot of each step. The test
 * launches the app and shoots the splash. It then follows up to three started activities: it waits
 * on the guide and taps skip, and on MainPage it scrolls the home list and opens tabs 2 to 5
 * before stopping. All timing comes from AppTest's runFor and waitFor, which run the main looper
 * while real threads answer the requests.
 */
package cn.com.ixrarex.bailianmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The start command (README): starts the app from its manifest against the stub server, lets the
 * main looper run, and for each screen it reaches prints the activity and the texts it shows and
 * writes a PNG of its window to target/screens/. On the guide it waits for the pages to turn, then
 * taps "skip" as a person would; on the main page it opens each of the five tabs. The AMap
 * stand-in's fix (system property amap.location) is a point in Shanghai, near the stub server's
 * stores.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	/**
	 * Counts the screenshots so that file names sort in the order they were taken: 01, 02 and so
	 * on.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// A value already set from the command line is kept; only a missing one gets this default.
		if (System.getProperty("amap.location") == null) {
			System.setProperty("amap.location", "31.2304,121.4737");
		}
		Activity activity = launch();
		// The splash may be a dialog over the launcher activity; when it is present, its window is
		// the one shot.
		Dialog splash = ShadowDialog.getLatestDialog();
		show(activity.getClass().getSimpleName() + " (splash)", splash != null ? splash.getWindow().getDecorView()
				: activity.getWindow().getDecorView());
		for (int i = 0; i < 3; i++) {
			Intent next;
			try {
				next = nextStarted("the next screen");
			} catch (AssertionError e) {
				break;
			}
			activity = start(next);
			if (activity.getClass().getSimpleName().equals("GuideViewController")) {
				Activity guide = activity;
				waitFor("the guide's picture", () -> guide.findViewById(R.id.launcher_once_show) != null
						&& ((ImageView) guide.findViewById(R.id.launcher_once_show)).getDrawable() != null);
			}
			show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
			View skip = activity.findViewById(R.id.jump_to_mian);
			if (activity.getClass().getSimpleName().equals("GuideViewController") && skip != null) {
				// 3.5 s of looper clock lets the guide's pages turn before the skip tap.
				runFor(3500);
				show(activity.getClass().getSimpleName() + " (after 3 s)", activity.getWindow().getDecorView());
				skip.performClick();
			}
			if (activity.getClass().getSimpleName().equals("MainPage")) {
				// the home tab scrolled down: its flash-sale strip, then "guess you like", each just below the title bar
				runFor(2000);
				AbsListView home = (AbsListView) activity.findViewById(R.id.home_gridview);
				View strip = (View) activity.findViewById(R.id.timerView).getParent();
				ViewGroup header = (ViewGroup) strip.getParent();
				View[] parts = { strip, header.getChildAt(header.getChildCount() - 1) };
				for (View part : parts) {
					// Puts the first item's top at the title height minus the part's top. With a
					// 120 px title bar and a part at 900 px, -780 lifts the part to 120 px.
					home.setSelectionFromTop(0, activity.findViewById(R.id.home_titlebar).getHeight() - part.getTop());
					runFor(2000);
					show("MainPage home scrolled to " + (part == strip ? "the flash sale" : "guess you like"), activity.getWindow().getDecorView());
				}
				int[] tabs = { R.id.tab_radio_02, R.id.tab_radio_03, R.id.tab_radio_04, R.id.tab_radio_05 };
				for (int t = 0; t < tabs.length; t++) {
					activity.findViewById(tabs[t]).performClick();
					runFor(2000);
					show("MainPage tab " + (t + 2), activity.getWindow().getDecorView());
				}
				break;
			}
		}
	}

	private void show(String name, View root) throws IOException {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		// A width of 0 means the view was never laid out, so it is measured and laid out at full
		// screen size before drawing.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		// Each run of non-alphanumeric characters becomes one underscore, so shot 5 named
		// "MainPage tab 2" is saved as 05-MainPage_tab_2.
		shot(String.format("%02d-%s", ++shot, name.replaceAll("[^A-Za-z0-9]+", "_")), root);
	}
}
