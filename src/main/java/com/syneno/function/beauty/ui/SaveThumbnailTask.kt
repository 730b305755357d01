package com.syneno.function.beauty.ui

import android.net.Uri
import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.utils.CacheKeys
import java.io.File

internal class SaveThumbnailTask(
        val activity: Beauty2Activity,
        val path: String,
        val uri: Uri?,
        val index: Int,
        mode: Int) : AdaptiveRunnable(mode) {

    /**
     * A single image is encrypted into the vault first and the callback saves it; otherwise it
     * saves directly.
     */
    override fun run() {
        if (activity.isSingleImage) {
            // Without a cache key there is no thumbnail name, so loading is dismissed and nothing
            // is saved.
            val name = CacheKeys.keyOf(path) ?: run {
                activity.hideLoadingOf()
                return
            }

            val thumbnailBean = ThumbnailBean().apply {
                frameCount = 1
                this.name = File(DownloadManager.thumbnailDir(), name).path
                this.path = this@SaveThumbnailTask.path
                this.uri = this@SaveThumbnailTask.uri
                this.dateTaken = System.currentTimeMillis()
                // The task index travels in quality.
                this.quality = this@SaveThumbnailTask.index
            }
            // Loading stays shown here; the callback's update or remove handler dismisses it.
            DownloadManager.encryptFile(PhotoInfoBean(File(path).length(), System.currentTimeMillis(), path, "", thumbnailBean), SaveThumbnailCallback(this@SaveThumbnailTask), listener = null)
        } else {
            activity.hideLoadingOf()
            uri?.let {
                activity.saveImageOf(it, path, index)
            }
        }
    }
}
