package unnamed

import android.util.Log

/** Writes the preference manager's log lines to logcat. */
object AppLogger {
    @JvmStatic
    fun log(level: Int, tag: String, message: String) {
        Log.println(level, tag, message)
    }
}
