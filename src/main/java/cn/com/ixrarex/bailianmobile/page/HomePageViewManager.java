/*
 * A process-wide singleton that caches the inflated home fragment and header views so they are
 * reused across page creations. InitView inflates them lazily, and freeHomeView drops every
 * reference so that the next InitView inflates fresh views.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.ixrarex.bailianmobile.R;

/**
 * 首页(HomePage)视图管理类
 */
public class HomePageViewManager {
	private HomePageViewManager() {
	}

	private static HomePageViewManager homePageViewManager;

	public View homeFragmentView = null;
	public View homeFragmentHeadView = null;
	public View mainPageView = null;

	/**
	 * Only views that are still null are inflated. They use no parent, so the caller must attach
	 * them. The context of the first inflation stays referenced until freeHomeView is called.
	 */
	public void InitView(Context context) {
		if (homeFragmentView == null) {
			homeFragmentView = LayoutInflater.from(context).inflate(
					R.layout.fragment_home, null, false);
		}

		if (homeFragmentHeadView == null) {
			homeFragmentHeadView = LayoutInflater.from(context).inflate(
					R.layout.home_gridview_header, null, false);
		}
	}

	/**
	 * 用完之后请务必调用此接口
	 */
	public void freeHomeView() {
		homeFragmentHeadView = null;
		homeFragmentView = null;
		mainPageView = null;
	}

	/**
	 * 单例，方法同步以保证线程安全
	 */
	public static synchronized HomePageViewManager getInstance() {
		if (homePageViewManager == null) {
			homePageViewManager = new HomePageViewManager();
		}
		return homePageViewManager;
	}
}
