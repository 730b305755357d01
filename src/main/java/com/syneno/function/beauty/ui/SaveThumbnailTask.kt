package com.syneno.function.beauty.ui

import android.net.Uri
import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.app.Base2Activity
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.utils.CacheKeys
import java.io.File

/**
 * After a save on the retouch screen (Beauty2Activity) or the makeup screen (MakeupActivity): in
 * single mode the file is encrypted into the vault first and the callback saves it; otherwise it
 * is saved straight to the gallery.
 */
internal class SaveThumbnailTask(
        val activity: Base2Activity,
        val path: String,
        val uri: Uri?,
        val index: Int,
        mode: Int) : AdaptiveRunnable(mode) {

    /** The task index, which travels in the thumbnail's quality. */
    val quality: Int
        get() = index

    override fun run() {
        val makeup = activity as? MakeupActivity
        val beauty = activity as? Beauty2Activity
        if (if (makeup != null) MakeupActivity.isSingleModeOf(makeup) else beauty!!.isSingleImage) {
            // Without a cache key there is no thumbnail name, so loading is dismissed and nothing
            // is saved.
            val name = CacheKeys.md5(path) ?: run {
                if (makeup != null) MakeupActivity.hideLoadingOf(makeup) else beauty!!.hideLoadingOf()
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
            val photoInfoBean = PhotoInfoBean(File(path).length(), System.currentTimeMillis(), path, "", thumbnailBean)
            if (makeup != null) {
                DownloadManager.encryptFile(photoInfoBean, ThumbnailCallback(this@SaveThumbnailTask))
            } else {
                DownloadManager.encryptFile(photoInfoBean, SaveThumbnailCallback(this@SaveThumbnailTask))
            }
        } else if (makeup != null) {
            MakeupActivity.hideLoadingOf(makeup)
            uri?.let { MakeupActivity.copyToGalleryOf(makeup, it, path, quality) }
        } else {
            beauty!!.hideLoadingOf()
            uri?.let {
                beauty.saveImageOf(it, path, index)
            }
        }
    }
}
