package unnamed

import android.util.Log

/** Logs caught exceptions that the editors and shell helpers recover from. */
object ExceptionLogger {
    private const val TAG = "ExceptionLogger"

    @JvmStatic
    fun logException(e: Throwable?) {
        Log.w(TAG, e)
    }

    @JvmStatic
    fun log(e: Throwable?) = logException(e)

    @JvmStatic
    fun logError(e: Throwable?) = logException(e)
}
