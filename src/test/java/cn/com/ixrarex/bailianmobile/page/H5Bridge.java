/*
 * Plays the JavaScript half of an H5 page so that tests can call Cordova plugins and read their
 * answers. openContainer brings PageContainer up, plays root.html's ready call and cordova.js's
 * gap_init prompt, and keeps the bridge secret. exec then sends calls through _cordovaNative.
 * result, success, failure and answered poll the message queue, decode it with collect and hand
 * out answers by callback id. The lifecycle helpers replay by hand what Android does around a
 * singleTask activity, and openContainer or openLogin must run before exec.
 */
package cn.com.ixrarex.bailianmobile.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.webkit.JsPromptResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;

/**
 * What the H5 tests share: the way to an H5 route (launch → MainPage → a pagecontainer
 * route → PageContainer) and the two halves of the bridge that root.html and cordova.js would drive,
 * since Robolectric runs no JavaScript: the page's `_pageNative` object, and Cordova's own bridge
 * (the `gap_init:` prompt, then `_cordovaNative.exec` / `retrieveJsMessages`), which runs the
 * plugins of res/xml/config.xml through the web view's PluginManager.
 */
public abstract class H5Bridge extends AppTest {

	/** The stub server's H5 gateway, as the pages' JavaScript names it. */
	protected static final String H5 = "http://127.0.0.1:18480/h5/";

	protected Activity main;
	protected PageContainer page;
	protected CordovaWebView web;
	protected BLExposeJsApi pageNative;

	/**
	 * The _cordovaNative object, which is called by reflection because its type is not referenced
	 * here.
	 */
	private Object cordovaNative;
	/**
	 * The number that gap_init answered; it is passed with every bridge call.
	 */
	private int secret;
	/**
	 * A counter that makes callback ids unique within one test: HttpCtrl1, Helper2 and so on.
	 */
	private int calls;
	/**
	 * Decoded answers waiting to be taken, keyed by callback id; result removes each one when it
	 * is read.
	 */
	private final Map<String, String[]> results = new HashMap<String, String[]>();

	/** AppContext outlives a test: without the Mine tabs of earlier tests observing it. */
	@Before
	public void forgetEarlierObservers() {
		AppContext.getInstance().deleteObservers();
	}

	/** launch (the guide seen already) → MainPage → tab 我的. */
	protected void openMainAtMine() {
		// Committed, not applied, so the value is written before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		launch();
		// The launcher screen starts MainPage itself; that intent is taken from the queue and
		// started here.
		main = start(nextStarted("the main page"));
		main.findViewById(R.id.tab_radio_05).performClick();
		runFor(100);
	}

	/** 我的 → 登录: the H5 login page, as a logged-out person opens it. */
	protected PageContainer openLogin() {
		openMainAtMine();
		main.findViewById(R.id.btn_login).performClick();
		return openContainer(nextStarted("the login page"));
	}

	/** Starts the PageContainer an H5 route's intent names and brings its page and Cordova bridge up. */
	protected PageContainer openContainer(Intent intent) {
		assertEquals(PageContainer.class.getName(), intent.getComponent().getClassName());
		page = (PageContainer) start(intent);
		web = (CordovaWebView) page.findViewById(R.id.webview);
		// The container must have loaded the root page, because everything after this assumes its
		// bridge objects were added.
		assertEquals("file:///android_asset/www/root.html", Shadows.shadowOf(web).getLastLoadedUrl());
		pageNative = (BLExposeJsApi) Shadows.shadowOf(web).getJavascriptInterface("_pageNative");
		// root.html's load handler
		pageNative.setDeviceReady();
		// cordova.js: prompt("0", "gap_init:0") from the file: page enables the (polling) bridge and gives the secret
		final String[] answer = new String[1];
		// The receiver captures the string that the chrome client answers the prompt with.
		JsPromptResult prompt = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
		web.getWebChromeClient().onJsPrompt(web, "file:///android_asset/www/root.html", "0", "gap_init:0", prompt);
		// A missing or non-numeric answer fails here with a NumberFormatException.
		secret = Integer.parseInt(answer[0]);
		cordovaNative = Shadows.shadowOf(web).getJavascriptInterface("_cordovaNative");
		// Answers left over from an earlier container must not satisfy this container's ids.
		results.clear();
		return page;
	}

