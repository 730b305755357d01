/*
 * Starts a Firebase Storage download of one remote reference into a local file and wraps it in a
 * DownloadTask, which is a ProgressTaskGroup, so progress listeners see it through the StorageTask
 * interface. loadRemote creates the Firebase task, then attachListeners adds the caller's listener
 * and six Firebase callbacks. Each callback forwards to the wrapper, and the success, progress and
 * pause callbacks also store the latest snapshot there.
 */
package unnamed

import com.android.storage.ProgressListener
import com.android.storage.ProgressTaskGroup
import com.android.storage.StorageTask
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageReference
import java.io.File

class FileDownloader(private val storageRef: StorageReference) {

    fun loadRemote(local: File, l: ProgressListener?) : StorageTask {
        val storageTask = storageRef.getFile(local)
        val uploadTask = DownloadTask(storageRef, storageTask)
        attachListeners(uploadTask, l)
        return uploadTask
    }

    private fun attachListeners(uploadTask: DownloadTask, l: ProgressListener?) {
        // The caller's listener joins the group before the Firebase callbacks are registered, so
        // it is already in place for every event they forward. A null l is passed on unchanged.
        uploadTask.addListener(l)
        uploadTask.task.addOnSuccessListener(SuccessListener<Any>(uploadTask))
            .addOnProgressListener(ProgressSnapshotListener<Any>(uploadTask))
            .addOnFailureListener(FailureListener(uploadTask))
            .addOnCompleteListener(CompleteListener<Any>(uploadTask))
            .addOnCanceledListener(CancelListener(uploadTask))
            .addOnPausedListener(StartedListener<Any>(uploadTask))
    }

    class DownloadTask(
        private val storageRef: StorageReference,
        val task: FileDownloadTask
        ) : ProgressTaskGroup()
    {

        private var lastSnapshot: FileDownloadTask.TaskSnapshot? = null

        override fun isCancellable(): Boolean {
            return task.isComplete
        }

        override fun cancel(): Boolean {
            return task.cancel()
        }

        fun setSnapshot(snapshot: FileDownloadTask.TaskSnapshot) {
            this.lastSnapshot = snapshot
        }

        override fun getKey(): String {
            return storageRef.path
        }

        override fun isRetryable(): Boolean {
            return task.isSuccessful
        }
    }
}
