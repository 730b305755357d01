package unnamed

import android.net.Uri
import com.android.storage.Task2
import com.android.storage.TaskGroup
import com.android.storage.UploadOptions
import com.android.storage.UriTaskListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.C
import com.google.firebase.storage.D
import com.google.firebase.storage.StorageReference
import unnamed.UploadTask.TaskSnapshot

class FileUploader(private val currentRef: StorageReference) {

    fun upload(uri: Uri, uploadContext: UploadOptions?, fileUploadListener: UriTaskListener?):
            Task2 {
        // putFile starts the upload at once. Listeners attached below are chained onto the running
        // task.
        val task = currentRef.putFile(uri)
        val uploadTask = UploadTask(currentRef, task)

        startUpload(uploadTask, currentRef, fileUploadListener)
        return uploadTask
    }

    private fun startUpload(uploadTask: UploadTask, fileRef: StorageReference,
            listener: UriTaskListener?) {
        // Registered before the callbacks are chained, so the listener also sees the start
        // notification.
        uploadTask.addListener(listener)
        uploadTask.task
                .D(object : C<TaskSnapshot> {
                    override fun l(snapshot: TaskSnapshot) {
                        uploadTask.onStarted(uploadTask)
                    }
                })
                .H(object : D<TaskSnapshot> {
                    override fun l(snapshot: TaskSnapshot) {
                        uploadTask.onProgress(uploadTask,
                                snapshot.l(),
                                snapshot.W())
                    }
                })
                .continueWithTask(object : Continuation<TaskSnapshot, Task<Uri>> {
                    // A failed upload is rethrown, so the failure listener receives the original
                    // exception. On success the chain goes on to fetch the download URL, and
                    // onSuccess gets that Uri rather than the snapshot.
                    override fun then(task: Task<TaskSnapshot>): Task<Uri> {
                        if (!task.isSuccessful) {
                            throw task.exception!!
                        }
                        return fileRef.downloadUrl
                    }
                })
                .addOnSuccessListener(object : OnSuccessListener<Uri> {
                    override fun onSuccess(result: Uri?) {
                        // Comes from the last stored snapshot, or -1 when none has been stored.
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
                    // Runs for every outcome, whether success, failure or cancel, after the task
                    // settles.
                    override fun onComplete(completedTask: Task<Uri>) {
                        uploadTask.onComplete(uploadTask)
                    }
                })
    }

    class UploadTask(private val currentRef: StorageReference,
            val task: unnamed.UploadTask) : TaskGroup() {

        private var lastSnapshot: TaskSnapshot? = null

        val bytesTransferred
            get() = lastSnapshot?.W() ?: -1L

        /**
         * The storage path identifies the upload within the group.
         */
        override val key: String
            get() = currentRef.path

        override val isRetryable: Boolean
            get() = task.isSuccessful

        override val isCancellable: Boolean
            get() = task.isComplete

        override fun cancel(): Boolean {
            return task.g()
        }
    }
}
