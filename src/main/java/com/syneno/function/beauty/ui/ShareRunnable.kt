/*
 * Runs after a retouch save: caches a scaled copy of the result bitmap on the application, builds
 * a share tag, and passes a ShareTask to trackRetouchActionOf.
 */
package com.syneno.function.beauty.ui

import android.net.Uri
import com.syneno.app.AppApplication
import unnamed.BitmapUtils

internal class ShareRunnable(val callback: ImageSaveCallback,
                             val uri: Uri?,
                             val path: String
) : Runnable {

    override fun run() {
        val activity = callback.activity
        var bitmap = activity.resultBitmap
        // Falls back to rendering from the edit view when no result bitmap was stored.
        if (bitmap == null) {
            bitmap = activity.mainEditViewOf.getResultBitmap(false)
        }
        AppApplication.getInstance()!!.cachedBitmap = BitmapUtils.scaleBitmap(bitmap, 0, bitmap.width, bitmap.height, true)
        val imageUri = uri ?: Uri.parse(path)
        imageUri?.also {
            // Appending the current time keeps tags distinct when the same uri is shared again.
            activity.pendingShareTag = "${it}${System.currentTimeMillis()}"
            activity.pendingShareTag?.also {
                activity.trackRetouchActionOf(
                        ShareTask(this@ShareRunnable, imageUri, 1, null, it, 1))
            }
        }
    }
}
