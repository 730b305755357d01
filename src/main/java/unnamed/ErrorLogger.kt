package unnamed

import android.util.Log

/**
 * Logs an error that the app goes on after, and reports it to analytics.
 */
object ErrorLogger {

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.e("ErrorLogger", throwable.message, throwable)
        AnalyticsDispatcher.logError(throwable)
    }
}
