package unnamed

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore

/**
 * File paths of the media being shared, looked up once per visit of the share screen.
 */
object ShareSession {
    private val paths = HashMap<Uri, String?>()

    /**
     * The file path behind a file or media-store uri, or null when it has none.
     */
    fun toPath(uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme || uri.scheme == null) return uri.path
        return paths.getOrPut(uri) {
            try {
                AppHelper.getContext().contentResolver.query(
                    uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Forgets the looked-up paths, so a file changed meanwhile is looked up again.
     */
    fun reset() {
        paths.clear()
    }
}
