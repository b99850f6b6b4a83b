/*
 * Stand-in for the running Welvilio APM agent (com.welvilio.agent.android.AgentImpl, vendor SDK,
 * not served). At start it builds the agent info and the device identity (harvest DeviceInfo),
 * starts the device-state listeners (harvest DeviceState: battery, location), and records a session
 * for every activity the app resumes (harvest SessionRecorder). A FlushTask runs at start and then
 * every HARVEST_INTERVAL_MS; its message 5 makes a harvest on the agent's handler (a thread of its
 * own when asynchronism is enabled): device state refreshed, then header, identity, state, sessions
 * and traces built into the messages. There is no collector to send them to: the harvests are kept.
 * The agent pauses (AgentStatus) while none of the app's activities is started.
 */
package com.welvilio.agent.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welvilio.com.welvilio.agent.android.harvest.AgentInfo;
import welvilio.com.welvilio.agent.android.harvest.DeviceInfo;
import welvilio.com.welvilio.agent.android.harvest.DeviceState;
import welvilio.com.welvilio.agent.android.harvest.FlushTask;
import welvilio.com.welvilio.agent.android.harvest.ProtoHeaderBuilder;
import welvilio.com.welvilio.agent.android.harvest.SessionRecorder;
import welvilio.com.welvilio.agent.android.harvest.TraceHarvester;
import welvilio.core.AgentStatus;
import welvilio.log.LogFactory;

public final class AgentImpl implements Application.ActivityLifecycleCallbacks {

	public static final int MSG_FLUSH = 5;
	public static final long HARVEST_INTERVAL_MS = 60000L;

	private final Application application;
	private final HandlerThread thread;
	private final Handler handler;
	private final Handler timer;
	private final AgentInfo agentInfo;
	private DeviceInfo deviceInfo;
	private DeviceState deviceState;
	private SessionRecorder sessionRecorder;
	private ProtoHeaderBuilder headerBuilder;
	private final List<Harvest> harvests = Collections.synchronizedList(new ArrayList<Harvest>());
	private int startedActivities;
	private int sessionCount;

	private final Runnable flushTimer = new Runnable() {
		@Override
		public void run() {
			new FlushTask().run();
			timer.postDelayed(this, HARVEST_INTERVAL_MS);
		}
	};

	AgentImpl(Context context, String token, boolean asynchronous) {
		application = (Application) context.getApplicationContext();
		Looper looper;
		if (asynchronous) {
			thread = new HandlerThread("welvilio-harvest");
			thread.start();
			looper = thread.getLooper();
		} else {
			thread = null;
			looper = Looper.getMainLooper();
		}
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FLUSH) {
					try {
						harvest();
					} catch (RuntimeException e) {
						// a failed harvest is dropped; the agent never takes the app down
						LogFactory.getLogger().error("harvest failed", e);
					}
				}
			}
		};
		timer = new Handler(Looper.getMainLooper());
		agentInfo = new AgentInfo(application, token);
	}

	/** Runs on the main thread from Welvilio.start, after Agent holds this agent. */
	void start(Activity activity) {
		deviceInfo = new DeviceInfo(application, agentInfo);
		deviceInfo.collect();
		agentInfo.setDeviceInfo(deviceInfo);
		headerBuilder = new ProtoHeaderBuilder(agentInfo);
		sessionRecorder = new SessionRecorder();

		deviceState = DeviceState.getInstance();
		deviceState.registerBatteryReceiver();
		deviceState.registerLocationListeners();
		deviceState.startLocationUpdates();

		application.registerActivityLifecycleCallbacks(this);
		if (activity != null) {
			startedActivities = 1;
			addSession(activity);
		}
		AgentStatus.getInstance().setPaused(false);
		timer.post(flushTimer);
	}

	/** Drops the agent of an application that is gone (its receivers went with it). */
	void stop() {
		timer.removeCallbacks(flushTimer);
		application.unregisterActivityLifecycleCallbacks(this);
		if (thread != null) {
			thread.quit();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	/** The harvests made so far, oldest first. */
	public List<Harvest> getHarvests() {
		synchronized (harvests) {
			return new ArrayList<Harvest>(harvests);
		}
	}

	private void harvest() {
		deviceState.refresh();
		List<PBSDKData.Session> sessions = new ArrayList<PBSDKData.Session>();
		for (Object o : sessionRecorder.drainSessions()) {
			sessions.add(((PBSDKData.Session.Builder) o).build());
		}
		List<PBSDKData.MethodInfo> methods = new ArrayList<PBSDKData.MethodInfo>();
		for (Object o : TraceHarvester.drainMethods()) {
			methods.add(((PBSDKData.MethodInfo.Builder) o).build());
		}
		List<PBSDKData.ThreadInfo> threads = new ArrayList<PBSDKData.ThreadInfo>();
		for (Object o : TraceHarvester.drainThreads()) {
			threads.add(((PBSDKData.ThreadInfo.Builder) o).build());
		}
		PBSDKData.DeviceStateInfo.Builder state = deviceState.buildProto();
		harvests.add(new Harvest(headerBuilder.buildHeader().build(), deviceInfo.buildProto().build(), state.build(),
				sessions, methods, threads));
	}

	private void addSession(Activity activity) {
		sessionRecorder.addSession(String.valueOf(++sessionCount), activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
		AgentStatus.getInstance().setPaused(false);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		addSession(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (startedActivities > 0 && --startedActivities == 0) {
			AgentStatus.getInstance().setPaused(true);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
