package unnamed

import java.io.File

/**
 * Resolves dir/fileName anew on each call, so exists reflects the current disk state.
 */
class DownloadTarget(val url: String, val dir: String, val fileName: String) {
    fun exists() = File(dir, fileName).exists()

    val absolutePath: String
        get() = File(dir, fileName).absolutePath
}
