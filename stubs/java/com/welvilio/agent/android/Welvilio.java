/*
 * Stand-in for the entry class of the Welvilio APM agent (com.welvilio.agent.android.Welvilio),
 * which is not served. It keeps the builder the app calls; start() starts the agent (AgentImpl)
 * once per application, which collects through the bundled harvest classes. Nothing is sent: the
 * vendor's collector is not reachable, so the agent keeps its harvests (Agent.getImpl()).
 */
package com.welvilio.agent.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

public class Welvilio {

	/** Logs each built message when set. */
	public static boolean debugEnabled = false;

	private static final long CLASS_LOAD_UPTIME_MS = SystemClock.uptimeMillis();

	private static volatile Context appContext;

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

	/** Starts the agent; a second start in the same application keeps the running agent. */
	public void start(android.app.Activity activity) {
		Context app = activity.getApplicationContext();
		if (Agent.getImpl() != null && appContext == app) {
			return;
		}
		if (Agent.getImpl() != null) {
			Agent.getImpl().stop();
		}
		appContext = app;
		AgentImpl agent = new AgentImpl(app, token, asynchronism);
		Agent.setImpl(agent);
		agent.start(activity);
		Log.d("Welvilio", "agent started, asynchronous=" + asynchronism);
	}

	public static Context getContext() {
		return appContext;
	}

	/** The process start in uptime ms (the time the agent class loaded where the system has none). */
	public static long getAppStartTimeMs() {
		long start = Build.VERSION.SDK_INT >= 24 ? Process.getStartUptimeMillis() : 0L;
		return start > 0 ? start : CLASS_LOAD_UPTIME_MS;
	}

	/** The external storage root while it is mounted, else null. */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
