package unnamed

import java.io.File

/**
 * Resolves dir/fileName anew on each call, so exists2 reflects the current disk state.
 */
class DownloadTarget(val url: String, val dir: String, val fileName: String) {
    fun exists2() = File(dir, fileName).exists()

    fun getAbsolutePath2() = File(dir, fileName).absolutePath
}
