/*
 * Runs upload, download and delete jobs for a remote storage backend, each started by a service
 * intent that carries an action, an input path, an optional destination path and a SettingBean.
 * onStartCommand checks the login and the input path, then hands off to uploadFromUri,
 * downloadFromPath or deleteFromPath, which build a StorageTask through StorageSource and register
 * it with StorageManager. Each started job raises taskCount, and cancellation lowers it; the
 * service stops itself once the count drops to zero or below. Every outcome goes out as a local
 * broadcast whose extras are filled by the matching fill*Intent method. When the start intent asks
 * for notifications, progress shows in notification 0 and the result in notification 1, whose tap
 * intent carries the same extras as the broadcast.
 */
package com.android.storage.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.service.BaseService
import com.android.absbase.utils.ServiceUtils
import com.android.storage.ProgressListener
import com.android.storage.StorageManager
import com.android.storage.StorageManager.SettingBean
import com.android.storage.StorageSource
import com.android.storage.StorageTask
import com.android.storage.TaskListener
import com.android.storage.UriTaskListener
import com.android.storage.compat.R
import com.android.storage.config.FileConfig
import com.google.firebase.storage.StorageException
import java.io.File
import unnamed.isTree
import androidx.core.net.toUri

class StorageService : BaseService() {

    /**
     * Created lazily on first use, so the system service is only looked up after the service
     * context is attached.
     */
    private val manager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Counts jobs started and not yet cancelled or aborted. It is only changed through the
     * synchronized changeTaskCount.
     */
    private var taskCount = 0

    /**
     * Base for clients of the service's result broadcasts. Subclasses decide which results they
     * handle by listing input paths in actions, or by returning true from acceptsAllActions.
     */
    abstract class StorageBroadcastReceiver : BroadcastReceiver() {

        abstract fun onMatchedReceive(context: Context, intent: Intent)

        abstract val actions: Array<out String>

        abstract fun acceptsAllActions(): Boolean

        /**
         * The EXTRA_IN_FILE_PATH extra of the result is looked up in actions. For example, with
         * actions ["a/b"], a result for "a/b" is handled. A result for "c" is handled only when
         * acceptsAllActions is true, and so is a result with no path at all.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val inputPath = intent.getStringExtra(EXTRA_IN_FILE_PATH)
            if (inputPath != null && actions.contains(inputPath)) {
                onMatchedReceive(context, intent)
            } else if (acceptsAllActions()) {
                onMatchedReceive(context, intent)
            }
        }
    }

    override val notificationId get() = ID

    override val channel get() = getNotificationChannelImpl(CHANNEL_ID)

    /**
     * The service only runs as a started service, so binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
    }

    // The task belongs to this path when its key equals the path of the path's storage source
    private fun checkTaskOwner(inputFilePath: String, task: StorageTask,
                               settingBean: SettingBean?): Boolean {
        // Gives false when no login email is available. The email itself is not compared; only its
        // presence gates the check on the path.
        return StorageManager.getLoginEmail()?.let {
            StorageSource.fromPath(inputFilePath, settingBean?.prefix).path == task.getKey()
        } ?: false
    }

    private fun decreaseTaskCount() {
        changeTaskCount(-1)
    }

    private fun increaseTaskCount() {
        changeTaskCount(1)
    }

    /**
     * Writes upload result extras into the given intent and returns it, so the broadcast and the
     * notification tap intent carry the same data. Success depends only on outServicePath being
     * non-null. errorInfo is written only on failure, as "unknown" when null.
     */
    private fun fillUploadIntent(task: StorageTask? = null, inputFilePath: String? = null,
                                 destPath: String? = null, outServicePath: Uri? = null,
                                 errorInfo: String? = null, outIntent: Intent,
                                 settingBean: SettingBean?): Intent {
        val successful = outServicePath != null
        outIntent.apply {
            action = ACTION_UPLOAD
            putExtra(EXTRA_OUT_TASK_KEY, task?.getKey())
            putExtra(EXTRA_IN_FILE_PATH, inputFilePath)
            putExtra(EXTRA_DEST_PATH, destPath)
            putExtra(EXTRA_OUT_SERVICE_PATH, outServicePath?.toString())
            putExtra(EXTRA_IS_SUCCESS, successful)
            putExtra(EXTRA_SETTING, settingBean)
            if (!successful) putExtra(EXTRA_ERROR_INFO, errorInfo ?: "unknown")
        }
        return outIntent
    }

