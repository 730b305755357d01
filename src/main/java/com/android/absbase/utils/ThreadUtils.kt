package com.android.absbase.utils

/**
 * Runs work on a thread chosen by mode, as AdaptiveRunnable does: 0 inline, 1 main thread,
 * 2 background executor, 3 a one-shot scheduler thread.
 */
object ThreadUtils {
    @JvmStatic
    fun runTask(task: () -> Unit, delayMillis: Long, mode: Int) = AdaptiveRunnable.postFunction(task, delayMillis, mode)

    @JvmStatic
    @JvmOverloads
    fun runOnMainThread(task: () -> Unit, delayMillis: Long = 0L, mode: Int = 1) = AdaptiveRunnable.postFunction(task, delayMillis, mode)

    /** Posts to the main thread. */
    @JvmStatic
    fun postRunnable(runnable: Runnable?, delayMillis: Long) = AdaptiveRunnable.postRunnable(runnable, delayMillis, 1)
}

/* AdaptiveRunnable's post under the names other callers use. */
typealias UIHandler = AdaptiveRunnable

typealias MainThreadRunner = AdaptiveRunnable
