package com.syneno.function.beauty.ui

import android.net.Uri

import com.syneno.utils.MediaStoreHelper

class SaveImageCallback(private val task: SaveImageTask) : MediaStoreHelper.MediaSaveCallback {
    override fun onMediaSaved(s: String?, uri: Uri?, i: Int) {
        MakeupActivity.setPreviewBitmap(task.activity, task.bitmap)
        // Throws if the save reports a null path; the uri may be null.
        MakeupActivity.processImageStatic(task.activity, uri, s!!, 0)
    }
}
