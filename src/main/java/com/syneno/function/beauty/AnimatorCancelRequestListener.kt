/*
 * Glide request listener that stops a given animator once the image is ready, and leaves failures
 * alone.
 */
package com.syneno.function.beauty

import android.animation.Animator
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class AnimatorCancelRequestListener(private val animator: Animator?) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        animator?.cancel()
        // Returning false in both callbacks lets Glide go on to set the resource or the error
        // drawable on the target itself.
        return false
    }
}