    /**
     * Returns what LocalBroadcastManager.sendBroadcast reports, which is true only if some
     * registered receiver matched.
     */
    private fun sendUploadResult(task: StorageTask? = null, inputFilePath: String? = null,
                                 destPath: String? = null, outServicePath: Uri? = null,
                                 errorInfo: String? = null, settingBean: SettingBean?): Boolean {
        val outIntent = Intent()
        fillUploadIntent(task, inputFilePath, destPath, outServicePath, errorInfo, outIntent,
                settingBean)
        return sendLocalBroadcast(outIntent)
    }

    private fun sendDownloadResult(task: StorageTask? = null, inputFilePath: String? = null,
                                   destPath: String? = null,
                                   bytesDownLoaded: Long = -1L,
                                   errorInfo: String? = null, errorCode: Int? = -1,
                                   settingBean: SettingBean?): Boolean {
        val outIntent = Intent()
        fillDownloadIntent(task, inputFilePath, destPath, bytesDownLoaded, errorInfo, errorCode,
                outIntent, settingBean)
        return sendLocalBroadcast(outIntent)
    }

    private fun fillDownloadIntent(task: StorageTask? = null, inputFilePath: String? = null,
                                   destPath: String? = null, bytesDownLoaded: Long = -1L,
                                   errorInfo: String? = null, errorCode: Int? = -1,
                                   outIntent: Intent, settingBean: SettingBean?): Intent {
        // -1 is the sentinel for no bytes. Any other count, including 0, marks the download as
        // successful. For example, an exception call that leaves the default -1 gives a failure
        // with an error code.
        val successful = bytesDownLoaded != -1L
        outIntent.apply {
            action = ACTION_DOWNLOAD
            putExtra(EXTRA_OUT_TASK_KEY, task?.getKey())
            putExtra(EXTRA_IN_FILE_PATH, inputFilePath)
            putExtra(EXTRA_DEST_PATH, destPath)
            putExtra(EXTRA_BYTES_DOWNLOADED, bytesDownLoaded)
            putExtra(EXTRA_IS_SUCCESS, successful)
            putExtra(EXTRA_SETTING, settingBean)
            if (!successful) {
                putExtra(EXTRA_ERROR_INFO, errorInfo ?: "unknown")
                // A null code, as from a non-StorageException, is stored as -1.
                putExtra(EXTRA_ERROR_CODE, errorCode ?: -1)
            }
        }
        return outIntent
    }

    // Notification 0 shows progress, notification 1 shows the result
    private fun cancelNotification() {
        // Clears only the progress notification. The result notification with id 1 stays.
        manager.cancel(0)
    }

    private fun showUploadProgress(task: StorageTask? = null, progressText: String, current: Long,
                                   total: Long) {
        // The percentage is computed in Long before toInt, so current * 100 cannot overflow Int.
        // For example, 250 of 1000 gives 25. A total of 0, as in the first call with 0, 0, gives 0
        // instead of dividing by zero.
        val progress = (if (total > 0) current * 100 / total else 0L).toInt()
        // The builder uses CHANNEL_ID_2, which must exist on API 26+ before notify. Creating a
        // channel that already exists is allowed.
        createNotificationChannel2()
        val nb = NotificationCompat.Builder(this, CHANNEL_ID_2).apply {
            setSmallIcon(R.drawable.fts_file_upload_white_24dp)
            setContentTitle(getString(R.string.app_name))
            setContentText(progressText)
            setProgress(100, progress, false)
            // Marked ongoing and not auto-cancelled, so it stays until cancelNotification removes
            // it.
            setOngoing(true)
            setAutoCancel(false)
        }
        manager.notify(0, nb.build())
    }

    /**
     * LocalBroadcastManager delivers only inside this app's process.
     */
    private fun sendLocalBroadcast(intent: Intent) =
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