	/**
	 * As Android delivers an intent to the singleTask PageContainer on top: pause, new intent, resume.
	 * Gives the URL the web view was last given by onNewIntent (onResume shows the body after it).
	 */
	protected String deliver(Intent intent) {
		Instrumentation inst = ActivityThread.currentActivityThread().getInstrumentation();
		inst.callActivityOnPause(page);
		inst.callActivityOnNewIntent(page, intent);
		// Read between the new intent and resume, so a load done by onResume cannot hide the URL
		// that onNewIntent gave.
		String loaded = Shadows.shadowOf(web).getLastLoadedUrl();
		inst.callActivityOnResume(page);
		return loaded;
	}

	/** As Android delivers an intent to the singleTask PageContainer while it is stopped: new intent, restart, start, resume. */
	protected void newIntentAfterStop(Intent intent) {
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(page, intent);
		backTo(page);
	}

	/** An activity of another app (a chooser, the crop screen) covers this one: pause, stop. */
	protected static void cover(Activity covered) {
		Instrumentation inst = ActivityThread.currentActivityThread().getInstrumentation();
		inst.callActivityOnPause(covered);
		inst.callActivityOnStop(covered);
	}

	/** Back to a covered activity (the one above it finished): restart, start, resume. */
	protected static void backTo(Activity covered) {
		Instrumentation inst = ActivityThread.currentActivityThread().getInstrumentation();
		inst.callActivityOnRestart(covered);
		inst.callActivityOnStart(covered);
		inst.callActivityOnResume(covered);
	}

	/** cordova.exec(success, fail, service, action, args) as the page calls it; gives the callback id. */
	protected String exec(String service, String action, String args) {
		// An id joins the service and the counter, for example HttpCtrl3 when the third exec goes
		// to HttpCtrl.
		String id = service + (++calls);
		// exec can return queued messages at once, so its return value is decoded as well.
		collect((String) call("exec", new Class<?>[] { int.class, String.class, String.class, String.class, String.class },
				secret, service, action, id, args));
		return id;
	}

	/** Waits for the plugin's answer to call id: {"S" or "F", message}. */
	protected String[] result(final String id) {
		waitFor("the answer of " + id, () -> {
			// Each poll drains whatever the queue returns into results before the check.
			collect((String) call("retrieveJsMessages", new Class<?>[] { int.class, boolean.class }, secret, false));
			return results.containsKey(id);
		});
		// Removed so that a later result call for the same id waits for a new answer.
		return results.remove(id);
	}

	/** The message of a successful answer. */
	protected String success(String id) {
		String[] r = result(id);
		assertEquals(id + ": " + r[1], "S", r[0]);
		return r[1];
	}

	/** The message of a failed answer. */
	protected String failure(String id) {
		String[] r = result(id);
		assertEquals(id + ": " + r[1], "F", r[0]);
		return r[1];
	}

	/** Whether any answer to id has come (the queue is drained into the results). */
	protected boolean answered(String id) {
		collect((String) call("retrieveJsMessages", new Class<?>[] { int.class, boolean.class }, secret, false));
		return results.containsKey(id);
	}

	private Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method m = cordovaNative.getClass().getMethod(name, types);
			// Needed because the object's class need not be public even when the method is.
			m.setAccessible(true);
			return m.invoke(cordovaNative, args);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Decodes NativeToJsMessageQueue's packed messages: "LEN S|F keep status callbackId payload". */
	private void collect(String packed) {
		int i = 0;
		// A null reply means nothing was queued; a '*' ends the part that is decoded, and the rest
		// is left for the next poll.
		while (packed != null && i < packed.length() && packed.charAt(i) != '*') {
			int space = packed.indexOf(' ', i);
			// Each message is prefixed by its length and a space: "17 S01 HttpCtrl1 sok" has len
			// 17 and msg "S01 HttpCtrl1 sok".
			int len = Integer.parseInt(packed.substring(i, space));
			String msg = packed.substring(space + 1, space + 1 + len);
			i = space + 1 + len;
			// Only S and F messages are callback answers; every other kind is skipped.
			if (msg.charAt(0) == 'S' || msg.charAt(0) == 'F') {
				int a = msg.indexOf(' ');
				int b = msg.indexOf(' ', a + 1);
				// In "S01 HttpCtrl1 sok", a is 3 and b is 13, which gives the id HttpCtrl1 and the
				// payload sok.
				String payload = msg.substring(b + 1);
				if (payload.startsWith("s")) {
					// A leading s marks a string payload, so "sok" becomes "ok"; other payloads,
					// such as JSON, stay as they were sent.
					payload = payload.substring(1);
				}
				results.put(msg.substring(a + 1, b), new String[] { msg.substring(0, 1), payload });
			}
		}
	}

	protected static void assertStarted(Intent intent, Class<?> cls) {
		// An implicit intent has no component, and it fails with its own text as the message.
		assertTrue(intent.toString(), intent.getComponent() != null);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}
}
