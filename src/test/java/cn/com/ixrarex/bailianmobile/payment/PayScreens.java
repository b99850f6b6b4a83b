/*
 * Drives a Robolectric activity stack for the payment tests. openMainAs logs a member in and puts
 * Main at the bottom. openNext and openFromOutside pause and stop the front screen, then push the
 * next one. back pops a finished screen, hands its result code and intent to the screen below when
 * a request code was recorded, and restarts that screen. The two deques move in step, so each
 * controller's request code sits at the same depth; call openMainAs first, since top, back and
 * tapScan need a non-empty stack.
 */
package cn.com.ixrarex.bailianmobile.payment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.data.entity.BLUserInfo;
import stubserver.Members;

/**
 * The activity stack of a payment, as Android keeps it: the screen in front covers the others;
 * when it finishes, the one below gets its result (if it asked for one) and comes back to the front.
 */
public final class PayScreens {

	/**
	 * Front screen first: push and peek work on the head, so the last screen opened is the one in
	 * front.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * Kept in step with the stack: -1 means the screen was not started for a result, so back
	 * delivers nothing to the screen below it.
	 */
	private final Deque<Integer> requestCodes = new ArrayDeque<>();

	/** The app's start as after the first run (launcher → Main), member logged in as the H5 login leaves it. */
	public static PayScreens openMainAs(String memberId) {
		try {
			// The member record from the stub server is parsed into the app's user info; a parse
			// failure ends the test as an AssertionError rather than a checked exception.
			AppContext.getInstance().setUserInfo(new Gson().fromJson(Members.byId(memberId), BLUserInfo.class));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Setting first_launcher to 1 makes the launch go on to Main, so openNext below can take
		// Main's intent.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		AppTest.launch();
		PayScreens screens = new PayScreens();
		screens.openNext("the main page");
		return screens;
	}

	public Activity top() {
		// Throws NullPointerException on an empty stack, since peek then returns null.
		return stack.peek().get();
	}

	/** Brings up the next activity the app starts (an implicit intent is resolved as Android does). */
	public Activity openNext(String what) {
		Intent intent = AppTest.nextStarted(what);
		int requestCode = -1;
		ShadowActivity.IntentForResult forResult;
		// Each call consumes one entry of the shared for-result queue, so entries ahead of the
		// match are dropped; if none matches, the queue is drained and the screen opens with -1.
		while ((forResult = nextForResult()) != null) {
			// filterEquals compares action, data, type, component and categories but not extras,
			// so a for-result intent matches even with different extras.
			if (forResult.intent.filterEquals(intent)) {
				requestCode = forResult.requestCode;
				break;
			}
		}
		return open(intent, requestCode);
	}

	/** Brings up an activity that something outside the app (another app) starts. */
	public Activity openFromOutside(Intent intent) {
		return open(intent, -1);
	}

	private Activity open(Intent intent, int requestCode) {
		// Copied so that setting the resolved component never changes the caller's intent.
		Intent toStart = new Intent(intent);
		if (toStart.getComponent() == null) {
			Application app = RuntimeEnvironment.getApplication();
			// Only implicit intents get here; a null ResolveInfo means no activity in the manifest
			// answers the intent, and the assert names it.
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			assertNotNull("nothing resolves " + intent, info);
			toStart.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(toStart.getComponent().getClassName());
			// The covered screen is paused and stopped before the new one is built, as when a
			// screen opens over it; the first screen instead calls AppTest.coverFront.
			if (!stack.isEmpty()) {
				stack.peek().pause().stop();
			} else {
				AppTest.coverFront();
			}
			// setup runs the new activity through create, start, resume and visible, so it is in
			// front when returned.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, toStart).setup();
			stack.push(controller);
			requestCodes.push(requestCode);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ShadowActivity.IntentForResult nextForResult() {
		// the instrumentation's list of started-for-result activities is shared by all activities
		Activity any = Robolectric.buildActivity(Activity.class).get();
		return Shadows.shadowOf(any).getNextStartedActivityForResult();
	}

	/** The front activity has finished: it goes, and the one below gets its result and comes back. */
	public Activity back() {
		ActivityController<? extends Activity> done = stack.pop();
		// Popped together with the controller, so the code belongs to the screen that finished.
		int requestCode = requestCodes.pop();
		assertTrue(done.get().getClass().getSimpleName() + " still open", done.get().isFinishing());
		// Taken before destroy so the result code and intent set by finish can still be read.
		ShadowActivity shadow = Shadows.shadowOf(done.get());
		done.pause().stop().destroy();
		ActivityController<? extends Activity> below = stack.peek();
		// An activity started without a request code gets no onActivityResult, so -1 skips
		// delivery.
		if (requestCode >= 0) {
			Shadows.shadowOf(below.get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
		}
		// The result is delivered before restart and resume, the order in which the screen below
		// gets it on Android.
		below.restart().resume();
		return below.get();
	}

	/** The scan button of the home tab (Main's first tab). */
	public void tapScan() {
		View scan = top().findViewById(R.id.title_scan);
		// the home sets its click listeners once a background task (HomeFragment.ViewAsyncTask) has run
		AppTest.waitFor("the scan button's listener", scan::hasOnClickListeners);
		scan.performClick();
	}
}
