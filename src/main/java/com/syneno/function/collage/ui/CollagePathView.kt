/*
 * Shows one collage cell: a bitmap or gif frame drawn through a matrix and masked to the cell's
 * Path, with an optional border, panning, pinching, rotation and flipping. The draw matrix comes
 * from getComposedMatrix, which chains baseMatrix (cover fit from computeBitmapFit), flipMatrix
 * (flips and rotations), transformMatrix (drags and pinches) and centerMatrix (defaultRect to
 * currentRect offset) in that order; setDrawMatrix copies the result and schedules a redraw
 * through mHandler. Most touch callbacks return early unless initialized is set, and the bitmap
 * and layout setters set it from whether a non-recycled bitmap is present. For gif beans
 * (mediaType 1), gifDecoder is started and stopped around a completion timer, while loadBitmap
 * queries gifPlayer with a timeline time. Filtering places a GPUImageView child over the cell to
 * match the draw matrix, then captures its output back into sourceBitmap.
 */
package com.syneno.function.collage.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Region
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.FrameLayout

import com.android.absbase.ui.BaseActivity
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.bean.BitmapBean
import com.syneno.function.PicEditType
import com.syneno.function.camera.filter.GPUImageFilterTools

import java.io.IOException

import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuvideo.GPUVideoView

import kotlin.math.atan2
import kotlin.math.hypot

import pl.droidsonroids.gif.B

import unnamed.AppHelper
import unnamed.CollageLayout
import unnamed.ImageAttributes
import unnamed.FilterAdjustItem
import unnamed.MatrixAnimation

/**
 * Implements CollageItem for the collage container and B.B_2, whose callback u swaps in a new
 * bitmap for gif beans.
 */
class CollagePathView : FrameLayout, CollageItem, B.B_2 {

    /**
     * Last filter strength passed to setFilterValue. updateFilterView returns it when filtering
     * ends.
     */
    private var currentPercentage: Int = 0
    private var activity: BaseActivity? = null
    /**
     * Gates drawing and most gesture handlers. It is set from whether a usable bitmap exists,
     * except in swapBitmaps with exclude and in setInit, which set it unconditionally.
     */
    private var initialized = false
    /**
     * Set only by setIsTouch, which ignores EDIT mode, so it stays false there. When true,
     * dispatchDraw strokes the path border and isReady reports true.
     */
    private var touching = false
    /**
     * Raised by onTouchStart and cleared by endTouch, onSlideEnd and the end of animateScaleBack.
     * onScrollMove pans the image only while it is false.
     */
    private var scrolling = false
    private val picEditType: PicEditType
    /**
     * Pixel size of the source bitmap as recorded by computeBitmapFit. It also sizes the
     * GPUImageView child.
     */
    private var bitmapWidth: Float = 0f

    private var bitmapHeight: Float = 0f

    /**
     * Cell outline. onDraw applies it after shifting the canvas by translateX/translateY, and
     * region is rebuilt from it whenever it changes.
     */
    private var path: Path? = null
    private var region: Region? = null
    private var collageLayout: CollageLayout? = null
    private var imageAttributes: ImageAttributes? = null

    /**
     * Four separate matrices, so that fit, flip/rotation, user transform and cell offset can each
     * be reset or replaced alone. drawMatrix holds the last composed result that onDraw uses.
     */
    private var baseMatrix: Matrix = Matrix()
    private var flipMatrix: Matrix = Matrix()
    private var transformMatrix: Matrix = Matrix()
    private var drawMatrix: Matrix = Matrix()
    private var composedMatrix: Matrix = Matrix()
    private var centerMatrix: Matrix = Matrix()
    /**
     * Bounds of path, used as the clip Region when region is rebuilt from the path.
     */
    private var bounds: RectF = RectF()
    private var mappedRect: RectF = RectF()
    /**
     * Scratch rect returned by mapBitmapRect. Every call overwrites it, so callers must read a
     * result before mapping again.
     */
    private var tempRect: RectF = RectF()
    private var clipPath: Path = Path()

    /**
     * The bitmap actually drawn. originalBitmap is separate, and swapBitmaps only fills it while
     * it is still null.
     */
    private var sourceBitmap: Bitmap? = null
    private var originalBitmap: Bitmap? = null
    private var bitmapBean: BitmapBean? = null

    /**
     * defaultRect is the layout rect the bitmap is fitted to. currentRect is the rect the cell
     * currently occupies, from updateRects.
     */
    private var defaultRect: RectF = RectF()
    private var currentRect: RectF = RectF()
    /**
     * Offset from currentRect to the out rect given to updateRects. onDraw uses it to place the
     * clip mask and dispatchDraw uses it to place the border.
     */
    private var translateX: Float = 0f
    private var translateY: Float = 0f
    /**
     * Border inset ratios computed in updateRects. They shadow View's scale property, so the code
     * calls getScaleX()/setScaleX() explicitly when it means the View's own scale.
     */
    private var scaleX: Float = 1f
    private var scaleY: Float = 1f
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    /**
     * Uniform zoom read back from transformMatrix in onScale. It is held between 0.3 and 2 by
     * onScale's checks, and onSlideEnd only snaps back when it equals exactly 1.
     */
    private var scale: Float = 1f
    /**
     * Last pinch focus from onScale. These fields shadow View's pivot, which the code sets through
     * setPivotX/setPivotY.
     */
    private var pivotX: Float = 0f
    private var pivotY: Float = 0f

    /**
     * Toggled only by setDrawable, not by applyImageAttributes. updateFilterView uses them to
     * mirror the GPU view and invert its rotation.
     */
    private var flippedHorizontal: Boolean = false
    private var flippedVertical: Boolean = false

    /**
     * While true, onDraw draws nothing, setAnimationImageMatrix jumps straight to its target and
     * hasBorder reports true.
     */
    private var inChange: Boolean = false
    private var animating: Boolean = false
    private var dragging: Boolean = false

    private var clipPaint: Paint? = null
    private var bitmapPaint: Paint? = null
    private var borderPaint: Paint? = null

