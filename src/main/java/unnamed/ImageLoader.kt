package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * The ad views' image loading: a request is built with with/load/override/placeholder/error, then
 * apply() fixes its options and into() hands it to Glide.
 */
class ImageLoader private constructor() {

    /** Told how a load ended; returning true means the callback has handled the result itself. */
    abstract class Callback<T> {
        abstract fun onResourceReady(resource: T): Boolean

        abstract fun onLoadFailed(e: Exception?, model: Drawable?): Boolean
    }

    abstract class Listener<T> : Callback<T>()

    class Request internal constructor(private val context: Context) {
        private var url: String? = null
        private var overrideWidth = 0
        private var placeholderRes = 0
        private var placeholderDrawable: Drawable? = null
        private var errorRes = 0
        private var options: RequestOptions? = null
        private var callback: Callback<Any>? = null

        fun load(url: String?): Request = apply { this.url = url }

        /** Loads at most this wide (and as high, keeping the ratio); 0 or less keeps the size. */
        fun override(width: Int): Request = apply { overrideWidth = width }

        fun placeholder(resId: Int): Request = apply { placeholderRes = resId }

        fun placeholder(drawable: Drawable?): Request = apply { placeholderDrawable = drawable }

        fun error(resId: Int): Request = apply { errorRes = resId }

        /** Fixes the options set so far. */
        fun apply(): Request = apply {
            var opts = RequestOptions()
            if (overrideWidth > 0) opts = opts.override(overrideWidth)
            if (placeholderRes != 0) opts = opts.placeholder(placeholderRes)
            placeholderDrawable?.let { opts = opts.placeholder(it) }
            if (errorRes != 0) opts = opts.error(errorRes)
            options = opts
        }

        fun listener(callback: Callback<Any>?): Request = apply { this.callback = callback }

        fun into(view: ImageView) {
            if (options == null) apply()
            val listener = callback
            Glide.with(context).load(url).apply(options!!).listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean =
                    listener?.onResourceReady(resource) ?: false

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean =
                    listener?.onLoadFailed(e, null) ?: false
            }).into(view)
        }
    }

    fun with(context: Context): Request = Request(context)

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance(): ImageLoader = instance

        /** Cancels the view's pending load and frees its image. */
        @JvmStatic
        fun clear(context: Context, view: android.view.View?) {
            if (view != null) Glide.with(context).clear(view)
        }
    }
}
