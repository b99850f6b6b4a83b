/*
 * Tests the category tab against the stub server's request 15, with and without a cached tree.
 * Every test starts with the cache cleared and nobody logged in. `openCategoryTab` then drops the
 * memory cache so that only disk data survives, as in a new process. `cacheTree` writes a tree
 * straight into the disk LRU cache with a back-dated creation time, which tests the 12-hour
 * refresh rule. CategoryApi's failure, hold and release switches steer the stub server and are
 * reset after each test.
 */
package cn.com.ixrarex.bailianmobile.page.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.ixrarex.bailianmobile.AppTest;
import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.cache.BLCacheBlock;
import cn.com.ixrarex.cache.BLDiskCache;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.entity.BLCategory;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.data.entity.CategoryPackEntity;
import com.squareup.okhttp.internal.DiskLruCache;

import stubserver.CategoryApi;

/** The category tab (CategoryFragment) reached from MainPage, against request 15 of the stub server. */
public class CategoryTest extends AppTest {

	/**
	 * The root view of the category fragment, set by `openCategoryTab`. Every list helper reads
	 * from it, so a test must open the tab first.
	 */
	private View page;

	/** Member 100001 of stubs/server/data/users.json, as the login leaves it. */
	public static final String MEMBER = "{\"member_id\":\"100001\",\"member_token\":\"token-100001\",\"member_name\":\"示例会员\"}";

	@Before
	public void noCacheNoLogin() {
		// the app's own "clear cache": no category tree from an earlier test
		BLCacheManager.instance().removeAllData();
		AppContext.getInstance().setUserInfo(null);
	}

	@After
	public void serveAgain() {
		// Releasing any held answer keeps a later test from waiting on an answer that is never
		// sent.
		CategoryApi.setFailure(null);
		CategoryApi.release();
	}

	/** The start as after the first run (splash, no guide), then a tap on the 分类 tab. */
	private Activity openCategoryTab() {
		// A stored `first_launcher` of 1 makes the start skip the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher", Context.MODE_PRIVATE).edit()
				.putInt("first_launcher", 1).commit();
		BLCacheManager.instance().removeMemData(); // as a new process: only the disk cache
		launch();
		Activity main = start(nextStarted("the main page"));
		main.findViewById(R.id.tab_radio_02).performClick();
		// the tab's fragment comes up before the main looper runs on (so before any answer)
		main.getFragmentManager().executePendingTransactions();
		page = main.getFragmentManager().findFragmentByTag("category").getView();
		return main;
	}

	private List<String> left() {
		return texts(page.findViewById(R.id.left_listview));
	}

	/** The first row the left list's adapter holds, before it is laid out. */
	private String firstCategory() {
		return ((BLCategory) ((ListView) page.findViewById(R.id.left_listview)).getAdapter().getItem(0)).getCategoryParentName();
	}

	private List<String> right() {
		return texts(page.findViewById(R.id.right_gridview));
	}