    /**
     * Created lazily by setAnimationImageMatrix. onDraw and getBitmapAt advance it each frame into
     * transformation.
     */
    private var animation: MatrixAnimation? = null
    private var transformation: Transformation? = null

    /**
     * Both are built from the bean's displayName in setBitmapBean. gifFrameBitmap and
     * gifFrameIndex cache the frame for the clip's end time.
     */
    private var gifDecoder: B? = null
    private var gifPlayer: B? = null
    private var gifFrameBitmap: Bitmap? = null
    private var gifFrameIndex: Int = 0
    /**
     * Timeline time at which the gif starts. loadBitmap subtracts it before querying gifPlayer.
     */
    private var startOffset: Int = 0

    private var filterManager: GPUImageFilterTools.FilterAdjuster? = null
    private var gpuImageView: GPUImageView? = null
    private var mediaPlayerCallback: GPUVideoView.CellListener? = null
    private var playbackIndex: Int = 0

    companion object {
        /**
         * DST_OUT erases destination pixels wherever the clip path is painted, leaving the area
         * outside the cell transparent.
         */
        private val DST_OUT_XFERMODE = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        private const val ANIMATION_DURATION_MS = 150L
        /**
         * Resolved once from the application context when the companion object is first used.
         */
        private val BORDER_WIDTH = AppHelper.getContext().resources.getDimensionPixelSize(R.dimen.image_collage_border_width)
        private const val MSG_INVALIDATE = 1
    }

