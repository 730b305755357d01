package com.android.absbase.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Which process the code runs in: the app's main process carries the package name.
 */
object ProcessUtils {
    @JvmStatic
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /** An unknown process name counts as the main process. */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val name = getProcessName(context)
        return name.isNullOrEmpty() || name == context.packageName
    }
}
