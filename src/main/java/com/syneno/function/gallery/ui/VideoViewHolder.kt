/*
 * Drives inline playback of one video inside a gallery item. bind hands over the VideoView, play
 * button, container and path, and setupViews registers this object as every listener and loads the
 * path. A play request runs CheckPlayableTask in the background, and that task's callback starts
 * the video and hides the overlay. Completion, errors, pausing and animator cancellation all make
 * the play button and container visible again. hasError is set by onError and cleared only by
 * reset, so until then play shows the error toast instead of checking again.
 */
package com.syneno.function.gallery.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.database.Cursor
import android.graphics.Color
import android.media.MediaPlayer
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.camera.CameraDisplay
import com.syneno.utils.AsyncTask
import com.syneno.utils.ToastUtils
import java.io.File
import java.lang.ref.WeakReference
import unnamed.AppHelper

class VideoViewHolder : View.OnClickListener,
        View.OnTouchListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        Animator.AnimatorListener {

    companion object {
        private val TAG = VideoViewHolder::class.java.simpleName
    }

    /**
     * Resolved once when the holder is created and reused by both play and onError.
     */
    private val errorTip = ResourceUtils.getString(R.string.camera_video_error_tip)
    /**
     * Once set it stays true until reset, so every later play call only shows the error toast.
     */
    var hasError = false
        private set
    private var videoView: VideoView? = null
    private var containerView: View? = null
    private var playButton: ImageView? = null
    private var videoPath: String? = null
    /**
     * Kept so release can cancel a check that is still running.
     */
    private var checkTask: CheckPlayableTask? = null
    /**
     * Built in setupViews to fade the play button from opaque to transparent over one second after
     * a one second delay; cancelling it triggers onAnimationCancel, which restores the button.
     */
    private var fadeAnimator: ObjectAnimator? = null
    var touchCallback: TouchCallback? = null

    interface TouchCallback {
        fun onVideoTouched()
    }

    /**
     * Returns the overlay to its idle state: the play icon is fully opaque and shown over a
     * visible container, with any fade stopped.
     */
    private fun resetViews() {
        playButton?.visibility = View.VISIBLE
        containerView?.visibility = View.VISIBLE
        playButton?.setImageResource(R.drawable.icon_edit_animate_play2)
        fadeAnimator?.cancel()
        playButton?.alpha = 1.0f
    }

    /**
     * Returns true only when the media store has a row for the video with a duration above zero;
     * an empty path, a null cursor, no matching row or any exception gives false. The finally
     * block closes the cursor on every path, including the early returns.
     */
    private fun checkVideoPlayable(path: String?): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }
        val contentResolver = AppHelper.getContext().contentResolver
        var cursor: Cursor? = null
        try {
            // Look the video up in the media store and require a positive duration
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION),
                    "${MediaStore.Video.Media.DATA} = ? ", arrayOf(videoPath),
                    "${MediaStore.Video.Media.DATE_TAKEN} DESC, ${MediaStore.Video.Media._ID} ASC")
            if (cursor == null) {
                return false
            }
            if (!cursor.moveToFirst()) {
                return false
            }
            val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
            if (duration <= 0) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            cursor?.close()
        }
        return true
    }

    /**
     * Reads videoPath, so it has to run after bind has assigned the fields.
     */
    private fun setupViews() {
        playButton?.setOnClickListener(this)
        videoView?.setOnTouchListener(this)
        videoView?.setOnErrorListener(this)
        videoView?.setOnCompletionListener(this)
        videoView?.setOnPreparedListener(this)
        videoView?.setVideoPath(videoPath)
        playButton?.visibility = View.VISIBLE
        playButton?.setImageResource(R.drawable.icon_edit_animate_play2)
        videoView?.visibility = View.VISIBLE
        fadeAnimator = ObjectAnimator.ofFloat(playButton, "alpha", 1.0f, 0.0f)
        fadeAnimator?.startDelay = 1000
        fadeAnimator?.duration = 1000
        fadeAnimator?.addListener(this)
    }

    private fun checkVideoAsync() {
        checkTask = CheckPlayableTask(this)
        checkTask?.execute()
    }

    /**
     * Drops the view and callback references and stops the animator and the background check, so
     * the holder no longer drives views it was bound to.
     */
    fun release() {
        playButton = null
        videoView?.suspend()
        videoView = null
        fadeAnimator?.removeListener(this)
        fadeAnimator?.cancel()
        fadeAnimator = null
        checkTask?.cancel(true)
        touchCallback = null
    }

    fun pausePlayback() {
        videoView?.pause()
        playButton?.visibility = View.VISIBLE
        containerView?.visibility = View.VISIBLE
        playButton?.setImageResource(R.drawable.icon_edit_animate_play2)
        playButton?.alpha = 1.0f
        fadeAnimator?.cancel()
    }

    fun stop() {
        videoView?.stopPlayback()
        fadeAnimator?.cancel()
    }

    /**
     * Each call replaces the previous views and path and reloads the video through setupViews.
     */
    fun bind(videoView: VideoView?, videoPath: String?, playButton: ImageView?, containerView: View?) {
        this.playButton = playButton
        this.videoView = videoView
        this.containerView = containerView
        this.videoPath = videoPath
        setupViews()
    }

    /**
     * Skips the playability check entirely once an error has been recorded.
     */
    fun play() {
        if (hasError) {
            ToastUtils.showToast(errorTip)
        } else {
            checkVideoAsync()
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    /**
     * Reached from every cancel call on the fade, so pausing, stopping or resetting always leaves
     * the button fully visible.
     */
    override fun onAnimationCancel(animation: Animator) {
        playButton?.alpha = 1.0f
        playButton?.visibility = View.VISIBLE
        containerView?.visibility = View.VISIBLE
    }

    override fun onAnimationStart(animation: Animator) {
        playButton?.alpha = 1.0f
    }

    /**
     * Toggles the state: a click while playing pauses, and any other click goes through play and
     * its playability check.
     */
    override fun onClick(v: View?) {
        if (v == playButton) {
            if (videoView?.isPlaying == true) {
                pausePlayback()
            } else {
                play()
            }
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Seeks to 100 ms so a frame from the start of the video stays on screen after playback
        // ends.
        videoView?.seekTo(100)
        resetViews()
    }

    /**
     * Returning true marks the error as handled by this listener.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        hasError = true
        ToastUtils.showToast(errorTip)
        resetViews()
        videoView?.stopPlayback()
        return true
    }

    /**
     * Seeks to 100 ms so a frame is shown before playback starts, then sizes the container to the
     * video's aspect ratio.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        mp?.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
        videoView?.seekTo(100)
        mp?.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                // The video view's background is cleared only once the first frame actually
                // renders.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView?.setBackgroundColor(Color.TRANSPARENT)
                }
                return true
            }

        })

        if (containerView != null) {
            val layoutParams = containerView?.layoutParams
            if (layoutParams != null) {
                val cameraDisplay = CameraDisplay
                var screenWidth = cameraDisplay.width()
                var screenHeight = cameraDisplay.height()
                // Width over height of the video, falling back to the screen size if no player is
                // given. For example, a 1920 by 1080 video gives about 1.78, and on a 1080 pixel
                // wide display the height becomes 1080 / 1.78 = 607.
                val scale = (mp?.videoWidth ?: screenWidth) * 1.0f / (mp?.videoHeight ?: screenHeight)
                if (scale > 0) {
                    screenHeight = (screenWidth / scale).toInt()
                } else {
                    screenWidth = (screenHeight * scale).toInt()
                }
                layoutParams.width = screenWidth
                layoutParams.height = screenHeight
            }
        }
        containerView?.visibility = View.VISIBLE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Touches on the video are consumed and passed to touchCallback; touches on any other view
        // are left unhandled.
        if (v == videoView) {
            touchCallback?.onVideoTouched()
            return true
        }
        return false
    }

    /**
     * Unlike release, this keeps the bound views but hides them, clears the error flag and unloads
     * the video.
     */
    fun reset() {
        hasError = false
        playButton?.visibility = View.GONE
        containerView?.visibility = View.GONE
        videoView?.visibility = View.GONE
        videoView?.stopPlayback()
        videoView?.setVideoURI(null)
    }

    class CheckPlayableTask(videoViewHolder: VideoViewHolder) : AsyncTask<Void, Void, Boolean>() {

        /**
         * A weak reference, so a pending task does not keep a released holder alive.
         */
        private val viewHolder: WeakReference<VideoViewHolder> = WeakReference(videoViewHolder)

        /**
         * A true result starts playback and hides the play button and container; any other result
         * shows the boundary error toast.
         */
        override fun onCancelled(b: Boolean?) {
            val holder = viewHolder.get()
            if (b == true) {
                holder?.videoView?.start()
                holder?.videoView?.visibility = View.VISIBLE
                holder?.playButton?.visibility = View.GONE
                holder?.containerView?.visibility = View.GONE
            } else {
                com.android.absbase.utils.ToastUtils.showToast(ResourceUtils.getString(R.string.preview_boundary_error_tips))
            }
        }

        override fun doInBackground(vararg params: Void): Boolean {
            val holder = viewHolder.get()
            // A holder that has been collected gives false. Otherwise the media store check runs
            // first, and a file that exists on disk counts as playable even without a media store
            // entry.
            return holder != null && (holder.checkVideoPlayable(holder.videoPath) || File(holder.videoPath!!).exists())
        }
    }
}
