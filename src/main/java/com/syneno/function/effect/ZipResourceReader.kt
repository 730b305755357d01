/*
 * Reads entries of one zip archive as streams, bytes, UTF-8 text or bitmaps. open must come before
 * any read, or openStream throws IllegalStateException, which the other readers pass on; close
 * releases the archive and sets it back to null.
 */
package com.syneno.function.effect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream
import java.util.zip.ZipFile

internal class ZipResourceReader {

    private var zipFile: ZipFile? = null

    fun open(path: String) {
        zipFile = ZipFile(path)
    }

    fun openStream(path: String): InputStream? {
        val zipFile = zipFile ?: throw IllegalStateException("must first call open")
        // A missing entry, or a failure opening it, yields null rather than an exception.
        return zipFile.getEntry(path)?.run {
            try {
                zipFile.getInputStream(this)
            }catch (e:Exception) {
                null
            }
        }
    }

    fun readString(path: String): String? {
        return readBytes(path)?.toString(Charsets.UTF_8)
    }

    fun readBytes(path: String): ByteArray? {
        return openStream(path)?.let { ins ->
            try {
                val array = ins.readBytes()
                ins.close()
                array
            }catch (e: Exception) { null }
        }
    }

    fun decodeBitmap(path: String, opt: BitmapFactory.Options?): Bitmap? {
        val inputStream = openStream(path)
        return try {
            if(opt == null)
                // A null stream from a missing entry reaches decodeStream, which returns null for
                // it.
                BitmapFactory.decodeStream(inputStream)
            else
                BitmapFactory.decodeStream(inputStream, null, opt)
        } finally {
            try {
                inputStream?.close()
            }catch (e:Exception) {}
        }
    }

    fun close() {
        try {
            zipFile?.close()
        }catch (e:Exception) {}
        zipFile = null
    }
}
