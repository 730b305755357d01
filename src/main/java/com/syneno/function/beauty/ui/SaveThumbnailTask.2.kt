package com.syneno.function.beauty.ui

import android.net.Uri

import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.utils.CacheKeys

import java.io.File

/**
 * In single mode, encrypts the file into the vault; otherwise copies it straight to the gallery.
 */
class SaveThumbnailTask(val activity: MakeupActivity, val path: String, val uri: Uri?, val quality: Int, mode: Int) : AdaptiveRunnable(mode) {
    override fun run() {
        if (MakeupActivity.isSingleModeOf(activity)) {
            val s = CacheKeys.getKey(path)
            // Without a cache key there is no vault name, so loading is dismissed and nothing is
            // saved.
            if (s == null) {
                MakeupActivity.hideLoadingOf(activity)
                return
            }
            val thumbnailBean = ThumbnailBean().apply {
                frameCount = 1
                name = File(DownloadManager.getVaultDir(), s).path
                this.path = this@SaveThumbnailTask.path
                this.uri = this@SaveThumbnailTask.uri
                dateTaken = System.currentTimeMillis()
                this.quality = this@SaveThumbnailTask.quality
            }
            val photoInfoBean = PhotoInfoBean(File(path).length(), System.currentTimeMillis(), path, "", thumbnailBean)
            // Loading stays shown here; ThumbnailCallback hides it when encryption ends.
            DownloadManager.encrypt(photoInfoBean, ThumbnailCallback(this), extra = null)
        } else {
            MakeupActivity.hideLoadingOf(activity)
            uri?.let { MakeupActivity.copyToGalleryOf(activity, it, path, quality) }
        }
    }
}
