package com.syneno.function.beauty.ui

import android.net.Uri
import android.os.Bundle

import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.function.share.ui.ShareActivity

class ShareTask(private val task: SaveAndShareTask, private val uri: Uri, private val type: Int, private val bundle: Bundle?, private val source: String, mode: Int) : AdaptiveRunnable(mode) {
    override fun run() {
        val activity: MakeupActivity = task.listener.activity
        // path!! throws when the save reported no path, even if a uri exists.
        ShareActivity.startShare(activity, uri, type, bundle, source, "makeup_share", task.path!!)
    }
}
