package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.syneno.utils.MediaStoreHelper
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bitmap helpers shared by the editors: decode, transform, time-stamped names and saving into the
 * media store.
 */
object BitmapUtils {

    /** Longest side a decoded or scaled image keeps. */
    @JvmField
    val maxBitmapSize: Int = 2048

    @JvmField
    val MAX_WIDTH: Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmField
    val screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun getMaxPixels(): Int = maxBitmapSize * maxBitmapSize

    /** Scale that fits w x h into maxBitmapSize, times factor, never above factor. */
    @JvmStatic
    fun computeScale(w: Int, h: Int, factor: Float): Float {
        val longest = Math.max(w, h)
        if (longest <= 0) return factor
        return Math.min(1.0f, maxBitmapSize.toFloat() / longest) * factor
    }

    /** Decodes a file, sampled down so that its longest side is at most maxBitmapSize. */
    @JvmStatic
    fun decodeFile(path: String?): Bitmap? {
        if (path == null || !File(path).exists()) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (Math.max(options.outWidth, options.outHeight) / sample > maxBitmapSize) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    /** A copy of the bitmap rotated by degrees and scaled to width x height. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean): Bitmap {
        val matrix = Matrix()
        matrix.postScale(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (degrees != 0) matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, filter)
    }

    @JvmStatic
    fun copyBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun clipBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun cropBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun resizeBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun rotate(bitmap: Bitmap?, degrees: Int): Bitmap? {
        if (bitmap == null || degrees % 360 == 0) return bitmap
        return scaleBitmap(bitmap, degrees, bitmap.width, bitmap.height, true)
    }

    @JvmStatic
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }

    @JvmStatic
    fun formatTime(time: Long): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date(time))

    @JvmStatic
    fun formatTimestamp(time: Long): String = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date(time))

    /**
     * Writes the bitmap to dir/name (PNG for a .png name, else JPEG) and adds it to the media
     * store; the callback gets the path and uri. False when the file cannot be written.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, dir: String, name: String, callback: MediaStoreHelper.MediaSaveCallback?): Boolean {
        val file = File(dir, name)
        if (!saveBitmap(context, bitmap, file.path)) return false
        MediaStoreHelper.scanAndNotify(context, file, true, false, 0, callback)
        return true
    }

    /** Writes the bitmap to path (PNG for a .png name, else JPEG). */
    @JvmStatic
    fun saveBitmap(context: Context?, bitmap: Bitmap?, path: String): Boolean {
        if (bitmap == null) return false
        val file = File(path)
        return try {
            file.parentFile?.mkdirs()
            val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            FileOutputStream(file).use { bitmap.compress(format, 95, it) }
        } catch (e: Exception) {
            false
        }
    }
}
