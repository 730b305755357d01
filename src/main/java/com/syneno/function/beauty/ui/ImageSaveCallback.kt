/*
 * When a media save finishes, hands the uri and path to a ShareRunnable on BackgroundExecutor; the
 * index argument is ignored.
 */
package com.syneno.function.beauty.ui

import android.net.Uri
import com.syneno.utils.MediaStoreHelper
import unnamed.BackgroundExecutor

internal class ImageSaveCallback(val activity: Beauty2Activity) : MediaStoreHelper.MediaSaveCallback {

    override fun onMediaSaved(path: String, uri: Uri?, index: Int) {
        BackgroundExecutor.execute(ShareRunnable(this@ImageSaveCallback, uri, path))
    }
}
