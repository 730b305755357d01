/*
 * Shows short toasts from any thread: the text is wrapped in ToastRunnable and dispatched in
 * AdaptiveRunnable mode 1, which runs it inline on the main thread or posts it there. Text from a
 * resource id is resolved on the calling thread.
 */
package com.android.absbase.utils

import android.content.Context
import android.widget.Toast
import unnamed.AppHelper

object ToastUtils {
    /** The object itself, for callers that reach it as ToastUtils.instance. */
    val instance: ToastUtils
        get() = this

    fun show(text: String) = showToast(text)

    fun show(resId: Int) = showToast(AppHelper.getContext().getString(resId))

    fun showToast(text: String) {
        showToastWithContext(AppHelper.getContext(), text)
    }

    fun showToastWithContext(context: Context, text: String) {
        AdaptiveRunnable.postRunnable(ToastRunnable(context, text), 0L, 1)
    }

    internal class ToastRunnable(private val context: Context, private val text: String) : Runnable {
        override fun run() {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
