/*
 * Handles the outcome of a SaveThumbnailTask's vault save. Both outcomes hide the activity's
 * loading indicator, an update shows a failure toast, and a removal marks the vault used and
 * copies the image to the gallery.
 */
package com.syneno.function.beauty.ui

import com.android.absbase.utils.ToastUtils
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.bean.PhotoInfoBean
import com.syneno.function.gallery.utils.ItemCallback

internal class ThumbnailCallback(private val task: SaveThumbnailTask) : ItemCallback {
    override fun onCancel() {}
    override fun onItemUpdated(s: String, photoInfoBean: PhotoInfoBean) {
        MakeupActivity.hideLoadingOf(task.activity as MakeupActivity)
        ToastUtils.showToast(task.activity.getString(R.string.album_select_secret_vault_encryption_failed))
    }
    override fun onItemRemoved(photoInfoBean: PhotoInfoBean) {
        MakeupActivity.hideLoadingOf(task.activity as MakeupActivity)
        AppSettings.setVaultUsed(true)
        // Skipped when the task has no Uri; otherwise the photo's description and the task's
        // quality are passed along.
        task.uri?.let { MakeupActivity.copyToGalleryOf(task.activity as MakeupActivity, it, photoInfoBean.description, task.quality) }
    }
}
