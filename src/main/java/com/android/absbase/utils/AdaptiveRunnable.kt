package com.android.absbase.utils

import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import unnamed.BackgroundExecutor
import unnamed.ZeroArgFunction

/**
 * A mode outside 0..3 does nothing.
 */
abstract class AdaptiveRunnable(private val delayMillis: Long, private val mode: Int) : Runnable {
    constructor(mode: Int) : this(0L, mode)

    companion object {
        // The defaults run the function inline on the calling thread.
        fun postFunction(runnable: ZeroArgFunction<Unit>, delayMillis: Long = 0, mode: Int = 0) {
            FunctionRunnable(runnable, delayMillis, mode).start()
        }

        @JvmStatic
        fun postRunnable(runnable: Runnable?, delayMillis: Long, mode: Int) {
            RunnableWrapper(runnable, delayMillis, mode).start()
        }

        private class FunctionRunnable(private val function: ZeroArgFunction<Unit>, delayMillis: Long, mode: Int) : AdaptiveRunnable(delayMillis, mode) {
            override fun run() {
                function()
            }
        }

        private class RunnableWrapper(private val runnable: Runnable?, delayMillis: Long, mode: Int) : AdaptiveRunnable(delayMillis, mode) {
            override fun run() {
                // A null runnable is a no-op.
                runnable?.run()
            }
        }
    }

    // mode 0 runs inline, 1 on the main thread, 2 on the background executor, 3 on a one-shot scheduler thread
    fun runSelfAdaptation(delayMillis: Long = this.delayMillis) {
        when {
            // delayMillis is ignored here.
            mode == 0 -> run()
            mode == 1 -> {
                // Runs inline only when already on the main thread with no delay; a delay posts
                // even from the main thread.
                if (Looper.getMainLooper() == Looper.myLooper() && delayMillis == 0L) {
                    run()
                } else {
                    BackgroundExecutor.runOnMainThread(this, delayMillis)
                }
            }
            mode == 2 -> BackgroundExecutor.runInBackground(this, delayMillis)
            mode == 3 -> {
                // A new single-thread pool per call. After shutdown, the already scheduled delayed
                // task still runs, then the thread exits.
                val scheduledExecutorService = Executors.newScheduledThreadPool(1)
                scheduledExecutorService.schedule(this, delayMillis, TimeUnit.MILLISECONDS)
                scheduledExecutorService.shutdown()
            }
        }
    }

    fun start() {
        runSelfAdaptation()
    }
}