    companion object {
        const val CHANNEL_ID = "storage_service"
        const val CHANNEL_ID_2 = "storage_notify"

        const val ID = -1006435087

        const val ACTION_UPLOAD = "action_upload"
        const val ACTION_DOWNLOAD = "action_download"
        const val ACTION_DELETE = "action_delete"

        const val EXTRA_DEST_PATH = "extra_dest_path"
        // For uploads this holds a Uri string, and for downloads and deletes a storage path. It is
        // echoed in every result broadcast.
        const val EXTRA_IN_FILE_PATH = "extra_input_file_path"
        const val EXTRA_SETTING = "extra_setting"
        const val EXTRA_OUT_SERVICE_PATH = "extra_out_service_path"
        const val EXTRA_OUT_TASK_KEY = "extra_out_task_key"
        const val EXTRA_ERROR_INFO = "extra_error_info"
        const val EXTRA_IS_SUCCESS = "extra_is_success"
        // Boolean start extra; when it is false or absent, no progress or result notifications are
        // shown.
        const val EXTRA_IN_SHOW_NOTIFY = "extra_in_show_notify"
        // Fully qualified activity class name, loaded with Class.forName to build the result
        // notification's tap intent.
        const val EXTRA_FINISH_NOTIFY_JUMP_CLASS = "extra_finish_notify_jump_class"
        const val EXTRA_BYTES_DOWNLOADED = "extra_bytes_downloaded"
        // Set only on download results: 0 on progress, otherwise the StorageException code or -1.
        const val EXTRA_ERROR_CODE = "extra_error_code"

        fun getUploadFilter() = IntentFilter().apply { addAction(StorageService.ACTION_UPLOAD) }

        fun getDownloadFilter() = IntentFilter().apply { addAction(StorageService.ACTION_DOWNLOAD) }

        fun getDeleteFilter() = IntentFilter().apply { addAction(StorageService.ACTION_DELETE) }

        // Registers one receiver for all three result actions. A single unregister call removes
        // all of its registrations.
        fun register(context: Context, receiver: StorageBroadcastReceiver) {
            LocalBroadcastManager.getInstance(context).apply {
                registerReceiver(receiver, getDownloadFilter())
                registerReceiver(receiver, getUploadFilter())
                registerReceiver(receiver, getDeleteFilter())
            }
        }

        fun unregister(context: Context, receiver: StorageBroadcastReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }

        // The action picks the operation. The extras must include EXTRA_IN_FILE_PATH, and for
        // upload and download also EXTRA_DEST_PATH, or onStartCommand throws.
        fun startStorageService(context: Context, action: String, extras: Bundle) {
            val intent = Intent(context, StorageService::class.java).apply {
                setAction(action)
                putExtras(extras)
            }
            ServiceUtils.startServiceCompat(context, intent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent != null) {
            // The result is null when the extra is absent or of another Parcelable type, and the
            // code downstream treats a null bean as no prefix.
            val settingBean = intent.getParcelableExtra<Parcelable>(EXTRA_SETTING)
                    as? SettingBean
            // check input file
            val inputFilePath = intent.getStringExtra(EXTRA_IN_FILE_PATH)
            // Login is checked before the path. For example, logged in with no path gives "check
            // input"; logged out gives "no login" whatever the path.
            val checkInfo = StorageManager.getLoginEmail().let { email ->
                if (!StorageManager.isLoggedIn() || email == null) "no login"
                else if (inputFilePath == null) "check input" else null
            }
            if (checkInfo != null) {
                // The start intent itself is rebroadcast as the failure result. Assigning action
                // to itself keeps the requested action, so receivers filtering on that action
                // still get it.
                intent.apply {
                    action = action
                    putExtra(EXTRA_IN_FILE_PATH, inputFilePath)
                    putExtra(EXTRA_IS_SUCCESS, false)
                    putExtra(EXTRA_ERROR_INFO, checkInfo)
                }
                sendLocalBroadcast(intent)
                return START_REDELIVER_INTENT
            }
            // checkInfo was null, so inputFilePath is non-null here; the elvis only gives the
            // value a non-null type.
            inputFilePath ?: throw NullPointerException()
            val inShowNotify = intent.getBooleanExtra(EXTRA_IN_SHOW_NOTIFY, false)
            val finishNotifyJumpClass = intent.getStringExtra(EXTRA_FINISH_NOTIFY_JUMP_CLASS)
            // Any other action starts no task and leaves taskCount unchanged.
            when (intent.action) {
                ACTION_UPLOAD -> {
                    // check uri
                    val uri = inputFilePath.toUri()
                    // check dst path
                    val destPath = intent.getStringExtra(EXTRA_DEST_PATH)
                            ?: throw NullPointerException()
                    if (uri == null) {
                        sendUploadResult(null, null, destPath, null, "file does not exist",
                                settingBean)
                    } else {
                        // For Uris where isTree holds on KITKAT+, a persistable read grant is
                        // taken so access outlives this process.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && uri.isTree) {
                            contentResolver.takePersistableUriPermission(
                                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        uploadFromUri(inputFilePath, uri, destPath, finishNotifyJumpClass,
                                inShowNotify,
                                settingBean)
                    }
                }
                ACTION_DOWNLOAD -> {
                    val destPath = intent.getStringExtra(EXTRA_DEST_PATH)
                            ?: throw NullPointerException()
                    // The download destination is also mandatory and throws when absent.
                    downloadFromPath(inputFilePath, destPath, finishNotifyJumpClass, inShowNotify,
                            settingBean)
                }
                ACTION_DELETE -> deleteFromPath(inputFilePath, finishNotifyJumpClass, inShowNotify,
                        settingBean)
            }
            return START_REDELIVER_INTENT
        }
        // A null intent is left entirely to BaseService.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Serializes updates to taskCount for all callers of this method.
     */
    @Synchronized
    private fun changeTaskCount(diff: Int) {
        taskCount += diff
        // For example, with two jobs running (2), one cancel leaves 1 and the service keeps
        // running. The second cancel reaches 0 and stops it.
        if (taskCount <= 0) stopSelf()
    }

    private fun uploadFromUri(srcPath: String, uri: Uri, dstPath: String,
                              finishJumpClass: String? = null, inShowNotify: Boolean,
                              settingBean: SettingBean?) {
        increaseTaskCount()
        if (inShowNotify) {
            val progressText = getString(R.string.progress_uploading)
            // Shows an empty bar straight away; the 0 total yields 0% in showUploadProgress.
            showUploadProgress(null, progressText, 0, 0)
        }
        // The destination path, with the optional prefix, selects the remote source, and the local
        // Uri is its content.
        val task = StorageSource.fromPath(dstPath, settingBean?.prefix).upload(uri,
                null, object : UriTaskListener {

            override fun onCancelled(task: StorageTask) {
                decreaseTaskCount()
            }

            override fun onError(task: StorageTask, errString: String) {
                UriTaskListener.onErrorDefault(this, task, errString)
            }

            override fun onSucceeded(task: StorageTask) {
                UriTaskListener.onSucceededDefault(this, task)
            }

            override fun onSizeChanged(task: StorageTask, current: Long?, total: Long?) {
                if (inShowNotify) {
                    showUploadProgress(task,
                            getString(R.string.progress_uploading), current ?: 0L, total ?: 0L)
                }
            }

            // This callback is the upload's completion report: it receives the service Uri,
            // records the file and announces the result.
            override fun onUriProgress(task: StorageTask, serviceUri: Uri?, current: Long?) {
                // When no one is logged in, or the task key is not the destination's source path,
                // the uploaded file is deleted again and no result is sent.
                if (!checkTaskOwner(dstPath, task, settingBean)) {
                    StorageManager.deleteFile(dstPath, settingBean?.prefix)
                    return
                }
                val config = FileConfig.create(dstPath, srcPath, current,
                        settingBean?.notNeedCalculateSize ?: false)
                StorageManager.getConfigStore()?.upsertFileConfig(config)
                // A non-null serviceUri makes this a success; a null one is reported as a failure
                // by fillUploadIntent.
                sendUploadResult(task, srcPath, dstPath, serviceUri, null, settingBean)
                if (inShowNotify) {
                    notifyUploadResult(task, srcPath, dstPath,
                            serviceUri, finishJumpClass, null, settingBean)
                }
            }

            override fun onException(task: StorageTask, e: Exception) {
                // A null outServicePath marks the broadcast as a failure carrying the exception
                // message.
                sendUploadResult(task, srcPath, dstPath, null, e.message, settingBean)
                if (inShowNotify) {
                    notifyUploadResult(task, srcPath, dstPath, null,
                            finishJumpClass, e.message, settingBean)
                }
            }

            override fun onStarted(task: StorageTask) {
            }

            override fun onFinished(task: StorageTask) {
                // Only unregisters the task from StorageManager; taskCount is not changed here.
                StorageManager.removeTask(task)
            }

        })
        StorageManager.addTask(task)
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras.
     * Notification id 1 likewise replaces the previous result, so only the latest result of any
     * kind is shown. notify picks the check or the error icon.
     */
    private fun showResultNotification(text: String, intent: Intent, notify: Boolean) {
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val icon = if (notify) R.drawable.fts_check_white_24
        else R.drawable.fts_error_white_24dp
        createNotificationChannel2()
        val nb = NotificationCompat.Builder(this, CHANNEL_ID_2).apply {
            setSmallIcon(icon)
            setContentTitle(getString(R.string.app_name))
            setContentText(text)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
        }
        manager.notify(1, nb.build())
    }

    private fun showDeleteResult(task: StorageTask? = null, inputFilePath: String? = null,
                                 finishJumpClass: String? = null,
                                 errorInfo: String? = null,
                                 settingBean: SettingBean?) {
        cancelNotification()
        // CLEAR_TOP | SINGLE_TOP lets an existing instance of the target activity receive the
        // intent. Without a class, an empty Intent is used. An unknown class name makes
        // Class.forName throw.
        val pendingIntent = finishJumpClass?.let {
            Intent(this, Class.forName(it)).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) }
        } ?: Intent()
        fillDeleteIntent(task, inputFilePath, errorInfo, pendingIntent, settingBean)
        // Success here is simply the absence of an error message.
        val successful = errorInfo == null
        val text = getString(if (successful) R.string.delete_success else R.string.delete_failure)
        showResultNotification(text, pendingIntent, successful)
    }

    private fun notifyUploadResult(task: StorageTask? = null, inputFilePath: String?, destPath: String?,
                                   outServicePath: Uri?, finishJumpClass: String?,
                                   errorInfo: String?, settingBean: SettingBean?) {
        cancelNotification()
        val intent = finishJumpClass?.let {
            Intent(this, Class.forName(finishJumpClass)).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) }
        } ?: Intent()
        fillUploadIntent(task, inputFilePath, destPath, outServicePath, errorInfo, intent,
                settingBean)
        // Same success rule as fillUploadIntent, so the notification text matches the extras.
        val successful = outServicePath != null
        val text = getString(if (successful) R.string.upload_success else R.string.upload_failure)
        showResultNotification(text, intent, successful)
    }

