package com.syneno.media

import android.net.Uri
import java.io.File

/**
 * MIME and location helpers for the album lists and the system picker.
 */
object MediaUtils {

    /** Where a media item lives: [path] is the local file path, or the string as given. */
    class MediaInfo(@JvmField val path: String)

    /**
     * Info for a plain path or a file:// URI; null for an empty string or another scheme (such as
     * content://), which must be loaded through its Uri.
     */
    @JvmStatic
    fun getMediaInfo(url: String?): MediaInfo? {
        if (url.isNullOrEmpty()) return null
        val uri = Uri.parse(url)
        return when (uri.scheme) {
            null -> MediaInfo(url)
            "file" -> uri.path?.let { MediaInfo(it) }
            else -> null
        }
    }

    @JvmStatic
    fun isLocalFile(path: String?): Boolean = !path.isNullOrEmpty() && File(path).isFile

    /**
     * The top-level type of a MIME type, lower case: "image/jpeg" gives "image". A list of types
     * split by ';' has one only when all its types share it; videos and images give "".
     */
    @JvmStatic
    fun parseMimeType(mimeType: String?): String =
        mimeType?.split(';')?.filter { '/' in it }?.map { it.substringBefore('/').trim().lowercase() }?.distinct()?.singleOrNull() ?: ""

    @JvmStatic
    fun isImageType(type: String?): Boolean = type == "image"

    @JvmStatic
    fun isVideoType(type: String?): Boolean = type == "video"
}
