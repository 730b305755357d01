package com.android.absbase.utils

import android.os.Build
import android.webkit.WebView
import unnamed.AppHelper

/**
 * What an ad SDK needs in place before it is initialised. Its ads render in WebViews, and from
 * API 28 a process other than the main one must give WebView its own data directory first.
 */
object SdkInitUtils {
    private var prepared = false

    @Synchronized
    fun prepare() {
        if (prepared) return
        prepared = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val context = AppHelper.getContext()
        if (ProcessUtils.isMainProcess(context)) return
        try {
            // Throws when this process already set it or already used a WebView.
            WebView.setDataDirectorySuffix(ProcessUtils.getProcessName(context)!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
