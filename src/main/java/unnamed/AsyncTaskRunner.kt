/*
 * Starts AsyncTask instances on AsyncTask.THREAD_POOL_EXECUTOR, which the object captures once
 * when it initializes, after Preconditions checks that the task is non-null and that the call is
 * on the main thread.
 */
package unnamed

import android.os.AsyncTask
import com.android.absbase.utils.Preconditions
import java.util.concurrent.Executor

object AsyncTaskRunner {
    private lateinit var executor: Executor

    init {
        initExecutor()
    }

    private fun initExecutor() {
        executor = AsyncTask.THREAD_POOL_EXECUTOR
    }

    fun <P> execute(asyncTask: AsyncTask<P, *, *>, vararg params: P) {
        Preconditions.checkNotNull(asyncTask, "Unable to execute null AsyncTask.")
        Preconditions.checkMainThread("AsyncTask must be executed on the main thread")
        asyncTask.executeOnExecutor(this.executor, *params)
    }
}
