/*
 * Receives the outcome of an item queued by CloudManager.enqueueUpload: an update shows a failure
 * toast, while removal starts the real upload of the item's note path under the given prefix.
 */
package com.syneno.function.gallery.alumbprivate

import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.android.storage.StorageManager
import com.kooky.R
import com.syneno.bean.PhotoInfoBean
import com.syneno.function.gallery.utils.ItemCallback

class PersonalSpaceUploadCallback(private val isHead: Boolean, private val prefix: String,
                                  private val isBackground: Boolean, private val deleteLocal: Boolean) : ItemCallback {
    override fun onItemUpdated(msg: String, privateBean: PhotoInfoBean) {
        val errorMsg = ResourceUtils.getString(R.string.personal_space_post_failed)
        ToastUtils.showToast(errorMsg)
    }

    override fun onItemRemoved(privateBean: PhotoInfoBean) {
        // The head and background flags are written to the prefix's setting before the upload, so
        // updateRemoteState can set headUrl or backgroundUrl when the upload broadcast arrives.
        StorageManager.getSetting(prefix)?.head = isHead
        StorageManager.getSetting(prefix)?.background = isBackground

        val src = privateBean.note
        // Uses the canStartUpload gate and the shared sets and counter, as
        // CloudManager.startUpload does.
        if (CloudManager.canStartUpload(src, prefix)) {
            CloudManager.listeners.forEach { it.onStart() }
            val message = "uploadFromUri:src: $src"
            CloudManager.taskPaths.add(src)
            CloudManager.pendingPaths.add(src)
            if (StorageManager.uploadFile(src, deleteLocal, prefix)) {
                CloudManager.successPaths.add(src)
                CloudManager.uploadCounter.addAndGet(1)
            }
        }
    }

    override fun onCancel() {
    }
}
