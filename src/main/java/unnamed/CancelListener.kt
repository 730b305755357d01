package unnamed

import com.google.android.gms.tasks.OnCanceledListener

/**
 * Passes a cancellation of the transfer on to the download task's listeners.
 */
internal class CancelListener internal constructor(
  private val task: FileDownloader.DownloadTask
) : OnCanceledListener {

  /**
   * Cancellation is reported only as onFinished; there is no separate cancel event.
   */
  override fun onCanceled() {
    task.onFinished(task)
  }

}
