package com.android.absbase.utils

import android.os.Looper

object Preconditions {
    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }

    @JvmStatic
    fun checkMainThread(message: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw IllegalStateException(message)
    }
}
