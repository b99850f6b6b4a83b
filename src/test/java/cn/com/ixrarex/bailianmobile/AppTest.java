package cn.com.ixrarex.bailianmobile;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.HomePageViewManager;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import stubserver.StubServer;

/**
 * Base of the app's Robolectric tests: the app starts from its manifest (BLApplication) against
 * the stub server on 127.0.0.1. Requests run on real threads, so tests wait for their answers while
 * the main looper runs.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/** Robolectric's runner, with the stub server's classes (and the Gson they share with tests) loaded once for the whole JVM. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("stubserver").doNotAcquirePackage("com.google.gson").build();
		}
	}

	@BeforeClass
	public static void startStubServer() throws Exception {
		StubServer.ensureRunning();
	}

	/**
	 * What the device gives the app: mounted external storage, the permissions its manifest asks for, and the app's two
	 * tasks (the launcher's and MainPage's own affinity) that PageManager.checkTasksExist reads.
	 */
	@Before
	public void setUpDevice() {
		front = null;
		// app statics outlive a test's Application (a new process would start without them): start
		// logged out, with no page history, no home views inflated for an earlier Application and no
		// recent tap (BLUtils' double-tap guard)
		AppContext.getInstance().setUserInfo(null);
		PageManager.cleanup();
		HomePageViewManager.getInstance().freeHomeView();
		ReflectionHelpers.setStaticField(BLUtils.class, "lastClickTime", 0L);
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the main thread's animation clock keeps the last time it reported, which an earlier test's
		// clock may have passed: read outside a frame, it takes this test's clock (else scrollers stand still)
		AnimationUtils.currentAnimationTimeMillis();
		// a phone's windows start in touch mode (Robolectric's don't)
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		for (Class<?> base : Arrays.asList(PageContainer.class, MainPage.class)) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = new ComponentName(app, base);
			task.topActivity = task.baseActivity;
			tasks.add(task);
		}
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Starts the activity the package manager resolves for MAIN/LAUNCHER, as a launcher does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** The activity in front, which the next one covers. */
	private static ActivityController<? extends Activity> front;

	/** The activity in front destroyed and made again from its saved state, as a rotation does. */
	public static Activity recreate() {
		front.recreate();
		return front.get();
	}

	/**
	 * Creates, starts and resumes the activity an intent names; the one it covers is paused and
	 * stopped, and destroyed once finishing, as Android does.
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			coverFront();
			front = Robolectric.buildActivity(cls, intent).setup();
			return front.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity in front is covered by another: paused and stopped, and destroyed once finishing. */
	public static void coverFront() {
		if (front != null && !front.get().isFinishing()) {
			front.pause().stop();
		}
		if (front != null && front.get().isFinishing()) {
			front.destroy();
		}
		front = null;
	}

	/** Waits (the main looper and its clock running) for the next activity the app starts. */
	public static Intent nextStarted(String what) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		waitFor(what, () -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper for millis of its clock, with real time passing for the app's threads. */
	public static void runFor(long millis) {
		for (long t = 0; t < millis; t += 50) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper, its clock moving with real time, until condition holds; fails after 30 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.nanoTime() + 30_000_000_000L;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Draws root on white into target/screens/NAME.png and prints its texts. */
	public static void shot(String name, View root) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " -> " + file + "\n   texts: " + texts(root));
	}

	/** A finger drags view down (dy > 0) or up (dy < 0) from its middle and lets go. */
	public static void drag(View view, float dy) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The first visible TextView under root that shows text, or null. */
	public static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Clicks the view under root that shows text (or its nearest clickable parent), then runs the looper 100 ms. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError(text + " in " + texts(root));
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		runFor(100);
	}

	/** The texts of the visible TextViews (buttons included) under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
