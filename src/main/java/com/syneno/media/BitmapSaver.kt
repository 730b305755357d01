package com.syneno.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import java.io.File
import java.io.FileOutputStream

/**
 * Decodes, scales, rounds and saves bitmaps for the result and editor screens.
 */
object BitmapSaver {

    /**
     * Decodes the file sampled down so that it fits maxWidth x maxHeight; a size of -1 (or less
     * than 1) sets no limit. Null when the file can't be decoded.
     */
    @JvmStatic
    fun decodeBitmap(path: String?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (path.isNullOrEmpty() || !File(path).exists()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth) ||
                (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)
            ) {
                sample *= 2
            }
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return try {
            BitmapFactory.decodeFile(path, options)
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    @JvmStatic
    fun decodeSampled(path: String?, maxWidth: Int, maxHeight: Int): Bitmap? =
        decodeBitmap(path, maxWidth, maxHeight)

    @JvmStatic
    fun loadBitmap(path: String?, maxWidth: Int, maxHeight: Int): Bitmap? =
        decodeBitmap(path, maxWidth, maxHeight)

    /**
     * Writes the bitmap to [path]: PNG when the name ends in ".png", else JPEG at [quality].
     * Returns whether the file was written.
     */
    @JvmStatic
    fun save(bitmap: Bitmap?, path: String?, quality: Int): Boolean {
        if (bitmap == null || bitmap.isRecycled || path.isNullOrEmpty()) return false
        val file = File(path)
        file.parentFile?.mkdirs()
        val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        return try {
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String?, quality: Int): Boolean = save(bitmap, path, quality)

    @JvmStatic
    fun saveToFile(bitmap: Bitmap?, path: String?, quality: Int): Boolean = save(bitmap, path, quality)

    /** The bitmap scaled by [scale] on both axes; null when it can't be made. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap?, scale: Float): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || scale <= 0f) return null
        val width = Math.max(1, Math.round(bitmap.width * scale))
        val height = Math.max(1, Math.round(bitmap.height * scale))
        return try {
            Bitmap.createScaledBitmap(bitmap, width, height, true)
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    /**
     * The bitmap scaled to fit inside width x height keeping its ratio (the same bitmap when it
     * already has that size); null when it can't be made.
     */
    @JvmStatic
    fun fitBitmap(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || width <= 0 || height <= 0) return null
        val scale = Math.min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (scale == 1f) return bitmap
        return scaleBitmap(bitmap, scale)
    }

    /**
     * A width x height copy filled by the bitmap (scaled to cover, centred and cropped), with
     * corners rounded by [radius] px (0 for square corners).
     */
    @JvmStatic
    fun resizeBitmap(bitmap: Bitmap?, width: Int, height: Int, radius: Float): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || width <= 0 || height <= 0) return null
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val scale = Math.max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val matrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        }
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(matrix)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { this.shader = shader }
        Canvas(output).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        return output
    }

    /** A copy of the bitmap with its corners rounded by [radius] px. */
    @JvmStatic
    fun roundCorners(bitmap: Bitmap?, radius: Float): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null
        return resizeBitmap(bitmap, bitmap.width, bitmap.height, radius)
    }

    @JvmStatic
    fun roundCorners(bitmap: Bitmap?, radius: Int): Bitmap? = roundCorners(bitmap, radius.toFloat())
}
