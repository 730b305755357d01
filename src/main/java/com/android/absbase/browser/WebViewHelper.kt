package com.android.absbase.browser

import android.webkit.WebView
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps every live WebView of the app, and pauses or winds one down when its screen pauses.
 */
object WebViewHelper {
    private val webViews: MutableSet<WebView> = Collections.newSetFromMap(WeakHashMap<WebView, Boolean>())

    @JvmStatic
    fun register(webView: WebView) {
        synchronized(webViews) { webViews.add(webView) }
    }

    /** A finishing screen stops loading and blanks the page; otherwise the WebView only pauses. */
    @JvmStatic
    fun pause(webView: WebView?, isFinishing: Boolean) {
        webView ?: return
        if (isFinishing) {
            webView.stopLoading()
            webView.loadUrl("")
            synchronized(webViews) { webViews.remove(webView) }
        }
        webView.onPause()
    }
}
