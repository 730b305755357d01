package com.syneno.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * File helpers shared by the download, store and save code: copy, move, unzip, read and name
 * files on local storage.
 */
object LocalFileUtils {
    /** Name prefix of the images the editors save. */
    const val IMAGE_PREFIX = "IMG_"
    const val NAME_PREFIX = IMAGE_PREFIX
    @JvmField
    val pathPrefix = IMAGE_PREFIX

    /** Root that relative storage paths are resolved under. */
    @JvmField
    val rootDir: String = Environment.getExternalStorageDirectory().absolutePath

    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun exists(file: File?): Boolean = file != null && file.exists()

    @JvmStatic
    fun isFileExists(path: String?): Boolean = exists(path) && File(path!!).isFile

    @JvmStatic
    fun isFileExist(path: String?): Boolean = exists(path)

    @JvmStatic
    fun fileExists(path: String?): Boolean = exists(path)

    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return if (file.isDirectory) file.deleteRecursively() else file.delete()
    }

    /** The last path segment of a URL or path, without its query: "http://h/a/b.zip?x" gives "b.zip". */
    @JvmStatic
    fun getFileName(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        return url.substringBefore('?').substringBefore('#').substringAfterLast('/')
    }

    @JvmStatic
    fun fileNameOf(url: String?): String = getFileName(url)

    @JvmStatic
    fun parseFileName(url: String?): String = getFileName(url)

    /** An absolute path is kept; a relative one is resolved under [baseDir]. */
    @JvmStatic
    fun resolvePath(path: String, baseDir: String): String =
        if (path.startsWith(File.separator)) path else File(baseDir, path).absolutePath

    /** Copies [source] to [target], creating its folder; an existing target is kept unless [overwrite]. */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun copyFile(source: File, target: File, overwrite: Boolean = true): Boolean {
        if (!source.exists()) return false
        if (target.exists() && !overwrite) return true
        target.parentFile?.mkdirs()
        source.copyTo(target, true)
        return true
    }

    /**
     * Copies a file to [dest]: into it, under the source's name, when [dest] is a folder (or ends
     * with a separator), else to that path.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyToDir(sourcePath: String, dest: String): File {
        val source = File(sourcePath)
        val destFile = File(dest)
        val target = if (destFile.isDirectory || dest.endsWith(File.separator)) {
            File(destFile, source.name)
        } else {
            destFile
        }
        copyFile(source, target, true)
        return target
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copy(sourcePath: String, dest: String): File = copyToDir(sourcePath, dest)

    /** Renames [source] to [target], or copies and deletes it when a rename is not possible. */
    @JvmStatic
    @Throws(IOException::class)
    fun move(source: File, target: File, overwrite: Boolean): Boolean {
        if (!source.exists()) return false
        if (target.exists()) {
            if (!overwrite) return false
            target.deleteRecursively()
        }
        target.parentFile?.mkdirs()
        if (source.renameTo(target)) return true
        source.copyRecursively(target, true)
        source.deleteRecursively()
        return true
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readFile(path: String): String = File(path).readText(Charsets.UTF_8)

    /**
     * Extracts the zip at [zipPath] into the folder [destDir] and returns the path of the first
     * file extracted (the folder itself when the zip holds no file).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipPath: String, destDir: String): String {
        val dir = File(destDir)
        dir.mkdirs()
        var first: String? = null
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(dir, entry.name)
                if (out.canonicalPath != dir.canonicalPath && !out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw IOException("Zip entry outside target folder: ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                    if (first == null) first = out.absolutePath
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
        return first ?: dir.absolutePath
    }

    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipFile: File, destDir: File): String = unzip(zipFile.absolutePath, destDir.absolutePath)

    /** Tells the media scanner about a saved file, so galleries list it. */
    @JvmStatic
    fun scanFile(context: Context, path: String?) {
        if (path.isNullOrEmpty()) return
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
    }
}
