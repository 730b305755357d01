/*
 * Each call returns a new single-thread executor, so tasks submitted to it run one after another.
 */
package com.syneno.ui.fragment

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AnalysisExecutorFactory : () -> ExecutorService {
    override fun invoke(): ExecutorService = Executors.newSingleThreadExecutor()
}
