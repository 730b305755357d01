package com.syneno.function.gallery.utils

import com.syneno.bean.PhotoInfoBean

/**
 * Progress of one file being encrypted into the vault.
 */
interface EncryptListener {
    fun onStart()
    fun onSuccess(itemBean: PhotoInfoBean)
    fun onFailed(reason: String, itemBean: PhotoInfoBean)
}
