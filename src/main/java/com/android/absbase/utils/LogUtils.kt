package com.android.absbase.utils

import java.util.logging.Logger

object LogUtils {
    @JvmStatic
    fun isDebug(): Boolean = DebugUtils.isDebug()

    /** The library's logger. */
    @JvmStatic
    fun getLogger(): Logger = Logger.getLogger("absbase")
}
