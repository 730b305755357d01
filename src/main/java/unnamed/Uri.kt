/*
 * Turns strings into Uris, treating strings without a scheme as file paths.
 */
package unnamed

import android.net.Uri
import java.io.File

fun String.toUri(): Uri {
    var uri = Uri.parse(this)
    // For example, "/sdcard/a.jpg" has no scheme and becomes a file Uri.
    if (uri.scheme.isNullOrEmpty()) {
        uri = Uri.fromFile(File(this))
    }
    return uri
}

val Uri.isContentUri: Boolean
    get() = "content".equals(scheme, ignoreCase = true)
