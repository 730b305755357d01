package com.dorberel.kit.sdk.bitmoji.metrics.business;

import android.text.TextUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Tracks at most one active picker session. A session ended less than 15 s ago is resumed with its
 * original id and start time.
 */
public class SessionManager {

    public interface OnSessionStateChangeListener {
        /**
         * Fired right after a session is started or resumed by {@link SessionManager#startSession()}
         */
        void onSessionResume();

        /**
         * Fired before the current session is ended by {@link SessionManager#endSession()}
         */
        void onBeforeSessionPause();
    }

    /**
     * Grace period (in ms) during resume, to restore previous session
     */
    private static final int RECENT_RESUME_THRESHOLD = 15000; // 15 seconds

    /**
     * Weak keys, so registering a listener does not keep it alive. Adding the same listener again
     * leaves a single entry.
     */
    private final WeakHashMap<OnSessionStateChangeListener, Void> listeners = new WeakHashMap<>();

    private String lastSessionId = null;
    private Date lastSessionStartTime;
    private Date lastSessionEndTime;

    SessionManager() { }

    private void notifySessionResumed() {
        // Iterates over a copy, so a callback that adds listeners, or a key cleared by the weak
        // map, cannot break the loop.
        for (OnSessionStateChangeListener listener : new HashSet<>(listeners.keySet())) {
            listener.onSessionResume();
        }
    }

    private void notifyBeforeSessionPause() {
        for (OnSessionStateChangeListener listener : new HashSet<>(listeners.keySet())) {
            listener.onBeforeSessionPause();
        }
    }

    private static String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A null pause time never counts as recent. The check is a strict "less than", so a gap of
     * exactly 15000 ms starts a new session.
     */
    private static boolean isRecentPause(Date pauseTime) {
        return (pauseTime != null) && (System.currentTimeMillis() - pauseTime.getTime() < RECENT_RESUME_THRESHOLD);
    }

    /**
     * Restore previous session's state
     *
     * @param sessionId previous session's ID
     * @param sessionStartTime previous session's started time
     * @param sessionEndTime previous session's finished time
     */
    void restoreState(String sessionId, Date sessionStartTime, Date sessionEndTime) {
        // Sets only the "last session" fields. It neither starts nor ends the current session.
        lastSessionId = sessionId;
        lastSessionStartTime = sessionStartTime;
        lastSessionEndTime = sessionEndTime;
    }

    private String sessionId;
    private Date sessionStartTime;

    /**
     * Current session's start time.
     *
     * @return Current session's start time; null if there is no current session
     */
    public Date getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Register a listener to be notified of {@link SessionManager} state changed, resumed or paused.
     * The same listener will be notified only once, even if it is registered multiple times
     *
     * @param listener to be registered
     */
    public void addListener(OnSessionStateChangeListener listener) {
        listeners.put(listener, null);
    }

    /**
     * Start a Sticker Picker session, or resume the previous one if it ended recently.
     */
    public void startSession() {
        // Calling again while active is a no-op, and listeners are not notified a second time.
        if (isSessionActive()) {
            return;
        }

        // Only resume the previous session if it ended recently.
        if (TextUtils.isEmpty(lastSessionId)
                || (lastSessionStartTime == null)
                || !isRecentPause(lastSessionEndTime)) {
            sessionId = generateSessionId();
            sessionStartTime = new Date();
        } else {
            // Reuse same session id
            sessionId = lastSessionId;
            // The original start time is kept, so durations span the pause. For example, start at
            // 0 s, end at 30 s and resume at 40 s: a close at 60 s reports 60000 ms.
            sessionStartTime = lastSessionStartTime;
        }

        // Runs after the id is set, so listeners already see the active session.
        notifySessionResumed();
    }

    /**
     * Current session's ID, or null if there is no active session
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Tell whether has an active session
     */
    public boolean isSessionActive() {
        return sessionId != null;
    }

    /**
     * End a Sticker Picker session.
     */
    public void endSession() {
        // Ending with no active session does nothing and notifies nobody.
        if (!isSessionActive()) {
            return;
        }

        // Listeners run before the id and start time are cleared, so events they build still carry
        // this session's id and duration.
        notifyBeforeSessionPause();

        // Keep details of current session
        restoreState(sessionId, sessionStartTime, new Date());

        // Clear current session's data
        sessionId = null;
        sessionStartTime = null;
    }

}
