package unnamed

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.drawee.backends.pipeline.info.ImagePerfData
import com.facebook.drawee.backends.pipeline.info.ImagePerfDataListener
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.ImageInfo
import com.giphy.sdk.core.models.Images
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.models.enums.RatingType
import com.giphy.sdk.tracking.R
import com.giphy.sdk.ui.drawables.ImageFormat
import com.giphy.sdk.ui.drawables.W
import com.giphy.sdk.ui.utils.B
import com.giphy.sdk.ui.utils.l

class GifListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mediaList: MutableList<Media>? = null
    private var clickListener: OnGifClickListener? = null
    /**
     * Indexed by adapter position. onBindViewHolder fills it and pads slots of unbound rows with
     * empty strings, and updateData clears it.
     */
    private val loadedUrls = ArrayList<String>()
    private val copyrightId = "gp_copyright_id"
    /**
     * Five color resources. Each bind picks one at random as the placeholder shown until the GIF
     * loads.
     */
    private val placeholderColors = arrayOf(com.kooky.R.color.color_1, com.kooky.R.color.color_2, com.kooky.R.color.color_3, com.kooky.R.color.color_4, com.kooky.R.color.color_5)
    /**
     * Row size is read once from dimension resources. itemHeight is the fixed height of every GIF
     * view, and itemWidth is the fallback width.
     */
    private val itemWidth = ResourceUtils.getDimension(com.kooky.R.dimen.edit_gif_item_width).toInt()
    private val itemHeight = ResourceUtils.getDimension(com.kooky.R.dimen.edit_gif_item_height).toInt()

    /**
     * Returns the GIF URL to load; onBindViewHolder records it in loadedUrls, which onClick later
     * indexes by adapter position. A null media or image yields the text "null".
     */
    private fun loadGif(media: Media?, draweeView: SimpleDraweeView, logoView: ImageView): String {
        // Stays empty if the selected step list is empty, and the caller then stores and loads an
        // empty URL.
        var firstImageUrl = ""
        // A null media makes the Elvis expression yield false, which selects W.u.W().
        val loadingSteps = if (media?.R() ?: false) W.u.l() else W.u.W()
        loadingSteps.forEach {
            val imageInfo = loadingSteps[0]
            val image = media?.l(imageInfo.W())
            val firstImageUrlFirst = image?.B(ImageFormat.GIF)
            val firstImageUrlFirstBak = image?.B(ImageFormat.WEBP)
            firstImageUrl = firstImageUrlFirst.toString()
            val params = draweeView.layoutParams
            // Width follows the image's aspect ratio at itemHeight. The small logo gets the same
            // width so it spans the GIF.
            val width = computeWidth(image?.width?.toFloat(), image?.height?.toFloat()) ?: itemWidth
            params.width = width
            params.height = itemHeight
            draweeView.layoutParams = params

            val logoParams = logoView.layoutParams
            logoParams.width = width
            logoView.layoutParams = logoParams
        }
        return firstImageUrl
    }

    /**
     * setOldController lets Fresco reuse the controller already on a recycled view. Tap-to-retry
     * lets the user reload after a failure, and the listener hides the given logo and starts the
     * animation once the final image arrives.
     */
    private fun buildController(draweeView: SimpleDraweeView, url: String, logoView: ImageView): AbstractDraweeController<*, *> {
        return Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setTapToRetryEnabled(true)
                .setOldController(draweeView.controller)
                .setControllerListener(ImageLoadListener(logoView))
                .setPerfDataListener(PerfDataListener())
                .setImageOriginListener(NoOpOriginListener)
                .build()
    }

    // Scales the image width so that its height matches the item height.
    private fun computeWidth(imageWidth: Float?, imageHeight: Float?): Int? {
        // Example: with itemHeight 100, a 200x400 image gives scale 100/400 = 0.25 and width 50. A
        // null height gives scale 1, and a null width falls back to itemHeight, so both null yield
        // a width of 100.
        val mHeight = itemHeight
        val height = mHeight.toFloat()
        val scaledImageHeight: Float = imageHeight ?: height
        val scale = mHeight / scaledImageHeight
        val scaledWidth = imageWidth ?: mHeight.toFloat()
        return (scaledWidth * scale).toInt()
    }

    /**
     * Entry with empty fields and an empty Images. Only its id matters, because onBindViewHolder
     * returns before loading anything for it.
     */
    private fun addCopyrightItem() {
        mediaList?.add(Media(copyrightId, null, "", "", "", "", "", "", "", RatingType.g, "",
                null, null, null, Images(), ""))
    }

    fun setData(mData: MutableList<Media>) {
        mediaList = mData
        addCopyrightItem()
    }

    fun setOnItemClickListener(onItemClickListener: OnGifClickListener) {
        clickListener = onItemClickListener
    }

    fun updateData(gifList: MutableList<Media>) {
        // Empties the previously held list object before switching. It then drops all stored URLs
        // so old positions cannot map to new items.
        mediaList?.clear()
        loadedUrls.clear()
        mediaList = gifList
        addCopyrightItem()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mediaList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val gifViewHolder = holder as GifViewHolder
        val mediaId = mediaList?.get(position)?.id
        if (mediaId == copyrightId) {
            gifViewHolder.getGifView().visibility = View.GONE
            gifViewHolder.getBigLogo().visibility = View.VISIBLE
            gifViewHolder.getSmallLogo().visibility = View.GONE
            val params = gifViewHolder.getBigLogo().layoutParams
            params.width = DeviceUtils.getScreenWidth()
            gifViewHolder.getBigLogo().layoutParams = params
            return
        }
        val placeholderColor = placeholderColors[(0..4).random()]
        gifViewHolder.getGifView().hierarchy.setPlaceholderImage(placeholderColor)
        gifViewHolder.getGifView().visibility = View.VISIBLE
        gifViewHolder.getBigLogo().visibility = View.GONE
        gifViewHolder.getSmallLogo().visibility = View.VISIBLE
        val imageUrl = loadGif(mediaList?.get(position), gifViewHolder.getGifView(), gifViewHolder.getSmallLogo())
        // Pads with empty strings so the index exists when rows bind out of order. For example, if
        // position 5 binds first, slots 0 to 4 get empty strings and slot 5 gets the URL.
        while (loadedUrls.size <= position) loadedUrls.add("")
        loadedUrls[position] = imageUrl
        val controller = buildController(gifViewHolder.getGifView(), imageUrl, gifViewHolder.getSmallLogo())
        gifViewHolder.getGifView().controller = controller
        // Right after assignment the animation may not exist yet.
        // ImageLoadListener.onFinalImageSet starts it once the image arrives.
        val animatable = gifViewHolder.getGifView().controller?.animatable
        animatable?.start()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GifViewHolder(LayoutInflater.from(parent.context).inflate(com.kooky.R.layout.item_gif, parent, false))
    }

    interface OnGifClickListener {
        fun onGifSelected(url: String, id: String?)
    }

    inner class GifViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val gifView = itemView.findViewById<SimpleDraweeView>(com.kooky.R.id.gif_view)
        private val bigLogo = itemView.findViewById<ImageView>(com.kooky.R.id.gif_logo_big)
        private val smallLogo = itemView.findViewById<ImageView>(com.kooky.R.id.gif_logo_small)

        init {
            gifView.setOnClickListener(this)
        }

        fun getGifView(): SimpleDraweeView {
            return gifView
        }

        fun getBigLogo(): ImageView {
            return bigLogo
        }

        fun getSmallLogo(): ImageView {
            return smallLogo
        }

        override fun onClick(v: View?) {
            clickListener ?: return
            // Ignores taps on rows whose URL was never stored.
            if (adapterPosition > loadedUrls.size - 1) return
            val mediaId = mediaList?.get(adapterPosition)?.id
            if (mediaId == copyrightId) return
            // Looks up Fresco's main disk cache under a key built from the stored URL. The
            // listener gets a local file path only if a file-backed entry is found, so a tap
            // before the GIF is cached does nothing.
            val providers = ImagePipelineFactory.getInstance()
            val resource = providers.mainFileCache.getResource(SimpleCacheKey(loadedUrls[adapterPosition]))
            if (resource is FileBinaryResource) {
                clickListener?.onGifSelected(resource.file.absolutePath, mediaId)
            }
        }
    }

    /**
     * Accepts origin reports and drops them.
     */
    private object NoOpOriginListener : ImageOriginListener {
        override fun onImageLoaded(uriString: String?, origin: Int, isCacheHit: Boolean) {
        }
    }

    /**
     * The view is the row's small logo. It is hidden only when a final image is set, so it stays
     * visible while loading and after a failure.
     */
    class ImageLoadListener internal constructor(private val view: ImageView) : ControllerListener<ImageInfo> {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            animatable?.start()
            view.visibility = View.GONE
        }

        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        }

        override fun onSubmit(id: String?, callerContext: Any?) {
        }

        override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
        }

        override fun onRelease(id: String?) {
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
        }
    }

    /**
     * Receives Fresco performance events and discards them.
     */
    class PerfDataListener : ImagePerfDataListener {
        override fun onImageLoadStatusUpdated(imagePerfData: ImagePerfData?, imageLoadStatus: Int) {
        }

        override fun onImageVisibilityUpdated(imagePerfData: ImagePerfData?, imageVisibilityEvent: Int) {
        }
    }
}
