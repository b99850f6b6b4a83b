/*
 * A single shared instance keeps a routing table parsed from the "router.plist" asset and a back
 * stack of page ids. navigate and NavigateNoAnimation turn a page id into an Intent, start it and
 * push the current page id. back pops that stack to pick a destination, then either finishes the
 * current activity or re-launches the destination with CLEAR_TOP, depending on whether each side
 * is a "pagecontainer" page. setContext must run before any routing: createIntentForPage throws
 * without a table, and the type and path lookups dereference it directly. Static helpers inspect
 * the running tasks to decide whether the app's task is still alive.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.RouteConfig.RouteConfigEntry;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

public class PageManager {

	private static final String TAG = "PageManager";
	private static final String TYPE_PAGECONTAINER = "pagecontainer";

	protected final String MAIN_PAGE_ID = "main";
	private static PageManager mInstance = null;

	private Context mContext = null;
	/**
	 * Ids of pages the user navigated away from, most recent on top; a "Guide" page is never
	 * pushed.
	 */
	private Stack<String> mBackStack = new Stack<String>();
	private String mSections = null;
	private RouteConfig mRouteConfig = null;
	/**
	 * PageContainer对象的软引用
	 */
	protected SoftReference<PageContainer> container;

	public void setPageContainer(PageContainer pageContainer) {
		container = new SoftReference<PageContainer>(pageContainer);
	}

	private PageManager() {
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static PageManager getInstance() {
		if (mInstance == null)
			mInstance = new PageManager();
		return mInstance;
	}

	public static void cleanup() {
		// Dereferences mInstance directly, so getInstance must already have been called, or this
		// throws NullPointerException.
		mInstance.mBackStack.clear();
	}

	public void setContext(Context context) throws IOException,
			XmlPullParserException {
		mContext = context;

		// The table is parsed again on each call; a missing asset or malformed XML propagates as
		// an exception, and the old table is kept.
		mRouteConfig = new RouteConfig("router.plist", mContext);
	}

	public Context getContext() {
		return mContext;
	}

	private Intent createIntentForPage(String destPageId, String srcPageId) {
		if (mRouteConfig == null)
			throw new IllegalArgumentException(
					"RouteConfig is not intialized!");

		RouteConfigEntry config = mRouteConfig.getConfigForPage(destPageId);
		// An id missing from the table gives null, the same result as a class that fails to load
		// below, so callers cannot tell the two cases apart.
		if (config == null)
			return null;

		Intent result = null;
		// A native page resolves to package + pageId + "." + path. For example, "Main" with path
		// "MainPage" gives cn.com.ixrarex.bailianmobile.page.Main.MainPage. Any other type keeps
		// the bare package prefix.
		String classString = "cn.com.ixrarex.bailianmobile.page.";

		if (config.type.equals("native")) {
			classString = classString + destPageId + "." + config.path;
		} else if (config.type.equals(TYPE_PAGECONTAINER)) {
			classString = classString + "PageContainer";
		}

		try {
			result = new Intent(mContext, Class.forName(classString));
			result.putExtra("pageId", destPageId);
			
			// For a page container the route path is the page URL, handed over as the "url" extra.
			if (config.type.equals(TYPE_PAGECONTAINER))
				result.putExtra("url", config.path);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getPathForPage(String pageId) {
		if (pageId == null)
			throw new RuntimeException("pageId can not be 'null'!");

		RouteConfigEntry entry = mRouteConfig.getConfigForPage(pageId);
		// An unknown id makes getConfigForPage return null, so this throws NullPointerException;
		// getTypeForPage behaves the same, and back relies on that.
		return entry.path;
	}

	public String getTypeForPage(String pageId) {
		RouteConfigEntry entry = mRouteConfig.getConfigForPage(pageId);

		return entry.type;
	}

	public String readSections() {
		if (mRouteConfig == null)
			return null;

		// The first non-null result is cached. An empty table yields null, so it is queried again
		// on the next call.
		if (mSections != null)
			return mSections;

		mSections = mRouteConfig.getSections();
		return mSections;
	}

	/**
	 * 页面导航启动
	 */
	public boolean navigate(Activity curPage, String pageId, Object params) {
		// curPage must implement IPageNaviAdapter, or this cast throws ClassCastException.
		String curPageId = ((IPageNaviAdapter) curPage).getPageId();
		Intent intent = createIntentForPage(pageId, curPageId);

		if (intent == null) {
			Log.d(TAG, "getIntent failed, navigate failed to pageId: " + pageId);
			return false;
		}

		setParams(intent, params);
		curPage.startActivity(intent);
		curPage.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		// 判断是否为导航页 是的话finish
		if (TextUtils.equals("Guide", curPageId)) {
			curPage.finish();
		} else {
			// Pushing the current id is what lets back find its way to this page later.
			mBackStack.add(curPageId);
		}

		return true;
	}
	
	// 禁止动画
	public boolean NavigateNoAnimation(Activity curPage, String pageId,
			Object params) {
		// Same flow as navigate, including the back-stack push and the Guide case; only the
		// transition animation differs.
		String curPageId = ((IPageNaviAdapter) curPage).getPageId();
		Intent intent = createIntentForPage(pageId, curPageId);

		if (intent == null) {
			Log.d(TAG, "getIntent failed, navigate failed to pageId: " + pageId);
			return false;
		}
		setParams(intent, params);
		curPage.startActivity(intent);
		// 去掉动画
		curPage.overridePendingTransition(R.anim.no_animation,
				R.anim.no_animation);
		// 判断是否为导航页 是的话finish
		if (TextUtils.equals("Guide", curPageId)) {
			curPage.finish();
		} else {
			mBackStack.add(curPageId);
		}
		return true;
	}

	/**
	 * 返回导航结束页面
	 * 
	 * @param curPage
	 *            当前页
	 * @param pageId
	 *            获取页面pageid
	 * @param params
	 *            参数
	 */
	public void back(Activity curPage, String pageId, Object params) {
		try {
			String curPageId = ((IPageNaviAdapter) curPage).getPageId();
			boolean isSrcTypeP = false;
			try {
				isSrcTypeP = getTypeForPage(curPageId).equals(
						TYPE_PAGECONTAINER);
			} catch (NullPointerException e) {
				throw new NullPointerException("getTypeForpage is null"
						+ ",curPageId is " + curPageId);
			}
			// An empty stack throws EmptyStackException here; the catch below only logs it, so
			// nothing is finished or started.
			String destPageId = mBackStack.pop();
			// True when the requested page was the top entry, e.g. stack [A, B] and pageId "B";
			// the cleanup loop at the end is then skipped.
			boolean destPopped = pageId != null && pageId.equals(destPageId);

			if (pageId != null) {
				// A requested page must be the popped entry or lie deeper in the stack. Otherwise
				// the method returns, and the entry already popped stays removed.
				if ((!mBackStack.contains(pageId))
						&& (!(destPageId != null && destPageId.equals(pageId)))) {
					Log.d(TAG, "back error => " + pageId);
					return;
				} else {
					destPageId = pageId;
				}
			}

			// Returning to "Main" first lets a still-live page container clean itself up.
			if (destPageId != null && destPageId.equals("Main")) {
				if (container != null && container.get() != null)
					container.get().cleanup();
			}
			
			boolean isDestTypeP = getTypeForPage(destPageId).equals(
					TYPE_PAGECONTAINER);

			// From a page container, the destination is always re-launched through junmp. From a
			// native page, a page-container destination is re-launched after finishing the current
			// page. A native destination is re-launched only when pageId was given; otherwise
			// finishing the current activity returns to the one below it.
			if (isSrcTypeP) {
				if (isDestTypeP) {
					junmp(curPage, curPageId, params, destPageId, isDestTypeP);
				} else {
					junmp(curPage, curPageId, params, destPageId, isDestTypeP);
				}
			} else {
				if (isDestTypeP) {
					curPage.finish();
					junmp(curPage, curPageId, params, destPageId, isDestTypeP);
				} else {
					if (pageId != null) {
						junmp(curPage, curPageId, params, destPageId,
								isDestTypeP);
					} else
						curPage.finish();
				}
			}
			curPage.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			// Pops entries until the requested page itself is removed. Example: stack [A, B, C],
			// back to "A": C was popped above, so this pops B and then A, leaving the stack empty.
			if (pageId != null && !destPopped) {
				do {
					if (mBackStack.isEmpty())
						return;
				} while (!mBackStack.pop().equals(pageId));

				Log.d(TAG, "mBackStack found " + pageId);
			}
		} catch (EmptyStackException e) {
			Log.d(TAG, "backstack is empty!");// 空栈
		} catch (Exception e) {
			// This also catches the NullPointerException re-thrown above for an unknown current
			// page, so back then only logs.
			Log.i(TAG, "other exception:" + e.getMessage());// 其它异常处理
		}

	}

	public void back(Activity curPage) {
		// On an empty stack this throws EmptyStackException to the caller before the activity is
		// finished.
		mBackStack.pop();
		curPage.finish();
		curPage.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}

	/**
	 * 回到主页面,清除栈
	 * 
	 * @param ctx
	 */
	public void goHome(Context ctx) {
		// Needs a "Main" route; a null Intent here would fail at setFlags. The stack is cleared
		// because CLEAR_TOP drops every activity above Main.
		Intent intent = createIntentForPage("Main", null);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mBackStack.clear();
		ctx.startActivity(intent);
	}

	public void junmp(Activity curPage, String curPageId, Object params,
			String destPageId, boolean isDestTypeP) {
		Intent intent = createIntentForPage(destPageId, curPageId);
		setParams(intent, params);

		// SINGLE_TOP with CLEAR_TOP brings an existing destination instance to the front and
		// finishes the activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Page-container destinations get a "resume" flag.
		if (isDestTypeP == true)
			intent.putExtra("resume", true);
		curPage.startActivity(intent);
	}

	/**
	 * 设置传入的参数
	 * 
	 * @param intent
	 * @param params
	 */
	private void setParams(Intent intent, Object params) {
		// A String goes under "params", a Bundle's entries are merged straight into the extras,
		// and an Intent is nested under "params"; null and any other type add nothing.
		if (params instanceof String) {
			intent.putExtra("params", (String) params);
		} else if (params instanceof Bundle) {
			intent.putExtras((Bundle) params);
		} else if (params instanceof Intent) {
			intent.putExtra("params", (Intent) params);
		}
	}

	/**
	 * 保存返回栈
	 * 
	 * @param outState
	 */
	public void saveState(Bundle outState) {
		// Stored in Stack.toString form, e.g. "[Main, List]".
		String strBackStack = mBackStack.toString();
		outState.putString("pagemanager", strBackStack);
	}

	public static boolean checkTasksExist(Activity act) {
		boolean result = checkTasksExist(act.getApplicationContext());

		// When the app has no other live task, this activity is finished; a MainPage or
		// PageContainer also restarts the app from its launch intent.
		if (!result) { // Main task is not alive
			act.finish();

			if (act instanceof MainPage
					|| act instanceof cn.com.ixrarex.bailianmobile.page.PageContainer) {
				Intent mainIntent = act.getPackageManager()
						.getLaunchIntentForPackage(act.getPackageName());
				act.startActivity(mainIntent);
			}
			return false;
		} else {
			return true;
		}
	}

	public static boolean checkTasksExist(Context ctx) {
		boolean result = true;
		int numExists = 0;
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 running tasks and counts those whose base activity belongs to this
		// package; the result is true only for two or more. Example: a single task gives false.
		List<RunningTaskInfo> runningTaskInfo = am.getRunningTasks(100);

		String packageName = ctx.getApplicationInfo().packageName;

		for (RunningTaskInfo task : runningTaskInfo) {
			if (task.baseActivity.getPackageName().equals(packageName))
				numExists++;
		}

		if (numExists <= 1)
			result = false;

		return result;
	}

	public static boolean checkTaskStack(Context ctx) {
		// True only when some running task has PageContainer as its base activity: its one name is
		// removed from the list, leaving it empty.
		ArrayList<String> classNames = new ArrayList<String>();
		classNames.add(PageContainer.class.getName());
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfo = am.getRunningTasks(100);
		for (RunningTaskInfo task : runningTaskInfo) {
			classNames.remove(task.baseActivity.getClassName());
		}

		return classNames.size() == 0;
	}
}
