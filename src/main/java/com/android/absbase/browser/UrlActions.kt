package com.android.absbase.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * The kinds of URL a page may open, each with the test for its URLs and the way it opens them.
 * Actions that start another app run only when the user tapped the link.
 */
class UrlActions private constructor() {

    abstract class UrlAction(private val leavesApp: Boolean) {
        abstract fun shouldTryHandlingUrl(uri: Uri): Boolean

        protected abstract fun performAction(context: Context, uri: Uri, extras: Bundle?)

        /** False when the action may not run now or the system has nothing to open the URL with. */
        fun handleUrl(context: Context, uri: Uri, fromUserInteraction: Boolean, extras: Bundle?): Boolean {
            if (leavesApp && !fromUserInteraction) return false
            return try {
                performAction(context, uri, extras)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    private class ViewAction(private val test: (Uri) -> Boolean) : UrlAction(true) {
        override fun shouldTryHandlingUrl(uri: Uri) = test(uri)

        override fun performAction(context: Context, uri: Uri, extras: Bundle?) {
            val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            extras?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }

    private class InAppAction(private val test: (Uri) -> Boolean) : UrlAction(false) {
        override fun shouldTryHandlingUrl(uri: Uri) = test(uri)

        // The page itself loads or drops the URL: nothing to start.
        override fun performAction(context: Context, uri: Uri, extras: Bundle?) {}
    }

    private val webSchemes = setOf("http", "https")
    private val knownSchemes = webSchemes + setOf("about", "tel", "sms", "smsto", "mailto", "market", NATIVE_BROWSER_SCHEME)

    private val customScheme: UrlAction = ViewAction { it.scheme != null && it.scheme !in knownSchemes }
    private val ignore: UrlAction = InAppAction { it.scheme == "about" }
    private val inAppBrowser: UrlAction = InAppAction { it.scheme in webSchemes }
    private val phone: UrlAction = ViewAction { it.scheme in setOf("tel", "sms", "smsto", "mailto") }
    private val appStore: UrlAction = ViewAction { it.scheme == "market" }

    // nativebrowser://navigate?url=<address> opens the address in the system browser.
    private val nativeBrowser: UrlAction = object : UrlAction(true) {
        override fun shouldTryHandlingUrl(uri: Uri) = uri.scheme == NATIVE_BROWSER_SCHEME && !uri.getQueryParameter("url").isNullOrEmpty()

        override fun performAction(context: Context, uri: Uri, extras: Bundle?) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.getQueryParameter("url"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            extras?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }

    fun customSchemeAction() = customScheme

    fun ignoreAction() = ignore

    fun inAppBrowserAction() = inAppBrowser

    fun phoneAction() = phone

    fun appStoreAction() = appStore

    fun nativeBrowserAction() = nativeBrowser

    companion object {
        private const val NATIVE_BROWSER_SCHEME = "nativebrowser"

        val instance: UrlActions by lazy { UrlActions() }
    }
}