    private fun fillDeleteIntent(task: StorageTask? = null, inputFilePath: String? = null,
                                 errorInfo: String? = null, outIntent: Intent,
                                 settingBean: SettingBean?): Intent {
        val successful = errorInfo == null
        outIntent.apply {
            action = ACTION_DELETE
            putExtra(EXTRA_OUT_TASK_KEY, task?.getKey())
            putExtra(EXTRA_IN_FILE_PATH, inputFilePath)
            putExtra(EXTRA_IS_SUCCESS, successful)
            putExtra(EXTRA_SETTING, settingBean)
            if (!successful) {
                putExtra(EXTRA_ERROR_INFO, errorInfo ?: "unknown")
            }
        }
        return outIntent
    }

    private fun sendDeleteResult(task: StorageTask? = null, inputFilePath: String? = null,
                                 errorInfo: String? = null, settingBean: SettingBean?): Boolean {
        val outIntent = Intent()
        fillDeleteIntent(task, inputFilePath, errorInfo, outIntent, settingBean)
        return sendLocalBroadcast(outIntent)
    }

    private fun deleteFromPath(inputFilePath: String, finishJumpClass: String? = null,
                               inShowNotify: Boolean, settingBean: SettingBean?) {
        // Counted before the task exists, so cancellation can balance it through onCancelled.
        increaseTaskCount()
        val task = StorageSource.fromPath(inputFilePath, settingBean?.prefix)
                .sync(object : TaskListener {
                    override fun onCancelled(task: StorageTask) {
                        StorageManager.removeTask(task)
                        decreaseTaskCount()
                    }

                    override fun onStarted(task: StorageTask) {
                    }

                    override fun onError(task: StorageTask, err: String) {
                        TaskListener.onErrorDefault(this, task, err)
                    }

                    override fun onSucceeded(task: StorageTask) {
                        // The stored file record for the path is removed before the success
                        // broadcast goes out.
                        StorageManager.getConfigStore()?.removeFileByPath(inputFilePath)
                        sendDeleteResult(task, inputFilePath, null, settingBean)
                        if (inShowNotify) {
                            showDeleteResult(task, inputFilePath,
                                    finishJumpClass, null, settingBean)
                        }
                    }

                    override fun onException(task: StorageTask, e: Exception) {
                        // Exceptions for tasks whose key does not match this path, or that arrive
                        // with no login, are dropped without a broadcast.
                        if (!checkTaskOwner(inputFilePath, task, settingBean)) {
                            return
                        }
                        sendDeleteResult(task, inputFilePath, e.message, settingBean)
                        if (inShowNotify) {
                            showDeleteResult(task, inputFilePath,
                                    finishJumpClass, e.message, settingBean)
                        }
                    }

                    override fun onFinished(task: StorageTask) {
                    }
                })
        StorageManager.addTask(task)
    }

