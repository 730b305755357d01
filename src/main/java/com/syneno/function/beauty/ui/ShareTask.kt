/*
 * Each public constructor sets exactly one of share or task, and run branches on task to start
 * ShareActivity with the matching source tag and path.
 */
package com.syneno.function.beauty.ui

import android.net.Uri
import android.os.Bundle
import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.function.share.ui.ShareActivity

/**
 * Opens the share screen after a save: from the retouch screen (share is a ShareRunnable) or the
 * makeup screen (task is a SaveAndShareTask).
 */
internal class ShareTask private constructor(
        private val share: ShareRunnable?,
        private val task: SaveAndShareTask?,
        private val uri: Uri?,
        private val type: Int,
        private val bundle: Bundle?,
        private val text: String?,
        mode: Int) : AdaptiveRunnable(mode) {

    /**
     * run requires uri and text to be non-null, so callers must pass both.
     */
    constructor(share: ShareRunnable, uri: Uri?, type: Int, bundle: Bundle?, text: String?, mode: Int) :
            this(share, null, uri, type, bundle, text, mode)

    /**
     * run also requires task.path to be non-null.
     */
    constructor(task: SaveAndShareTask, uri: Uri, type: Int, bundle: Bundle?, source: String, mode: Int) :
            this(null, task, uri, type, bundle, source, mode)

    override fun run() {
        if (task != null) {
            val activity: MakeupActivity = task.listener.activity
            ShareActivity.startShare(activity, uri!!, type, bundle, text!!, "makeup_share", task.path!!)
            return
        }
        // share is non-null here because only the retouch constructor leaves task null; its
        // activity supplies the context.
        share!!.callback.activity.run {
            ShareActivity.startShare(share.callback.activity, uri!!, type, bundle, text!!, "beauty_share", share.path)
        }
    }
}
