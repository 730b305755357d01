/*
 * Shows one media item full screen, choosing by the ThumbnailBean's quality: a GIF through
 * GifDrawable, a still image through GlideImageLoader, or a video through VideoViewHolder.
 * setThumbnail and setListener must be called before onCreateView, which reads the thumbnail once
 * and then calls onPreviewReady. The host pauses and resumes video through pauseVideo and
 * resumeVideo, and touches on the video are passed on as onPreviewAttached. onDestroyView stops
 * and releases the player, recycles the GIF and drops the listener, so each new view builds fresh
 * ones.
 */
package com.syneno.function.gallery.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import com.android.absbase.utils.DeviceUtils
import com.bumptech.glide.Priority
import com.kooky.R
import com.syneno.app.BaseGalleryFragment
import com.syneno.bean.ThumbnailBean
import com.syneno.glide.GlideImageLoader
import com.syneno.media.MediaTypeUtils
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class PreviewFragment : BaseGalleryFragment(), VideoViewHolder.TouchCallback {

    /**
     * With no thumbnail set, onCreateView returns a blank layout but still calls onPreviewReady.
     */
    private var thumbnail: ThumbnailBean? = null
    private var videoController: VideoViewHolder? = null
    private var listener: PreviewListener? = null
    private var gifDrawable: GifDrawable? = null
    /**
     * A missing thumbnail or quality is passed as -1 to MediaTypeUtils.isVideo.
     */
    val isVideo: Boolean
        get() = MediaTypeUtils.isVideo(if (thumbnail?.quality == null) -1 else thumbnail!!.quality)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_preview, container, false)
        val imageView = contentView?.findViewById<ImageView>(R.id.id_iv_image)
        val gif = contentView?.findViewById<GifImageView>(R.id.id_iv_gif)
        val videoView = contentView?.findViewById<VideoView>(R.id.id_video_view)
        val videoMark = contentView?.findViewById<View>(R.id.id_video_mark)
        val videoController = contentView?.findViewById<ImageView>(R.id.id_iv_video_controller)
        thumbnail?.let {
            if (MediaTypeUtils.isGif(it.quality)) {
                imageView?.visibility = View.GONE
                gif?.visibility = View.VISIBLE
                // Any failure here, such as an unreadable file, is swallowed and leaves the GIF
                // view visible but empty.
                try {
                    var targetWidth = DeviceUtils.screenWidth2
                    var targetHeight = DeviceUtils.screenHeight2
                    val gifDrawable = GifDrawable(it.path)
                    this.gifDrawable = gifDrawable
                    val w = gifDrawable.intrinsicWidth
                    val h = gifDrawable.intrinsicHeight
                    // Shows the first frame.
                    gifDrawable.seekToFrame(0)
                    // Fit the GIF to the screen width, keeping its aspect ratio
                    val ratio = w * 1.0f / h
                    // Example: screen width 1080 and a 400x200 GIF give ratio 2.0 and target
                    // height 540.
                    if (ratio > 0) {
                        targetHeight = (targetWidth / ratio).toInt()
                    } else {
                        targetWidth = (targetHeight * ratio).toInt()
                    }
                    gif?.layoutParams?.width = targetWidth
                    gif?.layoutParams?.height = targetHeight
                    gif?.setImageDrawable(gifDrawable)
                } catch (ignore: Exception) {
                }
            } else if (MediaTypeUtils.isImage(it.quality) && imageView != null) {
                imageView.visibility = View.VISIBLE
                imageView.let { imageView ->
                    var targetWidth = DeviceUtils.screenWidth2
                    var targetHeight = DeviceUtils.screenHeight2
                    // The screen size is passed as the target size for the load.
                    GlideImageLoader.loadImage(this@PreviewFragment, it.path, imageView, 0, Priority.LOW, null, null, targetWidth, targetHeight, 0, null, null)
                }
            } else if (isVideo) {
                imageView?.visibility = View.GONE
                // A new holder is made for each view, with this fragment as its touch callback so
                // video touches reach onVideoTouched.
                this.videoController = VideoViewHolder()
                this.videoController?.touchCallback = this
                this.videoController?.bind(videoView, it.path, videoController, videoMark)
            }
        }
        // Called whichever branch ran, including when loading failed or no thumbnail was set.
        listener?.onPreviewReady()
        return contentView
    }

    fun setThumbnail(thumbnail: ThumbnailBean?) {
        this.thumbnail = thumbnail
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is stopped before it is released and then cleared, so pauseVideo and
        // resumeVideo do nothing until a new view binds a new holder.
        videoController?.stop()
        videoController?.release()
        videoController = null
        gifDrawable?.recycle()
        gifDrawable = null
        // The listener is cleared with the view, so setListener must be called again before the
        // view is recreated.
        listener = null
    }

    fun pauseVideo() {
        videoController?.pausePlayback()
    }

    override fun onVideoTouched() {
        listener?.onPreviewAttached(this)
    }

    fun resumeVideo() {
        videoController?.play()
    }

    fun setListener(listener: PreviewListener?) {
        this.listener = listener
    }

    interface PreviewListener {
        /**
         * Has an empty default body, so implementers need not override it.
         */
        fun onAttached(fragment: PreviewFragment) {}
        fun onPreviewAttached(fragment: PreviewFragment?)
        fun onPreviewReady()
    }

    companion object {
        private val TAG: String = PreviewFragment::class.java.simpleName
    }
}
