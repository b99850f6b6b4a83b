/*
 * Stand-in for the run state of the Welvilio APM agent (welvilio.core.AgentStatus), which is not
 * served. The agent pauses while none of the app's activities is started (the app is in the
 * background) and resumes when one starts again; FlushTask reads isPaused().
 */
package welvilio.core;

public final class AgentStatus {

	private static final AgentStatus INSTANCE = new AgentStatus();

	private volatile boolean paused;

	private AgentStatus() {
	}

	public static AgentStatus getInstance() {
		return INSTANCE;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
