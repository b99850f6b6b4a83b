/*
 * Stand-in for the albetor SDK's preference base class (com.albetor.sdk.proxy.PreferenceHelper,
 * vendor SDK, not served): a named private SharedPreferences file with the boolean get/put its
 * subclass CrashMarkPrefs calls. Puts are written at once (commit), so a mark survives a crash.
 */
package com.albetor.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	private final SharedPreferences preferences;

	protected PreferenceHelper(Context context, String name) {
		preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
}
