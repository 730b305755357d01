package unnamed

import com.google.android.gms.tasks.OnFailureListener

/**
 * Passes a failure of the transfer on to the download task's listeners.
 */
internal class FailureListener internal constructor(
  private val task: FileDownloader.DownloadTask
) : OnFailureListener {

  /**
   * The exception is passed to listeners as received.
   */
  override fun onFailure(exception: Exception) {
    task.onException(task, exception)
  }
}
