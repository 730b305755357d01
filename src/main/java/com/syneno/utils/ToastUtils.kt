package com.syneno.utils

import unnamed.AppHelper

/**
 * Short toasts from any thread; shown through com.android.absbase.utils.ToastUtils.
 */
object ToastUtils {
    @JvmStatic
    fun showToast(text: String) {
        com.android.absbase.utils.ToastUtils.showToast(text)
    }

    @JvmStatic
    fun show(text: String) {
        showToast(text)
    }

    @JvmStatic
    fun show(resId: Int) {
        showToast(AppHelper.getContext().getString(resId))
    }
}
