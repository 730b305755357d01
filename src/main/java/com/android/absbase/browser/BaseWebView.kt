/*
 * WebView base class that is built on the application context. On construction it turns off
 * plugins (before API 18 only) and file and content access, then registers itself with
 * `WebViewHelper`. On KitKat, the first instance per process also attaches a hidden 1x1 WebView
 * window. `destroy` sets the destroyed flag, detaches the view from its parent and drops its
 * children before the platform teardown. Package code can also set the flag directly.
 */
package com.android.absbase.browser

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView

open class BaseWebView: WebView {
    protected var mIsDestroyed: Boolean = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context.applicationContext, attrs, defStyleAttr) {
        initialize()
    }

    private fun initialize() {
        setPluginEnabled(false)
        disableFileAccess()
        WebViewHelper.register(this)
        // The static flag limits the workaround to the first instance created in the process.
        if (!webViewInitialized) {
            addSdk19Workaround(context)
            webViewInitialized = true
        }
    }

    private fun detachFromParent(view: View?) {
        if (view != null && view.parent != null && view.parent is ViewGroup) {
            (view.parent as ViewGroup).removeView(view)
        }
    }

    companion object {
        private var webViewInitialized: Boolean = false

        @SuppressLint("NewApi")
        private fun addSdk19Workaround(context: Context) {
            // Returns at once on every API level except 19.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                return
            }
            // An empty, transparent WebView added as a 1x1 toast-type window that can take neither
            // touch nor focus.
            val dummyWindowRoot = WebView(context.applicationContext)
            dummyWindowRoot.setBackgroundColor(0)
            dummyWindowRoot.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)

            val layoutParams = WindowManager.LayoutParams()
            layoutParams.width = 1
            layoutParams.height = 1
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST
            layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            layoutParams.format = PixelFormat.TRANSPARENT
            layoutParams.gravity = Gravity.TOP or Gravity.START

            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(dummyWindowRoot, layoutParams)
        }
    }

    private fun disableFileAccess() {
        val webSettings = settings
        webSettings.allowFileAccess = false
        webSettings.allowContentAccess = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
    }

    @SuppressWarnings("deprecation")
    protected fun setPluginEnabled(enabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return
        }
        if (enabled) {
            settings.pluginState = WebSettings.PluginState.ON
        } else {
            settings.pluginState = WebSettings.PluginState.OFF
        }
    }

    /**
     * The flag is set first, then the view is detached from its parent and its children removed,
     * and only then is the native view destroyed.
     */
    override fun destroy() {
        mIsDestroyed = true
        detachFromParent(this)
        removeAllViews()
        super.destroy()
    }

    /**
     * Lets package code reset or set the flag without calling `destroy`.
     */
    internal fun setIsDestroyed(isDestroyed: Boolean) {
        mIsDestroyed = isDestroyed
    }
}
