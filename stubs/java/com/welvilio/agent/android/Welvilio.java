/*
 * Stand-in for the entry class of the Welvilio APM agent (com.welvilio.agent.android.Welvilio),
 * which is not served. It keeps the builder the app calls and only records that the agent was
 * started; nothing is collected or sent.
 */
package com.welvilio.agent.android;

import android.content.Context;
import android.util.Log;

public class Welvilio {

	private static boolean started;

	private final String token;
	private boolean asynchronism;

	private Welvilio(String token) {
		this.token = token;
	}

	public static Welvilio withApplicationToken(String token) {
		return new Welvilio(token);
	}

	public Welvilio withAsynchronismEnabled(boolean enabled) {
		this.asynchronism = enabled;
		return this;
	}

	public void start(Context context) {
		started = true;
		Log.d("Welvilio", "agent started, asynchronous=" + asynchronism);
	}
}
