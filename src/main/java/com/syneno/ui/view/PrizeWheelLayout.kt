/*
 * Lays out a prize wheel of eight cells around a start button, draws blinking lights along the
 * content border, and runs a spin that highlights cells in turn before reporting the final cell.
 * onFinishInflate sets the texts, schedules a one-time placement of the lights once the content
 * view is measured, and starts the twinkle and start-button pulse animators. Animators created by
 * onFinishInflate, setPrizes and startSpin go into animators, so cancelSpin can stop them together
 * with the countdown timer. Callers set eight icons and names with setPrizes, may preset the
 * result with setValue, and then call startSpin with a listener that receives the chosen index.
 * setPrizes also starts a looping two-line ticker of winner messages, and setCountdownTime drives
 * a remaining-time label that updates once per second.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.absbase.utils.DeviceUtils
import com.kooky.R

import kotlin.random.Random

class PrizeWheelLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context!!, attrs, defStyleAttr) {

    private val layoutContent: ViewGroup by lazy { findViewById(R.id.content) }

    private val startView: View by lazy { findViewById(R.id.prize_start) }
    private val usersRemindView1: TextView by lazy { findViewById(R.id.users_remind1) }
    private val usersRemindView2: TextView by lazy { findViewById(R.id.users_remind2) }
    private val bottomText: TextView by lazy { findViewById(R.id.bottom_text) }
    private val remainingTimeText: TextView by lazy { findViewById(R.id.remaining_time_text) }
    /**
     * The order matches the spin index: index 0 is prize_01 and index 7 is prize_08. setPrizes,
     * startSpin and the reported result all use this order.
     */
    private val itemPrizes: List<ViewGroup> by lazy {
        arrayOf(
            R.id.prize_01, R.id.prize_02, R.id.prize_03,
            R.id.prize_04, R.id.prize_05, R.id.prize_06, R.id.prize_07, R.id.prize_08
        ).map { findViewById(it) }
    }
    /**
     * Filled by setPrizes and read by the winner ticker to pick a prize name.
     */
    private val prizeTextResIds = ArrayList<Int>()
    private val lightBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.prizewheel_light)
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val edgePadding = DeviceUtils.dpToPx(25f)

    private val topPadding = DeviceUtils.dpToPx(29f)

    private val bottomPadding = DeviceUtils.dpToPx(37f)

    private val circleSize = DeviceUtils.dpToPx(10f)

    /**
     * draw shifts each light bitmap up and left by this amount from its stored point.
     */
    private val circleRadius = circleSize / 2

    private val columnCount: Int = 8

    private val rowCount: Int = 9

    /**
     * With columnCount 8 and rowCount 9, layoutPrizePoints stores 8 + 8 + 7 + 7 = 30 points and
     * places no corner twice.
     */
    private val lightPoints: ArrayList<PointF> = arrayListOf()

    /**
     * Set by the twinkle animator to 0, 1 or 2. draw dims the lights whose index parity equals
     * this value, so a value of 2 leaves every light at full alpha.
     */
    private var lightStatus: Int = 1

    private var defaultAlpha = 80

    /**
     * The cell highlighted during a spin, or -1 when idle. It keeps the final cell until the
     * delayed result callback reads it.
     */
    private var selectedIndex: Int = -1

    /**
     * Blocks startSpin from running again. It is cleared only in the delayed result callback.
     */
    private var running: Boolean = false

    /**
     * The preset result from setValue. A value of -1 makes startSpin pick a random cell from 0 to
     * 7.
     */
    private var targetIndex: Int = -1

    private var countDownTimer: CountDownTimer? = null

    private var countdownTime: Long = -1

    private var pulseAnimator: ValueAnimator? = null

    /**
     * Collects the animators started here so cancelSpin can cancel them all at once.
     */
    private var animators = arrayListOf<Animator>()

    init {
        // A ViewGroup that will not draw can have its draw() skipped, and the border lights are
        // painted in draw().
        setWillNotDraw(false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // initial views
        val appName = resources.getString(R.string.app_name)
        bottomText.text = resources.getString(R.string.prize_wheel_bottom_info, appName, appName)
        remainingTimeText.setText(R.string.prize_wheel_countdown_text)

        // init layout
        layoutContent.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the lights are laid out once, after the
                // content view has its real size.
                layoutContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutPrizePoints()
            }
        })

        // light twinkling
        ValueAnimator.ofInt(0, 2).apply {
            // Counts 0, 1, 2 over 500 ms and restarts forever. The lights cycle through even ones
            // dimmed, odd ones dimmed, then all bright.
            animators.add(this)
            addUpdateListener { animation ->
                lightStatus = (animation.animatedValue as? Int) ?: 1
                invalidate()
            }
            duration = 500L
            repeatCount = Animation.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }

        // start view pulse animation
        ValueAnimator.ofFloat(1f, 0.8f).apply {
            animators.add(this)
            addUpdateListener { animation ->
                if (startView.width == 0) {
                    return@addUpdateListener
                }
                val step = (animation.animatedValue as? Float) ?: 1f
                startView.scaleX = step
                startView.scaleY = step
                invalidate()
            }
            duration = 1000L
            repeatCount = Animation.INFINITE
            // REVERSE makes the scale go 1 → 0.8 → 1 over two seconds.
            repeatMode = ValueAnimator.REVERSE
        }.let {
            // Kept in its own field so startSpin can stop the pulse when a spin begins.
            pulseAnimator = it
            it.start()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun draw(canvas: Canvas?) {
        // The lights are drawn after super.draw so they sit above the children. Nothing is drawn
        // until layoutPrizePoints has filled lightPoints.
        super.draw(canvas)
        if (null == canvas || lightPoints.isEmpty()) {
            return
        }
        for ((index, value) in lightPoints.withIndex()) {
            // Example: with lightStatus 0, indices 0, 2, 4 and so on get alpha 127, and the odd
            // indices get 255.
            paint.alpha = if (index % 2 == lightStatus) {
                (255 * 0.5f).toInt()
            } else {
                255
            }
            canvas.drawBitmap(lightBitmap, value.x - circleRadius, value.y - circleRadius, paint)
        }
    }

    fun setValue(value: Int) {
        // Stores the result index for the next startSpin. The value is not range-checked here.
        targetIndex = value
    }

    /**
     * @param iconResId: prize item icon resource ids
     * @param textResId: prize item name resource ids
     */
    fun setPrizes(iconResId: Array<Int>, textResId: Array<Int>) {
        prizeTextResIds.also { it.clear() }.also { it.addAll(textResId) }
        // All three sizes must equal the eight cells. Otherwise an IllegalStateException is thrown
        // before any cell is filled.
        val allPrizesSized =
            iconResId.size == textResId.size && textResId.size == itemPrizes.size
        if (!allPrizesSized) {
            throw IllegalStateException("item count error")
        }
        for ((index, viewItem) in itemPrizes.withIndex()) {
            viewItem.findViewById<ImageView>(R.id.icon).setImageResource(iconResId[index])
            viewItem.findViewById<TextView>(R.id.text).setText(textResId[index])
        }

        // show winning info
        AnimatorSet().apply {
            animators.add(this)

            // The two remind views swap roles each cycle: currentView slides out upward while
            // nextView slides in from below.
            var currentView = usersRemindView1
            var nextView = usersRemindView2
            var cancelled = false

            fun fillWinnerInfo(view: TextView) {
                // Each message joins a random three-digit number and trailing asterisks with a
                // random prize name taken from prizeTextResIds.
                val randomPhoneNumber = "${Random(System.currentTimeMillis()).nextInt(100, 999)}***"
                // randomly get prize position
                val randomPrizeIndex =
                    Random(System.currentTimeMillis()).nextInt(prizeTextResIds.size) % prizeTextResIds.size
                val prizeName = resources.getString(prizeTextResIds[randomPrizeIndex])
                view.text =
                    resources.getString(
                        R.string.prize_wheel_user_winning_info,
                        randomPhoneNumber,
                        prizeName
                    )
            }

            // Fills the first visible line before the set starts.
            fillWinnerInfo(currentView)

            val animationSlideUp = ValueAnimator.ofFloat(0f, -1f).apply {
                duration = this.duration
                interpolator = AccelerateInterpolator()
                addUpdateListener { animation ->
                    val step = animation.animatedValue as Float
                    val viewHeight = currentView.height
                    if (viewHeight <= 0) {
                        return@addUpdateListener
                    }
                    // The step runs from 0 to -1, moving the line from its rest position to one
                    // full height above it.
                    currentView.translationY = viewHeight * step
                }
                addListener(object : SpinAnimatorListener {
                    override fun onAnimationEnd(p0: Animator) {
                        // Refills the line once it is out of view, so it shows new text the next
                        // time it slides in.
                        fillWinnerInfo(currentView)
                    }
                })
            }
            val animationSlideDown = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = this.duration
                interpolator = AccelerateInterpolator()
                addUpdateListener { animation ->
                    val step = animation.animatedValue as Float
                    val viewHeight = nextView.height
                    if (viewHeight <= 0) {
                        return@addUpdateListener
                    }
                    // The step runs from 1 to 0, bringing the line from one height below up to its
                    // rest position.
                    nextView.translationY = viewHeight * step
                }
                addListener(object : SpinAnimatorListener {
                    override fun onAnimationStart(p0: Animator) {
                        fillWinnerInfo(nextView)
                    }
                })
            }
            addListener(object : SpinAnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                    // Moves the incoming line below its slot before the first frame, so it never
                    // shows at rest.
                    nextView.translationY = nextView.height.toFloat()
                }

                override fun onAnimationCancel(p0: Animator) {
                    // A cancel is followed by an end callback, and this flag keeps that end
                    // callback from restarting the loop.
                    cancelled = true
                }

                override fun onAnimationEnd(p0: Animator) {
                    if (cancelled) return
                    // Swaps the two roles, waits 800 ms and replays the set, so the ticker loops
                    // until it is cancelled.
                    if (currentView == usersRemindView1) {
                        currentView = usersRemindView2
                        nextView = usersRemindView1
                    } else {
                        currentView = usersRemindView1
                        nextView = usersRemindView2
                    }
                    startDelay = 800L
                    start()
                }
            })
            play(animationSlideUp).with(animationSlideDown)
            start()
        }

    }

    fun cancelSpin() {
        // The countdown timer is not in animators, so it is cancelled on its own.
        countDownTimer?.cancel()
        for (animator in animators) {
            try {
                // Exceptions from one cancel are ignored so the remaining animators still get
                // cancelled.
                animator.cancel()
            } catch (e: Exception) {
            }
        }
        // After the clear, only animators created by later calls are tracked.
        animators.clear()
    }

    fun setCountdownTime(time: Long) {
        countdownTime = time
        // Cancelling the old timer first keeps two timers from writing to the label.
        countDownTimer?.cancel()
        object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 3,725,000 ms gives hour 1, min 2 and second 5, which is shown as
                // 01:02:05.
                val hour = millisUntilFinished / (3600 * 1000) % 24
                val min = (millisUntilFinished / (60 * 1000)) % 60
                val second = (millisUntilFinished / 1000) % 60
                remainingTimeText.setText(resources.getString(R.string.prize_wheel_countdown_text, String.format("%02d:%02d:%02d", hour, min, second)))
            }

            override fun onFinish() {

            }
        }.also {
            countDownTimer = it
        }.start()
    }

    fun startSpin(listener: SpinResultListener) {
        // Ignores the call while a spin or its delayed result is still pending.
        if (running) {
            return
        }
        listener.onStart()
        running = true
        val index = targetIndex.let { if (it == -1) Random(System.currentTimeMillis()).nextInt(8) else it }
        val loop = 8
        // this loop times
        val timesOfAnimation = Random(System.currentTimeMillis()).nextInt(50, 100) / loop * loop + index
        ValueAnimator.ofInt(0, timesOfAnimation).apply {
            animators.add(this)
            addUpdateListener { animation ->
                selectedIndex = (animation.animatedValue as Int) % loop
                itemPrizes.forEachIndexed { index, viewItem ->
                    viewItem.alpha = if (selectedIndex == index) 1f else 0.7f
                }
                invalidate()
            }
            addListener(object : SpinAnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                    // Dims the start button and stops its pulse while the spin runs.
                    startView.alpha = 0.3f
                    pulseAnimator?.cancel()
                }

                override fun onAnimationEnd(p0: Animator) {
                    // After a one-second pause the listener receives the final cell. The view then
                    // resets so that a new spin can start.
                    postDelayed(Runnable {
                        listener.onResult(selectedIndex)
                        selectedIndex = -1
                        running = false
                    }, 1000L)
                }
            })
            duration = 5000L
            interpolator = AccelerateDecelerateInterpolator()
        }.start()
    }

    // compute positions of the border lights
    private fun layoutPrizePoints() {
        // The gaps spread the lights evenly between the paddings. For example, a width of 400 px,
        // 50 px padding on each side and 20 px lights give (400 − 100 − 160) / 7 = 20 px.
        val horizontalGap =
            ((layoutContent.width - edgePadding * 2) - circleSize * columnCount) / (columnCount - 1)
        val verticalGap =
            ((layoutContent.height - (topPadding + bottomPadding)) - circleSize * rowCount) / (rowCount - 1)
        // Clearing first makes a repeated layout replace the points instead of adding to them.
        lightPoints.clear()
        // initial point
        var currentX: Float =
            layoutContent.left + edgePadding + circleRadius - (circleSize + horizontalGap)
        // Adds the content view's top, which is measured relative to its parent, as left is for X.
        var currentY: Float = layoutContent.top + topPadding + circleRadius
        // column
        for (i in 0 until columnCount) {
            // The start X sits one step left of the first column, so this first increment lands on
            // that column.
            currentX += circleSize + horizontalGap
            lightPoints.add(PointF(currentX, currentY))
        }
        // Walks clockwise: the top row left to right, down the right edge, back along the bottom,
        // then up the left edge. It stops one point short of the top-left corner, which is already
        // placed.
        for (j in 0 until rowCount - 1) {
            currentY += circleSize + verticalGap
            lightPoints.add(PointF(currentX, currentY))
        }

        for (k in 0 until columnCount - 1) {
            currentX -= circleSize + horizontalGap
            lightPoints.add(PointF(currentX, currentY))
        }
        for (t in 0 until rowCount - 2) {
            currentY -= circleSize + verticalGap
            lightPoints.add(PointF(currentX, currentY))
        }
        // Redraws now that the points exist, since draw skips an empty list.
        invalidate()
    }

    /**
     * onStart is called before the spin begins. onResult receives the final cell index, 0 to 7,
     * one second after the spin animation ends.
     */
    interface SpinResultListener {
        fun onStart()
        fun onResult(index: Int)
    }

    /**
     * Empty default bodies let the anonymous listeners here override only the callbacks they use.
     */
    interface SpinAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(p0: Animator) {

        }

        override fun onAnimationEnd(p0: Animator) {

        }

        override fun onAnimationRepeat(p0: Animator) {

        }

        override fun onAnimationStart(p0: Animator) {

        }

    }

    companion object {
    }
}
