/*
 * Starts file downloads through TaskManager.instance. download saves into one shared disk-cache
 * directory and names the file from a digest of the URL, so a given URL maps to the same file
 * name. downloadTo uses the caller's directory and file name instead. Each call wraps the caller's
 * optional listener so that a null listener is tolerated. Both return the DownloadTarget that was
 * started, or null when the URL is empty.
 */
package unnamed

import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.HashUtils
import java.io.File

object OnlineManager {

    private val TAG = OnlineManager::class.java.name

    private val cachePath: String = FileUtils.getDiskCacheDir(AppHelper.getContext(), "", true)

    /**
     * Removes a plain file sitting at the cache path, since that path is passed as the download
     * directory; a failed delete is ignored.
     */
    init {
        val newFile = File(cachePath)
        if (newFile.isFile) {
            try {
                newFile.delete()
            } catch (ignore: Exception) {
            }
        }
    }

    fun download(url: String, ldn: DownloadListener? = null): DownloadTarget? {
        // url is non-null, so only an empty string is caught here: the listener gets an error, no
        // task starts and null is returned.
        if (url.isNullOrEmpty()) {
            ldn?.onError(IllegalArgumentException("url is null"))
            return null
        }
        // If the digest is null, the current time in milliseconds becomes the name, so repeated
        // downloads of that URL no longer share a file.
        val digest = HashUtils.digestString(url) ?: System.currentTimeMillis().toString()
        val taskInfo = DownloadTarget(url, cachePath, digest)
        TaskManager.instance.startTask(taskInfo, LoggingDownloadListener(ldn))
        return taskInfo
    }

    fun downloadTo(url: String, fileName: String, dir: String, ldn: DownloadListener?): DownloadTarget? {
        if (url.isNullOrEmpty()) {
            ldn?.onError(IllegalArgumentException("url is null"))
            return null
        }
        // A plain file at the target directory path is deleted first; a failure is only printed
        // and the task still starts.
        val newFile = File(dir)
        try {
            if (newFile.isFile) {
                newFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val taskInfo = DownloadTarget(url, dir, fileName)
        TaskManager.instance.startTask(taskInfo, ForwardingDownloadListener(ldn), false)
        return taskInfo
    }

    /**
     * Forwards every callback to the wrapped listener when one is present, otherwise drops it; it
     * is used only by download.
     */
    private class LoggingDownloadListener(private val listener: DownloadListener?) : DownloadListener {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onProgress(curPos: Long, totalSize: Long) {
            TAG to "download progress: $curPos / $totalSize"
            listener?.onProgress(curPos, totalSize)
        }

        override fun onSpeedChanged(bytesPerSecond: Long) {
            listener?.onSpeedChanged(bytesPerSecond)
        }

        override fun onTaskAdded(taskInfo: DownloadTarget) {
            listener?.onTaskAdded(taskInfo)
        }

        override fun onTaskCompleted(taskInfo: DownloadTarget) {
            TAG to "download completed: ${taskInfo.absolutePath}"
            listener?.onTaskCompleted(taskInfo)
        }

        override fun onError(error: Exception) {
            listener?.onError(error)
        }
    }

    /**
     * Pure pass-through to the optional listener, used by downloadTo.
     */
    private class ForwardingDownloadListener(private val listener: DownloadListener?) : DownloadListener {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onProgress(curPos: Long, totalSize: Long) {
            listener?.onProgress(curPos, totalSize)
        }

        override fun onSpeedChanged(bytesPerSecond: Long) {
            listener?.onSpeedChanged(bytesPerSecond)
        }

        override fun onTaskAdded(taskInfo: DownloadTarget) {
            listener?.onTaskAdded(taskInfo)
        }

        override fun onTaskCompleted(taskInfo: DownloadTarget) {
            listener?.onTaskCompleted(taskInfo)
        }

        override fun onError(error: Exception) {
            listener?.onError(error)
        }
    }
}
