package com.syneno.function.beauty

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import java.lang.ref.SoftReference

/**
 * Stripe bitmaps are cached by colour list, size and config. Soft references let the GC reclaim them under memory
 * pressure.
 */
object StripeBitmapCache {

    private val bitmapCache = mutableMapOf<String, SoftReference<Bitmap>>()

    /**
     * Entries stay in the map after recycling; createStripeBitmap skips recycled bitmaps and
     * rebuilds them.
     */
    @JvmStatic
    fun recycleAll() = bitmapCache.values.forEach { it.get()?.run { if (!isRecycled) recycle() } }

    @JvmStatic
    fun createStripeBitmap(
        colors: kotlin.Array<Int>,
        width: Int = ResourceUtils.getDimension(R.dimen.new_filter_thumb_width).toInt(),
        height: Int = ResourceUtils.getDimension(R.dimen.new_filter_thumb_height).toInt(),
        config: Bitmap.Config = Bitmap.Config.ARGB_4444
    ): Bitmap {
        // The key holds the colours together with width, height and config, so a cached bitmap is
        // only returned for the same size and config.
        val key = colors.toList().joinToString(prefix = "", separator = "") + "_${width}x${height}_$config"
        return bitmapCache[key]?.get()?.takeUnless { it.isRecycled }
            ?: Bitmap.createBitmap(width, height, config).apply {
                val canvas = Canvas(this)
                // Integer division: 100 pixels over 3 colours gives 33-pixel stripes; the last
                // stripe extends to the right edge. An empty array throws ArithmeticException.
                val stripeWidth = width / colors.size
                val paint = Paint().apply {
                    style = Paint.Style.FILL
                    isAntiAlias = true
                    color = 0xFFFFFFFF.toInt()
                }
                colors.forEachIndexed { index, color ->
                    val right = if (index == colors.size - 1) width else (index + 1) * stripeWidth
                    canvas.drawRect(Rect(index * stripeWidth, 0, right, height), paint.apply { this.color = color })
                }
                bitmapCache[key] = SoftReference(this)
            }
    }
}
