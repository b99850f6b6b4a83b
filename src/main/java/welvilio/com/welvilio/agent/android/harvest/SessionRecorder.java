/*
 * Queues named sessions with their time since app start, then turns them into PBSDKData.Session
 * builders with a fresh device-state snapshot attached to each. Entries enter a synchronized list
 * through addSession() and leave it through drainSessions(), which empties the list afterwards.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import welvilio.log.LogFactory;
import welvilio.log.Logger;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SessionRecorder {

    private Logger logger = LogFactory.getLogger();
    private List sessions = Collections.synchronizedList(new ArrayList());
    /**
     * Read once from Welvilio.getAppStartTimeMs() at construction and subtracted from
     * SystemClock.uptimeMillis() readings.
     */
    private final long startTimeMs;

    public SessionRecorder() {
        startTimeMs = Welvilio.getAppStartTimeMs();
    }

    public final ArrayList drainSessions() {
        ArrayList sessionList = new ArrayList();

        Iterator iterator = sessions.iterator();
        while (iterator.hasNext()) {
            SessionEntry s = (SessionEntry) iterator.next();
            PBSDKData.Session.Builder sessionInfo = PBSDKData.Session.newBuilder();
            sessionInfo.setSessionId(s.sessionId);
            if (s.sessionName != null) sessionInfo.setSessionName(s.sessionName);
            sessionInfo.setCallTimeUs(s.callTimeUs);
            // Each session gets its own buildProto() call, which can take another CPU reading when
            // the stored figures are not positive.
            sessionInfo.setDeviceStateInfo(DeviceState.getInstance().buildProto());
            sessionList.add(sessionInfo);

            if (Welvilio.debugEnabled) {
                logger.debug("Session { id='" + sessionInfo.getSessionId()
                        + "' name='" + sessionInfo.getSessionName()
                        + "' time='" + sessionInfo.getCallTimeUs() + "' }");
            }
        }

        // Because the list is cleared after the loop, a later drain returns only sessions added
        // after this one.
        sessions.clear();
        return sessionList;
    }

    public final void addSession(String sessionId, String sessionName) {

        // Null or empty ids are silently dropped. A null name is accepted and is skipped when the
        // proto is built.
        if (sessionId != null && sessionId.length() > 0) {

            SessionEntry entry = new SessionEntry(this, (byte) 0);
            entry.sessionId = sessionId;
            entry.sessionName = sessionName;
            long current = SystemClock.uptimeMillis();
            // Milliseconds since start are multiplied by 1000: a start of 1000 ms and an uptime of
            // 3500 ms give 2,500,000 µs.
            entry.callTimeUs = (current - startTimeMs) * 1000L;
            sessions.add(entry);
        }
    }

}
