package unnamed

import android.app.Application
import android.os.StrictMode

/**
 * In debug runs, reports disk and network work on the main thread to the log.
 */
class DebugMonitor private constructor() {

    private var initialized = false

    fun init(application: Application) {
        if (initialized) return
        initialized = true
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
    }

    companion object {
        private val instance = DebugMonitor()

        @JvmStatic
        fun getInstance(): DebugMonitor = instance
    }
}
