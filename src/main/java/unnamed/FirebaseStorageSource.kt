/*
 * Points a StorageSource at one Firebase Storage location, the child remotePath under rootPath,
 * and hands that reference to FileDownloader, FileUploader or FileDeleter for each operation.
 * Equality and hashing both go through toString, which is the reference path, so two sources
 * naming the same path are equal.
 */
package unnamed

import android.net.Uri
import com.android.storage.ProgressListener
import com.android.storage.StorageSource
import com.android.storage.StorageTask
import com.android.storage.TaskListener
import com.android.storage.UploadMetadata
import com.android.storage.UriTaskListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.File

class FirebaseStorageSource(rootPath: String, remotePath: String) : StorageSource() {
    private val rootRef: StorageReference
    private val currentRef: StorageReference
    override val path: String
        get() = currentRef.path

    override fun download(destinationFile: File, listener: ProgressListener?): StorageTask {
        return FileDownloader(currentRef).loadRemote(destinationFile, listener)
    }

    override fun equals(other: Any?): Boolean {
        // Any StorageSource, not just this class, is equal when its toString matches this path.
        if (other !is StorageSource) {
            return false
        }
        return other.toString() == this.toString()
    }

    override fun upload(uri: Uri, remoteFile: UploadMetadata?, listener: UriTaskListener?): StorageTask {
        return FileUploader(currentRef).upload(uri, remoteFile, listener)
    }

    override fun hashCode(): Int {
        return this.toString().hashCode()
    }

    /**
     * Sync here deletes the remote object at the current reference.
     */
    override fun sync(listener: TaskListener?): StorageTask {
        return FileDeleter(currentRef).delete(listener)
    }

    override fun toString(): String {
        return currentRef.path
    }

    companion object {
        private val TAG = FirebaseStorageSource::class.java.name
    }

    init {
        rootRef = FirebaseStorage.getInstance().reference.child(rootPath)
        currentRef = rootRef.child(remotePath)
    }
}
