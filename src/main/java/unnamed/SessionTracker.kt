package unnamed

import android.app.Activity
import com.android.absbase.utils.SharedPrefs

/**
 * Counts home-screen starts: a start more than SESSION_GAP_MS after the last one opens a new
 * session, which is logged.
 */
class SessionTracker private constructor() {

    fun onActivityStart(activity: Activity) {
        val prefs = SharedPrefs.createDefault()
        val now = System.currentTimeMillis()
        val last = prefs.getLong(KEY_LAST_START, 0L)
        if (now - last > SESSION_GAP_MS) {
            val sessions = prefs.getInt(KEY_SESSIONS, 0) + 1
            prefs.putInt2(KEY_SESSIONS, sessions)
            Analytics.logEvent("session_start", "screen", activity.javaClass.simpleName, "count", sessions.toString())
        }
        prefs.putLong2(KEY_LAST_START, now)
    }

    companion object {
        private const val KEY_LAST_START = "session_last_start"
        private const val KEY_SESSIONS = "session_count"
        private const val SESSION_GAP_MS = 30 * 60 * 1000L
        private val instance = SessionTracker()

        @JvmStatic
        fun getInstance(): SessionTracker = instance
    }
}
