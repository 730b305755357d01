package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FileDownloadTask

/**
 * Tells the download task's listeners that the transfer has completed.
 */
internal class CompleteListener<TResult> internal constructor(
  private val task: FileDownloader.DownloadTask
) : OnCompleteListener<FileDownloadTask.TaskSnapshot?> {

  /**
   * Runs on success, failure and cancellation alike; the outcome of the Task is not inspected.
   */
  override fun onComplete(task: Task<FileDownloadTask.TaskSnapshot?>) {
    this.task.onComplete(this.task)
  }
}
