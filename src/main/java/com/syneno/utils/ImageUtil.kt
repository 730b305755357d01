package com.syneno.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import androidx.camera.core.ImageProxy

object ImageUtil {
    /**
     * A camera frame (YUV_420_888) as a Bitmap, each pixel converted from its Y, U and V (BT.601);
     * null for another format. The frame's rotation is not applied.
     */
    @JvmStatic
    fun imageToBitmap(image: ImageProxy): Bitmap? {
        if (image.format != ImageFormat.YUV_420_888 || image.planes.size < 3) return null
        val width = image.width
        val height = image.height
        val (yPlane, uPlane, vPlane) = image.planes
        val colors = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val y = 1.164f * ((yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride).toInt() and 0xff) - 16)
                val u = (uPlane.buffer.get(row / 2 * uPlane.rowStride + col / 2 * uPlane.pixelStride).toInt() and 0xff) - 128
                val v = (vPlane.buffer.get(row / 2 * vPlane.rowStride + col / 2 * vPlane.pixelStride).toInt() and 0xff) - 128
                colors[row * width + col] = Color.rgb((y + 1.596f * v).toInt().coerceIn(0, 255),
                        (y - 0.392f * u - 0.813f * v).toInt().coerceIn(0, 255), (y + 2.017f * u).toInt().coerceIn(0, 255))
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
    }
}
