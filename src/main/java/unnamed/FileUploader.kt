/*
 * Uploads a local file Uri to a fixed storage reference and passes the upload's lifecycle on to a
 * listener. upload() starts the put, optionally with a content type, wraps the task in UploadTask
 * and wires its callbacks in startUpload(). Pause and progress events go straight to the wrapper.
 * Once the upload finishes, the chain fetches the file's download URL, then reports success with
 * that URL, or failure, cancellation and completion, through the TaskGroup hooks. UploadTask also
 * keeps the latest progress snapshot, so a byte count is available at success time.
 */
package unnamed

import android.net.Uri
import com.android.storage.TaskGroup
import com.android.storage.StorageTask
import com.android.storage.UploadMetadata
import com.android.storage.UriTaskListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.OnPausedListener
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask.TaskSnapshot

class FileUploader(private val currentRef: StorageReference) {

    fun upload(uri: Uri, uploadContext: UploadMetadata?, fileUploadListener: UriTaskListener?):
            StorageTask {
        // Metadata is sent only when an upload context is given, and then it carries just that
        // context's content type.
        val task = if (uploadContext == null) currentRef.putFile(uri)
        else currentRef.putFile(uri, StorageMetadata.Builder()
                .setContentType(uploadContext.contentType).build())
        val uploadTask = UploadTask(currentRef, task)

        // Listeners are attached right after putFile returns; the returned handle is the same
        // wrapper the callbacks report through.
        startUpload(uploadTask, currentRef, fileUploadListener)
        return uploadTask
    }

    private fun startUpload(uploadTask: UploadTask, fileRef: StorageReference,
            listener: UriTaskListener?) {
        // The listener is registered before onStarted fires, so it receives the first start
        // notification.
        uploadTask.addListener(listener)
        uploadTask.onStarted(uploadTask)
        uploadTask.task
                .addOnPausedListener(object : OnPausedListener<TaskSnapshot> {
                    override fun onPaused(snapshot: TaskSnapshot) {
                        // A pause is reported through the same onStarted hook as the initial
                        // start.
                        uploadTask.onStarted(uploadTask)
                    }
                })
                .addOnProgressListener(object : OnProgressListener<TaskSnapshot> {
                    override fun onProgress(snapshot: TaskSnapshot) {
                        uploadTask.onProgress(uploadTask,
                                snapshot.totalByteCount,
                                snapshot.bytesTransferred)
                    }
                })
                .continueWithTask(object : Continuation<TaskSnapshot, Task<Uri>> {
                    override fun then(task: Task<TaskSnapshot>): Task<Uri> {
                        // A failed upload is rethrown, so the chained task fails and the failure
                        // listener runs instead of the URL fetch.
                        if (!task.isSuccessful) {
                            throw task.exception!!
                        }
                        // The final result is the download URL, fetched in a second request only
                        // after the upload succeeded.
                        return fileRef.downloadUrl
                    }
                })
                .addOnSuccessListener(object : OnSuccessListener<Uri> {
                    override fun onSuccess(result: Uri?) {
                        // The byte count comes from the last progress snapshot, or -1 if no
                        // progress event arrived.
                        uploadTask.onSuccess(uploadTask, result,
                                uploadTask.bytesTransferred)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        uploadTask.onFailure(uploadTask, exception)
                    }
                })
                .addOnCanceledListener(object : OnCanceledListener {
                    override fun onCanceled() {
                        uploadTask.onCanceled(uploadTask)
                    }
                })
                .addOnCompleteListener(object : OnCompleteListener<Uri> {
                    // Runs after success, failure or cancellation alike.
                    override fun onComplete(completedTask: Task<Uri>) {
                        uploadTask.onComplete(uploadTask)
                    }
                })
    }

    /**
     * Adapts a storage upload task to the TaskGroup hooks, so callers handle it like any other
     * StorageTask.
     */
    class UploadTask(private val currentRef: StorageReference,
            val task: com.google.firebase.storage.UploadTask) : TaskGroup() {

        /**
         * Updated on every progress event by the listener added in init, apart from the chain
         * built in startUpload.
         */
        private var lastSnapshot: TaskSnapshot? = null

        init {
            task.addOnProgressListener { snapshot -> lastSnapshot = snapshot }
        }

        val bytesTransferred
            get() = lastSnapshot?.bytesTransferred ?: -1L

        /**
         * Keyed by the storage path, so two uploads to the same reference share a key.
         */
        override fun getKey(): String = currentRef.path

        override fun isRetryable(): Boolean = task.isSuccessful

        override fun isCancellable(): Boolean = task.isComplete

        override fun cancel(): Boolean {
            return task.cancel()
        }

        /**
         * A progress snapshot (total, transferred) is passed on as a size change.
         */
        fun onProgress(task: StorageTask, total: Long, transferred: Long) {
            // The argument order flips here: progress gives (total, transferred) but onSizeChanged
            // takes transferred first, so 300 of 1000 bytes becomes onSizeChanged(task, 300,
            // 1000).
            onSizeChanged(task, transferred, total)
        }

        /**
         * Success carries the download Uri of the stored file and the bytes sent.
         */
        fun onSuccess(task: StorageTask, uri: Uri?, bytes: Long) {
            onUriProgress(task, uri, bytes)
        }

        fun onFailure(task: StorageTask, e: Exception) {
            onException(task, e)
        }

        fun onCanceled(task: StorageTask) {
            onCancelled(task)
        }
    }
}
