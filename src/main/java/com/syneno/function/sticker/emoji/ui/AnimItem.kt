/*
 * Shows one animated sticker. An AnimationItem given as item data supplies a full URL and an
 * optional small image URL, and a Fresco controller loads the animation into the drawee view.
 * Until onBitmapSet sets bitmapReady, a non-empty small URL makes the controller decode only a
 * static preview frame and start a shine when the image view is a ShineImageView. When Fresco then
 * reports success, Glide loads the small image into that view and stops the shine. setGifBitmapUri
 * swaps in a controller that plays a local file.
 */
package com.syneno.function.sticker.emoji.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.android.absbase.utils.ResourceUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener
import com.facebook.drawee.backends.pipeline.info.ImagePerfData
import com.facebook.drawee.backends.pipeline.info.ImagePerfDataListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.kooky.R
import com.syneno.account.ShineImageView
import com.syneno.function.effect.AnimationItem
import com.syneno.function.effect.BaseEffect
import com.syneno.function.sticker.emoji.impl.BaseEmoji

@SuppressLint("ViewConstructor")
class AnimItem(context: Context, width: Int, height: Int) : BaseEmoji(context, width, height) {

    private lateinit var gifView: SimpleDraweeView
    private lateinit var imageView: ImageView

    /**
     * Set as the ShineImageView's customDrawable each time a controller is built.
     */
    private var placeholder: Drawable = ResourceUtils.getDrawable(R.drawable.shape_sticker_item_bg)
    /**
     * Stays false until onBitmapSet; while it is false, buildController and the success callback
     * take the preview path whenever smallUrl is set.
     */
    private var bitmapReady: Boolean = false

    var url = ""
        private set
    var smallUrl = ""
        private set

    private class AnimItemControllerListener internal constructor() : ControllerListener<ImageInfo> {

        override fun onSubmit(id: String, callerContext: Any?) {
        }

        /**
         * Starts playback once the final image is set; a null animatable, as with a static image,
         * is skipped.
         */
        override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
            if (animatable != null) {
                animatable.start()
            }
        }

        override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
        }

        override fun onIntermediateImageFailed(id: String, throwable: Throwable) {
        }

        override fun onFailure(id: String, throwable: Throwable) {
        }

        override fun onRelease(id: String) {
        }
    }

    private fun setWebpUrl(webpUrl: String?) {
        // Null or empty URLs are ignored, which leaves the current controller in place. When
        // setupView calls this during construction, url has not been assigned yet, so nothing
        // loads.
        webpUrl?.takeIf { it != "" }?.let {
            gifView.controller = buildController(gifView, webpUrl, imageView)
            gifView.controller?.apply {
                animatable?.start()
            }
        }
    }

    private fun buildController(view: SimpleDraweeView, url: String, imageView: ImageView): DraweeController {
        val shineView = imageView as? ShineImageView
        shineView?.apply {
            customDrawable = placeholder
        }
        val builder = Fresco.newDraweeControllerBuilder()
        // For example, with bitmapReady false and smallUrl "s.png", this builds a static-frame
        // request for url. With an empty smallUrl or bitmapReady true, the full animated URI is
        // loaded instead.
        if (!bitmapReady && smallUrl.isNotEmpty()) {
            // Decode only a static preview frame until the small image has been shown
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder()
                            .setDecodePreviewFrame(true).setForceStaticImage(true).build())
                    .build()
            builder.setImageRequest(request)
            shineView?.startShine()
        } else {
            builder.setUri(Uri.parse(url))
        }
        // Passing the view's current controller lets Fresco reuse it, and tap-to-retry lets the
        // user reload after a failure.
        return builder.setTapToRetryEnabled(true)
                .setOldController(view.controller)
                .setControllerListener(AnimItemControllerListener())
                .setPerfDataListener(object : ImagePerfDataListener {
                    override fun onImageLoadStatusUpdated(imagePerfData: ImagePerfData, status: Int) {
                        when (status) {
                            // 3: ImageLoadStatus.SUCCESS
                            3 -> {
                                // Checked again when the callback runs, so if onBitmapSet has run
                                // since the request was built, the small image is not loaded.
                                if (!bitmapReady && smallUrl.isNotEmpty()) {
                                    Glide.with(context).load(smallUrl)
                                            .listener(object : RequestListener<Drawable> {
                                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                                    // Returning false in both callbacks lets Glide carry
                                                    // on with its own handling, so the loaded drawable
                                                    // is still set into imageView.
                                                    return false
                                                }

                                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                                    // Ends the shine that was started when the preview
                                                    // request was built.
                                                    shineView?.stopShine()
                                                    return false
                                                }
                                            })
                                            .into(imageView)
                                }
                            }
                        }
                    }

                    override fun onImageVisibilityUpdated(imagePerfData: ImagePerfData, imageVisibility: Int) {
                    }
                })
                .setImageOriginListener(NoOpImageOriginListener)
                .build()
    }

    private object NoOpImageOriginListener : ImageOriginListener {
        override fun onImageLoaded(imageUri: String?, origin: Int, requestSuccess: Boolean) {
        }
    }

    /**
     * Affects only controllers built after this call; the current controller is not rebuilt.
     */
    override fun onBitmapSet(bitmap: Bitmap?) {
        bitmapReady = true
    }

    override fun setupView(width: Int, height: Int, autoSize: Boolean) {
        // Inflates gif_item into this layout and sizes both the drawee view and the small image
        // view to the constructor's width and height.
        LayoutInflater.from(context).inflate(R.layout.gif_item, this, true)
        setBackgroundResource(R.drawable.emoji_item_selector)
        imageView = findViewById(R.id.iv_small)
        gifView = findViewById<SimpleDraweeView>(R.id.gif_view).apply {
            (layoutParams as RelativeLayout.LayoutParams).apply {
                this.width = width
                this.height = height
                // Reassigning the params makes the view pick up the new size.
                layoutParams = this
            }
        }
        imageView.layoutParams?.apply {
            this.width = width
            this.height = height
        }
        setWebpUrl(this.url)
    }

    override fun onItemDataChanged(data: BaseEffect?) {
        (data as? AnimationItem)?.let {
            url = it.downloadUrl
            smallUrl = it.smallImage ?: ""
            setWebpUrl(url)
        }
    }

    /**
     * Builds a file URI from path and plays it with auto-play and no listeners. It does not change
     * bitmapReady, the shine or the image view.
     */
    fun setGifBitmapUri(path: String) {
        val uri = Uri.Builder()
                .scheme("file")
                .path(path)
                .build()

        gifView.controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(gifView.controller)
                .build()
    }

}
