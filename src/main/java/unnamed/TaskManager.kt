/*
 * Keeps at most one download executor per URL, so that a repeated request for a URL joins the
 * running download instead of starting a second one. startTask creates an OkDownloadExecutor that
 * reports through a TaskListener, and later callers attach their own TaskListener to that
 * executor. The listener removes the URL from the shared map on onTaskAdded or onError, after
 * which a new call starts afresh.
 */
package unnamed

class TaskManager private constructor() {

    private object Holder {
        val manager = TaskManager()
    }

    companion object {

        /**
         * Keyed by URL and shared by all TaskListener instances, which remove entries from it.
         */
        private val tasks = HashMap<String, TaskExecutor<*, *>?>()

        val instance: TaskManager
            get() = Holder.manager
    }

    class TaskListener internal constructor(private val callback: DownloadListener?, private val taskInfo: DownloadTarget) : DownloadCallback {
        override fun onTaskCompleted(taskInfo: DownloadTarget) {
            callback?.onTaskCompleted(taskInfo)
        }

        override fun onTaskAdded(taskInfo: DownloadTarget) {
            callback?.onTaskAdded(taskInfo)
            tasks.remove(taskInfo.url)
        }

        override fun onSpeedChanged(speed: Long) {
            callback?.onSpeedChanged(speed)
        }

        override fun onError(e: Exception) {
            callback?.onError(e)
            tasks.remove(taskInfo.url)
        }

        override fun onProgress(current: Long, total: Long) {
            callback?.onProgress(current, total)
        }

        override fun onStart() {
            callback?.onStart()
        }
    }

    fun startTask(taskInfo: DownloadTarget, listener: DownloadListener? = null, force: Boolean = false) {
        val task = tasks[taskInfo.url]
        if (task == null) {
            // Unless force is set, a target that already exists is skipped without calling any
            // listener.
            if (!force && taskInfo.exists()) {
                return
            }

            val executor = OkDownloadExecutor(taskInfo, TaskListener(listener, taskInfo))
            tasks[taskInfo.url] = executor
            executor.start()
        } else {
            // With no listener, a duplicate request does nothing.
            listener?.let {
                task.addCallback(TaskListener(listener, taskInfo))
            }
        }
    }
}
