package com.syneno.function.gallery.utils

import com.syneno.bean.PhotoInfoBean

/**
 * Result of fetching a vault or cloud file for display: onRemove with the bean whose description
 * is the readable local copy, onSearch with a message when it failed, onClear when cancelled.
 */
interface SelectionCallback {
    fun onClear()
    fun onRemove(photoInfoBean: PhotoInfoBean)
    fun onSearch(msg: String)
}
