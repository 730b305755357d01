package com.syneno.function.gallery.utils

import com.syneno.bean.PhotoInfoBean

/**
 * Result of putting one file into the vault: onItemRemoved when the item left the queue encrypted
 * (success), onItemUpdated with a message when it failed, onCancel when it was dropped.
 */
interface ItemCallback {
    fun onCancel()
    fun onItemUpdated(msg: String, head: PhotoInfoBean)
    fun onItemRemoved(head: PhotoInfoBean)
}
