/*
 * Adapts a Glide bitmap RequestListener to LoadCallback, forwarding only the bitmap or the
 * exception.
 */
package com.syneno.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class BitmapCallbackListener(private val callback: GlideImageLoader.LoadCallback<Bitmap>?)
    : RequestListener<Bitmap> {
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                   dataSource: DataSource?, isFirst: Boolean): Boolean {
        // A null callback yields false, so Glide still delivers the result to its target as usual.
        return callback?.onResourceReady(resource) ?: false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirst: Boolean): Boolean {
        return callback?.onLoadFailed(e) ?: false
    }
}
