/*
 * Receives media save results and hands the saved path and Uri to a SaveAndShareTask on a
 * background executor.
 */
package com.syneno.function.beauty.ui

import android.net.Uri

import com.syneno.utils.MediaStoreHelper

import unnamed.BackgroundExecutor

class SaveResultListener(val activity: MakeupActivity) : MediaStoreHelper.MediaSaveCallback {
    override fun onMediaSaved(s: String?, uri: Uri?, i: Int) {
        BackgroundExecutor.execute(SaveAndShareTask(this, uri, s))
    }
}
