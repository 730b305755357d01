/*
 * In-app browser activity that loads a URL from an intent extra or from the intent's data. It
 * shows load progress in a bar and the title, and has an optional close button and a reload button
 * that appears after a load error. Intent extras chosen in `onCreate` control the title bar, the
 * close button and whether exiting needs a second back press. Link navigation goes through
 * `BrowserWebViewClient`, which passes each URL to `UrlHandler` with a fixed list of actions.
 * Cookie syncing runs from create and resume until pause.
 */
package com.android.absbase.browser

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.kooky.R

open class Browser: Activity(), View.OnClickListener {
    /**
     * Lazy lookups resolve on first use, which must come after `setContentView`; `!!` throws if
     * the layout lacks the id.
     */
    private val webView: WebView by lazy { findViewById<WebView>(R.id.webview)!! }
    var url: String = ""; private set
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar)!! }
    /**
     * The first access, in `onCreate`, also registers this activity as the click listener.
     */
    protected val closeButton: ImageView by lazy {
        findViewById<ImageView>(R.id.close)!!.apply {
            setOnClickListener(this@Browser)
        }
    }

    val reloadButton: ImageView by lazy {
        findViewById<ImageView>(R.id.reload)!!.apply {
            setOnClickListener(this@Browser)
        }
    }

    private var backConfirmEnabled: Boolean = false
    /**
     * `-1` means no first press is pending.
     */
    private var lastBackPressTime: Long = -1

    private fun startCookieSync() {
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().startSync()
    }

    private fun configureWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
        }

        // Without a URL_KEY extra the address is the intent's data (a VIEW link); with neither
        // this fails, because the property is non-null.
        url = intent.getStringExtra(URL_KEY) ?: intent.dataString!!
        webView.loadUrl(url)
        webView.webViewClient = BrowserWebViewClient(this)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                title = "Loading..."
                // Window progress runs from 0 to 10000, so the percentage is scaled, e.g. 45
                // becomes 4500.
                setProgress(newProgress * 100)
                if (progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }
                progressBar.progress = newProgress
                // Only on reaching 100 is the bar hidden and the placeholder title replaced by the
                // page title.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    title = view.title
                }
            }
        }
    }

    fun goBackIfPossible(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    fun reloadPage() {
        webView.reload()
    }

    override fun finish() {
        (window.decorView as ViewGroup).removeAllViews()
        super.finish()
    }

    /**
     * Page history is tried first. With confirmation on, a first press, or one more than 3000 ms
     * after the last, only shows a toast and records the time. For example, presses at 0 and 2000
     * ms exit, while presses at 0 and 4000 ms show the toast twice.
     */
    override fun onBackPressed() {
        if (goBackIfPossible()) return
        if (backConfirmEnabled) {
            val now = System.currentTimeMillis()
            if (lastBackPressTime == -1L || (now - lastBackPressTime) > 3000) {
                lastBackPressTime = now
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show()
                return
            }
        }

        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.close -> {
                finish()
            }
            R.id.reload -> {
                reloadPage()
                // The button hides again and reappears only through `onReceivedError`.
                reloadButton.visibility = View.GONE
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else, so every way of finishing reports OK.
        setResult(RESULT_OK)
        // The progress feature must be requested before `setContentView`, or the platform throws.
        window.requestFeature(Window.FEATURE_PROGRESS)
        window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON)
        setContentView(R.layout.layout_browser)
        if (intent.getBooleanExtra(SHOW_TITLE_KEY, false)) {
            actionBar?.show()
        } else {
            actionBar?.hide()
        }

        closeButton.visibility = if (intent.getBooleanExtra(SHOW_CLOSE_KEY, true)) View.VISIBLE else View.GONE
        reloadButton.visibility = View.GONE
        // The field's initial false is the default, so confirmation stays off unless the extra
        // asks for it.
        backConfirmEnabled = intent.getBooleanExtra(BACK_CONFIRM_KEY, backConfirmEnabled)
        configureWebView()
        startCookieSync()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    override fun onPause() {
        super.onPause()
        CookieSyncManager.getInstance().stopSync()
        // Passes along whether the activity is finishing, so the helper can act on that.
        WebViewHelper.pause(webView, isFinishing)
    }

    override fun onResume() {
        super.onResume()
        CookieSyncManager.getInstance().startSync()
        webView.onResume()
    }

    class BrowserWebViewClient(private val mBrowser: Browser) : WebViewClient() {
        companion object {
            private val TAG = BrowserWebViewClient::class.java.name
            /**
             * Built once from the `UrlActions` singleton and shared by every client instance.
             */
            private val mUrlActions = UrlActions.instance.let {
                listOf(it.customSchemeAction(),
                        it.ignoreAction(),
                        it.inAppBrowserAction(),
                        it.phoneAction(),
                        it.appStoreAction(),
                        it.nativeBrowserAction())
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Only this overload reveals the reload button; the newer overload just defers to the
         * superclass.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            val message = "error: $description"
            mBrowser.reloadButton.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, urlString: String?): Boolean {
            // Null or empty URLs return false, leaving the WebView to load them itself.
            if (urlString == null || urlString.isEmpty()) {
                return false
            }
            val urlHandler = UrlHandler.Builder()
                    .withSupportedUrlActions(mUrlActions)
                    .withoutDefaultBrowser()
                    .withListener(object : UrlHandler.UrlHandlerListener{
                        override fun onFailure(url: String, lastFailedUrlAction: UrlActions.UrlAction) {
                        }

                        override fun onSuccess(url: String, urlAction: UrlActions.UrlAction) {
                            // The action is compared with a fresh call to the singleton's
                            // `inAppBrowserAction`, and only that match loads the URL into this
                            // browser's own WebView.
                            if (urlAction == UrlActions.instance.inAppBrowserAction()) {
                                mBrowser.webView.loadUrl(url)
                            }
                        }
                    })
                    .build()
            // The handler's result is returned as is: true cancels the WebView's own load, false
            // lets it proceed.
            val success = urlHandler.handleUrl(mBrowser.applicationContext, urlString, true, null)
            return success
        }
    }

    companion object {
        /**
         * Extra keys read in `onCreate` and `configureWebView`; callers put them on the launching
         * intent.
         */
        val URL_KEY = "URL"
        val SHOW_CLOSE_KEY = "showclose"
        val SHOW_TITLE_KEY = "showtitle"
        val BACK_CONFIRM_KEY = "backconfirm"
    }
}
