/*
 * Wraps an optional drawable RequestListener so a chosen ImageView scale type is set when the
 * image arrives, then defers the result to the wrapped listener.
 */
package com.syneno.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ScaleTypeListener(private val listener: RequestListener<Drawable>?, private val scaleType: ImageView.ScaleType?,
                        private val view: ImageView) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource,
                   isFirst: Boolean): Boolean {
        if (scaleType != null) {
            // The scale type is set before delegating, so the wrapped listener already sees it.
            this@ScaleTypeListener.view.setScaleType(scaleType)
        }

        return if (listener != null) {
            listener.onResourceReady(resource, model, target, dataSource, isFirst)
        } else false
    }

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirst: Boolean): Boolean {
        // Failures leave the scale type unchanged; returning false without a listener lets Glide
        // show its error drawable.
        return if (listener != null) {
            listener.onLoadFailed(e, model, target, isFirst)
        } else false
    }
}
