/*
 * Keeps two boolean flags, a native crash mark and a network error mark, in one named preference
 * store reached through a single shared instance.
 */
package com.albetor.sdk.proxy.prefs;

import android.content.Context;

import com.albetor.sdk.proxy.PreferenceHelper;

public final class CrashMarkPrefs extends PreferenceHelper {
	private static final String PREFERENCE_NAME = "matosdk_preference";
	
	private static final String NDK_CRASH_MARK_KEY = "ndk_crash_mark";

	private static final String NETWORK_ERROR_MARK_KEY = "network_error_mark";
	
	private static CrashMarkPrefs instance;
	
	private CrashMarkPrefs(final Context context) {
		super(context, PREFERENCE_NAME);
	}
	
	/**
	 * Only the context given on the first call builds the instance; later calls return it and
	 * ignore their context.
	 */
	public static CrashMarkPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new CrashMarkPrefs(context);
		}
		return instance;
	}
	
	public void setNdkCrashMark(boolean mark) {
		putBoolean(NDK_CRASH_MARK_KEY, mark);
	}
	
	public boolean hasNdkCrash() {
		return getBoolean(NDK_CRASH_MARK_KEY, false);
	}
	
	public void markNetworkError(boolean mark) {
		putBoolean(NETWORK_ERROR_MARK_KEY, mark);
	}
	
	public boolean hasNetworkError() {
		return getBoolean(NETWORK_ERROR_MARK_KEY, false);
	}
}
