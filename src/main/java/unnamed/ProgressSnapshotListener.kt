/*
 * On each Firebase progress update, stores the snapshot on the download task and reports its total
 * and transferred byte counts through onSizeChanged.
 */
package unnamed

import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.OnProgressListener

@Suppress("unused") internal class ProgressSnapshotListener<ProgressT> internal constructor(
    private val task: FileDownloader.DownloadTask
  ) : OnProgressListener<FileDownloadTask.TaskSnapshot> {

  override fun onProgress(v: FileDownloadTask.TaskSnapshot) {
    task.setSnapshot(v)
    task.onSizeChanged(task, v.totalByteCount, v.bytesTransferred)
  }

}
