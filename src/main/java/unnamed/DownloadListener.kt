package unnamed

/**
 * Only onTaskCompleted and onError must be implemented; the other callbacks default to doing
 * nothing.
 */
interface DownloadListener {

    /**
     * Download task is ready
     */
    fun onStart() {
    }

    fun onProgress(loadedSize: Long, totalSize: Long) {
    }

    fun onSpeedChanged(speed: Long) {
    }

    /**
     * Download task is end, because it was canceled
     */
    fun onTaskCompleted(taskInfo: DownloadTarget)

    /**
     * Download task is end, and result is success
     */
    fun onTaskAdded(taskInfo: DownloadTarget) {
    }

    /**
     * Download task is end, but failed
     */
    fun onError(e: Exception)
}