    /**
     * Invalidation goes through the main looper, so reset() can be called from animator or other
     * threads. reset() sends a message only when none is pending, so bursts of changes collapse
     * into one redraw.
     */
    internal var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate()
            }
        }
    }

    // Runs when the gif has played once: stop, rewind and notify the media callback
    private val gifRunnable = Runnable {
        stopGif()
        resetGifPosition()
        invalidate()
        // playbackIndex is passed to onCompletion so the listener can tell which cell finished.
        mediaPlayerCallback?.onCompletion(null, playbackIndex)
    }

    constructor(
        context: Context,
        rectF: RectF,
        path: Path,
        currentRect: RectF?,
        outSide: RectF?,
        collage: CollageLayout,
        preAttr: ImageAttributes,
        editType: PicEditType
    ) : super(context) {
        // picEditType is assigned before initView runs, because initView reads it to choose the
        // EDIT background. scale is set to 1 after all setup.
        defaultRect = RectF()
        this.currentRect = RectF()
        scaleX = 1f
        scaleY = 1f
        picEditType = editType
        initView(rectF, path, currentRect, outSide, collage, preAttr)
        scale = 1f
    }

    /**
     * The fixed isMove=true path scales about the center of the bitmap as currently mapped. m is
     * the shared composedMatrix, so the first block only serves to find the pivot of the scaled
     * rect; the lasting change goes into transformMatrix. With isMove=false, setScale replaces
     * transformMatrix with a pure scale about the view center, which discards any pan. Example: a
     * 200x200 view with factor 0.8 gives a scale of 0.8 about (100,100).
     */
    private fun applyScale(factor: Float, isMove: Boolean = true) {
        val m = getComposedMatrix()
        val r = mapBitmapRect(m)
        if (isMove) {
            m.postScale(factor, factor, r.centerX(), r.centerY())
        } else {
            m.setScale(factor, factor, width / 2f, height / 2f)
        }
        val scaledRect = mapBitmapRect(m)
        if (isMove) {
            transformMatrix.postScale(factor, factor, scaledRect.centerX(), scaledRect.centerY())
        } else {
            transformMatrix.setScale(factor, factor, width / 2f, height / 2f)
        }
    }

    /**
     * Reads the translation entries of transformMatrix (indices 2 and 5) and animates each to 0.
     * tx and ty are shared locals, so each listener rebuilds the translation with the other axis's
     * latest value. setTranslate replaces the whole matrix, so any scale is dropped; onSlideEnd
     * only calls this when scale is 1.
     */
    private fun resetTranslation() {
        val data = FloatArray(9)
        transformMatrix.getValues(data)
        var tx = data[2]
        var ty = data[5]

        val toX = ValueAnimator.ofFloat(tx, 0f)
        val toY = ValueAnimator.ofFloat(ty, 0f)

        toX.addUpdateListener { animation ->
            tx = animation.animatedValue as Float
            transformMatrix.setTranslate(tx, ty)
            setDrawMatrix(getComposedMatrix())
        }
        toX.start()

        toY.addUpdateListener { animation ->
            ty = animation.animatedValue as Float
            transformMatrix.setTranslate(tx, ty)
            setDrawMatrix(getComposedMatrix())
        }
        toY.start()

        AnimatorSet().setDuration(300).play(toX).with(toY)
    }

    // Scales the bitmap to cover the default rect and centers it
    private fun computeBitmapFit() {
        baseMatrix.reset()
        val bmp = sourceBitmap ?: return

        val intrinsicWidth = bmp.width.toFloat()
        val intrinsicHeight = bmp.height.toFloat()

        bitmapWidth = intrinsicWidth
        bitmapHeight = intrinsicHeight

        val dstWidth = defaultRect.width()
        val dstHeight = defaultRect.height()

        var dx = 0f
        var dy = 0f
        val scale: Float

        if (intrinsicWidth / intrinsicHeight >= dstWidth / dstHeight) {
            val scaledWidth = dstHeight * intrinsicWidth / intrinsicHeight
            scale = scaledWidth / intrinsicWidth
            dx = (dstWidth - scaledWidth) / 2
        } else {
            dy = (dstHeight - intrinsicHeight * dstWidth / intrinsicWidth) / 2
            scale = dstWidth / intrinsicWidth
        }

        baseMatrix.postScale(scale, scale, 0f, 0f)
        baseMatrix.postTranslate(dx, dy)

        mappedRect.set(0f, 0f, intrinsicWidth, intrinsicHeight)
        baseMatrix.mapRect(mappedRect)
    }

    private fun updateBounds(r: RectF, m: Matrix?) {}

    /**
     * Unlike resetAllMatrices, this keeps flipMatrix, transformMatrix and centerMatrix, so
     * updateLayout preserves the user's flips and pans.
     */
    private fun resetMatrices() {
        baseMatrix.reset()
        composedMatrix.reset()
        drawMatrix.reset()
    }

    /**
     * Turns a scroll distance into an image move in the opposite direction. An axis is zeroed when
     * the bitmap fits inside the view on that axis; otherwise the move is limited so no edge is
     * pulled inside the view. Example: view height 500, bounds top -30 and bottom 600, dy -50:
     * outDy=50, top+50 is 20 > 0, so finalY=30 and the top lands on 0.
     */
    private fun clampTranslation(dx: Float, dy: Float): Pair<Float, Float> {
        val outDx = -dx
        val outDy = -dy
        val currentBounds = mapBitmapRect(getComposedMatrix())

        val clampedX = if (currentBounds.width() <= width) 0f else outDx
        val clampedY = if (currentBounds.height() <= height) 0f else outDy

        var finalX = clampedX
        var finalY = clampedY

        // Bitmap taller than the view: keep it covering the view vertically
        if (currentBounds.height() > height) {
            val top = currentBounds.top
            if (top + clampedY > 0) {
                finalY = -top
            } else if (currentBounds.bottom + clampedY < height) {
                finalY = (height - currentBounds.bottom)
            }
        }

        // Bitmap wider than the view: keep it covering the view horizontally
        if (currentBounds.width() > width) {
            val left = currentBounds.left
            if (left + clampedX > 0) {
                finalX = -left
            } else if (currentBounds.right + clampedX < width) {
                finalX = (width - currentBounds.right)
            }
        }

        return Pair(finalX, finalY)
    }

    /**
     * Runs last in initView, so it overwrites the accent color set there. A redraw is scheduled
     * only while the border is visible.
     */
    fun updateBorderColor() {
        borderPaint?.color = resources.getColor(R.color.collage_main_selected_color)

        if (touching) {
            reset()
        }
    }

    override fun isReady(): Boolean = touching

    fun resetGifPosition() {
        gifDecoder?.seekTo(0)
    }

    /**
     * Example: cur (100,100,300,300), out (90,95,...) and BORDER_WIDTH 5 give translate (-10,-5)
     * and scaleX = 195/200 = 0.975. BORDER_WIDTH/2 is integer division, giving 2. centerMatrix
     * moves content by the defaultRect-to-currentRect offset. setBaseMatrix with false copies the
     * composed matrix without scheduling a redraw.
     */
    override fun updateRects(cur: RectF, out: RectF) {
        currentRect.set(cur)
        translateX = out.left - currentRect.left
        translateY = out.top - currentRect.top

        val borderW = BORDER_WIDTH.toFloat()
        scaleX = (currentRect.width() - borderW) / currentRect.width()
        scaleY = (currentRect.height() - borderW) / currentRect.height()

        centerX = translateX + BORDER_WIDTH / 2
        centerY = translateY + BORDER_WIDTH / 2

        centerMatrix.reset()
        centerMatrix.postTranslate(defaultRect.left - currentRect.left, defaultRect.top - currentRect.top)

        updateBounds(mapBitmapRect(getComposedMatrix()), null)
        setBaseMatrix(getComposedMatrix(), false)
    }

    override fun onScroll(velocity: Float): Boolean {
        // Gif cells refuse this gesture. Otherwise the velocity is truncated to Int and applied as
        // a rotation of minus that many degrees; for example, 12.7 rotates by -12 degrees.
        if (bitmapBean != null && bitmapBean!!.mediaType == 1) return false
        setPosition(-velocity.toInt())
        return true
    }

    override fun dragBy(dx: Float, dy: Float) {
        // The delta is first mirrored to match the saved rotation and flips, so the image follows
        // the finger. It is then appended to transformMatrix and the draw matrix is refreshed.
        val corrected = adjustForOrientation(dx, dy)
        transformMatrix.postTranslate(corrected[0], corrected[1])
        onRectChanged(mapBitmapRect(getComposedMatrix()))
        setDrawMatrix(getComposedMatrix())
    }

    /**
     * Resets every matrix, so the user's pans and flips are lost, then re-applies imageAttributes.
     * region is only rebuilt if initView already created it. Without a usable bitmap, updateRects
     * still runs so the border follows the new rects. The final setDrawMatrix is needed because
     * applyImageAttributes changes flipMatrix and transformMatrix without refreshing drawMatrix.
     */
    override fun applyLayout(rectF: RectF, p: Path, cur: RectF, out: RectF, layout: CollageLayout, attr: ImageAttributes) {
        resetAllMatrices()
        defaultRect = rectF
        path = p
        p.computeBounds(bounds, false)
        region?.let {
            it.setPath(p, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        }
        collageLayout = layout
        imageAttributes = attr

        if (sourceBitmap == null || sourceBitmap?.isRecycled == true) {
            updateRects(cur, out)
            initialized = false
            return
        }

        initialized = true
        computeBitmapFit()
        updateRects(cur, out)
        applyImageAttributes()
        setDrawMatrix(getComposedMatrix())
    }

    override fun onTouchStart(x: Float, y: Float): Boolean {
        if (!initialized) return false
        // Raising scrolling here makes onScrollMove ignore moves until endTouch or onSlideEnd
        // clears it.
        scrolling = true
        return true
    }

    override fun setSubItems(filters: List<FilterAdjustItem>, current: FilterAdjustItem) {
        // setFilter only acts while the GPUImageView child exists, that is, after
        // updateFilterView(true).
        setFilter(GPUImageFilterTools.FilterAdjuster.createFilter(filters, current))
        gpuImageView?.requestRender()
    }

    fun onRectChanged(r: RectF) {}

    /**
     * Transformation
     */
    fun setBaseMatrix(matrix: Matrix, clear: Boolean) {
        drawMatrix.set(matrix)
        if (clear) {
            reset()
        }
    }

    fun initView(rectF: RectF, p: Path, cur: RectF?, out: RectF?, collage: CollageLayout, attr: ImageAttributes) {
        setWillNotDraw(false)

        if (isHardwareAccelerated) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // The cast throws if the view is created from a context that is not a BaseActivity.
        activity = context as BaseActivity

        clipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = DST_OUT_XFERMODE
        }
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = resources.getColor(R.color.accent_color)
            strokeWidth = BORDER_WIDTH.toFloat()
        }

        defaultRect = rectF
        path = p
        p.computeBounds(bounds, false)

        // The only place region is created. applyLayout, updateLayout and setPath only refresh it.
        val reg = Region()
        reg.setPath(p, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        region = reg

        collageLayout = collage
        imageAttributes = attr

        // updateRects is skipped when either rect is null, which leaves translateX/translateY, the
        // border ratios and centerMatrix at their defaults.
        if (cur != null && out != null) {
            updateRects(cur, out)
        }

        if (picEditType == PicEditType.EDIT) {
            setBackgroundColor(ResourceUtils.getColor(R.color.edit_operation_bar_color))
        }

        updateBorderColor()
    }

    override fun release() {
        // With exclude false and a null bitmap, swapBitmaps clears initialized and all matrices.
        // originalBitmap has to be cleared separately because swapBitmaps only fills it.
        // setBitmapBean(null) stops and drops any gif objects.
        swapBitmaps(null, null, false)
        originalBitmap = null
        setBitmapBean(null)
    }

    /**
     * GifView
     */
    fun stopGif() {
        gifDecoder?.let {
            // The pending completion runnable is removed first, so gifRunnable cannot fire for a
            // gif that was stopped.
            removeCallbacks(gifRunnable)
            it.pS(null)
            it.stop()
        }
    }

    override fun canHandleTouch(x: Float, y: Float): Boolean = initialized

    override fun onScrollMove(
        d1: Float, d2: Float,
        velocity: Float,
        vx: Float, vy: Float,
        dirX: Float
    ): Boolean {
        // Pans only while scrolling is false. In EDIT mode, when the View itself is zoomed above
        // 1, the whole View is moved by the raw, unclamped deltas. Otherwise, the clamped delta
        // goes into transformMatrix.
        if (!initialized) return false

        if (!scrolling) {
            val (clampedX, clampedY) = clampTranslation(velocity, vx)
            val translationDx = clampedX
            val translationDy = clampedY

            if (translationDx != 0f || translationDy != 0f) {
                if (picEditType == PicEditType.EDIT && getScaleX() > 1f) {
                    setTranslationX(getTranslationX() - velocity)
                    setTranslationY(getTranslationY() - vx)
                } else {
                    transformMatrix.postTranslate(translationDx, translationDy)
                    setDrawMatrix(getComposedMatrix())
                }
            }
        }
        return true
    }

    override fun setBitmap(bitmap: Bitmap?) {
        // Only records the original; what is drawn still comes from sourceBitmap.
        originalBitmap = bitmap
    }

    fun flipVertical(flipHorizontally: Boolean) {
        // True mirrors horizontally, false vertically, about the center of defaultRect in base-fit
        // space. The flip flags are not toggled and drawMatrix is not refreshed, so callers follow
        // with setDrawMatrix.
        if (flipHorizontally) {
            flipMatrix.postScale(-1f, 1f, defaultRect.width() / 2f, defaultRect.height() / 2f)
        } else {
            flipMatrix.postScale(1f, -1f, defaultRect.width() / 2f, defaultRect.height() / 2f)
        }
        onRectChanged(mapBitmapRect(getComposedMatrix()))
    }

    override fun applyMatrix(data: FloatArray): Boolean {
        // Computes the correction that would make the drawn bitmap cover the view on axes where it
        // is larger, or center it where it is smaller, and writes the negated deltas into data[0]
        // and data[1]. Example: width 500 with bounds 150..750 gives deltaX -150 and data[0]=150.
        // Height 500 with bounds 50..350 gives centerDiff 50 and data[1]=-50. It returns true when
        // either correction exceeds a fifth of the view, here 100 px.
        val bounds = mapBitmapRect(drawMatrix)
        val contentRect = RectF()

        val deltaY: Float
        if (bounds.height() > height) {
            deltaY = when {
                bounds.top > 0 -> -bounds.top
                bounds.bottom < height -> (height - bounds.bottom)
                else -> 0f
            }
        } else {
            contentRect.set(0f, 0f, width.toFloat(), height.toFloat())
            val centerDiff = (contentRect.height() - bounds.height()) / 2 - bounds.top
            deltaY = contentRect.top + centerDiff
        }

        val deltaX: Float
        if (bounds.width() > width) {
            deltaX = when {
                bounds.left > 0 -> -bounds.left
                bounds.right < width -> (width - bounds.right)
                else -> 0f
            }
        } else {
            contentRect.set(0f, 0f, width.toFloat(), height.toFloat())
            val centerDiff = (contentRect.width() - bounds.width()) / 2 - bounds.left
            deltaX = contentRect.left + centerDiff
        }

        data[0] = -deltaX
        data[1] = -deltaY

        return Math.abs(deltaX) > width / 5 || Math.abs(deltaY) > height / 5
    }

    override fun setDrawable(flipHorizontally: Boolean) {
        // Same geometry as flipVertical, but it also toggles the matching flag and refreshes
        // drawMatrix. Applying the same flip twice cancels in flipMatrix and restores the flag.
        if (flipHorizontally) {
            flippedHorizontal = !flippedHorizontal
            flipMatrix.postScale(-1f, 1f, defaultRect.width() / 2f, defaultRect.height() / 2f)
        } else {
            flippedVertical = !flippedVertical
            flipMatrix.postScale(1f, -1f, defaultRect.width() / 2f, defaultRect.height() / 2f)
        }
        onRectChanged(mapBitmapRect(getComposedMatrix()))
        setDrawMatrix(getComposedMatrix())
    }

    fun translateBy(dx: Float, dy: Float) {
        // Does not refresh drawMatrix; callers do that afterwards.
        transformMatrix.postTranslate(dx, dy)
        onRectChanged(mapBitmapRect(getComposedMatrix()))
    }

    override fun beginDrag(): Boolean {
        if (!initialized) return false
        // Gif cells cannot be dragged.
        if (bitmapBean != null && bitmapBean!!.mediaType == 1) return false
        dragging = true
        return true
    }

    /**
     * Order matters: the rotation goes into flipMatrix before the flips, so a flip mirrors the
     * already rotated image. Reversing the order would turn the rotation the other way. The offset
     * goes into transformMatrix. None of these steps refresh drawMatrix or the flip flags.
     */
    fun applyImageAttributes() {
        val attr = imageAttributes ?: return
        val rotation = attr.rotation
        val mtx = attr.offset()
        val flipH = attr.isFlipHorizontal()
        val flipV = attr.isFlipVertical()

        if (rotation != 0) {
            rotateMatrix(rotation)
        }
        if (mtx.x != 0f || mtx.y != 0f) {
            translateBy(mtx.x, mtx.y)
        }
        if (flipH) {
            flipVertical(true)
        }
        if (flipV) {
            flipVertical(false)
        }
    }

    fun resetAllMatrices() {
        baseMatrix.reset()
        flipMatrix.reset()
        composedMatrix.reset()
        transformMatrix.reset()
        drawMatrix.reset()
        centerMatrix.reset()
    }

    override fun setPosition(angle: Int) {
        // The angle is in degrees and accumulates in flipMatrix about the center of defaultRect.
        flipMatrix.postRotate(angle.toFloat(), defaultRect.width() / 2f, defaultRect.height() / 2f)
        onRectChanged(mapBitmapRect(getComposedMatrix()))
        setDrawMatrix(getComposedMatrix())
    }

    override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float): Boolean {
        // Limits are checked before scaling, so one step can overshoot. For example, scale 1.95
        // with factor 1.1 becomes 2.145, after which further growth is ignored but still reported
        // as handled. scale is read back from entry 0 of transformMatrix. In EDIT mode the View
        // itself is zoomed, with its pivot moved to the focus only when zooming in, and drawMatrix
        // is left unchanged.
        if (!initialized) return false
        // Sanity check
        if (java.lang.Float.isNaN(scaleFactor) || java.lang.Float.isInfinite(scaleFactor)) return false
        if (scaleFactor < 1f && scale <= 0.3f) return true
        if (scaleFactor > 1f && scale >= 2f) return true

        this.pivotX = focusX
        this.pivotY = focusY
        applyScale(scaleFactor)

        val values = FloatArray(9)
        transformMatrix.getValues(values)
        scale = values[0]

        if (picEditType == PicEditType.EDIT) {
            if (scaleFactor > 1f) {
                setPivotX(focusX)
                setPivotY(focusY)
            }
            setScaleX(scale)
            setScaleY(scale)
        } else {
            setDrawMatrix(getComposedMatrix())
        }
        return true
    }

    fun hasGifPlayer(): Boolean = bitmapBean != null && gifDecoder != null

    override fun endDrag() {
        if (!initialized) return
        if (bitmapBean != null && bitmapBean!!.mediaType == 1) return
        dragging = false
    }

    override fun shouldInterceptFling(velX: Float, velY: Float): Boolean = true

    override fun getIndexForFlag(start: Boolean): Int? = updateFilterView(start)

    override fun endTouch(x: Float, y: Float) {
        if (!initialized) return
        scrolling = false
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The border is drawn after the children, so it sits over the GPUImageView. The canvas is
        // scaled by the border ratios first, then translated by centerX/centerY in the scaled
        // space.
        super.dispatchDraw(canvas)
        if (touching) {
            val save = canvas.save()
            canvas.scale(scaleX, scaleY)
            canvas.translate(centerX, centerY)
            val p = path
            val paint = borderPaint
            if (p != null && paint != null) {
                canvas.drawPath(p, paint)
            }
            canvas.restoreToCount(save)
        }
    }

    override fun getBitmapAt(layer: Int): Bitmap {
        // Renders an offscreen snapshot at least 2x2 px, with layer used as the saveLayerAlpha
        // alpha (0 to 255). It advances any running animation as onDraw does. Only the bitmap is
        // drawn, without the clip mask or border. For gif beans the frame comes from loadBitmap
        // with time 0.
        val w = width
        val h = height
        val outW = maxOf(w, 2)
        val outH = maxOf(h, 2)

        val bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        if (initialized) {
            val save = canvas.saveLayerAlpha(0f, 0f, outW.toFloat(), outH.toFloat(), layer, Canvas.ALL_SAVE_FLAG)
            val anim = animation
            val trans = transformation

            if (anim != null && !anim.hasEnded()) {
                anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans)
                if (trans != null) {
                    // When the animation yields the current matrix, only invalidate so frames keep
                    // coming. Otherwise setDrawMatrix adopts the new matrix and schedules the
                    // redraw itself.
                    if (trans.matrix == getDrawMatrix()) {
                        invalidate()
                    } else {
                        setDrawMatrix(trans.matrix)
                    }
                }
            } else {
                animating = false
            }

            val mtx = getDrawMatrix()
            updateBounds(mapBitmapRect(mtx), mtx)
            getSourceBitmap()?.let { canvas.drawBitmap(it, mtx, bitmapPaint) }
            canvas.restoreToCount(save)
        }
        return bmp
    }

    override fun updateLayout(rectF: RectF, p: Path, cur: RectF, out: RectF, layout: CollageLayout, attr: ImageAttributes) {
        // Keeps flipMatrix, transformMatrix and centerMatrix, and does not re-apply
        // imageAttributes, unlike applyLayout. The base fit is recomputed for the new defaultRect.
        resetMatrices()
        defaultRect = rectF
        path = p
        p.computeBounds(bounds, false)
        region?.setPath(p, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        collageLayout = layout
        imageAttributes = attr

        if (sourceBitmap == null || sourceBitmap?.isRecycled == true) {
            updateRects(cur, out)
            initialized = false
            return
        }

        initialized = true
        computeBitmapFit()
        updateRects(cur, out)
        setDrawMatrix(getComposedMatrix())
    }

    override fun getBitmapBean(): BitmapBean? = bitmapBean

    fun getBitmapHeight(): Int = bitmapHeight.toInt()

    fun getBitmapWidth(): Int = bitmapWidth.toInt()

    override fun getCollage(): CollageLayout? = collageLayout

    override fun getCurrentRect(): RectF = currentRect

    override fun getDefaultRect(): RectF = defaultRect

    /**
     * Returns a copy, so callers cannot alter the matrix onDraw uses.
     */
    override fun getDrawMatrix(): Matrix = Matrix(drawMatrix)

    /**
     * For gif beans this returns bean.fileSize truncated to Int, which startGif uses as a delay in
     * milliseconds and loadBitmap uses as the clip end. Otherwise it returns 0.
     */
    fun getGifDuration(): Int {
        val bean = bitmapBean
        return if (bean != null && bean.mediaType == 1) bean.fileSize.toInt() else 0
    }

    fun getGifDecoder(): B? = gifDecoder

    fun getMCurrentPercentage(): Int = currentPercentage

    /**
     * Returns the live transformMatrix, not a copy; changes to it show up in the next composed
     * matrix.
     */
    fun getOppMatrix(): Matrix = transformMatrix

    override fun getOriginalBitmap(): Bitmap? {
        val bitmap = originalBitmap
        // Goes through Bitmap.createBitmap(bitmap). It returns null when there is no original or
        // it has been recycled.
        return if (bitmap != null && !bitmap.isRecycled) Bitmap.createBitmap(bitmap) else null
    }

    override fun getOriginalBitmapHashCode(): Int {
        val bitmap = originalBitmap
        return bitmap?.hashCode() ?: 0
    }

    override fun getPath(): Path? = path

    override fun getRegion(): Region? = region

    /**
     * For gif beans this asks loadBitmap for time 0; otherwise it yields sourceBitmap.
     */
    fun getSourceBitmap(): Bitmap? = loadBitmap(0L)

    override fun getTranslateX(): Float = translateX

    override fun getTranslateY(): Float = translateY

    fun setMediaPlayerCallback(callback: GPUVideoView.CellListener?, pos: Int) {
        mediaPlayerCallback = callback
        playbackIndex = pos
    }

    fun rotateMatrix(angle: Int) {
        // Changes flipMatrix only; drawMatrix is refreshed by the caller.
        flipMatrix.postRotate(angle.toFloat(), defaultRect.width() / 2f, defaultRect.height() / 2f)
        onRectChanged(mapBitmapRect(getComposedMatrix()))
    }

    fun resetBitmapBean(bean: BitmapBean?) {
        // Like setBitmapBean, but it never builds new gif objects, even for a gif bean.
        bitmapBean = bean
        gifDecoder?.let {
            it.pS(null)
            it.stop()
        }
        gifDecoder = null
        gifPlayer = null
    }

    fun updateFilterView(applyMode: Boolean): Int {
        // true creates the GPUImageView once, replacing any children, sizes it to the bitmap's
        // pixels and places its center on the mapped bitmap's center. For rotation θ and scale s,
        // entries 1 and 4 are -s·sinθ and s·cosθ, so hypot gives s and atan2(entry 3, entry 4)
        // gives θ. For example, s=0.5 and θ=90 yield 0.5 and 90°. Each flip mirrors one axis and
        // negates the rotation. false captures the GPU output on that view's queue and swaps it in
        // with matrices kept.
        if (applyMode) {
            var view = gpuImageView
            if (view == null) {
                removeAllViews()
                view = GPUImageView(context, null as AttributeSet?)
                gpuImageView = view
                addView(view, FrameLayout.LayoutParams(bitmapWidth.toInt(), bitmapHeight.toInt()))
                sourceBitmap.let {
                    if (it != null && !it.isRecycled) {
                        view.setImage(it)
                    }
                }
            }

            val values = FloatArray(9)
            drawMatrix.getValues(values)
            val scaleFactor = hypot(values[1].toDouble(), values[4].toDouble()).toFloat()
            var rotation = Math.toDegrees(atan2(values[3].toDouble(), values[4].toDouble())).toFloat()
            val bounds = mapBitmapRect(drawMatrix)
            val centerX = bounds.centerX()
            val centerY = bounds.centerY()
            val offsetX = bitmapWidth / 2f
            val offsetY = bitmapHeight / 2f

            view.translationX = centerX - offsetX
            view.translationY = centerY - offsetY
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
            if (flippedHorizontal) {
                view.scaleX = -1f * scaleFactor
                rotation = -rotation
            }
            if (flippedVertical) {
                view.scaleY = -1f * scaleFactor
                rotation = -rotation
            }
            view.rotation = rotation
        } else {
            val view = gpuImageView
            // The percentage is read before the capture is posted, so the value returned reflects
            // the state when filtering ended.
            val percentage = currentPercentage
            view?.let {
                it.post {
                    try {
                        val captured = it.capture()
                        swapBitmaps(captured, captured, true)
                        removeAllViews()
                        gpuImageView = null
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
            return percentage
        }
        return currentPercentage
    }

    override fun onTouchEnd(x: Float, y: Float) {}

    override fun recycle() {
        // Drops the GPU view so that the cell falls back to drawing sourceBitmap.
        if (gpuImageView != null) {
            try {
                removeAllViews()
                gpuImageView = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun adjustForOrientation(dx: Float, dy: Float): FloatArray {
        // Only a rotation equal to 180 modulo 360 reverses both axes; 90 and 270 leave the deltas
        // as they are. Example: -180 normalizes to (-180+360)%360 = 180, and 540 also gives 180.
        // Each flip then negates its own axis.
        val attr = imageAttributes ?: return floatArrayOf(dx, dy)
        val result = FloatArray(2)
        var adjustedDx = dx
        var adjustedDy = dy
        val rotation = attr.rotation
        val flipH = attr.isFlipHorizontal()
        val flipV = attr.isFlipVertical()

        if (rotation != 0) {
            val normalized = ((rotation % 360) + 360) % 360
            if (normalized == 180) {
                adjustedDx = -adjustedDx
                adjustedDy = -adjustedDy
            }
        }

        if (flipV) adjustedDy = -adjustedDy
        if (flipH) adjustedDx = -adjustedDx

        result[0] = adjustedDx
        result[1] = adjustedDy
        return result
    }

    /**
     * Maps the bitmap's full pixel rect through mtx into the shared tempRect. Without a bitmap, it
     * returns an empty rect at the origin.
     */
    fun mapBitmapRect(mtx: Matrix): RectF {
        return sourceBitmap?.let {
            tempRect.set(0f, 0f, it.width.toFloat(), it.height.toFloat())
            mtx.mapRect(tempRect)
            tempRect
        } ?: tempRect.apply { set(0f, 0f, 0f, 0f) }
    }

    fun setVideoPath(path: String) {}

    fun startGif() {
        // Any pending completion runnable is removed before a new one is queued, so only one
        // fires, after getGifDuration milliseconds. The calling thread sleeps for 50 ms before
        // that.
        gifDecoder?.let {
            it.pS(this)
            it.start()
            it.seekTo(0)
            Thread.sleep(50L)
            removeCallbacks(gifRunnable)
            postDelayed(gifRunnable, getGifDuration().toLong())
        }
    }

    /**
     * postConcat applies base first and center last to each point. The returned object is shared
     * and rebuilt on every call, so keep it only through setDrawMatrix or a copy.
     */
    fun getComposedMatrix(): Matrix {
        composedMatrix.reset()
        composedMatrix.set(baseMatrix)
        composedMatrix.postConcat(flipMatrix)
        composedMatrix.postConcat(transformMatrix)
        composedMatrix.postConcat(centerMatrix)
        return composedMatrix
    }

    override fun onSlideEnd(dx: Float, dy: Float) {
        if (!initialized) return
        scrolling = false
        // Snap-back runs only at exactly scale 1 and only for COLLAGE and FORMAT cells.
        if (scale != 1f) return
        when (picEditType) {
            PicEditType.COLLAGE, PicEditType.FORMAT -> resetTranslation()
            else -> {}
        }
    }

    override fun loadBitmap(playgroundTime: Long): Bitmap? {
        // Non-gif cells return sourceBitmap. Time is clamped into the clip. Example: offset 1000
        // and duration 3000 give 500→0, 2500→1500 and 5000→3000. When player.c matches
        // gifFrameIndex, the cached end frame is reused; otherwise the frame is fetched with
        // seekToFrameAndGet. A null index returns null.
        val player = gifPlayer ?: return sourceBitmap
        val offset = startOffset
        val timestamp = when {
            playgroundTime <= offset -> 0L
            playgroundTime >= offset + getGifDuration() -> getGifDuration().toLong()
            else -> playgroundTime - startOffset
        }

        val decodedIndex = player.c(timestamp.toInt())
        return if (decodedIndex == null || decodedIndex != gifFrameIndex) {
            decodedIndex?.let { gifPlayer?.seekToFrameAndGet(it) }
        } else {
            gifFrameBitmap
        }
    }

    override fun animateScaleBack() {
        // Runs only when zoomed out below 1. Over 300 ms, applyScale with isMove=false rebuilds
        // transformMatrix as a centered scale, so any pan is dropped. The View's own translation
        // animates back to 0 at the same time, and at the end the View pivot returns to the
        // center.
        if (!initialized) return
        val currentScale = scale
        if (currentScale >= 1f) return

        val scaleAnim = ValueAnimator.ofFloat(currentScale, 1f)
        scaleAnim.duration = 300
        scaleAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                scrolling = false
                setPivotX(width / 2f)
                setPivotY(height / 2f)
            }
        })
        scaleAnim.addUpdateListener { animation ->
            scale = animation.animatedValue as Float
            applyScale(scale, false)
            if (picEditType == PicEditType.EDIT) {
                setScaleX(scale)
                setScaleY(scale)
            } else {
                setDrawMatrix(getComposedMatrix())
            }
        }
        scaleAnim.start()

        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        val moveX = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), 0f)
        val moveY = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0f)
        animatorSet.playTogether(moveX, moveY)
        animatorSet.start()
    }

    override fun toLocalPoint(x: Float, y: Float): FloatArray {
        // Each entry of adjusted is ±1. x and y are applied raw to transformMatrix, but returned
        // with the orientation signs. Example: with a 180° rotation, (x,y) returns (-x,-y).
        val adjusted = adjustForOrientation(1f, 1f)
        transformMatrix.postTranslate(x, y)
        onRectChanged(mapBitmapRect(getComposedMatrix()))
        setDrawMatrix(getComposedMatrix())
        return floatArrayOf(adjusted[0] * x, adjusted[1] * y)
    }

    override fun refresh() {}

    override fun swapBitmaps(bitmap: Bitmap?, original: Bitmap?, exclude: Boolean) {
        // With exclude, the matrices and base fit are kept and initialized is forced true, which
        // suits a replacement of the same pixel size such as the filter capture. Without exclude,
        // the fit and attributes are rebuilt from scratch. original is adopted only while none is
        // stored.
        sourceBitmap = bitmap
        if (originalBitmap == null && original != null) {
            originalBitmap = original
        }
        if (!exclude) {
            if (bitmap == null || bitmap.isRecycled) {
                initialized = false
                resetAllMatrices()
            } else {
                initialized = true
                resetAllMatrices()
                computeBitmapFit()
                applyImageAttributes()
                setDrawMatrix(getComposedMatrix())
            }
        } else {
            initialized = true
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!initialized || inChange) return

        // Drawing into a separate layer means the DST_OUT mask erases only this cell's pixels, not
        // what lies beneath the view.
        val layerSave = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        val anim = animation
        val trans = transformation

        if (anim != null && !anim.hasEnded()) {
            anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), trans)
            if (trans != null) {
                if (trans.matrix == getDrawMatrix()) {
                    invalidate()
                } else {
                    setDrawMatrix(trans.matrix)
                }
            }
        } else {
            animating = false
        }

        val src = sourceBitmap
        if (src == null || src.isRecycled) {
            canvas.restoreToCount(layerSave)
            return
        }

        canvas.drawFilter = PaintFlagsDrawFilter(0, 3)
        canvas.drawBitmap(src, getDrawMatrix(), bitmapPaint)

        // Clip overlay canvas
        canvas.translate(translateX, translateY)
        val p = path
        val paint = clipPaint
        if (p != null && paint != null) {
            clipPath.reset()
            // The area of this rectangle minus the path is painted with DST_OUT, which clears
            // every pixel outside the cell outline.
            clipPath.addRect(0f, 0f, right.toFloat(), bottom.toFloat(), Path.Direction.CW)
            clipPath.op(p, Path.Op.DIFFERENCE)
            canvas.drawPath(clipPath, paint)
        }

        canvas.translate(-translateX, -translateY)
        canvas.drawFilter = null
        canvas.restoreToCount(layerSave)
    }

    override fun onFling(start: MotionEvent, end: MotionEvent, velX: Float, velY: Float): Boolean {
        return initialized
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onPause() {
        if (bitmapBean != null && bitmapBean!!.mediaType == 1) {
            stopGif()
        }
    }

    override fun onResume() {
        if (bitmapBean != null && bitmapBean!!.mediaType == 1) {
            startGif()
        }
    }

    override fun shouldIgnoreScroll(x: Float, y: Float): Boolean = false

    /**
     * Schedules an invalidate on the main looper. It sends at most one pending message, so
     * repeated calls collapse into a single redraw.
     */
    override fun reset() {
        if (!mHandler.hasMessages(MSG_INVALIDATE)) {
            mHandler.sendEmptyMessage(MSG_INVALIDATE)
        }
    }

    override fun hasBorder(): Boolean = inChange

    fun setAnimationImageMatrix(target: Matrix) {
        // While inChange is set, the matrix is applied at once. Otherwise one MatrixAnimation is
        // reused, retargeted from the current draw matrix to target over 150 ms, and onDraw pulls
        // its frames.
        if (inChange) {
            setDrawMatrix(target)
            return
        }
        animating = true
        transformation = transformation ?: Transformation()
        val animator = animation ?: MatrixAnimation(getDrawMatrix(), target).apply {
            duration = ANIMATION_DURATION_MS
        }
        animation = animator
        animator.setFromMatrix(getDrawMatrix())
        animator.setToMatrix(target)
        animator.start()
        reset()
    }

    override fun setBitmapBean(bean: BitmapBean?) {
        // bitmapBean is assigned first because getGifDuration reads it below. The cached end frame
        // is copied into a new ARGB_8888 bitmap owned by this view. If an IOException occurs, the
        // fields set before it stay as they are.
        bitmapBean = bean
        gifDecoder?.let {
            it.pS(null)
            it.stop()
        }
        gifDecoder = null
        gifPlayer = null

        if (bean != null && bean.mediaType == 1) {
            try {
                val decoder = B(bean.displayName)
                decoder.setLoopCount(1)
                gifDecoder = decoder

                val player = B(bean.displayName)
                gifPlayer = player
                player.stop()
                gifFrameBitmap = player.nL(getGifDuration())

                gifFrameBitmap?.let {
                    val duplicate = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                    Canvas(duplicate).drawBitmap(it, 0f, 0f, null)
                    gifFrameBitmap = duplicate
                }

                gifFrameIndex = player.c(getGifDuration())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Setter
     */
    fun setDrawMatrix(matrix: Matrix) {
        // Copies the values, so the shared composedMatrix passed in can be reused later.
        drawMatrix.set(matrix)
        reset()
    }

    override fun setFilter(filter: GPUImageFilter) {
        // Does nothing until updateFilterView(true) has created the GPU view. A new adjuster is
        // built for each filter and prepared after the filter is set.
        gpuImageView?.let {
            it.filter
            filterManager = GPUImageFilterTools.FilterAdjuster(filter)
            it.setFilter(filter)
            filterManager?.prepare()
        }
    }

    override fun setFilterBitmap(bitmap: Bitmap) {
        // Unlike swapBitmaps, this keeps all matrices and the base fit, so the replacement is
        // expected to keep the same pixel size.
        sourceBitmap = bitmap
        if (bitmap.isRecycled) {
            initialized = false
            resetAllMatrices()
        } else {
            initialized = true
            setDrawMatrix(getComposedMatrix())
        }
    }

    override fun setFilterValue(value: Int) {
        currentPercentage = value
        filterManager?.adjust(value)
        gpuImageView?.requestRender()
    }

    fun setInit(value: Boolean) {
        initialized = value
    }

    override fun setIsInChange(value: Boolean) {
        // Redraws only when the value actually changes.
        if (inChange == value) return
        inChange = value
        reset()
    }

    override fun setIsTouch(value: Boolean) {
        // Ignored in EDIT mode; elsewhere it redraws only on a real change, so the border appears
        // or disappears.
        if (picEditType == PicEditType.EDIT) return
        if (touching == value) return
        touching = value
        reset()
    }

    fun setMCurrentPercentage(percentage: Int) {
        this.currentPercentage = percentage
    }

    override fun setPath(p: Path) {
        // Copies into the Path object already held, which is the instance passed to initView,
        // applyLayout or updateLayout, so that object changes as well.
        path?.set(p)
        path?.computeBounds(bounds, false)
        region?.let {
            it.setPath(p, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        }
    }

    fun setStartOffset(offset: Int) {
        startOffset = offset
    }

    // --------------------------------------------------------------------
    // B.B_2 contract
    // --------------------------------------------------------------------

    override fun u(bitmap: Bitmap) {
        // Only gif cells accept frames here. It swaps sourceBitmap without touching the matrices
        // or initialized.
        if (bitmapBean == null || bitmapBean!!.mediaType != 1) return
        sourceBitmap = bitmap
        invalidate()
    }
}
