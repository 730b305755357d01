/*
 * Opens a private SharedPreferences file whose name joins package, user and file name; getPrefs
 * always passes user 0.
 */
package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.File

object PrefsCache {
    private const val GLOBAL_NAME = "global"
    private const val PREFERENCE_NAME = "preference"
    private const val CACHE_NAME = "cache"

    private fun openPrefs(context: Context, userId: Long, name: String?): SharedPreferences {
        val prefName = if (name.isNullOrEmpty()) PREFERENCE_NAME else name
        val dir = prefName.replace(File.separator.toRegex(), "%2F")
        // User 0 maps to "global", others to the MD5 hex of the decimal id; e.g. package com.x
        // with a null name gives com.x_global_preference.
        val userHash = if (userId == 0L) GLOBAL_NAME else HashUtils.digestString(userId.toString())
        return context.getSharedPreferences(context.packageName + "_" + userHash + "_" + dir, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getPrefs(context: Context, name: String?): SharedPreferences = openPrefs(context, 0, name)
}
