package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.media.ExifInterface
import com.syneno.bean.BitmapBean
import java.io.File

/**
 * Builds the bean of one picture from its uri: name, size, time, pixel size and EXIF rotation.
 */
object BitmapBeanFactory {

    @JvmStatic
    fun fromUri(context: Context, uri: Uri): BitmapBean {
        val bean = BitmapBean()
        bean.uri = uri
        val path = uri.path
        if (uri.scheme == "file" && path != null) {
            val file = File(path)
            bean.displayName = file.name
            bean.fileSize = file.length()
            bean.lastModified = file.lastModified()
        } else {
            bean.displayName = uri.lastPathSegment
        }
        try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            bean.width = options.outWidth
            bean.height = options.outHeight
            context.contentResolver.openInputStream(uri)?.use {
                bean.orientation = when (ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
        } catch (e: Exception) {
            // An unreadable picture keeps zero sizes and no rotation.
        }
        return bean
    }
}
