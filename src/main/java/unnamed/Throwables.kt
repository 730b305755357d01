@file:JvmName("Throwables")

package unnamed

import android.util.Log

/** Logs an exception that the caller recovers from (a failed alarm, a missing service...). */
fun Throwable.logException() {
    Log.w("logException", this)
}
