/*
 * Hosts image views for effect beans inside an inner container sized to the current aspect ratio,
 * dims everything outside that area, and draws a frame with delete and resize handles around the
 * selected view. setEffectBeans and addSecondaryBean bind beans to views registered in beanViews
 * by hash. onLayout and setRatio compute videoRect through layoutContainer, then move and rescale
 * every view with layoutAllEffectViews. Touches reach onTouchEvent first, which reports pinches
 * and checks the handles, and otherwise go to the gesture controller, whose onDown picks the
 * selected view. The handle rects tested on touch are the ones placed by the last draw, so a touch
 * is matched against what was last drawn.
 */
package com.syneno.ui.view.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat

import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.Settings
import com.alexvasilkov.gestures.State
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.media.BitmapSaver
import com.syneno.utils.AssetUtils

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import unnamed.AdBeanList
import unnamed.CameraBitmapSource
import unnamed.CameraSettings
import unnamed.EffectBitmapRenderer
import com.alexvasilkov.gestures.views.interfaces.GestureView
import androidx.core.content.res.ResourcesCompat
import unnamed.ThumbnailItem

/**
 * Implements GestureView by exposing mGestureController, and PreviewLayoutProvider through
 * getViewFor, toRectF and getVideoRect, which answer in terms of the effect views and the content
 * rect.
 */
class CustomGestureFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), GestureView, PreviewLayoutProvider {

    /**
     * Receives two-finger pinch progress from onTouchEvent; the controller's own zoom handling
     * runs separately.
     */
    interface GestureScaleListener {

        /**
         * scale is the current finger span divided by the span at pointer-down, and diff is the
         * previous scale minus this one. For example, a previous 1.2 and a current 1.1 give diff
         * 0.1, so diff is positive while the fingers close.
         */
        fun onScaleChanged(scale: Float, diff: Float)

        /**
         * Called on every ACTION_UP and ACTION_CANCEL, whether or not a pinch happened.
         */
        fun onScaleEnd()
    }

    private val className: String = CustomGestureFrameLayout::class.java.name

    /**
     * True while a touch that began on the resize handle is active; onTouchEvent then sends events
     * to applyGestureTransform instead of the controller.
     */
    private var dragging: Boolean = false

    /**
     * When true, onTouchEvent falls back to the plain FrameLayout handling and the gesture
     * controller receives nothing.
     */
    var prohibitEditing = false
    /**
     * Forces the next onLayout to run the first-time fit of all effect views and to capture
     * baseVideoRect; setEffectBeans sets it again.
     */
    private var needsLayout = true

    private lateinit var mGestureController: EffectGestureController
    /**
     * Maps bean hash to its effect view. A second bean with the same hash replaces the entry, but
     * the earlier view stays in the container.
     */
    private val beanViews = HashMap<Int, View>()

    private lateinit var mContainerLayout: EffectContainerLayout

    /**
     * The initializer writes the backing field without calling the setter, so the real clipping
     * state starts as the false set in initViews. It changes on the first assignment: false on
     * ACTION_DOWN, true on up, cancel and setRatio.
     */
    private var mNeedClipChildView = true
        set(value) {
            field = value
            setClipChildren(value)
        }

    private val dp1 = DeviceUtils.dpToPxInt(1f).toFloat()

    private val dp6 = DeviceUtils.dpToPxInt(6f).toFloat()
    private val dp2 = DeviceUtils.dpToPxInt(2f).toFloat()
    private val transparentColor = ResourceUtils.getColor(R.color.transpant)

    private lateinit var mPaint: Paint
    private var deleteDrawable: Drawable? = null
    private var resizeDrawable: Drawable? = null

    /**
     * Hashes of beans from the primary list; notifyEditorTouch reports a selected primary bean
     * through onItemDown. setEffectBeans appends to this list.
     */
    private val primaryBeanIds = ArrayList<Int>()
    /**
     * Hashes of secondary beans; a selected one is reported through onItemUp.
     */
    private val secondaryBeanIds = ArrayList<Int>()

    /**
     * Both handle rects are rebuilt in draw and then moved by rotateRectAround, so they hold
     * rotated positions in this layout's coordinates for hit testing.
     */
    private var deleteHandleRect = Rect()
    private var resizeHandleRect = Rect()
    private var tmpRectF = RectF()
    private var selectionRectF = RectF()
    private val dp20 = DeviceUtils.dpToPxInt(20f).toFloat()
    private var maskColor = ResourceUtils.getColor(R.color.camera_size_list_layout_background)


    /**
     * -1 means there is no previous point; the next call to applyGestureTransform only records the
     * position. The ACTION_DOWN on the resize handle resets both values.
     */
    private var lastX = -1f;
    private var lastY = -1f;

    private var deleteHandleWidth = DeviceUtils.dpToPxInt(20f)
    private var deleteHandleHeight = DeviceUtils.dpToPxInt(20f)
    private var resizeHandleWidth = DeviceUtils.dpToPxInt(20f)
    private var resizeHandleHeight = DeviceUtils.dpToPxInt(20f)

    /**
     * Extra margin added around each handle rect when testing a touch against it.
     */
    private val touchSlop = DeviceUtils.dpToPxInt(10f)

    private val strokeWidth = DeviceUtils.dpToPxInt(1f).toFloat()

