/*
 * Forwards log lines from SharedPrefsManager's log listener to Android's logcat at the given
 * priority.
 */
package unnamed

import android.util.Log

internal class LogcatPrinter : SharedPrefsManager.SpConfig.LogListener {

    override fun log(
        priority: Int,
        tag: String,
        msg: String,
    ) {
        Log.println(priority, tag, msg)
    }
}
