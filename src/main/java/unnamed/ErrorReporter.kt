package unnamed

import android.util.Log

/** Records an error that the caller has handled. */
object ErrorReporter {
    @JvmStatic
    fun report(e: Throwable?) {
        Log.w("ErrorReporter", "handled error", e)
    }
}