    private var primaryBeans: AdBeanList? = null
    private var secondaryBeans: AdBeanList? = null
    private var beanIndex = 0
    private var debugView: ImageView? = null
    private var lastClickView: View? = null
    var mCurrentClickView: View? = null
    /**
     * Written during draw; ACTION_DOWN tests the handles only if the last frame showed a visible
     * selected view.
     */
    private var hasVisibleClickView = false

    /**
     * Content area in this layout's coordinates, set by layoutContainer. baseVideoRect keeps its
     * value from the first layout and is only used by the ratioType 1 rescale.
     */
    private val videoRect: Rect = Rect(0, 0, 100, 100)
    private var baseVideoRect: Rect = Rect(0, 0, 100, 100)
    var gestureScaleListener: GestureScaleListener? = null

    private var debugEnabled = false

    private val modeDrag = 0x01
    private val modeZoom = 0x02
    /**
     * Drag by default; a second pointer switches to zoom and lifting a pointer switches back.
     */
    private var touchMode = modeDrag
    /**
     * Finger span when the second pointer went down; pinch scale is measured against it.
     */
    private var initialSpan = 1f
    /**
     * The previous pinch scale, or -1 before the first move of a pinch.
     */
    private var lastSpan = -1f

    private var previousRatio: AspectRatio? = null
    /**
     * A copy whose ratio value setEffectBeans overwrites from the first EffectBitmapRenderer bean.
     * The ratio property starts as this same object.
     */
    private var defaultRatio: AspectRatio = AspectRatio.copyOriginal()
    var ratio: AspectRatio = defaultRatio
        private set
    var ratioType = 0
        private set

    var onEffectEditListener: CameraItemListener? = null

    var onEffectSelectListener: CameraTouchCallback? = null

    /**
     * The bean tagged on the selected view, or null when nothing is selected or the tag is not a
     * CameraSettings.
     */
    val currentEditorBean: CameraSettings?
        get() = mCurrentClickView?.tag as? CameraSettings

    /**
     * initViews must run first because it creates mContainerLayout, which initGestureController
     * wraps; reading that lateinit field earlier would throw.
     */
    init {
        setWillNotDraw(false)
        initViews()
        setupDefaults()
        initGestureController()
    }

    fun onDoubleTapHook() {
        // Do nothing
    }

    fun onSingleTapHook() {
        // Do nothing
    }

    private fun handleOtherBean(bean: CameraSettings) {
        // Nothing is shown for this kind of bean
    }

    /**
     * Null when the bean is null or has no registered view.
     */
    override fun getViewFor(bean: CameraSettings?): View? = bean?.hash?.let { beanViews[it] }

    /**
     * Builds the view's unrotated bounds: its layout box grown about its center by scaleX and
     * scaleY, then moved by the view's x and y. For example, a 100 by 50 box at 0,0 with scale 2
     * becomes -50,-25 to 150,75 before the offset. Rotation is not applied, and an empty RectF
     * comes back when no view exists.
     */
    override fun toRectF(bean: CameraSettings?): RectF {
        return getViewFor(bean)?.let {
            val left = it.left
            val top = it.top
            val right = it.right
            val bottom = it.bottom
            val translateX = it.x
            val translateY = it.y
            val scaleX = it.scaleX
            val scaleY = it.scaleY
            val rect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            expandRectByScale(rect, scaleX, scaleY)
            rect.apply { offset(translateX, translateY) }
        } ?: RectF()
    }

    /**
     * The cast in each branch throws ClassCastException if the bean is not of the type that its
     * mode implies. Modes outside these branches bind nothing.
     */
    private fun bindBean(bean: CameraSettings) {
        when (bean.mode) {
            CameraState.INSTANCE.paused, CameraState.INSTANCE.idle, CameraState.INSTANCE.recording -> addPhotoEffectView(bean as ThumbnailItem)
            CameraState.INSTANCE.stopped -> addBitmapEffectView(
                bean as CameraBitmapSource
            )

            CameraState.INSTANCE.completed -> handleOtherBean(bean)
        }
    }

