package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The app's shared threads: a small background pool (also for delayed work) and the main
 * thread's handler.
 */
object BackgroundExecutor {
    private val pool: ScheduledExecutorService = Executors.newScheduledThreadPool(2)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs [runnable] on a background thread, after [delayMillis] when it is above 0. */
    @JvmStatic
    @JvmOverloads
    fun execute(runnable: Runnable, delayMillis: Long = 0L) {
        runInBackground(runnable, delayMillis)
    }

    @JvmStatic
    @JvmOverloads
    fun runInBackground(runnable: Runnable, delayMillis: Long = 0L) {
        if (delayMillis > 0L) {
            pool.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
        } else {
            pool.execute(runnable)
        }
    }

    /** Posts [runnable] to the main thread, after [delayMillis]. */
    @JvmStatic
    @JvmOverloads
    fun runOnMainThread(runnable: Runnable, delayMillis: Long = 0L) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun schedule(runnable: Runnable, delayMillis: Long) {
        runOnMainThread(runnable, delayMillis)
    }

    @JvmStatic
    fun runDelayed(runnable: Runnable, delayMillis: Long) {
        runOnMainThread(runnable, delayMillis)
    }
}
