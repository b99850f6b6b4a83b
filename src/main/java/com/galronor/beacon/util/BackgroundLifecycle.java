/*
 * Counts activities between onActivityStarted and onActivityStopped in one static counter. The app
 * counts as background whenever the counter is 0, and the other callbacks are left empty.
 */
package com.galronor.beacon.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 统计应用处于前台的Activity数，判断应用是否在后台（BeaconShow只在前台时回调）。
 * BeaconManager.initDevAccount registers it with the Application; until an activity is started
 * the app counts as in the background.
 */
public class BackgroundLifecycle implements Application.ActivityLifecycleCallbacks {

	private static int startedActivities = 0;

	public BackgroundLifecycle() {
	}

	public static boolean getIsBackground() {
		return startedActivities <= 0;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		synchronized (BackgroundLifecycle.class) {
			// When one activity opens another, the new one starts before the old one stops, so the
			// count stays above 0 during the switch.
			startedActivities++;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		synchronized (BackgroundLifecycle.class) {
			// Clamped at 0: if this is registered after an activity has already started, that
			// activity's stop would otherwise drive the count to -1 and mask the next start.
			if (startedActivities > 0) {
				startedActivities--;
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
