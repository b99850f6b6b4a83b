/*
 * Thin wrappers over the private "indoor_map" SharedPreferences file. Each call fetches the
 * preferences from the given context. Every write uses commit, so it finishes on the calling
 * thread before the method returns.
 */
package com.qualatra.bl.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 室内地图模块的本地设置 (SharedPreferences "indoor_map").
 */
public class ShareData {

	private static final String NAME = "indoor_map";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 未设置时返回 "" */
	public static String getShareStringData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setShareStringData(Context context, String key, String value) {
		// commit writes to disk before returning, and its boolean result is dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	/** 未设置时返回 false */
	public static boolean getShareBooleanData(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setShareBooleanData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
