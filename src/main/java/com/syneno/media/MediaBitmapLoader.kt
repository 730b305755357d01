package com.syneno.media

import android.graphics.Bitmap
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.FileUtils
import java.io.IOException

/**
 * Load the media resource to construct the Bitmap object
 * 加载媒体资源，构造Bitmap对象
 */
object MediaBitmapLoader {
    /**
     * Decodes a GIF frame (type 1), a video thumbnail (type 4) or an image, sized to [targetSize].
     * Without a type the file extension decides.
     */
    @Throws(IOException::class)
    fun decodeScaled(path: String, type: Int?, targetSize: Int = DeviceUtils.dpToPxInt(100F)): Bitmap? {
        // Returns null without decoding when FileUtils.exists rejects the path.
        if (FileUtils.exists(path).not()) return null

        // With no type, decodeFile picks by extension and always uses its own 100dp size, so
        // targetSize is ignored.
        return if (type == null) {
            decodeFile(path)
        } else {
            if (type == MediaTypeUtils.QUALITY_GIF) {
                // The frame from getCurrentFrame() is scaled to a targetSize square.
                pl.droidsonroids.gif.GifDrawable(path).let { gif -> gif.getCurrentFrame().also { gif.recycle() } }?.let {
                    MediaBitmapDecoder.resizeBitmap(it, targetSize, targetSize, 0)
                }
            } else if (type == MediaTypeUtils.QUALITY_VIDEO) {
                MediaBitmapDecoder.getInstance().getVideoThumbnailCompat(path, targetSize)
            } else {
                // Any type other than 1 or 4, 0 included, is decoded as a still image.
                MediaBitmapDecoder.getInstance().decodeSampledFile(path, targetSize, 0)
            }
        }
    }

    /**
     * Load the media resource to construct the Bitmap object by file path.
     * @param[path] the image path
     * @return the [Bitmap] you wanted if isn't null
     */
    @Throws(IOException::class)
    fun decodeFile(path: String): Bitmap? {
        if (FileUtils.exists(path).not()) return null

        val maxSize = DeviceUtils.dpToPxInt(100F)
        // The extension match ignores case. Any extension not listed, for example ".webp", gives
        // null.
        return if (path.lowercase().endsWith(".gif")) {
            val gifDrawable = pl.droidsonroids.gif.GifDrawable(path)
            gifDrawable.getCurrentFrame().also { gifDrawable.recycle() }?.let {
                MediaBitmapDecoder.resizeBitmap(it, maxSize, maxSize, 0)
            }
        } else if (path.lowercase().endsWith(".mp4")) {
            MediaBitmapDecoder.getInstance().getVideoThumbnailCompat(path, maxSize)
        }
        else if (path.lowercase().endsWith(".jpg") || path.lowercase().endsWith(
                ".jpeg"
            ) || path.lowercase().endsWith(".png")
        ) MediaBitmapDecoder.getInstance().decodeSampledFile(path, maxSize, 0) else {
            null
        }
    }

    /**
     * Load the picture and scale according to the specified dimensions
     * @param res the decode size, 0 means 300dp
     */
    @Throws(IOException::class)
    fun decodeFit(path: String, type: Int?, res: Int, targetWidth: Int, targetHeight: Int): Bitmap? {
        if (FileUtils.exists(path).not()) return null

        // With res 0 the decode size is 300dp converted to pixels, otherwise res is taken as
        // pixels. Only types 4 and others use it.
        val aSize = if (res == 0) DeviceUtils.dpToPxInt(300F) else res

        val picBitmap = if (type == null) {
            decodeFile(path)
        } else {
            if (type == MediaTypeUtils.QUALITY_GIF) {
                // Unlike decodeScaled, the GIF frame is not pre-scaled here, and fitBitmap alone
                // sizes it.
                pl.droidsonroids.gif.GifDrawable(path).let { gif -> gif.getCurrentFrame().also { gif.recycle() } }
            } else if (type == MediaTypeUtils.QUALITY_VIDEO) {
                MediaBitmapDecoder.getInstance().getVideoThumbnailCompat(path, aSize)
            } else {
                MediaBitmapDecoder.getInstance().decodeSampledFile(path, aSize, 0)
            }
        }

        return picBitmap?.let {
            val newBitmap = BitmapSaver.fitBitmap(it, targetWidth, targetHeight)
            // The source is recycled only when fitBitmap returned a different bitmap. If fitBitmap
            // returned null, the unscaled source is returned.
            if (newBitmap != null && it != newBitmap) it.recycle()
            newBitmap ?: it
        }
    }
}
