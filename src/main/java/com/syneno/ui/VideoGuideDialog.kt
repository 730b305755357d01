/*
 * Shows a full-screen tutorial dialog with an icon, title and description taken from a
 * TutorialLocalDataBean, and plays its guide video on a loop. When the video file isn't on disk,
 * the dialog downloads it first. initDialog builds the layout and wires the views and click
 * handlers, and bind fills them; any view still null is skipped. A local or remote still image
 * sits behind the video until the first frame renders. Close and try actions are reported through
 * CloseListener and TryListener, and show only displays the dialog after setFullScreen(true).
 */
package com.syneno.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.ui.widget.RippleTextView
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.glide.ImageLoader
import com.syneno.utils.WindowUtils
import unnamed.DownloadListener
import unnamed.DownloadTarget
import unnamed.OnlineManager
import unnamed.TextFormatter
import java.io.File

/**
 * Dialog that plays a video guide
 */
class VideoGuideDialog : BaseDialog {
    private var closeButton: ImageView? = null
    private var descriptionView: RippleTextView? = null
    private var tryButton: RippleTextView? = null
    private var videoView: VideoView? = null
    private var guideImage: ImageView? = null
    private var titleIcon: RippleImageView? = null
    private var titleTypeView: RippleTextView? = null
    private var guideTitleView: RippleTextView? = null
    private var buttonLayout: LinearLayout? = null
    /**
     * Chooses both the button label and whether the button row reports onTry or onClose.
     */
    private var tryMode: Boolean = false
    private var closeListener: VideoGuideDialog.CloseListener? = null
    private var tryListener: VideoGuideDialog.TryListener? = null
    /**
     * bind shows the title icon only while this is true and hides it otherwise.
     */
    private var hasIcon: Boolean = false
    /**
     * Gate for show(): while false, show() displays nothing.
     */
    private var fullScreen: Boolean = false

    interface CloseListener {
        /**
         * When user click `close`
         */
        fun onClose()
    }

    interface TryListener {
        /**
         * When user click `try`
         */
        fun onTry()
    }

    /**
     * Try mode labels the button as try-it-now and shows the guide image; otherwise the button
     * reads as close and the image is hidden. The safe calls skip any view that is still null.
     */
    constructor(context: Context, tryMode: Boolean) : super(context) {
        this.tryMode = tryMode
        if (tryMode) {
            tryButton?.text = context.resources.getString(R.string.guide_text_try_it_now)
            guideImage?.visibility = View.VISIBLE
        } else {
            tryButton?.text = context.resources.getString(R.string.guide_close)
            guideImage?.visibility = View.GONE
        }
    }

    constructor(context: Context) : super(context)

