package com.android.absbase.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Tries the supported actions in order on a URL; the first that takes it wins. Without a match the
 * system browser opens it, unless the handler was built withoutDefaultBrowser.
 */
class UrlHandler private constructor(
    private val actions: List<UrlActions.UrlAction>,
    private val defaultBrowser: Boolean,
    private val listener: UrlHandlerListener?
) {

    interface UrlHandlerListener {
        fun onSuccess(url: String, urlAction: UrlActions.UrlAction)
        fun onFailure(url: String, lastFailedUrlAction: UrlActions.UrlAction)
    }

    class Builder {
        private var actions: List<UrlActions.UrlAction> = emptyList()
        private var defaultBrowser = true
        private var listener: UrlHandlerListener? = null

        fun withSupportedUrlActions(actions: List<UrlActions.UrlAction>) = apply { this.actions = actions }

        fun withoutDefaultBrowser() = apply { defaultBrowser = false }

        fun withListener(listener: UrlHandlerListener) = apply { this.listener = listener }

        fun build() = UrlHandler(actions, defaultBrowser, listener)
    }

    /** True when an action (or the default browser) took the URL. */
    fun handleUrl(context: Context, url: String, fromUserInteraction: Boolean, extras: Bundle?): Boolean {
        val uri = Uri.parse(url)
        var lastFailed: UrlActions.UrlAction? = null
        for (action in actions) {
            if (!action.shouldTryHandlingUrl(uri)) continue
            if (action.handleUrl(context, uri, fromUserInteraction, extras)) {
                listener?.onSuccess(url, action)
                return true
            }
            lastFailed = action
        }
        if (defaultBrowser && fromUserInteraction) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } catch (e: Exception) {
            }
        }
        lastFailed?.let { listener?.onFailure(url, it) }
        return false
    }
}
