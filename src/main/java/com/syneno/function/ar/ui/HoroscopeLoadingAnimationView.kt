/*
 * Shows a full-screen horoscope loading screen: a percentage label driven by a replaceable
 * ValueAnimator, waves of meteor images sliding diagonally, and a per-sign constellation that is
 * inflated from a ViewStub and faded in frame by frame. onFinishInflate must run first, because it
 * inflates the layout and binds the lateinit views and endX that every animation reads. A caller
 * typically runs showHoroscope to reset state and start the visuals, then animateToCritical to
 * creep toward a random 80–89% and then 95%, and finally animateToComplete to finish at 100. The
 * stop flag, read when an animator ends, keeps a queued follow-up step from running.
 */
package com.syneno.function.ar.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.FontSetting
import com.syneno.utils.ZodiacHelper

import java.util.Random

/**
 * Only two constructors are generated, (context, attrs) and (context, attrs, defStyleAttr), so the
 * view is meant to be created from XML, where onFinishInflate fires.
 */
class HoroscopeLoadingAnimationView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var progressText: TextView
    /**
     * Last percentage written by setProgress; it never goes down except when showHoroscope resets
     * it to 0.
     */
    private var progress: Int = 0
    /**
     * At most one progress animator is kept; startProgressAnimator cancels the previous one before
     * replacing it.
     */
    private var animator: ValueAnimator? = null
    private lateinit var meteor01: ImageView
    private lateinit var meteor02: ImageView
    private lateinit var meteor03: ImageView
    private lateinit var meteor04: ImageView
    private lateinit var meteor05: ImageView
    private lateinit var meteor06: ImageView
    private lateinit var meteor07: ImageView
    /**
     * Horizontal end translation shared by every meteor, set in onFinishInflate; the !! reads in
     * startMeteorAnimation throw if that has not run.
     */
    private var endX: Float? = null

    //LoadingAnimation属性集
    private val constellationNames = arrayListOf(ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_1), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_2), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_3),
            ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_4), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_5), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_6),
            ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_7), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_8), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_9),
            ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_10), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_11), ResourceUtils.getString(com.kooky.R.string.horoscope_constellation_12))
    private var constellationView1: View? = null
    private var constellationView2: View? = null
    private var constellationView3: View? = null
    private var constellationView4: View? = null
    private var constellationView5: View? = null
    private var constellationView6: View? = null
    private var constellationView7: View? = null
    private var constellationView8: View? = null
    private var constellationView9: View? = null
    private var constellationView10: View? = null
    private var constellationView11: View? = null
    private var constellationView12: View? = null
    /**
     * Built from twelve nulls and filled by index in playConstellation, so each sign's ViewStub is
     * inflated at most once and reused on later calls.
     */
    private val constellationViews: MutableList<View?> = mutableListOf(constellationView1, constellationView2, constellationView3, constellationView4, constellationView5, constellationView6, constellationView7, constellationView8, constellationView9, constellationView10, constellationView11, constellationView12)
    /**
     * When true, startProgressAnimator's end listener skips its onEnd callback; showHoroscope
     * clears it.
     */
    private var stop: Boolean = false
    /**
     * Target of the first progress stage; animateToCritical overwrites it with a random value
     * before use.
     */
    private var criticalProgress: Int = 80

    fun getStop(): Boolean {
        return stop
    }

    fun setStop(value: Boolean) {
        stop = value
    }

    //动画中的进度条动画
    private fun startProgressAnimator(from: Int, to: Int, duration: Long, onEnd: Runnable?) {
        // Dropping the old update listener stops a cancelled animator from pushing stale values
        // into setProgress.
        val last = animator
        if (last != null) {
            last.cancel()
            last.removeAllUpdateListeners()
        }
        animator = ValueAnimator.ofInt(from, to)
        val newOne = animator
        newOne?.duration = duration
        newOne?.addUpdateListener { animation ->
            val v: Int = animation.animatedValue as Int
            this.setProgress(v)
        }
        newOne?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (onEnd != null && !getStop()) {
                    onEnd.run()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        // Start is posted to this view's queue, so it runs on the UI thread after the current
        // work; the animator field is read again at that point, so the newest one starts.
        this.post {
            animator?.start()
        }
    }

    //流星Animation

    private fun startMeteorAnimation(duration: Int, targetY: Float) {
        meteor01.visibility = View.VISIBLE
        // Each meteor moves from translation (200, -200) to (endX, targetY) while its alpha fades
        // to 0; with a 1080 px screen width, endX is -1020.
        val meteorAnimationMove1 = ObjectAnimator.ofFloat(meteor01, "translationX", 200.0f, endX!!)
        val meteorAnimationMove2 = ObjectAnimator.ofFloat(meteor01, "translationY", -200.0f, targetY)
        val alpha1 = ObjectAnimator.ofFloat(meteor01, "alpha", 0.20f, 0f)

        val meteor1Start = AnimatorSet()
        meteor1Start.play(meteorAnimationMove1).with(meteorAnimationMove2).with(alpha1)
        meteor1Start.setDuration(duration.toLong()).start()

        // The second wave of three meteors is scheduled with a 500 ms delay, the next waves at
        // 1000 and 1500, all using the same duration and path.
        AdaptiveRunnable.postFunction({
            meteor02.visibility = View.VISIBLE
            meteor03.visibility = View.VISIBLE
            meteor04.visibility = View.VISIBLE
            val meteor02Move1 = ObjectAnimator.ofFloat(meteor02, "translationX", 200.0f, endX!!)
            val meteor02Move2 = ObjectAnimator.ofFloat(meteor02, "translationY", -200.0f, targetY)
            val alpha2_1 = ObjectAnimator.ofFloat(meteor02, "alpha", 0.40f, 0f)

            val meteor03Move1 = ObjectAnimator.ofFloat(meteor03, "translationX", 200.0f, endX!!)
            val meteor03Move2 = ObjectAnimator.ofFloat(meteor03, "translationY", -200.0f, targetY)
            val alpha2_2 = ObjectAnimator.ofFloat(meteor03, "alpha", 1f, 0f)

            val meteor04Move1 = ObjectAnimator.ofFloat(meteor04, "translationX", 200.0f, endX!!)
            val meteor04Move2 = ObjectAnimator.ofFloat(meteor04, "translationY", -200.0f, targetY)
            val alpha2_3 = ObjectAnimator.ofFloat(meteor04, "alpha", 0.10f, 0f)

            val meteor2Start = AnimatorSet()
            meteor2Start.play(meteor02Move1).with(meteor02Move2).with(alpha2_1)
                    .with(meteor03Move1).with(meteor03Move2).with(alpha2_2)
                    .with(meteor04Move1).with(meteor04Move2).with(alpha2_3)
            meteor2Start.setDuration(duration.toLong()).start()
        }, 500)

        AdaptiveRunnable.postFunction({
            meteor05.visibility = View.VISIBLE
            meteor06.visibility = View.VISIBLE
            val meteor05Move1 = ObjectAnimator.ofFloat(meteor05, "translationX", 200.0f, endX!!)
            val meteor05Move2 = ObjectAnimator.ofFloat(meteor05, "translationY", -200.0f, targetY)
            val alpha3_1 = ObjectAnimator.ofFloat(meteor05, "alpha", 0.50f, 0f)

            val meteor06Move1 = ObjectAnimator.ofFloat(meteor06, "translationX", 200.0f, endX!!)
            val meteor06Move2 = ObjectAnimator.ofFloat(meteor06, "translationY", -200.0f, targetY)
            val alpha3_2 = ObjectAnimator.ofFloat(meteor06, "alpha", 0.40f, 0f)

            val meteor3Start = AnimatorSet()
            meteor3Start.play(meteor05Move1).with(meteor05Move2).with(alpha3_1)
                    .with(meteor06Move1).with(meteor06Move2).with(alpha3_2)
            meteor3Start.setDuration(duration.toLong()).start()
        }, 1000)

        AdaptiveRunnable.postFunction({
            meteor07.visibility = View.VISIBLE
            val meteor07Move1 = ObjectAnimator.ofFloat(meteor07, "translationX", 200.0f, endX!!)
            val meteor07Move2 = ObjectAnimator.ofFloat(meteor07, "translationY", -200.0f, targetY)
            val alpha4_1 = ObjectAnimator.ofFloat(meteor07, "alpha", 0.10f, 0f)
            val meteor4Start = AnimatorSet()
            meteor4Start.play(meteor07Move1).with(meteor07Move2).with(alpha4_1)
            meteor4Start.setDuration(duration.toLong()).start()
        }, 1500)

        // All seven meteors are hidden again at 3500, whatever duration was passed in, so a longer
        // duration is cut off visually.
        AdaptiveRunnable.postFunction({
            meteor01.visibility = View.GONE
            meteor02.visibility = View.GONE
            meteor03.visibility = View.GONE
            meteor04.visibility = View.GONE
            meteor05.visibility = View.GONE
            meteor06.visibility = View.GONE
            meteor07.visibility = View.GONE
        }, 3500)
    }

    //星座LoadingAnimation
    private fun playConstellation(frames: List<Pair<Int, FloatArray>>, index: Int) {
        // frames[0].first is the ViewStub id for this sign; the inflated view is cached at
        // constellationViews[index].
        var constellationView: View? = constellationViews[index]
        if (constellationViews[index] == null) {
            constellationViews[index] = this.findViewById<ViewStub>(frames[0].first).inflate()
            constellationView = constellationViews[index]
        }
        constellationView?.let {
            it.visibility = View.VISIBLE
            // Entries from index 2 onward are view ids hidden before fading, so each reshow starts
            // from an empty sky.
            for (i in 2 until frames.size) {
                val view = it.findViewById<View>(frames[i].first)
                view.visibility = View.GONE
            }
            AdaptiveRunnable.postFunction({
                var last: AnimatorSet.Builder? = null
                val animation = AnimatorSet()
                for (frame in frames) {
                    // indexOf returns the first matching position, so two identical frame pairs
                    // would both be treated as that earlier index.
                    if (frames.indexOf(frame) > 2) {
                        val currentView = this.findViewById<View>(frame.first)
                        currentView.visibility = View.VISIBLE
                        // The fourth frame (index 3) starts the AnimatorSet builder; every later
                        // frame is chained with with(), so all of them fade together over 4400.
                        if (frames.indexOf(frame) == 3) {
                            animation.duration = 4400
                            last = animation.play(ObjectAnimator.ofFloat(currentView, "alpha", *frame.second))
                        } else {
                            last?.with(ObjectAnimator.ofFloat(currentView, "alpha", *frame.second))
                        }
                    }
                }
                animation.start()
            }, 3600)

            // Frame 2 fades separately later, scheduled at 5000, over 3000, using the alpha values
            // in its float array.
            AdaptiveRunnable.postFunction({
                val currentView = this.findViewById<View>(frames[2].first)
                currentView.visibility = View.VISIBLE
                val animator = ObjectAnimator.ofFloat(currentView, "alpha", *frames[2].second)
                val animation = AnimatorSet()
                animation.play(animator)
                animation.setDuration(3000).start()
            }, 5000)
        }
    }

    /**
     * Animates from the current progress to 100 over 2000, then runs onEnd unless stop is set.
     */
    fun animateToComplete(onEnd: Runnable?) {
        startProgressAnimator(progress, 100, 2000, onEnd)
    }

    /**
     * Resets progress and stop, then starts the meteors and, if horoscope equals one of the twelve
     * resource strings, that sign's constellation; any other string shows meteors only.
     */
    fun showHoroscope(animationTime: Int, horoscope: String) {
        visibility = View.VISIBLE
        progress = 0
        stop = false
        // Meteors end 391 dp above the bottom of the screen, converted to pixels.
        val targetY = (DeviceUtils.getScreenHeight2() - DeviceUtils.dpToPxInt(391f)).toFloat()
        startMeteorAnimation(animationTime, targetY)
        // The i-th name in constellationNames is paired with the i-th frames getter and slot i of
        // constellationViews.
        when (horoscope) {
            constellationNames[0] -> playConstellation(ZodiacHelper.instance.getCapricornFrames(), 0)
            constellationNames[1] -> playConstellation(ZodiacHelper.instance.getAquariusFrames(), 1)
            constellationNames[2] -> playConstellation(ZodiacHelper.instance.getPiscesFrames(), 2)
            constellationNames[3] -> playConstellation(ZodiacHelper.instance.getAriesFrames(), 3)
            constellationNames[4] -> playConstellation(ZodiacHelper.instance.getTaurusFrames(), 4)
            constellationNames[5] -> playConstellation(ZodiacHelper.instance.getGeminiFrames(), 5)
            constellationNames[6] -> playConstellation(ZodiacHelper.instance.getCancerFrames(), 6)
            constellationNames[7] -> playConstellation(ZodiacHelper.instance.getLeoFrames(), 7)
            constellationNames[8] -> playConstellation(ZodiacHelper.instance.getVirgoFrames(), 8)
            constellationNames[9] -> playConstellation(ZodiacHelper.instance.getLibraFrames(), 9)
            constellationNames[10] -> playConstellation(ZodiacHelper.instance.getScorpioFrames(), 10)
            constellationNames[11] -> playConstellation(ZodiacHelper.instance.getSagittariusFrames(), 11)
        }
    }

    fun animateToCritical(targetDuration: Long) {
        // nextInt(10) yields 0–9, so the first stage stops somewhere from 80 to 89 percent.
        criticalProgress = Random().nextInt(10) + 80
        val onEnd = Runnable {
            // Second stage runs to 95 over targetDuration minus the 5000 already used; for 8000
            // that is 3000, but 4000 stays 4000 because no time would remain.
            startProgressAnimator(progress, 95, if (targetDuration > 5000) targetDuration - 5000 else targetDuration, null)
        }
        startProgressAnimator(progress, criticalProgress, 5000, onEnd)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the running progress animator when the view leaves the window so it stops
        // updating a detached view.
        animator?.let {
            it.cancel()
            it.removeAllUpdateListeners()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflates the loading layout into this FrameLayout; the findViewById calls below depend
        // on it.
        LayoutInflater.from(context).inflate(R.layout.layout_horoscope_loading, this) // 绑定动画布局
        progressText = findViewById(R.id.horoscope_loading_progress)
        meteor01 = findViewById(R.id.horoscope_loading_meteor01)
        meteor02 = findViewById(R.id.horoscope_loading_meteor02)
        meteor03 = findViewById(R.id.horoscope_loading_meteor03)
        meteor04 = findViewById(R.id.horoscope_loading_meteor04)
        meteor05 = findViewById(R.id.horoscope_loading_meteor05)
        meteor06 = findViewById(R.id.horoscope_loading_meteor06)
        meteor07 = findViewById(R.id.horoscope_loading_meteor07)
        endX = (-(DeviceUtils.getScreenWidth() - 60.toFloat()))
        FontSetting.applyFonts(true, progressText)
    }

    fun setProgress(p: Int) {
        // Rejects backward or above-100 values; from 40, a call with 30 or 101 is ignored and 60
        // is accepted.
        if (p < progress || p > 100) return
        // Both the field and the label are updated in the posted block, so the guard above
        // compares against the value from the last update that has already run.
        AdaptiveRunnable.post({
            progress = p
            progressText.text = "${p}%"
        }, 0)
        // Reaching 100 cancels the animator so no later ticks follow; the label still shows 100%.
        if (p == 100) {
            animator?.let {
                it.cancel()
                it.removeAllUpdateListeners()
            }
        }
    }

    /**
     * Overrides the first-stage target, though animateToCritical replaces it with its own random
     * value.
     */
    fun setCRITICAL_PROGRESS(value: Int) {
        criticalProgress = value
    }

    fun getCRITICAL_PROGRESS(): Int {
        return criticalProgress
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true consumes every touch, so views underneath get no input while this screen
        // is showing.
        return true
    }

    /**
     * Colors only the percentage label.
     */
    fun setTextColor(color: Int) {
        progressText.setTextColor(color)
    }

}
