package com.syneno.utils

import android.os.Environment
import java.io.File

/**
 * Path helpers for the storage-access code.
 */
object FileUtils {
    /** The external storage root, e.g. /storage/emulated/0. */
    @JvmField
    val rootPath: String = Environment.getExternalStorageDirectory().absolutePath

    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** The last segment of a path: "/a/b.jpg" gives "b.jpg". */
    @JvmStatic
    fun getFileName(path: String?): String = path?.trimEnd('/')?.substringAfterLast('/') ?: ""

    /** The path without its last segment: "/a/b.jpg" gives "/a". */
    @JvmStatic
    fun getParentPath(path: String?): String = path?.trimEnd('/')?.substringBeforeLast('/', "") ?: ""
}
