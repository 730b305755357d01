package com.android.absbase.utils

/**
 * The app's environment as the remote config client reads it: true in a debuggable build.
 */
object AppEnv {
    @JvmStatic
    fun get(): Boolean = DebugUtils.isDebug()
}
