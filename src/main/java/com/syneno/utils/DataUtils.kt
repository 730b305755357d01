package com.syneno.utils

import java.io.File

/**
 * Reads the plug-in files whose paths the sticker store keeps.
 */
object DataUtils {
    /** True for an existing, non-empty file. */
    @JvmStatic
    fun isFileValid(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.isFile && file.length() > 0
    }

    /** The text of the file at [path] (a saved config keeps its file's path), or null if unreadable. */
    @JvmStatic
    fun decode(path: String?): String? {
        if (!isFileValid(path)) return null
        return try {
            File(path!!).readText(Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }
}
