/*
 * When Firebase reports the download paused, stores that snapshot on the download task and then
 * fires the task's onStarted callback.
 */
package unnamed

import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.OnPausedListener

@Suppress("unused") internal class StartedListener<ProgressT> internal constructor(
    private val task: FileDownloader.DownloadTask
) : OnPausedListener<FileDownloadTask.TaskSnapshot> {

  override fun onPaused(v: FileDownloadTask.TaskSnapshot) {
    task.setSnapshot(v)
    task.onStarted(task)
  }

}
