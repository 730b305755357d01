/*
 * Starts a service with startForegroundService on API 26 and later and startService below, offered
 * as a Context extension and a static wrapper.
 */
package com.android.absbase.utils

import android.content.Context
import android.content.Intent
import android.os.Build

fun Context.startServiceSelf(intent: Intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
}

object ServiceUtils {
    @JvmStatic
    fun startServiceCompat(context: Context, intent: Intent) = context.startServiceSelf(intent)
}