    private fun showDownloadNotification(task: StorageTask? = null, inputFilePath: String? = null,
                                         destPath: String? = null,
                                         bytesDownLoaded: Long = -1L,
                                         finishJumpClass: String? = null, errorInfo: String? = null,
                                         errorCode: Int? = null, settingBean: SettingBean?) {
        cancelNotification()
        // Built the same way as the other result notifications, but filled with the download
        // extras.
        val intent = finishJumpClass?.let {
            Intent(this, Class.forName(finishJumpClass)).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) }
        } ?: Intent()
        fillDownloadIntent(task, inputFilePath, destPath, bytesDownLoaded, errorInfo, errorCode,
                intent, settingBean)
        // Mirrors fillDownloadIntent, so -1 bytes shows the failure text.
        val successful = bytesDownLoaded != -1L
        val text =
                getString(if (successful) R.string.download_success else R.string.download_failure)
        showResultNotification(text, intent, successful)
    }

    private fun downloadFromPath(inputFilePath: String, destPath: String,
                                 finishJumpClass: String? = null,
                                 inShowNotify: Boolean, settingBean: SettingBean?) {
        increaseTaskCount()
        if (inShowNotify) {
            val progressText = getString(R.string.progress_downloading)
            // Reuses the upload progress notification with the download text.
            showUploadProgress(null, progressText, 0, 0)
        }
        val dstFile = File(destPath)
        try {
            // Only exceptions are caught here. A destination without a parent directory gives a
            // null parentFile and fails here, while mkdirs returning false goes on to the
            // download.
            dstFile.parentFile.mkdirs()
        } catch (e: Exception) {
            // Undoes the earlier increaseTaskCount and clears the progress notification, since no
            // task will report back.
            sendDownloadResult(null, inputFilePath, destPath, errorInfo = "create directory failed", settingBean = settingBean)
            if (inShowNotify) cancelNotification()
            decreaseTaskCount()
            return
        }
        val task = StorageSource.fromPath(inputFilePath, settingBean?.prefix)
                .download(dstFile, object : ProgressListener {

                    override fun onStarted(task: StorageTask) {
                    }

                    override fun onSucceeded(task: StorageTask) {
                        ProgressListener.onSucceededDefault(this, task)
                    }

                    override fun onCancelled(task: StorageTask) {
                        StorageManager.removeTask(task)
                        decreaseTaskCount()
                    }

                    // Serves as the download's completion report, sending the byte count and error
                    // code 0 as a success.
                    override fun onProgress(task: StorageTask, downloadedBytes: Long) {
                        if (!checkTaskOwner(inputFilePath, task, settingBean)) {
                            return
                        }
                        sendDownloadResult(task, inputFilePath, destPath,
                                downloadedBytes, errorCode = 0,
                                settingBean = settingBean)
                        if (inShowNotify) {
                            showDownloadNotification(task, inputFilePath, destPath,
                                    downloadedBytes, finishJumpClass, errorCode = 0,
                                    settingBean = settingBean)
                        }
                    }

                    override fun onError(task: StorageTask, errString: String) {
                        ProgressListener.onErrorDefault(this, task, errString)
                    }

                    override fun onSizeChanged(task: StorageTask, current: Long?, total: Long?) {
                        if (inShowNotify) {
                            showUploadProgress(task,
                                    getString(R.string.progress_downloading), current ?: 0L,
                                    total ?: 0L)
                        }
                    }

                    override fun onException(task: StorageTask, e: Exception) {
                        // Non-StorageException errors give a null code, which fillDownloadIntent
                        // stores as -1. The bytes keep the -1 default, so the result is a failure.
                        val errorCode = (e as? StorageException)?.errorCode
                        sendDownloadResult(task, inputFilePath, destPath,
                                errorInfo = e.message, errorCode = errorCode,
                                settingBean = settingBean)
                        if (inShowNotify) {
                            showDownloadNotification(task, inputFilePath, destPath,
                                    errorInfo = e.message, errorCode = errorCode,
                                    finishJumpClass = finishJumpClass, settingBean = settingBean)
                        }
                    }

                    override fun onFinished(task: StorageTask) {
                    }
                })
        StorageManager.addTask(task)
    }

    /**
     * Channels exist only on API 26+. Below that, nothing is created and the builder's channel id
     * has no effect. The channel name reuses its id.
     */
    private fun createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = CHANNEL_ID_2
            val channelName = CHANNEL_ID_2
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            manager.createNotificationChannel(notificationChannel)
        }
    }

}
