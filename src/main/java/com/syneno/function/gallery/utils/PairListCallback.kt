package com.syneno.function.gallery.utils

import com.syneno.bean.PhotoInfoBean

/**
 * Result of encrypting a batch: onPairLoaded when every item went into the vault, onDiffReady
 * when some failed; both get the items that went in and the ones that failed.
 */
interface PairListCallback {
    fun onStart()
    fun onPairLoaded(left: List<PhotoInfoBean>, right: List<PhotoInfoBean>)
    fun onDiffReady(uploadItems: List<PhotoInfoBean>, downloadItems: List<PhotoInfoBean>)
}
