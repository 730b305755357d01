package com.syneno.function.gallery.utils

import com.syneno.bean.PhotoInfoBean

/**
 * Result of encrypting a batch: the items that went into the vault and the ones that failed.
 */
interface PairListCallback {
    fun onStart()
    fun onPairLoaded(left: List<PhotoInfoBean>, right: List<PhotoInfoBean>)
}
