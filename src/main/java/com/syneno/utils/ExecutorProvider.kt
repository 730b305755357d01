package com.syneno.utils

import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The app's pool for short background tasks; AppApplication makes it the default executor of
 * the platform's AsyncTask.
 */
object ExecutorProvider {
    private val executor: Executor by lazy {
        val cores = Runtime.getRuntime().availableProcessors()
        ThreadPoolExecutor(
            Math.max(2, Math.min(cores - 1, 4)), cores * 2 + 1, 30L, TimeUnit.SECONDS,
            LinkedBlockingQueue()
        ).apply { allowCoreThreadTimeOut(true) }
    }

    @JvmStatic
    fun getInstance(): Executor = executor
}
