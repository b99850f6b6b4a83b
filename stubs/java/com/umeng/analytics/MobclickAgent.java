/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which is not served
 * on Maven Central. It keeps the calls the app makes and only logs them; nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Every method here only logs, while the real MobclickAgent records session statistics and reports
 * them.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		Log.d(TAG, "scenario " + type);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
