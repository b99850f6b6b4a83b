/*
 * A mutable holder for one session's id, name and call time in microseconds; the constructor
 * arguments are ignored.
 */
package welvilio.com.welvilio.agent.android.harvest;

public final class SessionEntry {

    String sessionId = "";
    String sessionName = "";
    long callTimeUs = 0L;

    private SessionEntry(SessionRecorder sessionRecorder) {
    }

    SessionEntry(SessionRecorder sessionRecorder, byte metric) {
        this(sessionRecorder);
    }
}
