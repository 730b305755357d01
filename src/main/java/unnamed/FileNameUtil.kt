package unnamed

import android.content.Context
import java.io.File

/**
 * Makes unique file paths in the app's files folder for pictures it writes (avatars, profile
 * backgrounds, picked images).
 */
object FileNameUtil {
    private var baseDir: File? = null

    @JvmStatic
    fun init(context: Context) {
        baseDir = File(context.filesDir, "images").apply { mkdirs() }
    }

    private fun dir(): File = baseDir ?: File(AppHelper.getContext().filesDir, "images").also {
        it.mkdirs()
        baseDir = it
    }

    /** A new path in sub (the base folder when empty) named by the current time and suffix. */
    @JvmStatic
    fun generatePath(sub: String = "", suffix: String = ".jpg"): String {
        val folder = if (sub.isEmpty()) dir() else File(dir(), sub).apply { mkdirs() }
        var file = File(folder, "${BitmapUtils.formatTimestamp(System.currentTimeMillis())}$suffix")
        var index = 1
        while (file.exists()) {
            file = File(folder, "${BitmapUtils.formatTimestamp(System.currentTimeMillis())}_${index++}$suffix")
        }
        return file.path
    }

    /** Renames the file to its name with a counter added before the extension, free in its folder; a missing file stays as it is. */
    @JvmStatic
    fun renameFile(file: File): File {
        if (!file.exists()) return file
        val name = file.nameWithoutExtension
        val ext = file.extension.let { if (it.isEmpty()) "" else ".$it" }
        var index = 1
        var candidate: File
        do {
            candidate = File(file.parentFile, "${name}_${index++}$ext")
        } while (candidate.exists())
        return if (file.renameTo(candidate)) candidate else file
    }
}
