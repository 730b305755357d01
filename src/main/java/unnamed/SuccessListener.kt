package unnamed

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FileDownloadTask

/**
 * A snapshot listener for reading the final transfer state and passing this to listeners.
 */
internal class SuccessListener<TResult> internal constructor(
  private val task: FileDownloader.DownloadTask
) : OnSuccessListener<FileDownloadTask.TaskSnapshot> {

  /**
   * Stores the final snapshot before reporting progress, so the last snapshot matches the reported
   * value.
   */
  override fun onSuccess(taskSnapshot: FileDownloadTask.TaskSnapshot) {
    task.setSnapshot(taskSnapshot)
    task.onProgress(task, taskSnapshot.bytesTransferred)
  }

}
