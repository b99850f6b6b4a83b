/*
 * Drives the app's launch under Robolectric and checks which activity it starts next, using
 * AppTest's launch, nextStarted and start helpers. A fresh launch puts up a splash dialog on the
 * PageContainer activity and then opens the guide pager, whose pages come from the stub server's
 * documents. A launch with the "first_launcher" preference already set skips the guide and opens
 * the main page with an update check requested.
 */
package cn.com.ixrarex.bailianmobile.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.Guide.GuideViewController;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;

public class StartTest extends AppTest {

	@Test
	public void launchShowsSplashThenGuideFromServerDocuments() {
		Activity launcher = launch();
		assertTrue(launcher instanceof PageContainer);
		// ShadowDialog sees only dialogs created in this process, so the latest one is the splash
		// the launcher has just put up.
		assertTrue("splash showing", ShadowDialog.getLatestDialog().isShowing());

		Intent guide = nextStarted("the guide");
		assertEquals(GuideViewController.class.getName(), guide.getComponent().getClassName());
		Activity page = start(guide);
		ViewPager pager = (ViewPager) page.findViewById(R.id.show_act);
		// data/resources.json has two guide documents (resource 252)
		assertEquals(2, pager.getAdapter().getCount());
		// each page shows its document's picture, which the stub server serves
		ImageView picture = (ImageView) page.findViewById(R.id.launcher_once_show);
		waitFor("the first page's picture", () -> picture.getDrawable() != null);
	}

	@Test
	public void laterLaunchWithoutAdvertGoesToMain() {
		Context app = RuntimeEnvironment.getApplication();
		// the guide of this version was shown already; resource 259 (advert) has no documents
		app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putInt("first_launcher", 1).commit();
		launch();
		Intent main = nextStarted("the main page");
		assertEquals(MainPage.class.getName(), main.getComponent().getClassName());
		// The default passed here is false, so the assertion holds only when the launcher really
		// put the extra on the intent.
		assertTrue(main.getBooleanExtra("checkUpdate", false));
	}
}
