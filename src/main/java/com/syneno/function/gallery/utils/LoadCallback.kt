package com.syneno.function.gallery.utils

import com.syneno.bean.PhotoInfoBean

/**
 * Result of a batch on vault files: onSuccess when every item went through, onLoaded with the
 * items that failed otherwise.
 */
interface LoadCallback {
    fun onStart()
    fun onSuccess()
    fun onLoaded(decryptList: List<PhotoInfoBean>)
}
