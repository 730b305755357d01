/*
 * Routes a finished save back to the screen that started the SaveImageTask: makeup gets a preview
 * and a gallery copy; the retouch screen stores the bitmap and saves the file.
 */
package com.syneno.function.beauty.ui

import android.net.Uri
import com.syneno.utils.MediaStoreHelper

internal class SaveImageCallback(val task: SaveImageTask) : MediaStoreHelper.MediaSaveCallback {
    override fun onMediaSaved(path: String?, uri: Uri?, index: Int) {
        val activity = task.activity
        if (activity is MakeupActivity) {
            MakeupActivity.setPreviewBitmap(activity, task.bitmap)
            MakeupActivity.copyToGalleryOf(activity, uri, path!!, 0)
            return
        }
        // Any activity other than MakeupActivity must be a Beauty2Activity, or this cast throws.
        activity as Beauty2Activity
        activity.resultBitmap = task.bitmap
        activity.saveFileOf(uri, path, 0)
    }
}
