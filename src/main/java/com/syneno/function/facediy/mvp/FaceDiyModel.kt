/*
 * Loads the avatar configuration archive into AvatarConfigStore and reports the outcome through a
 * LoadCallback. If the unpacked archive already exists, it is loaded at once. Otherwise the zip is
 * downloaded, unzipped into StorageDirs.UNZIP_DIR and then loaded. Loading runs in a post of type
 * 2 and the success or failure callback in a post of type 1, and any exception during loading
 * turns into onFailure.
 */
package com.syneno.function.facediy.mvp

import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.function.store.OnlineDataManager
import com.syneno.utils.LocalFileUtils
import unnamed.AvatarConfigStore
import unnamed.DownloadTarget
import unnamed.DownloadListener
import unnamed.DownloadTask
import unnamed.DownloadManager
import unnamed.StorageDirs
import java.io.File

class FaceDiyModel : FaceDiyDataSource {
  override fun loadConfig(listener: FaceDiyDataSource.LoadCallback) {
    // A missing effect entry leaves the download URL empty.
    val effectBean = OnlineDataManager.getInstance().getType12Effects()["5"]
    val downloadUrl = effectBean?.downloadUrl ?: ""
    val zipName = OnlineDataManager.getInstance().getFileName(downloadUrl)
    // The existence check looks in the unzip directory, while downloads are saved to DOWNLOAD_DIR.
    val zipDestPath = StorageDirs.UNZIP_DIR + File.separator + zipName
    val folder = StorageDirs.DOWNLOAD_DIR
    if (LocalFileUtils.isFileExist(zipDestPath)) {
      AdaptiveRunnable.launcher.postFunction({
        try {
          AvatarConfigStore.load(File(zipDestPath))
          AdaptiveRunnable.launcher.postFunction(
              runnable = { listener.onSuccess() },
              type = 1)
        } catch (e: Exception) {
          e.printStackTrace()
          AdaptiveRunnable.launcher.postFunction(
              runnable = { listener.onFailure() },
              type = 1)
        }
      }, type = 2)
    } else {
      val task = DownloadTask(zipName, folder, downloadUrl, object : DownloadListener {
        override fun onTaskAdded(info: DownloadTarget) {

        }

        override fun onTaskCompleted(file: DownloadTarget) {
          if (file == null) {
            listener.onFailure()
          } else {
            AdaptiveRunnable.launcher.postFunction({
              try {
                // unzip returns the path that is then loaded.
                val sn = LocalFileUtils.unzip(file.dir + File.separator + file.fileName, StorageDirs.UNZIP_DIR)
                AvatarConfigStore.load(File(sn))
                AdaptiveRunnable.launcher.postFunction(
                    runnable = { listener.onSuccess() },
                    type = 1
                )
              } catch (e: Exception) {
                e.printStackTrace()
                AdaptiveRunnable.launcher.postFunction(
                    runnable = { listener.onFailure() },
                    type = 1
                )
              }
            }, type = 2)
          }
        }

        override fun onSpeedChanged(error: Long) {

        }

        // Download errors call onFailure directly, without going through the launcher.
        override fun onError(e: Exception) {
          e.printStackTrace()
          listener.onFailure()
        }

        override fun onProgress(curSize: Long, totalSize: Long) {

        }

        override fun onStart() {
        }
      })
      // Progress, speed and start events are ignored; only completion and errors reach the
      // listener.
      DownloadManager.getInstance().enqueue(task)
    }
  }
}
