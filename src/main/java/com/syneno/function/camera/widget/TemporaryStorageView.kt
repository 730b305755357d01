/*
 * Previews one captured item as a still image, a GIF or a playable video, choosing by the quality
 * of the ThumbnailBean, and offers back, save and edit buttons. Assigning thumbnailBean is what
 * triggers loading. Each button first resets the preview and then reports to
 * temporaryClickListener. The exception is save and edit while the video player reports an error:
 * they show a toast and leave the preview in place. StorageCallback receives the inflation and
 * video-touch events.
 */
package com.syneno.function.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import com.android.absbase.utils.ResUtils
import com.kooky.R
import com.syneno.bean.ThumbnailBean
import com.syneno.function.camera.CameraDisplay
import com.syneno.function.gallery.ui.VideoViewHolder
import com.syneno.glide.GlideImageLoader
import com.syneno.media.MediaTypeUtils
import com.syneno.utils.ToastUtils
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class TemporaryStorageView : RelativeLayout, VideoViewHolder.TouchCallback, View.OnClickListener {
    /**
     * Read once from resources at construction. It is shown when save or edit is pressed for a
     * video that failed to play.
     */
    private val errorTip: String = ResUtils.getString(R.string.camera_video_error_tip)
    var callback: StorageCallback? = null
    private var imageView: ImageView? = null
    private var gifView: GifImageView? = null
    private var videoView: VideoView? = null
    private var videoMark: View? = null
    private var videoControlView: ImageView? = null
    private var videoPlayer: VideoViewHolder? = null
    var temporaryClickListener: TemporaryClickListener? = null

    var thumbnailBean: ThumbnailBean? = null
        set(bean) {
            field = bean
            loadThumbnail()
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.temporary_storage_layout, this)
        imageView = view.findViewById(R.id.id_iv_image)
        gifView = view.findViewById(R.id.id_iv_gif)
        videoView = view.findViewById(R.id.id_video_view)
        videoMark = view.findViewById(R.id.id_video_mark)
        videoControlView = view.findViewById(R.id.id_iv_video_controller)
        view.findViewById<View>(R.id.temp_back).setOnClickListener(this)
        view.findViewById<View>(R.id.temp_save).setOnClickListener(this)
        view.findViewById<View>(R.id.temp_edit).setOnClickListener(this)
        // The root also gets this listener. Its id matches no branch in onClick, so taps on the
        // background are consumed and do nothing instead of reaching the views behind.
        view.setOnClickListener(this)
    }

    private fun notifyCallbackInflated() {
        callback?.onViewInflated()
    }

    private fun loadThumbnail() {
        val bean = thumbnailBean ?: return
        if (MediaTypeUtils.isGif(bean.quality)) {
            imageView?.visibility = View.GONE
            gifView?.visibility = View.VISIBLE
            // Any exception while opening or sizing the GIF is swallowed. gifView then stays
            // visible without a new drawable.
            try {
                var width = CameraDisplay.previewWidth
                var height = CameraDisplay.previewHeight
                val gifDrawable = GifDrawable(bean.path)
                val w = gifDrawable.intrinsicWidth
                val h = gifDrawable.intrinsicHeight
                gifDrawable.seekToFrame(0)
                // radio is width over height. A positive value keeps the preview width and derives
                // the height: a preview 1080 wide and a 400x300 GIF give a radio of 1.333 and a
                // height of 810.
                val radio = w * 1.0f / h
                if (radio > 0) {
                    height = (width / radio).toInt()
                } else {
                    width = (height * radio).toInt()
                }

                gifView?.layoutParams?.width = width
                gifView?.layoutParams?.height = height
                gifView?.setImageDrawable(gifDrawable)
            } catch (e: Exception) {
            }
        } else if (MediaTypeUtils.isImage(bean.quality) && imageView != null) {
            imageView?.visibility = View.VISIBLE
            val width = CameraDisplay.previewWidth
            val height = CameraDisplay.previewHeight
            GlideImageLoader.loadImage(this, bean.path, imageView, width = width, height = height)
        } else if (isVideoThumbnail()) {
            imageView?.visibility = View.GONE

            // A fresh holder is made for each video bean, with this view as its touch callback, so
            // onVideoTouched reports back through callback.
            videoPlayer = VideoViewHolder().apply { touchCallback = this@TemporaryStorageView }
            videoPlayer?.bind(videoView, bean.path, videoControlView, videoMark)
        }
    }

    fun isVideoThumbnail(): Boolean {
        // Without a bean, -1 is passed in place of a quality.
        return MediaTypeUtils.isVideo(thumbnailBean?.quality ?: -1)
    }

    override fun onVideoTouched() {
        callback?.onPlayerReady()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.temp_back -> {
                resetPreview()
                temporaryClickListener?.onBackClick()
            }
            R.id.temp_save -> {
                // Saving proceeds unless a video player exists and reports an error; in that case
                // the toast is shown and the preview stays. The preview is reset before the bean
                // is handed over, and with no bean only the reset happens.
                if (videoPlayer != null && videoPlayer?.hasError == true) {
                    ToastUtils.show(errorTip)
                } else {
                    resetPreview()
                    thumbnailBean?.let { bean ->
                        temporaryClickListener?.onSaveClick(bean)
                    }
                }
            }
            R.id.temp_edit -> {
                // Same guard and same order as save, but the bean goes to onEditClick.
                if (videoPlayer != null && videoPlayer?.hasError == true) {
                    ToastUtils.show(errorTip)
                } else {
                    resetPreview()
                    thumbnailBean?.let { bean ->
                        temporaryClickListener?.onEditClick(bean)
                    }
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        val inflate = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.temporary_storage_layout,
            this
        )
        imageView = inflate.findViewById(R.id.id_iv_image)
        gifView = inflate.findViewById(R.id.id_iv_gif)
        videoView = inflate.findViewById(R.id.id_video_view)
        videoMark = inflate.findViewById(R.id.id_video_mark)
        videoControlView = inflate.findViewById(R.id.id_iv_video_controller)
        inflate.findViewById<View>(R.id.temp_back).setOnClickListener(this)
        inflate.findViewById<View>(R.id.temp_save).setOnClickListener(this)
        inflate.findViewById<View>(R.id.temp_edit).setOnClickListener(this)
        inflate.setOnClickListener(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        notifyCallbackInflated()
    }

    /**
     * Hides the GIF and image views and resets the video player if one was made. onClick calls
     * this before every listener report.
     */
    fun resetPreview() {
        gifView?.visibility = View.GONE
        imageView?.visibility = View.GONE
        videoPlayer?.reset()
    }

    /**
     * onViewInflated fires from onFinishInflate, and onPlayerReady fires whenever the video holder
     * reports a touch.
     */
    interface StorageCallback {
        fun onViewInflated()
        fun onPlayerReady()
    }

    interface TemporaryClickListener {
        fun onEditClick(bean: ThumbnailBean)

        fun onSaveClick(bean: ThumbnailBean)

        fun onBackClick()
    }

    companion object {
        private val TAG = TemporaryStorageView::class.java.simpleName
    }
}
