package com.android.absbase.utils

import unnamed.AppHelper

/**
 * Debug checks: all of them follow whether the app was built debuggable.
 */
object DebugUtils {
    @JvmStatic
    fun isDebuggable(): Boolean = AppHelper.isDebuggable()

    @JvmStatic
    fun isDebug(): Boolean = isDebuggable()

    @JvmStatic
    fun isDebugMode(): Boolean = isDebuggable()
}

/** Top-level forms of DebugUtils.isDebug, read both as a value and as a call. */
@get:JvmName("isDebugBuild")
val isDebug: Boolean
    get() = DebugUtils.isDebug()

fun isDebug(): Boolean = DebugUtils.isDebug()
