package unnamed

import android.util.Log

/**
 * Reports caught exceptions to analytics; its callbacks take part in crash handling as
 * CrashHandler delegates.
 */
object CrashReporter {

    private const val TAG = "CrashReporter"

    interface Callback : CrashHandler.Delegate {
        fun onCrash(thread: Thread, throwable: Throwable)

        fun shouldIgnore(thread: Thread, throwable: Throwable): Boolean

        override fun shouldIgnoreCrash(thread: Thread, throwable: Throwable): Boolean =
            shouldIgnore(thread, throwable)

        override fun forwardCrash(thread: Thread?, throwable: Throwable?) {
            if (thread != null && throwable != null) {
                onCrash(thread, throwable)
            }
        }
    }

    @JvmStatic
    fun report(throwable: Throwable) {
        Log.w(TAG, throwable)
        AnalyticsDispatcher.logError(throwable)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        report(throwable)
    }

    @JvmStatic
    fun getThrowableStackTrace(throwable: Throwable, frameIndex: Int): String =
        CrashHandler.getThrowableStackTrace(throwable, frameIndex)
}
