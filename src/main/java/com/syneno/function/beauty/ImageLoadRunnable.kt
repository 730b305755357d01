/*
 * Runnable that loads an image path into a view through ImageLoader, with the grey rounded
 * placeholder and normal priority. It sizes the request to the view's current width and height,
 * and cancels the given animator once the image is ready.
 */
package com.syneno.function.beauty

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.kooky.R
import com.syneno.glide.ImageLoader

class ImageLoadRunnable(private val view: ImageView, private val path: String, private val animator: Animator?) : Runnable {
    override fun run() {
        // The size is read when the runnable runs, not when it is built, so a runnable queued with
        // View.post sees the dimensions the view has at that later time.
        val width = view.width
        val height = view.height
        ImageLoader.loadWithOptions(path, R.drawable.shape_round_rect_grey, view,
            Priority.NORMAL,object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean = false

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    animator?.cancel()
                    // False lets the loader put the resource on the view itself.
                    return false
                }
            },
            width, height
        )
    }
}
