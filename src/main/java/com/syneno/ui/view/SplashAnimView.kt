/*
 * Plays a sequence of splash video sections inside a constraint layout. Each section has a
 * one-shot clip followed by a looping clip. Two MediaViews take turns as the current and spare
 * player: entering a new section swaps them and crossfades with a slide, while moving within a
 * section reuses the current view. A clip's completion advances to the next clip in its section,
 * and the continue button advances to the next section or releases everything after the last one.
 * The PlaybackListener is told when playback starts, when a section changes and when it stops.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.kooky.R
import com.syneno.function.camera.CameraDisplay

class SplashAnimView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Listener for animation [start, section changed, stop]
     */
    interface PlaybackListener {
        fun start()

        fun onSectionChanged(section: Int)

        fun stop()
    }

    fun setAnimListener(animListener: PlaybackListener) {
        this.animListener = animListener
    }

    private var animListener: PlaybackListener? = null

    /**
     * This listener removes itself on the first pre-draw, so the height is adjusted only once per
     * view.
     */
    private class AspectRatioPreDrawListener(private val view: MediaView) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            val width = view.width
            if (width != 0) {
                // keep the 1080x1920 portrait ratio of the videos
                view.layoutParams.height = (width.toFloat() * 1920 / 1080).toInt()
            }

            // Returning false skips this frame, so the view is drawn only after the new height is
            // laid out.
            return false
        }
    }

    /**
     * The spare and current views swap roles on each section change. The spare is the one fading
     * out.
     */
    private var spareVideoView: MediaView? = null

    private var currentVideoView: MediaView? = null

    private val videoView1 by lazy { findViewById<MediaView>(R.id.video_view_1)!! }

    private val videoView2 by lazy{ findViewById<MediaView>(R.id.video_view_2)!! }

    private val continueLayout by lazy{ findViewById<ViewGroup>(R.id.btn_continue_layout)!! }

    /**
     * Within a section, the first clip plays once and the second loops, so completion does not
     * normally move past the looping clip.
     */
    private val playlist: ArrayList<Array<Pair<String, Boolean>>> = arrayListOf(
            arrayOf("v/boot/1-1.mp4" to false, "v/boot/1-2.mp4" to true),
            arrayOf("v/boot/2-1.mp4" to false, "v/boot/2-2.mp4" to true),
            arrayOf("v/boot/3-1.mp4" to false, "v/boot/3-2.mp4" to true))

    /**
     * Starting at -1 makes the first `playSegment(0, 0)` count as a section change, which binds
     * the two views.
     */
    private var currentPosition = -1 to -1

    private fun playSegment(section: Int, index: Int) {
        // Both getOrNull calls make out-of-range positions a no-op. For example, completion at
        // index 1 asks for index 2 and nothing happens.
        playlist.getOrNull(section)?.getOrNull(index)?.also { segmentData ->
            val (fileName, looping) = segmentData

            if (section != currentPosition.first) {
                animListener?.onSectionChanged(section)

                // On the first section, view 1 becomes current without a crossfade. On later
                // sections the roles swap, the new current view is raised to the front and the
                // crossfade runs.
                currentVideoView.let {
                    if (it == null) {
                        currentVideoView = videoView1
                        spareVideoView = videoView2
                    } else {
                        currentVideoView = spareVideoView.also { next ->
                            spareVideoView = it
                            next?.bringToFront()
                        }
                        crossfadeAnimator.start()
                    }
                }
            }

            currentPosition = section to index
            currentVideoView?.setListener(object : MediaView.PlaybackListenerAdapter() {

                override fun onCompletion(mp: MediaPlayer) {
                    // This reads `currentPosition` at completion time rather than the values
                    // captured when the listener was set.
                    val (section, index) = currentPosition
                    playSegment(section, index + 1)
                }
            })

            playVideo(fileName, looping)
        }
    }

    /**
     * The value runs from 0 to 1 over 1000 ms as the outgoing view fades out and the incoming one
     * fades in and slides from half the screen width to 0. With a 1080-pixel width, at 0.5 both
     * alphas are 0.5 and the offset is 270.
     */
    private val crossfadeAnimator = ValueAnimator.ofFloat(0f, 1f)
            .apply {
                duration = 1000
                addUpdateListener {
                    val value = it?.animatedValue as? Float
                    if (value != null) {
                        spareVideoView?.alpha = 1 - value
                        currentVideoView?.alpha = value
                        currentVideoView?.translationX = CameraDisplay.getScreenWidth() /2 * (1 - value)
                    }

                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator) {
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        // The outgoing player is paused once it is fully transparent.
                        spareVideoView?.pause()
                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationStart(p0: Animator) {
                    }

                })
            }

    private fun playVideo(fileName: String, looping: Boolean) {
        currentVideoView?.setLooping(looping)
        currentVideoView?.setAssertDataSource(fileName)
        currentVideoView?.resume()
    }

    private val className = SplashAnimView::class.java.name

    fun releaseAll() {
        animListener?.stop()
        // end() jumps to the final values and fires the end listener, which pauses the spare view
        // before both players are released.
        crossfadeAnimator.end()
        arrayOf(videoView1, videoView2).forEach { it.release() }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_continue_layout) {
            // At the last section, 2 + 1 >= 3 triggers release. Before `startPlayback` the section
            // is -1, so a click plays section 0.
            val (section: Int, _) = currentPosition
            if (section + 1 >= playlist.size) {
                releaseAll()
            } else {
                playSegment(section + 1, 0)
            }
        }
    }


    fun startPlayback() {
        animListener?.start()
        playSegment(0, 0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
       // The lazy lookups are first resolved here, after the children have been inflated.
       continueLayout.setOnClickListener(this)
        arrayOf(videoView1, videoView2).forEach {
            it.viewTreeObserver.addOnPreDrawListener(AspectRatioPreDrawListener(it))
        }
    }
}
