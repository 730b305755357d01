/*
 * Runs after a media save: caches a copy of the current image in the application, then builds a
 * share id from the saved location plus the current time and starts a share task through the
 * activity.
 */
package com.syneno.function.beauty.ui

import android.graphics.Bitmap
import android.net.Uri

import com.syneno.app.AppApplication

import unnamed.BitmapUtils

class SaveAndShareTask(val listener: SaveResultListener, val uri: Uri?, val path: String?) : Runnable {
    override fun run() {
        val activity: MakeupActivity = listener.activity
        // The edit view's result is rendered only when no preview bitmap exists.
        val bitmap: Bitmap = MakeupActivity.peekPreviewBitmap(activity)
            ?: MakeupActivity.peekMainEditView(activity).getResultBitmap(false)
        val appApplication: AppApplication = AppApplication.sInstance!!
        appApplication.setCachedBitmap(BitmapUtils.copyBitmap(bitmap, 0, bitmap.width, bitmap.height, true))
        // Falls back to parsing the saved path when no Uri was given.
        val shareUri: Uri? = uri ?: Uri.parse(path)
        if (shareUri != null) {
            MakeupActivity.setShareId(activity, shareUri.toString() + System.currentTimeMillis())
            val shareId: String = (MakeupActivity.peekShareId(activity)) ?: return
            MakeupActivity.runWithAdOf(activity, ShareTask(this, shareUri, 1, null, shareId, 1))
        }
    }
}