    fun bind(bean: TutorialLocalDataBean?) {
        // A null bean leaves every view as it was.
        bean ?: return
        // The bean's colour wins; otherwise the guide_icon_color resource tints the icon.
        val color = bean.color ?: ResourceUtils.getColor(R.color.guide_icon_color)
        titleIcon?.let { ivIcon ->
            if (hasIcon) {
                ivIcon.visibility = View.VISIBLE
                ResourceUtils.getDrawable(bean.resIconId)?.let {
                    ivIcon.setImageDrawable(it)
                    ivIcon.setColorFilter(color)
                }
                // A remote small image, when given, is loaded into the same view after the local
                // drawable, so it can replace that drawable once it arrives.
                bean.defaultSmallImgUrl?.let { imgUrl -> ImageLoader.loadSimple(imgUrl, ivIcon) }
            } else {
                ivIcon.visibility = View.GONE
            }
        }
        // A resource id takes priority over the literal title, and with neither the title is
        // empty. The description is picked by the same rule and then passed through TextFormatter.
        val title = if (bean.titleResId != null) {
            ResourceUtils.getString(bean.titleResId!!)
        } else {
            bean.title ?: ""
        }
        titleTypeView?.text = title
        guideTitleView?.text = title
        descriptionView?.text = TextFormatter.format(if (bean.detailedResId != null)
            ResourceUtils.getString(bean.detailedResId!!)
        else
            bean.detailed ?: "")
        val defaultImgUrl = bean.defaultBigImgUrl
        videoView?.let {
            val resId = bean.resImgId
            // -1 means there is no local placeholder drawable.
            if (resId != -1) {
                ResourceUtils.getDrawable(resId)?.let { d -> it.background = d }
            }
            // The preloaded still replaces the background only while the video isn't playing, so a
            // late result can't cover a running video.
            defaultImgUrl?.let { imgUrl ->
                val resources = it.context?.resources
                ImageLoader.preloadWithCallback(it.context, imgUrl, object : ImageLoader
                .ResultCallback {
                    override fun onResult(result: Any?) {
                        if (result is Bitmap) {
                            val bd = BitmapDrawable(resources, result)
                            if (videoView?.isPlaying == false) {
                                videoView?.background = bd
                            }
                        }
                    }
                })
            }
            // An empty url skips all video setup, leaving only the placeholder background.
            if (bean.url.isNotEmpty()) {
                val isExist = FileUtils.isFileExists(bean.path)
                it.setOnCompletionListener(CompletionListener)
                // Inside this lambda, it is the MediaPlayer, so looping is set on the player
                // before playback starts.
                it.setOnPreparedListener {
                    it.isLooping = true
                    videoView?.start()
                }
                // Returning true marks every playback error as handled, so VideoView doesn't fall
                // back to its own error handling.
                it.setOnErrorListener(ConsumeErrorListener)
                // Clears the placeholder background once the first video frame renders, so the
                // still doesn't hide the video.
                it.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView?.background = null
                    }
                    true
                }
                // A video already playing is only stopped, with no new path set. A file present at
                // bean.path plays at once. Otherwise playback is stopped and the file is
                // downloaded, and the callback starts it.
                if (videoView?.isPlaying == true) {
                    videoView?.stopPlayback()
                } else if (isExist) {
                    videoView?.setVideoPath(bean.path)
                    videoView?.start()
                } else {
                    videoView?.stopPlayback()
                    downloadVideo(videoView, bean)
                }
            }
        }
    }

    private fun downloadVideo(view: VideoView?, bean: TutorialLocalDataBean) {
        // Hands url, fileNameMd5 and dir to OnlineManager; VideoDownloadCallback later plays from
        // bean.path, not from those values.
        OnlineManager.downloadTo(bean.url, bean.fileNameMd5, bean.dir,
                VideoDownloadCallback(view, bean))
    }

    fun setCloseListener(listener: VideoGuideDialog.CloseListener) {
        this.closeListener = listener
    }

    fun setTryListener(listener: VideoGuideDialog.TryListener) {
        this.tryListener = listener
    }

    /**
     * Back press or an outside touch cancels the dialog and so reports onClose. The buttons call
     * dismiss instead and notify their listeners themselves, so onClose isn't sent twice.
     */
    override fun cancel() {
        super.cancel()
        closeListener?.onClose()
    }

    override fun initDialog(context: Context) {
        super.initDialog(context)
        // The content view has to be set before the findViewById calls below can find anything.
        setContentView(R.layout.pe_guide_video_item)
        resizeWindow(context)
        // Runs after resizeWindow, so the window ends up filling the screen in both directions.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        titleIcon = findViewById(R.id.title_icon)
        titleTypeView = findViewById(R.id.title_type)
        guideTitleView = findViewById(R.id.guide_title)
        descriptionView = findViewById(R.id.guide_description)
        tryButton = findViewById(R.id.guide_try_it_now)
        videoView = findViewById(R.id.guide_video_view)
        // Places the video surface above the dialog window, so it draws over the other views.
        videoView?.setZOrderOnTop(true)
        guideImage = findViewById(R.id.iv_guide)
        closeButton = findViewById(R.id.title_close)
        buttonLayout = findViewById(R.id.btn_layout)
        tryButton?.visibility = View.VISIBLE
        // The whole button row is the click target. It dismisses first, then reports onTry in try
        // mode and onClose otherwise.
        buttonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                if (tryMode) {
                    tryListener?.onTry()
                } else {
                    closeListener?.onClose()
                }
            }
        })

        // The close icon reports onClose in either mode.
        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                closeListener?.onClose()
            }
        })
    }

    /**
     * The dialog is only shown after full screen is set; it then enters immersive mode
     * @param fullScreen set full screen mode
     */
    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * Without setFullScreen(true) this shows nothing. The window stays non-focusable until
     * immersive mode is applied, then becomes focusable again.
     */
    override fun show() {
        if (fullScreen) {
            WindowUtils.setNotFocusable(window)
            super.show()
            WindowUtils.enableImmersiveMode(window)
            WindowUtils.clearNotFocusable(window)
        }
    }

    /**
     * Does nothing; with looping set on prepare, playback restarts instead of ending.
     */
    private object CompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {

        }
    }

    private object ConsumeErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            return true
        }
    }

    /**
     * Keeps the video view and bean, so the download result goes to the view that asked for it.
     */
    private class VideoDownloadCallback(val videoView: VideoView?, val bean:
    TutorialLocalDataBean) : DownloadListener {
        /**
         * The path is set and playback is started once the download has finished (onTaskAdded is
         * the executor's success call).
         */
        override fun onTaskAdded(taskInfo: DownloadTarget) {
            videoView?.setVideoPath(bean.path)
            videoView?.start()
        }

        override fun onTaskCompleted(taskInfo: DownloadTarget) {

        }

        override fun onStart() {

        }

        override fun onSpeedChanged(downloadSpeed: Long) {

        }

        override fun onProgress(downloadSize: Long, totalSize: Long) {

        }

        override fun onError(e: Exception) {
            // Removes a partial file, so the next bind doesn't find it on disk and try to play it.
            val file = File(bean.path)
            if (file.exists()) {
                FileUtils.deleteFile(file)
            }
            videoView?.stopPlayback()
        }
    }
}
