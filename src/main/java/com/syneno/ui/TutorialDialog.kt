/*
 * Shows a full-screen tutorial dialog with a title, a looping preview video and try and later
 * buttons. initDialog sets the layout and window, and bind then fills them from a
 * TutorialLocalDataBean. bind sets the title text and a placeholder background taken from a
 * resource or a preloaded image. It plays the video from the local file or, when that file is
 * missing, asks OnlineManager to download it. The placeholder stays until the player reports that
 * rendering has started.
 */
package com.syneno.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.glide.ImageLoader
import java.io.File
import unnamed.DownloadListener
import unnamed.DownloadTarget
import unnamed.OnlineManager

class TutorialDialog(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    private var listener: CancelListener? = null
    /**
     * These lazy lookups use !!, so the first use must come after initDialog has set the layout;
     * otherwise the lookup is null and throws.
     */
    private val detailButton: TextView by lazy {
        findViewById<TextView>(R.id.auto_cutout_detail)!!
    }
    private val tryButton: TextView by lazy {
        findViewById<TextView>(R.id.auto_cutout_item_try)!!
    }
    private val laterButton: TextView by lazy {
        findViewById<TextView>(R.id.auto_cutout_item_later)!!
    }
    private val videoView: VideoView by lazy {
        findViewById<VideoView>(R.id.video_view)!!
    }

    fun bind(data: TutorialLocalDataBean) {
        tryButton.setOnClickListener {
            // Only id "209" has a try action, which opens the gallery picker and closes the
            // dialog. For other ids the button does nothing.
            when (data.id) {
                "209" -> {
                    GalleryActivity.launchFunctionSelect(context, "main", false, 10, "intent_action_select_image_to_cutout")
                    cancel()
                }
            }
        }

        laterButton.setOnClickListener {
            cancel()
        }

        val titleResId = data.titleResId
        // A title resource wins over the plain title, and an empty string is used when both are
        // null.
        val text = if (titleResId != null) ResourceUtils.getString(titleResId) else data.title ?: ""
        detailButton.text = text

        val previewBg = data.defaultBigImgUrl
        val resourceId = data.resImgId
        // A value of -1 means no local image. Otherwise its drawable becomes the placeholder.
        if (resourceId != -1) {
            ResourceUtils.getDrawable(data.resImgId)?.let {
                videoView.background = it
            }
        }

        if (previewBg != null) {
            val resources = videoView.context?.resources
            ImageLoader.preloadWithCallback(videoView.context, previewBg, object : ImageLoader.ResultCallback {
                override fun onResult(obj: Any?) {
                    if (obj is Bitmap) {
                        BitmapDrawable(resources, obj).let {
                            // The bitmap arrives later and is applied only if playback has not
                            // begun, so it does not cover a video that is already playing.
                            if (!videoView.isPlaying) {
                                videoView.background = it
                            }
                        }
                    }
                }
            })
        }

        if (data.url.isNotEmpty()) {
            val w = data.videoWidth
            val h = data.videoHeight
            val videoWidth = ResourceUtils.getDimension(R.dimen.guide_video_width)
            // The width comes from a dimension and the height keeps the video's aspect ratio. For
            // example, a 720 by 1280 video at 300 px width gives 300 × 1280 / 720 ≈ 533.3,
            // truncated to 533.
            val videoHeight = (h * 1.0f / w) * videoWidth

            videoView.layoutParams?.apply {
                width = videoWidth.toInt()
                height = videoHeight.toInt()
            }
            val videoExisted = FileUtils.isFileExists(data.path)
            videoView.setOnCompletionListener(VideoCompletionListener)
            videoView.setOnPreparedListener { player ->
                player.isLooping = true
                videoView.start()
            }
            videoView.setOnErrorListener(VideoErrorListener)
            videoView.setOnInfoListener { _, what, _ ->
                when (what) {
                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                        // Clearing the placeholder at the first rendered frame lets the video show
                        // through.
                        videoView.background = null
                    }
                }
                true
            }
            // A view that is already playing is only stopped here. Otherwise a file on disk plays
            // at once, and a missing one is fetched.
            if (videoView.isPlaying) {
                videoView.stopPlayback()
            } else if (videoExisted) {
                videoView.setVideoPath(data.path)
                videoView.start()
            } else {
                videoView.stopPlayback()
                loadVideo(videoView, data)
            }
        }
    }

    private fun loadVideo(view: VideoView, bean: TutorialLocalDataBean) {
        OnlineManager.downloadTo(bean.url, bean.fileNameMd5, bean.dir, VideoDownloadCallback(view, bean))
    }

    private class VideoDownloadCallback(private val videoView: VideoView?, private val bean: TutorialLocalDataBean) : DownloadListener {
        override fun onStart() {}

        override fun onSpeedChanged(downloadSpeedBytes: Long) {}

        /**
         * Playback from bean.path is started when the task is added, not when it completes.
         */
        override fun onTaskAdded(task: DownloadTarget) {
            videoView?.setVideoPath(bean.path)
            videoView?.start()
        }

        override fun onError(e: Exception) {
            // Removes any partial file, so a later bind does not find it with isFileExists and try
            // to play it.
            val file = File(bean.path)
            if (file.exists()) {
                FileUtils.deleteFile(file)
            }
            videoView?.stopPlayback()
        }

        override fun onProgress(downloadedBytes: Long, totalBytes: Long) {}

        override fun onTaskCompleted(task: DownloadTarget) {}
    }

    /**
     * Runs the base cancel first, then notifies the listener if one is set.
     */
    override fun cancel() {
        super.cancel()
        listener?.onCancel()
    }

    override fun initDialog(context: Context) {
        super.initDialog(context)
        setContentView(R.layout.pe_guide_video_main)
        // A transparent window at full size lets the layout draw its own backdrop.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
    }

    interface CancelListener {
        fun onCancel()
    }

    private object VideoCompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(player: MediaPlayer?) {}
    }

    private object VideoErrorListener : MediaPlayer.OnErrorListener {
        /**
         * Returning true marks the error as handled, so VideoView shows no error dialog and calls
         * no completion listener.
         */
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean = true
    }
}
