package unnamed

import android.content.Context
import android.os.Environment

/**
 * Tells whether shared external storage is mounted, which decides whether sticker and emoji pages
 * are built from the downloaded packs (StickerManager.buildPages).
 */
object StorageUtils {

    @JvmStatic
    fun isExternalAvailable(context: Context?): Boolean =
            Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
}