	/**
	 * Counts every progress dialog shown during the test, dismissed or not. The retry test relies
	 * on this to expect 2.
	 */
	private static int progressDialogsShown() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof IxraRexProgressDialog) {
				n++;
			}
		}
		return n;
	}

	/**
	 * True only while one of them is still on screen.
	 */
	private static boolean progressShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof IxraRexProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void withoutCacheTheLoadingDialogShowsThenTheTree() {
		openCategoryTab();
		assertEquals("the loading dialog", 1, progressDialogsShown());
		waitFor("the category tree", () -> left().contains("食品饮料"));
		// data/category.json: the top categories on the left, the first one's children on the right
		assertEquals("食品饮料", left().get(0));
		assertTrue(left().contains("数码电子"));
		// The right grid holds the first top category's children together with their own children.
		assertTrue(right().containsAll(java.util.Arrays.asList("休闲零食", "坚果炒货", "粮油调味", "大米")));
		assertFalse(progressShowing());
		assertEquals(View.GONE, page.findViewById(R.id.net_error_layout).getVisibility());
	}

	@Test
	public void pickingACategoryThenAChildOpensItsGoodsList() throws Exception {
		openCategoryTab();
		waitFor("the category tree", () -> left().contains("生鲜水果"));
		ListView list = (ListView) page.findViewById(R.id.left_listview);
		int position = left().indexOf("生鲜水果");
		// The click needs the row view at that position, and `runFor(100)` lets the right grid
		// refill before it is read.
		list.performItemClick(list.getChildAt(position), position, position);
		runFor(100);
		assertTrue(right().toString(), right().containsAll(java.util.Arrays.asList("新鲜水果", "苹果", "新鲜蔬菜")));
		assertFalse(right().contains("坚果炒货"));

		tap(page.findViewById(R.id.right_gridview), "苹果");
		Intent goods = nextStarted("the goods list");
		assertEquals("cn.com.ixrarex.bailianmobile.page.productshowlist.ProductListController",
				goods.getComponent().getClassName());
		// The goods list gets the tapped item's category id as "categoryid".
		assertEquals("10020101", new JSONObject(goods.getStringExtra("params")).getString("categoryid"));
	}

	@Test
	public void failureWithoutCacheShowsTheErrorLayoutAndRetryLoads() {
		// The failure is set before opening, so there is no cache to fall back on: the error
		// layout shows, no dialog stays up and the left list is empty.
		CategoryApi.setFailure("服务繁忙");
		openCategoryTab();
		View error = page.findViewById(R.id.net_error_layout);
		waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE);
		assertFalse(progressShowing());
		assertTrue(left().isEmpty());

		CategoryApi.setFailure(null);
		page.findViewById(R.id.net_retry).performClick();
		// Retry shows a new loading dialog, so the running total becomes 2.
		assertEquals("the loading dialog again", 2, progressDialogsShown());
		waitFor("the category tree", () -> left().contains("食品饮料"));
		assertEquals(View.GONE, error.getVisibility());
		assertFalse(progressShowing());
	}

	/** The body of request 15 (CategoryViewModel), the key of its cache. */
	private static final String REQUEST = "{\"requestData\":\"{\\\"channelSid\\\":\\\"1\\\",\\\"parentId\\\":\\\"999930034021\\\"}\"}";

	/** A tree cached by an earlier run hoursAgo hours ago (on disk, as the app writes it; the splash loads it into memory). */
	private static void cacheTree(String name, int hoursAgo) throws Exception {
		// One top category, one second-level and one third-level entry, so the whole cached tree
		// is recognisable by its names.
		String raw = "{\"resultCode\":\"00100000\",\"resultInfo\":{\"categorys\":[{\"categoryId\":\"9001\",\"categoryName\":\""
				+ name + "\",\"categorys\":[{\"categoryId\":\"900101\",\"categoryName\":\"旧二级\",\"categorys\":"
				+ "[{\"categoryId\":\"90010101\",\"categoryName\":\"旧三级\"}]}]}]}}";
		// Parsed with a Gson that reads only `@Expose` fields, giving the same entity type the
		// cache stores.
		CategoryPackEntity entity = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(raw, CategoryPackEntity.class);
		String url = BLDataManager.instance().getUrlByRequestId("15");
		assertTrue(BLCacheManager.instance().cacheData(url, REQUEST, entity, raw, "disk", 0));
		// the same block written again with its creation time set back
		BLCacheBlock block = new BLCacheBlock(entity, raw, 0);
		block.createTime -= TimeUnit.HOURS.toMillis(hoursAgo);
		// Reflection reaches the manager's disk cache and its DiskLruCache to overwrite the entry
		// under the key for this URL and body.
		Field disk = BLCacheManager.class.getDeclaredField("diskCache");
		disk.setAccessible(true);
		Field lru = BLDiskCache.class.getDeclaredField("mDiskLruCache");
		lru.setAccessible(true);
		DiskLruCache.Editor editor = ((DiskLruCache) lru.get(disk.get(BLCacheManager.instance())))
				.edit(BLCacheManager.keyForRequest(url, REQUEST));
		// The block is serialized into stream 0 of the entry. Without `commit` the edit never
		// becomes visible to readers.
		try (ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0))) {
			out.writeObject(block);
		}
		editor.commit();
	}

	@Test
	public void cachedTreeShowsAtOnceAndIsRefreshedOnlyAfter12Hours() throws Exception {
		// 11 hours old is inside the 12-hour window, so the cache is shown and no request is sent.
		cacheTree("旧分类", 11);
		int before = CategoryApi.requests();
		openCategoryTab();
		assertEquals("旧分类", firstCategory());
		assertEquals("no loading dialog over the cache", 0, progressDialogsShown());
		// Gives any refresh time to happen, so the unchanged request count proves none was asked.
		runFor(1500);
		assertEquals("no request within 12 h", before, CategoryApi.requests());
		assertEquals(java.util.Arrays.asList("旧分类"), left());
		assertTrue(right().contains("旧三级"));

		// the app starts again with the cache 13 hours old: the cache first, then the server's tree (which
		// answers after the main looper has run, as a phone's main thread runs long before a network answer:
		// the app hands the cache over on the main looper and the answer on its request thread)
		cacheTree("旧分类", 13);
		// Holding the stub's answer lets the cached tree be seen first, while the request itself
		// is still counted when it arrives.
		CategoryApi.hold();
		openCategoryTab();
		assertEquals("旧分类", firstCategory());
		waitFor("the refresh asked", () -> CategoryApi.requests() > before);
		CategoryApi.release();
		waitFor("the refreshed tree", () -> left().contains("食品饮料"));
		assertFalse(left().contains("旧分类"));
		// Exactly one refresh request, not one per attempt or per view.
		assertEquals(before + 1, CategoryApi.requests());
	}

	@Test
	public void failedRefreshKeepsTheCachedTree() throws Exception {
		// A stale cache with a failing server: the refresh is asked, fails, and the cached tree
		// stays without the error layout.
		cacheTree("旧分类", 13);
		CategoryApi.setFailure("服务繁忙");
		int before = CategoryApi.requests();
		openCategoryTab();
		waitFor("the refresh", () -> CategoryApi.requests() > before);
		runFor(1000);
		assertEquals(View.GONE, page.findViewById(R.id.net_error_layout).getVisibility());
		assertEquals("旧分类", left().get(0));
	}

	@Test
	public void scanAsksForLoginThenOpensTheScanner() throws Exception {
		Activity main = openCategoryTab();
		page.findViewById(R.id.scan_layout).performClick();
		// The toast uses a custom view, so its text is read from `custom_toast_text`.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
		assertEquals(main.getString(R.string.nologin_msg), toast.getText().toString());
		Intent login = nextStarted("the login page");
		assertEquals(PageContainer.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("pageId"));

		// logged in (as the H5 login leaves it), the tab opens the scanner
		AppContext.getInstance().setUserInfo(new Gson().fromJson(MEMBER, BLUserInfo.class));
		page.findViewById(R.id.scan_layout).performClick();
		Intent scanner = nextStarted("the scanner");
		// The scanner intent is resolved through the package manager to find which activity would
		// handle it.
		assertEquals("com.zbar.lib.CaptureActivity", main.getPackageManager().resolveActivity(scanner, 0).activityInfo.name);
	}
}
