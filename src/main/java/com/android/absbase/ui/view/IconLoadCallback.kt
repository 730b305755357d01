/*
 * Listener for one icon load that keeps every loadIcon argument. On success it applies the scale
 * type and notifies the owner; on failure it replays the load through RetryRunnable.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import unnamed.BackgroundExecutor
import unnamed.ImageLoader

internal class IconLoadCallback(
    val owner: BaseAdIconViewInterface,
    val context: Context,
    val view: ImageView,
    val imageUrl: String?,
    val scaleType: ImageView.ScaleType,
    val flag: Boolean,
    val attempt: Int,
    val errorRes: Int
) : ImageLoader.Listener<Any>() {

    override fun onResourceReady(resource: Any): Boolean {
        // The requested scale type is applied only after the image arrives.
        view.scaleType = scaleType
        owner.adIconView.onActionListener?.onIconAction(view, true)
        return false
    }

    override fun onLoadFailed(throwable: Exception?, drawable: Drawable?): Boolean {
        BackgroundExecutor.execute(RetryRunnable(this))
        return false
    }
}
