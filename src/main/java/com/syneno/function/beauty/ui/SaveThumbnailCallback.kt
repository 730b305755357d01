/*
 * Handles the vault encryption outcome that SaveThumbnailTask starts for the retouch screen; both
 * outcomes hide loading.
 */
package com.syneno.function.beauty.ui

import com.android.absbase.utils.ToastUtils
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.bean.PhotoInfoBean
import com.syneno.function.gallery.utils.ItemCallback

internal class SaveThumbnailCallback(val task: SaveThumbnailTask) : ItemCallback {
    override fun onCancel() {
    }

    override fun onItemUpdated(msg: String, head: PhotoInfoBean) {
        (task.activity as Beauty2Activity).hideLoadingOf()
        // Shows the encryption-failed message; nothing is saved.
        ToastUtils.instance.showToast(task.activity.getString(R.string.album_select_secret_vault_encryption_failed))
    }

    override fun onItemRemoved(head: PhotoInfoBean) {
        (task.activity as Beauty2Activity).hideLoadingOf()
        AppSettings.setVaultChanged(true)
        // Saves only when the task has a uri, passing head.description where the direct path
        // passes the file path.
        task.uri?.let {
            (task.activity as Beauty2Activity).saveImageOf(it, head.description, task.index)
        }
    }
}
