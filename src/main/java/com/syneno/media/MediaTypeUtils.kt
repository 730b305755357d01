package com.syneno.media

import android.util.Log

/**
 * Media kinds by the gallery's quality code: 1 is a GIF, 4 a video, and 0, 2 and 3 are still
 * images (the codes MediaBitmapDecoder and the vault lists use).
 */
object MediaTypeUtils {
    const val QUALITY_GIF = 1
    const val QUALITY_VIDEO = 4
    private const val TAG = "MediaTypeUtils"

    @JvmStatic
    fun isGif(quality: Int): Boolean = quality == QUALITY_GIF

    @JvmStatic
    fun isVideo(quality: Int): Boolean = quality == QUALITY_VIDEO

    @JvmStatic
    fun isImage(quality: Int): Boolean = quality == 0 || quality == 2 || quality == 3

    @JvmStatic
    fun isVideoMedia(mediaType: Int): Boolean = isVideo(mediaType)

    @JvmStatic
    fun isImageMedia(mediaType: Int): Boolean = isImage(mediaType) || isGif(mediaType)

    /** Items a multi-pick may count: still images and GIFs, not videos. */
    @JvmStatic
    fun isSelectableType(type: Int): Boolean = !isVideo(type)

    /** Records which kind of media the user opened in single-edit mode. */
    @JvmStatic
    fun openMedia(quality: Int) {
        val kind = when {
            isVideo(quality) -> "video"
            isGif(quality) -> "gif"
            else -> "image"
        }
        Log.d(TAG, "open $kind")
    }
}
