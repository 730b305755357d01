package com.android.absbase.utils

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * File checks, copies and deletes, and the app's storage folders. Folder paths come without a
 * trailing separator and are created on first use.
 */
object FileUtils {
    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun isFileExists(path: String?): Boolean = exists(path)

    @JvmStatic
    fun isFileExist(path: String?): Boolean = exists(path)

    /**
     * Copies src to dst, creating dst's folder. An existing dst is kept unless overwrite is set.
     * False when nothing was copied; a failed copy throws its IOException to the caller.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: String, dst: String, overwrite: Boolean): Boolean {
        val source = File(src)
        val target = File(dst)
        if (!source.isFile || (target.exists() && !overwrite)) return false
        source.copyTo(target, overwrite = true)
        return true
    }

    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun delete(file: File?): Boolean = file != null && file.exists() && file.deleteRecursively()

    @JvmStatic
    fun deleteFile(file: File?): Boolean = delete(file)

    /** The app's own files folder, on external storage when asked and mounted, else internal. */
    @JvmStatic
    fun getStorageDir(context: Context, external: Boolean): String {
        val dir = (if (external) context.getExternalFilesDir(null) else null) ?: context.filesDir
        dir.mkdirs()
        return dir.absolutePath
    }

    @JvmStatic
    fun getAppDir(context: Context, external: Boolean): String = getStorageDir(context, external)

    /** A named folder inside the app's files folder. */
    @JvmStatic
    fun getDirPath(context: Context, name: String): String = mkdirs(File(getStorageDir(context, true), name))

    /** A named folder inside the app's cache folder; an empty name gives the cache folder. */
    @JvmStatic
    fun getDiskCacheDir(context: Context, name: String, external: Boolean): String {
        val cache = (if (external) context.externalCacheDir else null) ?: context.cacheDir
        return mkdirs(if (name.isEmpty()) cache else File(cache, name))
    }

    private fun mkdirs(dir: File): String {
        dir.mkdirs()
        return dir.absolutePath
    }
}