    /**
     * A view is built and registered only when the bean has text. Otherwise the bean gets no view,
     * and getViewFor returns null for it.
     */
    private fun addPhotoEffectView(bean: ThumbnailItem) {
        val imageView = ImageView(context)
        val bounds = bean.bounds
        val width = bounds.width()
        val height = bounds.height()
        imageView.layoutParams = FrameLayout.LayoutParams(width.toInt(), height.toInt())
        val text = bean.text

        if (text != null) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            var newBitmap = bean.thumbnailBitmap
            if (newBitmap != null) {
                // A bitmap wider than the screen is shrunk to screen width. For example, 2160
                // pixels on a 1080 screen gives a factor of 0.5, while narrower bitmaps keep their
                // size.
                val dstWidth = DeviceUtils.getScreenWidth2()
                val scaleToScreen = dstWidth.toFloat() / newBitmap.width
                if (scaleToScreen < 1) {
                    val scaleBitmap = BitmapSaver.scaleBitmap(newBitmap, scaleToScreen)
                    if (scaleBitmap != null) {
                        newBitmap = scaleBitmap
                    }
                }
                imageView.setImageBitmap(newBitmap)
            }
            attachEffectView(imageView, bean)
        }
    }

    /**
     * The image comes from the asset named by text, or from the thumbnail when text is null. The
     * view is attached even when neither yields a bitmap.
     */
    private fun addBitmapEffectView(bean: CameraBitmapSource) {
        val imageView = ImageView(context)
        val rect = bean.bounds
        val width = rect.width()
        val height = rect.height()
        imageView.layoutParams = ViewGroup.LayoutParams(width.toInt(), height.toInt())
        val text = bean.text
        val bitmap = if (text != null) {
            AssetUtils.decodeAssetBitmap(text)
        } else {
            bean.thumbnailBitmap
        }
        if (bitmap != null) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageBitmap(bitmap)
        }
        attachEffectView(imageView, bean)
    }

    /**
     * The hash is recorded before binding so that notifyEditorTouch treats this bean as secondary.
     */
    fun addSecondaryBean(bean: CameraSettings) {
        secondaryBeanIds.add(bean.hash)

        bindBean(bean)
    }

    /**
     * The tag links the view back to its bean, which every selection, drawing and touch path
     * reads. The pre-draw listener waits until the view has a non-zero size, then centers it in
     * the container by translation. For example, a 400 by 200 view in a 1080 by 1080 container
     * gets 340 and 440. Returning true keeps frames drawing while it waits; returning false skips
     * the frame in which it recentered.
     */
    private fun attachEffectView(childView: View, bean: CameraSettings) {
        childView.tag = bean
        mContainerLayout.addView(childView)
        beanViews[bean.hash] = childView
        childView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val width = childView.width
                val height = childView.height
                if (width == 0 || height == 0) {
                    return true
                }
                childView.viewTreeObserver.removeOnPreDrawListener(this)
                val clipRect = getViewRect(mContainerLayout)
                val translateX = (clipRect.width() - width) / 2f
                val translateY = (clipRect.height() - height) / 2f
                childView.translationX = translateX
                childView.translationY = translateY
                childView.requestLayout()
                return false
            }
        })
    }


    /**
     * Turns child clipping off, adds the full-size centered container, and sizes the handles from
     * their drawables, falling back to 20dp if a drawable is missing. A one-shot pre-draw listener
     * runs the first-time fit of all effect views before the first frame.
     */
    private fun initViews() {
        setClipChildren(false)
        val containerLayout = EffectContainerLayout(context)
        val containerLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        containerLayout.setBackgroundColor(transparentColor)
        containerLayoutParams.gravity = Gravity.CENTER
        this.mContainerLayout = containerLayout
        addView(containerLayout, containerLayoutParams)
        containerLayout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                mContainerLayout.viewTreeObserver.removeOnPreDrawListener(this)
                layoutAllEffectViews(true, false, 1f, 1f)
                this@CustomGestureFrameLayout.requestLayout()
                return false
            }

        })
        if (debugEnabled) {
            debugView = ImageView(context).apply {
                setBackgroundColor(Color.RED)
                setContentDescription("testimageview")
                scaleType = ImageView.ScaleType.FIT_XY
                addView(this, LayoutParams(100, 100))
            }
        }
        ContextCompat.getDrawable(context, R.drawable.icon_edit_sticker_size)?.let {
            resizeDrawable = it
            resizeHandleWidth = it.intrinsicWidth
            resizeHandleHeight = it.intrinsicHeight
            resizeHandleRect = Rect(0, 0, resizeHandleWidth, resizeHandleHeight)
        }
        ContextCompat.getDrawable(context, R.drawable.icon_edit_sticker_del)?.let {
            deleteDrawable = it
            deleteHandleWidth = it.intrinsicWidth
            deleteHandleHeight = it.intrinsicHeight
            deleteHandleRect = Rect(0, 0, deleteHandleWidth, deleteHandleHeight)
        }
        // Stroke paint for the selection frame; drawMask switches it to fill and restores it
        // afterwards.
        mPaint = Paint()
        mPaint.run {
            isAntiAlias = true
            color = ResourcesCompat.getColor(resources, R.color.text_bg_color_gray, null)
            strokeWidth = this@CustomGestureFrameLayout.strokeWidth
            style = Paint.Style.STROKE
        }
        tmpRectF = RectF()
        selectionRectF = RectF()
    }

    /**
     * Returns the view's bounds in window coordinates; attachEffectView uses only its width and
     * height.
     */
    private fun getViewRect(view: View): RectF {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        return RectF(left.toFloat(), top.toFloat(), (left + view.width).toFloat(), (top + view.height).toFloat())
    }

    /**
     * Runs from the controller's onDown. A touched view is selected only if its bean is
     * selectable, so touching anything else clears the selection. lastClickView keeps the previous
     * choice.
     */
    private fun updateCurrentClickView() {
        lastClickView = mCurrentClickView
        mCurrentClickView = (mGestureController.touchedView?.tag as? CameraSettings)?.let {
            if (it.isSelectable) {
                mGestureController.touchedView
            } else {
                null
            }
        }
        invalidateView()
    }

    /**
     * Distance between pointers 0 and 1. It is only called on pointer-down or in zoom mode, when a
     * second pointer exists.
     */
    private fun getPointerSpan(event: MotionEvent) = sqrt(
        (event.x - event.getX(1)).toDouble().pow(2.0) + (event.y - event.getY(1)).toDouble().pow(2.0)
    ).toFloat()

    /**
     * Resize-handle drag, which scales and rotates the selected view about its pivot in this
     * layout's coordinates. Scale is the ratio of the finger's new to old distance from the pivot.
     * For example, with the pivot at 500,500, moving from 600,500 to 700,500 doubles the size and
     * gives no rotation. A bean that is not editable returns before lastX and lastY are updated.
     */
    private fun applyGestureTransform(x: Float, y: Float, pointerDown: Boolean) {
        val clickView = mCurrentClickView
        val clickBean = clickView?.tag as? CameraSettings
        if (clickBean != null && !clickBean.isEditable) {
            return
        }

        clickView?.let {
            if (lastX != -1f && lastY != -1f) {
                val pivotX = (it.pivotX + it.translationX) + videoRect.left
                val pivotY = (it.pivotY + it.translationY) + videoRect.top
                val gestureDetector = mGestureController.transform

                val oldDistance = hypot((pivotX - lastX).toDouble(), (pivotY - lastY).toDouble())
                val newDistance = hypot((pivotX - x).toDouble(), (pivotY - y).toDouble())
                val scale = (newDistance / oldDistance).toFloat()
                if (pointerDown) {
                    gestureDetector.syncState(it.matrix)
                }
                gestureDetector.scale(it, scale, pivotX - videoRect.left, pivotY - videoRect.top)
                val oldAngle = atan2((lastY - pivotY).toDouble(), (lastX - pivotX).toDouble())
                val newAngle = atan2(((y - pivotY)).toDouble(), (x - pivotX).toDouble())
                var diff = Math.toDegrees(newAngle - oldAngle)
                // Wraps the angle change into -180..180, so a move from 170 to -170 degrees turns
                // by +20 instead of -340.
                if (diff > 180.0) diff -= 360.0 else if (diff < -180.0) diff += 360.0
                if (diff != 0.0) {
                    gestureDetector.rotate(
                        it, diff.toFloat(), pivotX - videoRect.left, pivotY - videoRect.top
                    )
                }
                invalidateView()
            }
        }

        lastX = x
        lastY = y

    }

    /**
     * Repositions every effect view after videoRect changes. firstLayout fits each view into the
     * rect and centers it. Otherwise each view is shifted by half the change in rect size, then
     * rescaled: directly by the ratios during onLayout, or through the controller after setRatio.
     * A copy of the values is iterated so the map is not read while it is being walked.
     */
    private fun layoutAllEffectViews(
        firstLayout: Boolean,
        isOnLayout: Boolean = false,
        widthRatio: Float = 1f,
        heightRatio: Float = 1f
    ) {
        for (view in ArrayList(beanViews.values)) {
            // Views whose params are not FrameLayout.LayoutParams are skipped entirely.
            val params = view.layoutParams as? LayoutParams ?: continue
            val contentWidth = params.width
            val contentHeight = params.height
            val clipWidth = videoRect.width()
            val clipHeight = videoRect.height()
            if (!firstLayout) {
                if (ratioType == 1) {
                    var containerWidth = clipWidth.toFloat()
                    val oldClipWidth = containerWidth / widthRatio
                    // Half the size change keeps the view's place relative to the center. For
                    // example, a width going from 720 to 1080 (ratio 1.5) adds 180 to
                    // translationX.
                    view.translationX += ((containerWidth - oldClipWidth) / 2.0f)
                    val containerHeight = clipHeight.toFloat()
                    val oldClipHeight = containerHeight / heightRatio
                    view.translationY += ((containerHeight - oldClipHeight) / 2.0f)

                    if (isOnLayout) {
                        // During onLayout the scale factors are multiplied per axis, so unequal
                        // width and height ratios stretch the view.
                        view.scaleX = view.scaleX * widthRatio
                        view.scaleY = view.scaleY * heightRatio
                    } else {
                        // After simplification the factor is containerWidth times newScale over
                        // the scaled width. A view whose scaled width or height was within 2
                        // pixels of the old clip is resized so its width equals containerWidth;
                        // any other view gets a factor of 1 and keeps its size. containerWidth is
                        // the larger of the clip width and the clip height times the view's
                        // aspect.
                        val originWidth = baseVideoRect.width().toFloat()
                        val scaleBasedOnWidth = originWidth / view.width.toFloat()
                        val scaledWidth = view.width * view.scaleX
                        val scaledHeight = view.height * view.scaleY
                        val fittedWidth = containerHeight * (scaledWidth / scaledHeight)
                        if (!(fittedWidth < containerWidth)) {
                            containerWidth = fittedWidth
                        }
                        var newScale = 1.0f
                        if (abs(oldClipWidth - scaledWidth) > 2.0f && abs(oldClipHeight - scaledHeight) > 2.0f) {
                            newScale = scaledWidth / containerWidth
                        }
                        val ratio = (((scaleBasedOnWidth *
                                (containerWidth / baseVideoRect.width())) * newScale) / view.scaleX)
                        val pivotX = view.pivotX + view.translationX
                        val pivotY = view.pivotY + view.translationY
                        val gestureDetector = mGestureController.transform
                        gestureDetector.syncState(view.matrix)
                        gestureDetector.scale(view, ratio, pivotX, pivotY)
                    }
                    continue
                }
                val clipWidthF = clipWidth.toFloat()
                val oldClipWidth = clipWidthF / widthRatio
                view.translationX += ((clipWidthF - oldClipWidth) / 2.0f)
                val clipHeightF = clipHeight.toFloat()
                val oldClipHeight = clipHeightF / heightRatio
                view.translationY += ((clipHeightF - oldClipHeight) / 2.0f)
                if (isOnLayout) {
                    view.scaleX = view.scaleX * widthRatio
                    view.scaleY = view.scaleY * heightRatio
                } else {
                    // Worked example: a clip going from 1000 by 1000 to 500 by 1000 gives 2000
                    // here and 0.5 below. For an unrotated 500 by 250 view, the fraction of the
                    // old clip it covers is 0.5 and the limiting factor is min(2, 8) = 2, so the
                    // final scale is 0.5 times 2 times 0.5, which is 0.5.
                    val scaleBasedOnWidth = oldClipWidth / clipWidthF * clipHeightF
                    val scaleBasedOnHeight = clipWidthF / oldClipWidth
                    var scaleWidth = (view.width * view.scaleX)
                    var scaleHeight = (view.height * view.scaleY)
                    val diagonalScale = hypot(scaleWidth, scaleHeight)
                    // A rotated view is measured by its diagonal
                    if (view.rotation != 0.0f) {
                        scaleWidth = diagonalScale
                        scaleHeight = scaleWidth
                    }
                    val rotationScales = max(scaleWidth / oldClipWidth, scaleHeight / oldClipHeight)
                    val widthRatioScaled = min(oldClipWidth / scaleWidth, scaleBasedOnWidth / scaleHeight)
                    val finalScale = scaleBasedOnHeight * (widthRatioScaled * rotationScales)
                    val pivotX = view.pivotX + view.translationX
                    val pivotY = view.pivotY + view.translationY
                    val gestureDetector = mGestureController.transform
                    gestureDetector.syncState(view.matrix)
                    gestureDetector.scale(view, finalScale, pivotX, pivotY)
                }
            } else {
                // Fit the content inside the video rect and center it
                val contentRatio = contentWidth.toFloat() / contentHeight
                var fitWidth = clipWidth.toFloat()
                var fitHeight = fitWidth / contentRatio
                if (fitHeight.toInt() > clipHeight) {
                    fitHeight = clipHeight.toFloat()
                    fitWidth = fitHeight * contentRatio
                }
                view.translationX = (videoRect.width() / 2 - contentWidth / 2).toFloat()
                view.translationY = (videoRect.height() / 2 - contentHeight / 2).toFloat()
                view.scaleX = fitWidth / contentWidth
                view.scaleY = fitHeight / contentHeight
                (view.tag as? CameraSettings)?.hash
            }
        }

        // Resyncs the controller with the selected view's matrix so the next gesture starts from
        // the transform set above.
        mCurrentClickView?.let { view ->
            view.matrix?.let { matrix ->
                mGestureController.transform.apply {
                    syncState(matrix)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Moves the rect so that its center turns by degrees around x,y, without rotating the rect
     * itself. atan only covers -90..90, so 180 is added when the center lies left of x to restore
     * the quadrant. For example, a center 100 to the right of x turned 90 degrees ends 100 below
     * y. Offsets are truncated to whole pixels.
     */
    private fun rotateRectAround(x: Float, y: Float, rect: Rect, degrees: Float) {
        val pivotX = rect.centerX().toFloat()
        val pivotY = rect.centerY().toFloat()
        val distance = hypot((x - pivotX).toDouble(), (y - pivotY).toDouble())
        val angle = atan(((pivotY - y) / (pivotX - x)).toDouble())
        val orientation = Math.toRadians((if (pivotX < x) degrees + 180f else degrees).toDouble()) + angle
        val offsetX = distance * cos(orientation)
        val offsetY = distance * sin(orientation)
        rect.offset((x + offsetX).toFloat().minus(pivotX).toInt(), (y + offsetY).toFloat().minus(pivotY).toInt())
    }

    // Dims the area outside the video rect
    private fun drawMask(canvas: Canvas) {
        // Uses screen size rather than view size. The top strip ends at screenWidth - left and the
        // right strip ends at screenHeight - top, so both assume videoRect is centered.
        val screenHeight = ScreenMetrics.height()
        val screenWidth = ScreenMetrics.width()
        val prevColor = mPaint.color
        val prevStyle = mPaint.style

        mPaint.color = maskColor
        mPaint.style = Paint.Style.FILL

        val left = videoRect.left.toFloat()
        val top = videoRect.top.toFloat()
        val right = videoRect.right.toFloat()
        val bottom = videoRect.bottom.toFloat()

        // left
        canvas.drawRect(0f, 0f, left, bottom, mPaint)
        // top
        canvas.drawRect(left, 0f, screenWidth - left, top, mPaint)
        // right
        canvas.drawRect(right, top, screenWidth.toFloat(), screenHeight - top, mPaint)
        // bottom
        canvas.drawRect(0f, bottom, right, screenHeight.toFloat(), mPaint)

        mPaint.color = prevColor
        mPaint.style = prevStyle
    }

    /**
     * Children draw first, then the mask over them, then the selection frame and handles on top of
     * both.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawMask(canvas)
        mPaint.style = Paint.Style.STROKE
        canvas.clipRect(0, 0, width, height)
        hasVisibleClickView = false
        mCurrentClickView?.takeIf { it.visibility == VISIBLE }?.let {
            hasVisibleClickView = true
            val translationX = videoRect.left + it.x
            val translationY = videoRect.top + it.y
            val rotation = it.rotation
            val scaleX = it.scaleX
            val scaleY = it.scaleY
            val pivotX = it.pivotX + translationX
            val pivotY = it.pivotY + translationY

            // Padding is added before scaling, so it is scaled too. For example, a 100-wide bitmap
            // view padded by 20dp each side at scale 2 gets a frame 2 times (100 + 40dp) wide.
            selectionRectF.set(it.left.toFloat(), it.top.toFloat(), it.right.toFloat(), it.bottom.toFloat())
            if (it.tag is CameraBitmapSource) {
                scaleRect(selectionRectF, dp20)
            } else {
                scaleRect(selectionRectF, dp1)
            }
            selectionRectF.offset(translationX, translationY)
            val saveCount = canvas.save()
            // The frame and handles are drawn under this rotation, but the handle rects keep
            // unrotated values until rotateRectAround runs after the restore.
            canvas.rotate(rotation, pivotX, pivotY)
            expandRectByScale(selectionRectF, scaleX, scaleY)
            canvas.drawRect(selectionRectF, mPaint)
            val beanViewTag = (it.tag as? CameraSettings)
            deleteDrawable?.let { d ->
                if (beanViewTag?.isEditable == true) {
                    // The delete handle is centered on the frame's top-left corner and is drawn
                    // only for editable beans.
                    deleteHandleRect.set(
                        selectionRectF.left.toInt() - deleteHandleWidth / 2, selectionRectF.top.toInt() - deleteHandleHeight / 2,
                        selectionRectF.left.toInt() + deleteHandleWidth / 2, selectionRectF.top.toInt() + deleteHandleHeight / 2,
                    )
                    d.bounds = deleteHandleRect
                    d.draw(canvas)
                }
            }
            // The resize handle is centered on the bottom-right corner and needs both a scalable
            // and an editable bean.
            if (isEditableView(it) && beanViewTag?.isEditable == true) {
                resizeDrawable?.let { s ->
                    resizeHandleRect.set(
                        selectionRectF.right.toInt() - resizeHandleWidth / 2, selectionRectF.bottom.toInt() - resizeHandleHeight / 2,
                        selectionRectF.right.toInt() + resizeHandleWidth / 2, selectionRectF.bottom.toInt() + resizeHandleHeight / 2,
                    )
                    s.bounds = resizeHandleRect
                    s.draw(canvas)
                }
            }
            canvas.restoreToCount(saveCount)
            // Moves the stored handle rects to where the rotated canvas drew them, so onTouchEvent
            // tests the positions the user sees.
            rotateRectAround(pivotX, pivotY, deleteHandleRect, rotation)
            rotateRectAround(pivotX, pivotY, resizeHandleRect, rotation)
        }
    }

    /**
     * Works on a copy so the stored handle rect is not grown.
     */
    private fun isPointInInflatedRect(rect: Rect, padding: Int, x: Int, y: Int): Boolean =
        inflate(Rect(rect), padding).contains(x, y)

    private fun inflate(rect: Rect, dx: Int): Rect = rect.apply {
        rectCenterExpansion(dx)
    }

    private fun scaleRect(rect: RectF, scale: Float): RectF = rect.apply {
        rectCenterExpansion(scale)
    }

    /**
     * Grows or shrinks the rect evenly about its center. For example, width 100 with sw 1.5 moves
     * each side out by 25, giving 150.
     */
    private fun expandRectByScale(rect: RectF, sw: Float, sh: Float) {
        val w = rect.width()
        val h = rect.height()
        val dx = w * (sw - 1) / 2
        val dy = h * (sh - 1) / 2
        rect.left -= dx
        rect.right += dx
        rect.top -= dy
        rect.bottom += dy
    }

    /**
     * The bean's scalable flag decides both the resize handle and whether the controller treats
     * the view as touchable.
     */
    private fun isEditableView(view: View?): Boolean = (view?.tag as? CameraSettings)?.isScalable ?: false

    /**
     * The view stays in the container and in beanViews. The bean gets quality 1, the edit listener
     * is told, and the view becomes GONE, which also stops draw from framing it. Beans that are
     * not editable are ignored.
     */
    private fun removeCurrentEffect() {
        val effectBean = mCurrentClickView?.tag as? CameraSettings ?: return
        if (!effectBean.isEditable) {
            return
        }
        effectBean.quality = 1
        onEffectEditListener?.onItemSelected(effectBean)
        mCurrentClickView?.visibility = GONE
        invalidateView()
    }

    /**
     * INVISIBLE keeps the view's layout space; the selection frame also disappears because draw
     * requires VISIBLE.
     */
    fun hideBeanView(bean: CameraSettings) {
        beanViews[bean.hash]?.let {
            it.visibility = View.INVISIBLE
            invalidateView()
        }
    }

    private fun setupDefaults() {
    }

    /**
     * When the type changes, the layout first resets to defaultRatio so that the following
     * setRatio rescales views from the default layout.
     */
    fun setRatioType(
        ratioType: Int,
        ratio: AspectRatio = this.ratio,
        isCopy: Boolean = false,
        forceRatio: Boolean = false
    ) {
        if (ratioType != this.ratioType) {
            setRatio(defaultRatio, isCopy = true)
        }
        this.ratioType = ratioType
        setRatio(ratio, true, forceRatio)
    }

    /**
     * Returns at once if the ratio is equal to the current one. Id 1 maps to defaultRatio unless
     * forceRatio is true. The old size is read before layoutContainer so the views can be rescaled
     * by the new-to-old ratio of each side.
     */
    fun setRatio(
        ratio: AspectRatio = defaultRatio,
        isCopy: Boolean = false,
        forceRatio: Boolean = false
    ) {
        if (this.ratio == ratio) {
            return
        }
        mNeedClipChildView = true
        previousRatio = this.ratio
        this.ratio = if (!forceRatio && ratio.id == 1) defaultRatio else ratio
        val oldWidth = videoRect.width()
        val oldHeight = videoRect.height()
        layoutContainer(width, height)
        layoutAllEffectViews(
            false, false, videoRect.width() / oldWidth.toFloat(),
            videoRect.height() / oldHeight.toFloat()
        )
        requestLayout()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

    }

    /**
     * Pointer-down enters zoom mode; moves in zoom mode report pinch scale to
     * gestureScaleListener. ACTION_DOWN checks the resize handle first, then the delete handle.
     * Zoom moves are not consumed, so the controller sees them too.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (prohibitEditing) {
            return super.onTouchEvent(event)
        }
        val x = event.x
        val y = event.y
        val pointerAction = event.action and MotionEvent.ACTION_MASK
        var done = false

        when (pointerAction) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                touchMode = modeZoom
                lastSpan = -1f
                initialSpan = getPointerSpan(event)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                touchMode = modeDrag
            }

            MotionEvent.ACTION_DOWN -> {
                touchMode = modeDrag
                if (hasVisibleClickView) {
                    // A hit on the resize handle starts a drag, so this and later events skip the
                    // controller.
                    if (isEditableView(mCurrentClickView) && isPointInInflatedRect(resizeHandleRect, touchSlop, x.toInt(), y.toInt())) {
                        dragging = true
                        lastX = -1f
                        lastY = -1f
                    } else if (isPointInInflatedRect(deleteHandleRect, touchSlop, x.toInt(), y.toInt())) {
                        removeCurrentEffect()
                    }

                }
                mNeedClipChildView = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchMode == modeZoom) {
                    val newSpan = getPointerSpan(event)
                    val ratio = newSpan / initialSpan
                    if (lastSpan != -1f) {
                        gestureScaleListener?.onScaleChanged(ratio, lastSpan - ratio)
                    }
                    lastSpan = ratio
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // dragging is cleared before the check below, so the final up of a drag still
                // reaches the controller.
                if (dragging) dragging = false
                mNeedClipChildView = true
                initialSpan = 1f
                gestureScaleListener?.onScaleEnd()
                invalidateView()
            }
        }
        if (dragging) {
            applyGestureTransform(x, y, event.action == MotionEvent.ACTION_DOWN)
            done = true
        }
        return if (!done) {
            mGestureController.onTouch(this, event)
        } else {
            true
        }
    }

    /**
     * Fits the ratio into width by height and centers it horizontally. For example, 1080 by 1920
     * with ratio 1 gives a 1080 by 1080 area with top 0 for a standard ratio, or top 420
     * otherwise. A negative ratio keeps the full size. The container's frame is set directly for
     * now, and its params are set for the next layout pass.
     */
    private fun layoutContainer(width: Int, height: Int) {
        var contentWidth = width
        var contentHeight = height

        val desiredAspectRatio = ratio.ratio
        if (!(desiredAspectRatio < 0)) {
            if (width.toFloat() / height.toFloat() > desiredAspectRatio) {
                // container is wider than aspect ratio:
                // reduce actual width to match ratio
                contentWidth = (height.toFloat() * desiredAspectRatio).toInt()
            } else {
                // container is narrower than aspect ratio:
                // reduce actual height to match ratio
                contentHeight = (width.toFloat() / desiredAspectRatio).toInt()
            }
        }
        val left = (width - contentWidth) / 2
        val isStandard = AspectRatios.isStandardRatio(desiredAspectRatio)
        val cropPadding = if (isStandard) {
            0
        } else {
            (height - contentHeight) / 2
        }
        videoRect.set(left, cropPadding, left + contentWidth, cropPadding + contentHeight)

        mContainerLayout.top = cropPadding
        mContainerLayout.bottom = cropPadding + contentHeight
        mContainerLayout.left = left
        mContainerLayout.right = left + contentWidth
        val params = mContainerLayout.layoutParams as LayoutParams
        params.width = contentWidth
        params.height = contentHeight
        params.gravity = if (isStandard) Gravity.TOP else Gravity.CENTER
    }

    /**
     * Runs only on a size change or when needsLayout is set. An old width of -1 (MATCH_PARENT,
     * before any layout) or needsLayout triggers the first-time fit and records baseVideoRect;
     * otherwise the views are rescaled by the new-to-old size ratios. The requested layout stops
     * here on its next pass unless the size changed again.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed || needsLayout) {
            val oldLP = mContainerLayout.layoutParams as LayoutParams
            val oldWidth = oldLP.width
            val oldHeight = oldLP.height

            layoutContainer(right - left, bottom - top)
            val lp = mContainerLayout.layoutParams as LayoutParams
            val width = lp.width
            val height = lp.height
            if (oldWidth == -1 || needsLayout) {
                needsLayout = false
                layoutAllEffectViews(true, true, 1f, 1f)
                baseVideoRect.set(videoRect)
            } else layoutAllEffectViews(false, true, width / oldWidth.toFloat(), height / oldHeight.toFloat())
            requestLayout()
        }
    }

    override fun getVideoRect(): Rect {
        return videoRect
    }

    /**
     * The first EffectBitmapRenderer bean sets the default aspect as bounds width over height.
     * Because ratio may be the same object, the current ratio can change too, and the forced
     * layout applies it. Primary beans are bound first, then secondary ones.
     */
    fun setEffectBeans(primaryBeans: AdBeanList, secondaryBeans: AdBeanList) {
        this.primaryBeans = primaryBeans
        this.secondaryBeans = secondaryBeans

        if (primaryBeans.getItems().size > 0) {
            val firstItem = primaryBeans.getItems().firstOrNull {
                it is EffectBitmapRenderer
            } as? EffectBitmapRenderer
            firstItem?.let {
                val width = it.bounds.width()
                val height = it.bounds.height()
                val ratio = width / height
                defaultRatio.ratio = ratio
            }
        }

        this.primaryBeans?.getItems()?.forEach { bean ->
            primaryBeanIds.add(bean.hash)
            bindBean(bean)
        }

        beanIndex = 0
        this.secondaryBeans?.getItems()?.forEach { bean ->
            addSecondaryBean(bean)
        }
        needsLayout = true
        requestLayout()
    }

    /**
     * Runs after the controller's up or cancel. A selected primary bean is reported through
     * onItemDown and a secondary one through onItemUp. With nothing selected, onTouchMove gets the
     * event, and a selected bean in neither list is not reported.
     */
    fun notifyEditorTouch(event: MotionEvent) {
        val clickView = mCurrentClickView
        if (clickView != null) {
            val editorBean = clickView.tag as? CameraSettings
            if (editorBean != null) {
                val hash = editorBean.hash
                if (primaryBeanIds.contains(hash)) {
                    onEffectSelectListener?.onItemDown(editorBean)
                } else if (secondaryBeanIds.contains(hash)) {
                    onEffectSelectListener?.onItemUp(editorBean)
                }
            }
        } else {
            onEffectSelectListener?.onTouchMove(event)
        }

        if (debugEnabled) {
            val editBean = currentEditorBean
            if (editBean != null) {
                debugView?.let { imageView ->
                    if (editBean is EffectBitmapRenderer) {
                        val newBitmap = editBean.renderBitmap(this)
                        newBitmap?.let {
                            imageView.run {
                                layoutParams.width = videoRect.width() / 3
                                layoutParams.height = videoRect.height() / 3
                                setImageBitmap(it)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getController(): GestureController = mGestureController

    /**
     * Rotation and zoom are enabled with a minimum zoom of 0.5. isTouchable uses the scalable flag
     * for a non-null view and falls back to the default check for null. onDown updates the
     * selection after the listener's own handling, and any state change redraws the frame.
     */
    private fun initGestureController() {
        val controller = EffectGestureController(mContainerLayout)
        mGestureController = controller
        controller.settings.setRotationEnabled(true).setZoomEnabled(true).setFitMethod(Settings.Fit.INSIDE).setBoundsType(Settings.Bounds.INSIDE).setMinZoom(0.5f).setMaxZoom(0f).setImage(1, 1)
            .enableGestures()
        controller.setOnGesturesListener(object : EffectGestureListener() {
            override fun isTouchable(view: View?): Boolean {
                return view?.let { isEditableView(view) } ?: super.isTouchable(view)
            }

            override fun onUpOrCancel(event: MotionEvent) {
                super.onUpOrCancel(event)
                notifyEditorTouch(event)
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return super.onScroll(e1, e2, distanceX, distanceY)
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                onSingleTapHook()
                return super.onSingleTapUp(event)
            }

            override fun onDoubleTap(event: MotionEvent): Boolean {
                onDoubleTapHook()
                return super.onDoubleTap(event)
            }

            override fun onDown(event: MotionEvent) {
                super.onDown(event)
                updateCurrentClickView()
            }
        })
        controller.addOnStateChangeListener(object : GestureController.OnStateChangeListener {
            override fun onStateReset(oldState: State, state: State) {
                invalidateView()
            }
            override fun onStateChanged(state: State) {
                invalidateView()
            }
        })
    }

    fun invalidateView() {
        invalidate()
    }

    /**
     * Selects only a different, selectable effect. A null or unselectable effect leaves the
     * current selection unchanged, and a redraw happens only when the selection changed.
     */
    fun selectEffect(effect: CameraSettings?) {
        val view = getViewFor(effect)
        if (mCurrentClickView != view && effect?.isSelectable == true) {
            mCurrentClickView = view
        } else return

        invalidate()
    }
}
