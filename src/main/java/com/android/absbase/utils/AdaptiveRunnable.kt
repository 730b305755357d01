/*
 * Runs a task on a thread picked by an integer mode, with an optional delay in milliseconds.
 * Subclasses supply run(), and start() or runSelfAdaptation() sends it to the thread for its mode.
 * The companion wraps lambdas in FunctionRunnable and Runnables in RunnableWrapper, so callers can
 * post either without subclassing. Each post builds a new wrapper, so no state is shared between
 * calls.
 */
package com.android.absbase.utils

import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import unnamed.BackgroundExecutor

abstract class AdaptiveRunnable(private val delayMillis: Long, private val mode: Int) : Runnable {
    constructor(mode: Int) : this(0L, mode)

    companion object {
        // Mode defaults to 0 here, so the lambda runs inline on the caller's thread unless a mode
        // is given.
        fun postFunction(runnable: () -> Unit, delayMillis: Long = 0, mode: Int = 0) {
            FunctionRunnable(runnable, delayMillis, mode).start()
        }

        // Callers name the mode threadType or type.
        fun postFunction(runnable: () -> Unit, threadType: Int, delayMillis: Long = 0) {
            // The Int second argument is the mode, so postFunction(f, 2, 100L) runs f in the
            // background after 100 ms.
            postFunction(runnable, delayMillis, threadType)
        }

        fun postFunction(runnable: () -> Unit, type: Int) {
            postFunction(runnable, 0L, type)
        }

        /** The companion itself, for callers that reach it as AdaptiveRunnable.launcher. */
        val launcher: Companion
            get() = this

        /** Mode 1 (main thread) unless given. */
        @JvmStatic
        @JvmOverloads
        fun post(runnable: Runnable?, delayMillis: Long = 0, mode: Int = 1) = postRunnable(runnable, delayMillis, mode)

        /** A task that is itself an AdaptiveRunnable runs in its own mode. */
        fun post(runnable: AdaptiveRunnable, delayMillis: Long) = runnable.runSelfAdaptation(delayMillis)

        fun postDelayed(runnable: Runnable?, delayMillis: Long) = postRunnable(runnable, delayMillis, 1)

        fun runDelayed(runnable: Runnable?, delayMillis: Long, mode: Int) = postRunnable(runnable, delayMillis, mode)

        fun runDelayedBlock(block: () -> Unit, delayMillis: Long, mode: Int) = postFunction(block, delayMillis, mode)

        fun execute(block: () -> Unit, delayMillis: Long, mode: Int) = postFunction(block, delayMillis, mode)

        @JvmStatic
        fun postRunnable(runnable: Runnable?, delayMillis: Long, mode: Int) {
            // A null runnable is still dispatched and does nothing when it runs.
            RunnableWrapper(runnable, delayMillis, mode).start()
        }

        private class FunctionRunnable(private val function: () -> Unit, delayMillis: Long, mode: Int) : AdaptiveRunnable(delayMillis, mode) {
            override fun run() {
                function()
            }
        }

        private class RunnableWrapper(private val runnable: Runnable?, delayMillis: Long, mode: Int) : AdaptiveRunnable(delayMillis, mode) {
            override fun run() {
                runnable?.run()
            }
        }
    }

    // mode 0 runs inline, 1 on the main thread, 2 on the background executor, 3 on a one-shot scheduler thread
    fun runSelfAdaptation(delayMillis: Long = this.delayMillis) {
        // A mode outside 0 to 3 matches no branch, and run() is never called.
        when {
            mode == 0 -> run()
            mode == 1 -> {
                // The task runs inline only on the main looper with no delay; otherwise it goes
                // through runOnMainThread, even from the main thread.
                if (Looper.getMainLooper() == Looper.myLooper() && delayMillis == 0L) {
                    run()
                } else {
                    BackgroundExecutor.runOnMainThread(this, delayMillis)
                }
            }
            mode == 2 -> BackgroundExecutor.runInBackground(this, delayMillis)
            mode == 3 -> {
                // Each call builds its own one-thread scheduler; shutdown() refuses new work but
                // by default still runs the task already scheduled.
                val scheduledExecutorService = Executors.newScheduledThreadPool(1)
                scheduledExecutorService.schedule(this, delayMillis, TimeUnit.MILLISECONDS)
                scheduledExecutorService.shutdown()
            }
        }
    }

    /**
     * Uses the delay given at construction, while post(AdaptiveRunnable, delay) passes its own.
     */
    fun start() {
        runSelfAdaptation()
    }
}
