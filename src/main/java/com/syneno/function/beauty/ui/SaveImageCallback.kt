package com.syneno.function.beauty.ui

import android.net.Uri
import com.syneno.utils.MediaStoreHelper

internal class SaveImageCallback(val task: SaveImageTask) : MediaStoreHelper.MediaSaveCallback {
    /**
     * Keeps the saved bitmap on the activity, then saves the file with index 0.
     */
    override fun onMediaSaved(path: String, uri: Uri?, index: Int) {
        task.activity.resultBitmap = task.bitmap
        task.activity.saveFileOf(uri, path, 0)
    }
}
