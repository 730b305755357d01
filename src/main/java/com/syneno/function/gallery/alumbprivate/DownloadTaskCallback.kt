/*
 * Listens to one download started by CloudManager.downloadFile, where localPath is the target file
 * and taskKey its key in downStorageTaskMaps. Success and size changes go on to the
 * TransferCallback, while cancel, finish and failure remove taskKey from the map so isDownloading
 * turns false.
 */
package com.syneno.function.gallery.alumbprivate

import com.android.absbase.utils.FileUtils
import com.android.storage.ProgressListener
import com.android.storage.StorageManager
import com.android.storage.StorageTask
import com.google.firebase.storage.StorageException
import java.io.File

class DownloadTaskCallback(private val localPath: String, private val taskKey: String,
                           private val callback: CloudManager.TransferCallback?,
                           private val prefix: String?) : ProgressListener {
    override fun onSucceeded(task: StorageTask) {
        callback?.onSuccess()
    }

    override fun onProgress(task: StorageTask, bytes: Long) {
        val message = "downloadFile: onSuccess: $bytes"
        callback?.onSuccess()
    }

    override fun onCancelled(task: StorageTask) {
        if (CloudManager.downStorageTaskMaps.containsKey(taskKey)) {
            CloudManager.downStorageTaskMaps.remove(taskKey)
        }
        // The partial file is kept when the task is retryable.
        if (!task.isRetryable()) {
            if (FileUtils.exists(localPath)) {
                FileUtils.delete(File(localPath))
            }
        }
    }

    override fun onFinished(task: StorageTask) {
        if (FileUtils.exists(localPath)) {
            FileUtils.delete(File(localPath))
        }
        if (CloudManager.downStorageTaskMaps.containsKey(taskKey)) {
            CloudManager.downStorageTaskMaps.remove(taskKey)
        }
        callback?.onCancel()
    }

    override fun onSizeChanged(task: StorageTask, downloaded: Long?, total: Long?) {
        val message = "downloadFile: onProgress: $downloaded / $total "
        // Null byte counts are passed on as 0.
        callback?.onProgress(downloaded ?: 0, total ?: 0)
    }

    override fun onError(task: StorageTask, err: String) {
        ProgressListener.onErrorDefault(this, task, err)
    }

    override fun onStarted(task: StorageTask) {
        ProgressListener.onStartedDefault(this, task)
    }

    /**
     * Deletes the partial file first; when the storage object no longer exists, the matching entry
     * is dropped from the synced config through updateRemoteState with action_delete. The error
     * message, or "download error" when it has none, goes to the callback.
     */
    override fun onException(task: StorageTask, err: Exception) {
        val message = "downloadFile: onFailure: $err"
        if (FileUtils.exists(localPath)) {
            FileUtils.delete(File(localPath))
        }
        if (err is StorageException && err.errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
            val settingBean = StorageManager.getSetting(prefix)
            CloudManager.updateRemoteState(localPath, "action_delete", settingBean)
        }
        if (CloudManager.downStorageTaskMaps.containsKey(taskKey)) {
            CloudManager.downStorageTaskMaps.remove(taskKey)
        }
        callback?.onError(err.message ?: "download error")
    }
}
