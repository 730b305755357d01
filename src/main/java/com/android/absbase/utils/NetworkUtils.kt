package com.android.absbase.utils

import android.content.Context
import android.net.ConnectivityManager
import unnamed.AppHelper

object NetworkUtils {
    /** True when the active network is connected. */
    @JvmStatic
    @JvmOverloads
    fun isNetworkAvailable(context: Context = AppHelper.getContext()): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return try {
            cm.activeNetworkInfo?.isConnected == true
        } catch (e: SecurityException) {
            false
        }
    }

    @JvmStatic
    fun isConnected(): Boolean = isNetworkAvailable()
}
