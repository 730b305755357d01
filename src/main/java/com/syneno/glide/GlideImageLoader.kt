/*
 * Starts Glide requests into an ImageView: resolveRequestManager turns the host object into a
 * RequestManager, loadImage layers optional settings onto a drawable request, and loadBitmap
 * relays a bitmap request's outcome to a LoadCallback.
 */
package com.syneno.glide

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.signature.ObjectKey
import java.util.concurrent.CopyOnWriteArrayList

object GlideImageLoader {

    /**
     * Each method's Boolean is handed back to Glide as the listener result, so true tells Glide
     * the callback handled it.
     */
    interface LoadCallback<T> {
        fun onResourceReady(resource: T?): Boolean

        fun onLoadFailed(e: Throwable?): Boolean
    }

    private var requestList: CopyOnWriteArrayList<*> = CopyOnWriteArrayList<Any>()

    private const val RESOURCE_SCHEME_PREFIX = "android.resource://"

    /**
     * Any other host type throws RuntimeException before a request is built.
     */
    private fun resolveRequestManager(context: Any): RequestManager {
        return when {
            context is Context -> Glide.with(context)
            context is Activity -> Glide.with(context)
            context is FragmentActivity -> Glide.with(context)
            context is Fragment -> Glide.with(context)
            context is androidx.fragment.app.Fragment -> Glide.with(context)
            context is View -> Glide.with(context)
            else -> throw RuntimeException("Invalid parameter")
        }
    }

    /**
     * Load image
     * @param[context] the first parameter is the context object and the accept values include [Context], [View],
     * [Activity], [androidx.fragment.app.Fragment], [android.app.Fragment].
     * 第一个参数为context对象, 它的准确属性可以是[Context], [View], [Activity], [androidx.fragment.app.Fragment], [android.app.Fragment]
     * @param[url] the final image url
     * @param[view] the [ImageView]
     */
    fun loadImage(
        context: Any, url: String?, view: ImageView?, placeholder: Int = -1,
        priority: Priority = Priority.LOW, listener: RequestListener<Drawable>? = null, thumbnail: Boolean? = null,
        width: Int? = null, height: Int? = null, error: Int = -1, isSkip: Boolean? = null, scaleType: ImageView.ScaleType? = null
    ) {

        // A null url or view returns silently: no request starts and the listener is never called.
        if (url == null || view == null) {
            return
        }

        val builder = resolveRequestManager(context).load(url)
            .priority(priority)

        // Any non-null thumbnail value requests a thumbnail at 0.1 of the full size.
        if (thumbnail != null) builder.thumbnail(0.1F)

        if (width != null && height != null) builder.override(width, height)

        // placeholder
        if (placeholder != -1) {
            // -1 means no placeholder, and likewise no error drawable below; other values are used
            // as resource ids.
            builder.placeholder(placeholder)
        }

        if (error != -1) {
            builder.error(error)
        }

        if (isSkip != null) {
            builder.skipMemoryCache(isSkip)
        }

        // ScaleTypeListener applies scaleType only when the image is ready, not while the
        // placeholder shows.
        builder.listener(ScaleTypeListener(listener, scaleType, view)).dontAnimate().into(view)
    }

    /**
     * Load bitmap object
     */
    fun loadBitmap(context: Any, url: String?, view: ImageView?, timeout: Long, callback: LoadCallback<Bitmap>?) {
        // Unlike loadImage, null input is reported through the callback.
        if (url == null || view == null) {
            callback?.onLoadFailed(IllegalArgumentException("Url or target must not be null."))
            return
        }

        // ObjectKey(timeout) joins the cache key, so a different timeout misses bitmaps cached
        // under another.
        resolveRequestManager(context).asBitmap().load(url)
            .signature(ObjectKey(timeout))
            .addListener(BitmapCallbackListener(callback))
            .into(view)
    }
}
