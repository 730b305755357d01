/*
 * Wraps an OkDownload DownloadTask for one DownloadTarget and passes its listener events on to a
 * queue of DownloadCallbacks, while tracking an integer status. start() builds the task and
 * listener on its first call, then enqueues the task unless the status is already running. The
 * listener's taskEnd maps each end cause to a final status and a callback. Callbacks come from the
 * constructor or addCallback and live in a concurrent queue, so OkDownload's callback threads can
 * iterate it while other threads add to it.
 */
package unnamed

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import java.util.concurrent.ConcurrentLinkedQueue

class OkDownloadExecutor(
    private val taskInfo: DownloadTarget,
    private val callback: DownloadCallback?
) : DownloadExecutor {
    companion object {
        private val tag = OkDownloadExecutor::class.java.simpleName
    }

    private var downloadTask: DownloadTask? = null

    private var downloadListener: DownloadListener? = null
    private var status = DownloadExecutor.Status.idle()

    /**
     * addCallback skips callbacks that are already queued, but the constructor callback is added
     * without that check.
     */
    private val callbacks = ConcurrentLinkedQueue<DownloadCallback>()

    init {
        if (callback != null) {
            callbacks.add(callback)
        }
    }

    private fun updateStatus(state: Int) {
        this.status = state
    }

    fun getStatus(): Int = this.status
    fun getTaskInfo(): DownloadTarget = this.taskInfo

    override fun addCallback(callback: DownloadCallback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback)
        }
    }

    /**
     * The task and listener are built only once and reused on later calls. While the status is
     * running, repeat calls do nothing. After completed, failed or canceled, the same task is
     * enqueued again and the status goes back to running.
     */
    override fun start() {
        if (this.downloadTask == null) {
            this.initTask()
        }
        if (this.status != DownloadExecutor.Status.running()) {
            this.downloadTask?.enqueue(this.downloadListener)
            updateStatus(DownloadExecutor.Status.running())
        }
    }

    private fun initTask() {
        downloadListener = object : DownloadListener1() {
            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
            }

            override fun taskStart(task: DownloadTask, info: Listener1Assist.Listener1Model) {
                callbacks.forEach {
                    it.onStart()
                }
            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                callbacks.forEach {
                    it.onProgress(currentOffset, totalLength)
                }
            }

            override fun connected(task: DownloadTask, blockIndex: Int, increaseBytes: Long, totalBytes: Long) {
                callbacks.forEach {
                    it.onSpeedChanged(totalBytes)
                }
            }

            // Exactly one branch runs for each cause, and the last branch takes every cause other
            // than the three named ones, using the cause name as the error message. For completed
            // and error, callbacks run before the status changes, so getStatus still reports
            // running inside them. For canceled, the status is set first.
            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
                if (cause == EndCause.COMPLETED) {
                    callbacks.forEach {
                        it.onTaskAdded(taskInfo)
                    }
                    updateStatus(DownloadExecutor.Status.completed())
                }

                if (cause == EndCause.ERROR) {
                    callbacks.forEach {
                        it.onError(realCause ?: Exception("unknown"))
                    }
                    updateStatus(DownloadExecutor.Status.failed())
                }
                if (cause == EndCause.CANCELED) {
                    updateStatus(DownloadExecutor.Status.canceled())
                    callbacks.forEach {
                        it.onTaskCompleted(taskInfo)
                    }
                }
                if (cause != EndCause.COMPLETED && cause != EndCause.ERROR && cause != EndCause.CANCELED) {
                    callbacks.forEach {
                        it.onError(realCause ?: Exception(cause.name))
                    }
                    updateStatus(DownloadExecutor.Status.failed())
                }
            }
        }

        // Progress callbacks are throttled to at most one every 100 ms.
        // passIfAlreadyCompleted(false) makes an already finished file download again instead of
        // ending at once.
        downloadTask = DownloadTask.Builder(taskInfo.url, taskInfo.dir, taskInfo.fileName)
                .setFilename(taskInfo.fileName)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)
                .build()
    }
}
