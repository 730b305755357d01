package com.android.absbase.ui.view

import unnamed.ImageLoader

/** Clears the failed load and retries it with the next attempt count. */
internal class RetryRunnable(private val callback: IconLoadCallback) : Runnable {

    override fun run() {
        // If clearing throws, the retry is abandoned and the listener is never told.
        try {
            ImageLoader.clear(callback.context, callback.view)
        } catch (e: Exception) {
            return
        }
        // Passing attempt + 1 is what lets loadIcon stop at BaseAdIconView.iconCount.
        callback.owner.loadIcon(
            callback.imageUrl,
            callback.view,
            callback.scaleType,
            callback.flag,
            callback.attempt + 1,
            callback.errorRes
        )
    }
}
