package com.syneno.function.beauty.ui

import android.net.Uri
import android.os.Bundle
import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.function.share.ui.ShareActivity

internal class ShareTask(
        private val share: ShareRunnable,
        private val uri: Uri?,
        private val type: Int,
        private val bundle: Bundle?,
        private val text: String?,
        mode: Int) : AdaptiveRunnable(mode) {

    /**
     * Opens the share screen with type as album source, the pending share tag as pick id and the
     * path as download tag.
     */
    override fun run() {
        share.callback.activity.run {
            ShareActivity.startShare(activity = share.callback.activity, uri = uri, albumSource = type, extra = bundle, pickId = text, sourceTag = "beauty_share", downloadTag = share.path)
        }
    }
}
