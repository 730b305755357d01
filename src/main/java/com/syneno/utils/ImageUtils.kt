package com.syneno.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageUtils {
    /** The bitmap scaled to exactly width x height (the same bitmap when it has that size). */
    @JvmStatic
    fun resize(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap
        if (bitmap.width == width && bitmap.height == height) return bitmap
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /** The decoded file, mutable so that it can be drawn on; null when it can't be decoded. */
    @JvmStatic
    fun decodeFile(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        val options = BitmapFactory.Options().apply { inMutable = true }
        return BitmapFactory.decodeFile(path, options)
    }
}
