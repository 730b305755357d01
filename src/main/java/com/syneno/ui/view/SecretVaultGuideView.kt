/*
 * Runs a looping guide animation over an inflated layout: a pointer icon fades in and glides from
 * the screen centre to a first waypoint, pulses, moves on to a second waypoint while the
 * description fades out, then pulses once more as the vault text fades in. Each stage is its own
 * animator, and each one's end listener starts the next stage, so control passes intro → pulse →
 * exit → finale → text fade → intro again. The shared `cancelled` flag is the only thing that
 * breaks this chain. Once it is set by `cancelAll`, the listeners still reset the views but stop
 * starting new stages.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.DeviceUtils
import com.kooky.R

class SecretVaultGuideView : RelativeLayout {

    /**
     * `startX` and `startY` are half the screen size, so on a 1080x1920 screen the icon's
     * translation starts at (540, 960). The mid and end points are fixed dp offsets that serve as
     * the other two waypoints.
     */
    private val startX: Float
    private val startY: Float
    private val midX: Float
    private val midY: Float
    private val endX: Float
    private val endY: Float

    private var titleText: TextView? = null
    private var guideDesc: TextView? = null
    private var vaultText: TextView? = null

    private var pointIcon: ImageView? = null
    private var albumTitleClick: View? = null
    private var popup: View? = null

    private var moveYAnim: ObjectAnimator? = null
    private var moveXAnim: ObjectAnimator? = null
    private var pulseScaleXAnim: ObjectAnimator? = null
    private var pulseScaleYAnim: ObjectAnimator? = null

    private var introAnim: AnimatorSet? = null
    private var pulseGroupAnim: AnimatorSet? = null
    private var exitAnim: AnimatorSet? = null
    private var exitMoveY: ObjectAnimator? = null
    private var exitMoveX: ObjectAnimator? = null
    private var descAlphaAnim: ObjectAnimator? = null
    private var iconAlphaAnim: ObjectAnimator? = null
    private var finaleAnim: AnimatorSet? = null
    private var scaleXAnim: ObjectAnimator? = null
    private var scaleYAnim: ObjectAnimator? = null
    private var textAlphaAnim: ObjectAnimator? = null
    /**
     * Set only by `cancelAll` and never cleared. Every chaining end listener checks it before
     * starting the next stage.
     */
    private var cancelled = false


    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * This block runs for every constructor. Views must be looked up before the animators are
     * built, because each ObjectAnimator holds the target it was given at creation. The waypoints
     * must be set before the intro and exit animators read them.
     */
    init {
        val screenWidth = DeviceUtils.getScreenWidth(context)
        val screenHeight = DeviceUtils.getScreenHeight(context)
        startX = (screenWidth / 2).toFloat()
        startY = (screenHeight / 2).toFloat()
        midX = DeviceUtils.dpToPx(90f).toFloat()
        midY = DeviceUtils.dpToPx(26f).toFloat()
        endX = DeviceUtils.dpToPx(100f).toFloat()
        endY = DeviceUtils.dpToPx(150f).toFloat()
        initViews()
        initAnimationIn()
        initAnimationPulse()
        initAnimationExit()
        initAnimationFinale()
        startAnimationIn()
    }

    private fun initViews() {
        // With attachToRoot set to true, the returned view is this layout itself, so the lookups
        // below search the newly inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.guide_secret_vault, this, true);
        titleText = view.findViewById(R.id.title)
        guideDesc = view.findViewById(R.id.guide_desc)
        vaultText = view.findViewById(R.id.secret_vault)
        pointIcon = view.findViewById(R.id.iv_point)
        albumTitleClick = view.findViewById(R.id.album_title_click)
        popup = view.findViewById(R.id.popup)
    }

    private fun initAnimationFinale() {
        scaleXAnim = ObjectAnimator.ofFloat(pointIcon, "scaleX", 1.0f, 0.3f, 1.0f)
        scaleYAnim = ObjectAnimator.ofFloat(pointIcon, "scaleY", 1.0f, 0.3f, 1.0f)

        // This fade is not part of `finaleAnim`, so it keeps its own 2000 ms duration.
        textAlphaAnim = ObjectAnimator.ofFloat(vaultText, "alpha", 0.0f, 1.0f);
        textAlphaAnim?.setDuration(2000);

        textAlphaAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Marks the end of a full cycle. It hides the hint and popup that faded in after the
            // pulse, restores the text visibility and restarts the intro. The cleanup comes before
            // the flag check because Animator.cancel also fires onAnimationEnd, so a cancelled
            // guide is still left in its reset state.
            override fun onAnimationEnd(animation: Animator) {
                albumTitleClick?.setAlpha(0.0f);
                popup?.setAlpha(0.0f)
                resetTexts();
                if (cancelled) return
                startAnimationIn();
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        });

        finaleAnim = AnimatorSet()
        // The set duration is applied to both children, so the icon shrinks to 0.3 and grows back
        // in 500 ms, taking 250 ms for each half.
        finaleAnim!!.duration = 500
        finaleAnim!!.play(scaleXAnim).with(scaleYAnim)

        finaleAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                textAlphaAnim?.start()
                vaultText?.setVisibility(VISIBLE)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }

    private fun initAnimationIn() {
        iconAlphaAnim = ObjectAnimator.ofFloat(pointIcon, "alpha", 0.0f, 1.0f)
        iconAlphaAnim?.setDuration(300);

        // Translation values are offsets from the icon's laid-out position, not absolute screen
        // coordinates.
        moveXAnim = ObjectAnimator.ofFloat(pointIcon, "translationX", startX, midX)
        moveYAnim = ObjectAnimator.ofFloat(pointIcon, "translationY", startY, midY)

        introAnim = AnimatorSet();
        // The 1500 ms duration covers both moves. `iconAlphaAnim` is outside the set and runs its
        // own 300 ms fade alongside, because `startAnimationIn` starts both together.
        introAnim!!.duration = 1500
        introAnim!!.play(moveXAnim).with(moveYAnim)

        introAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                startAnimationPulse()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
    }

    private fun initAnimationExit() {

        // The exit begins at the intro's end point, so the icon continues from where the pulse
        // left it without a jump.
        exitMoveX = ObjectAnimator.ofFloat(pointIcon, "translationX", midX, endX)
        exitMoveY = ObjectAnimator.ofFloat(pointIcon, "translationY", midY, endY)

        descAlphaAnim = ObjectAnimator.ofFloat(guideDesc, "alpha", 1.0f, 0.0f);

        exitAnim = AnimatorSet()
        // All three children take 2000 ms, so the description finishes fading exactly as the icon
        // arrives.
        exitAnim!!.duration = 2000

        exitAnim!!.play(exitMoveX).with(exitMoveY).with(descAlphaAnim)

        exitAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Alpha is restored to 1 while the view is hidden, so the next cycle's
                // `resetTexts` shows the description fully opaque.
                guideDesc?.setVisibility(INVISIBLE);
                guideDesc?.setAlpha(1.0f);
                if (cancelled) return
                startAnimationFinal();
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        });

    }

    private fun startAnimationFinal() {
        textAlphaAnim?.start();
        finaleAnim?.start();
    }

    private fun resetTexts() {
        vaultText?.setVisibility(INVISIBLE)
        guideDesc?.setVisibility(VISIBLE)
    }

    private fun initAnimationPulse() {
        // Seven keyframes spread over the 1500 ms set duration give six 250 ms segments, which
        // makes three shrink-and-grow pulses.
        pulseScaleXAnim = ObjectAnimator.ofFloat(pointIcon, "scaleX", 1.0f, 0.3f, 1.0f, 0.3f, 1.0f, 0.3f, 1.0f)
        pulseScaleYAnim = ObjectAnimator.ofFloat(pointIcon, "scaleY", 1.0f, 0.3f, 1.0f, 0.3f, 1.0f, 0.3f, 1.0f)

        pulseGroupAnim = AnimatorSet();
        pulseGroupAnim!!.duration = 1500
        pulseGroupAnim!!.play(pulseScaleXAnim).with(pulseScaleYAnim)

        pulseGroupAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // The exit move and the 200 ms fade-in of the hint and popup start together.
            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                startAnimationExit();
                albumTitleClick?.animate()?.setDuration(200)?.alpha(1.0f)?.start()
                popup?.animate()?.setDuration(200)?.alpha(1.0f)?.start()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })


    }

    private fun startAnimationIn() {
        iconAlphaAnim?.start()
        introAnim?.start()
    }

    private fun startAnimationPulse() {
        pulseGroupAnim?.start()
    }

    private fun startAnimationExit() {
        exitAnim?.start()
    }

    /**
     * Each cancel fires that animator's end listener. The flag is set first, so those listeners
     * reset views but start nothing new.
     */
    fun cancelAll() {
        cancelled = true
        introAnim?.cancel()
        pulseGroupAnim?.cancel()
        exitAnim?.cancel()
        finaleAnim?.cancel()
        textAlphaAnim?.cancel()
    }
}
