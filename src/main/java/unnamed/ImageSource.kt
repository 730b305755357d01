package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View

/**
 * A picked photo on disk, decoded at a size that fits the view it is shown in.
 */
class ImageSource(private val path: String) {

    fun getFilePath(): String? = path

    /**
     * Decodes the photo with the largest power-of-two sample size that keeps it at least as big as
     * the target view (or at most maxPixels pixels when the view is not laid out yet); null when
     * the file cannot be decoded.
     */
    fun loadBitmap(maxPixels: Long, target: View?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val wantW = target?.width?.takeIf { it > 0 } ?: if (maxPixels > 1) 1 else bounds.outWidth
        val wantH = target?.height?.takeIf { it > 0 } ?: if (maxPixels > 1) 1 else bounds.outHeight
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= wantW && bounds.outHeight / (sample * 2) >= wantH
                && (maxPixels <= 1 || bounds.outWidth.toLong() * bounds.outHeight / (sample * sample) > maxPixels)) {
            sample *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
