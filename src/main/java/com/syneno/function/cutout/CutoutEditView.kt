/*
 * An image-cutout editor view. Finger strokes are recorded as PathBean entries and painted into an
 * offscreen mask bitmap, editBitmap, and dispatchDraw composites the source image through that
 * mask with Porter-Duff modes, giving a cutout, a tinted overlay or a white-on-black mask. Three
 * matrices are panned and zoomed together by the gesture detectors: originMatrix for the source
 * image, currentMatrix for the mask and antMatrix for the outline points. Each finished pan or
 * zoom is sent to the listener and kept as lastState. An outline given as packed integer points
 * becomes paths animated as marching ants on a view-sized overlay. setOriginBitmap must come
 * first, since fitToBitmap creates the mask and overlay once the view is measured, and redrawPaths
 * replays the whole stroke list whenever strokes, edge mask or mode change.
 */
package com.syneno.function.cutout

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R

import unnamed.Action
import unnamed.AppHelper
import unnamed.Result

/**
 * A FrameLayout that is also its own gesture and scale listener, so one onTouchEvent feeds both
 * detectors and the brush logic.
 */
class CutoutEditView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null,
    def: Int = 0
) : FrameLayout(
    context, attr, def
),
    GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Held so that a new outline animation, cancelAnimation, switchEditMode and release can stop
     * the running one.
     */
    private var percentAnimator: Animator? = null

    //animator
    private fun startPercentageAnimation() {
        // Cancelling first keeps at most one animator updating dashScale, instead of adding
        // another on each setEdgePoints call.
        this.percentAnimator?.cancel()
        val percentAnimator = ObjectAnimator.ofFloat(this, "percentage", 0f, 1f)
        // The work happens in this listener: each frame moves dashScale through 0..1 and
        // re-renders the outline into the overlay, so the dashes crawl along the edge.
        percentAnimator.addUpdateListener { valueAnimator ->
            val percentage = valueAnimator.animatedValue as Float
            dashScale = percentage
            drawEdgePaths()
            invalidate()
        }
        percentAnimator.duration = 500
        // -1 is ValueAnimator.INFINITE, so the loop runs until cancelled, one dash period per 500
        // ms.
        percentAnimator.repeatCount = -1
        percentAnimator.interpolator = LinearInterpolator()
        this.percentAnimator = percentAnimator
        percentAnimator.start()
    }

    fun cancelAnimation() {
        percentAnimator?.cancel()
    }

    /**
     * Callbacks out of the view: onAction carries a new stroke or a finished pan/zoom state,
     * onTouchMove and onTouchEnd follow the drawing finger, onOriginToggled follows single taps,
     * onModeChanged follows switchEditMode.
     */
    interface CutoutEditListener {
        fun onAction(action: Action<Any>)
        fun onTouchMove(x: Float, y: Float)
        fun onTouchEnd()
        fun onOriginToggled(isOrigin: Boolean)
        fun onModeChanged(mode: String)
    }

    private var listener: CutoutEditListener? = null

    /**
     * Draws editBitmap in dispatchDraw; its xfermode is DST_IN or SRC_IN only during that draw and
     * is reset to null afterwards.
     */
    private var bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    //路径画笔
    var mBrushPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Brush Item Menu
     * */
    var editMode: String = "edit_mode_brush"
        private set

    /**
     * Stored in each new stroke; "brush_mode_auto" makes redrawPaths close and fill a brush stroke
     * instead of tracing it.
     */
    var brushMode = "brush_mode_auto"
        set(value) {
            if (value != field) {
                field = value
            }
        }

    /**
     * Size in slider steps; the pixel width is brushWidth * baseStrokeScale, divided by totalScale
     * so the stroke looks the same size at any zoom.
     */
    private var brushWidth = 50

    /**
     * Only read by restoreLastProgress, which copies it back into brushWidth.
     */
    var lastProgress = 50

    /**
     * Brush Result
     * */
    //畫筆
    private var currentPath = Path()

    //存储Bean
    private val pathList: ArrayList<PathBean> = ArrayList()

    /**
     * Set through setIsEditMode; when true, lifting the finger in auto brush mode replays all
     * paths so the new stroke is closed and filled. hasTouchedScreen returns this flag.
     */
    private var isEnterEditMode = false

    //原始图片路径边界
    private val edgePoints = ArrayList<List<Int>>()
    /**
     * Screen-space paths rebuilt from edgePoints through antMatrix after every pan, zoom or new
     * point list; each list in edgePoints is a flat x0, y0, x1, y1 run.
     */
    private val edgePaths = ArrayList<Path>()

    // Origin
    private var originMatrix = Matrix()
    /**
     * Source image; originMatrix places it in the view, and its pixel grid is the space of each
     * PathBean's left, top, right and bottom.
     */
    private var originBitmap: Bitmap? = null
    /**
     * Optional mask that redrawPaths applies with DST_IN to strokes whose isBrush() is true,
     * positioned in editBitmap by edgeMatrix.
     */
    private var originEdgeBitmap: Bitmap? = null
    private var edgeMatrix = Matrix()
    /**
     * Maps edgePoints to the screen; reset by fitToBitmap, then moved by the same pans and zooms
     * as the other two matrices.
     */
    private var antMatrix = Matrix()

    //Float Brush
    private var circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Tiles the grid drawable set up in initView, painted behind previews while backgroundMatrix
     * is null.
     */
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val transparentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Holds the grid bitmap from initView until setBgBitmap replaces it; dispatchDraw draws it
     * directly only once backgroundMatrix is set.
     */
    private var backgroundBitmap: Bitmap? = null
    private var backgroundMatrix: Matrix? = null
    /**
     * 0.4 * 255 truncates to 102, so the original shows at about 40% opacity when a single tap
     * turns it on.
     */
    private val ghostPaint = Paint().apply {
        alpha = (0.4 * 255).toInt()
    }

    /**
     * Solid white base under the dashed ant line; switchEditMode resets both widths to one dp.
     */
    private var edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = hairlineWidth
    }

    private var antPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ResourceUtils.getColor(R.color.cutout_ant_line)
        style = Paint.Style.STROKE
        strokeWidth = hairlineWidth
    }

    //cutout图片
    private var editBitmap: Bitmap? = null
    /**
     * Canvas into editBitmap, the stroke mask at fitted-screen resolution; live strokes and
     * redrawPaths both paint here.
     */
    private var editCanvas: Canvas? = null

    //resultBitmap
    private var resultBitmap: Bitmap? = null
    /**
     * Canvas into resultBitmap, a view-sized overlay holding only the outline; switchEditMode and
     * drawEdgePaths wipe it.
     */
    private var previewCanvas: Canvas? = null

    /**
     * Fraction 0..1 from the animator that sets the dash phase.
     */
    private var dashScale: Float = 1f
    private var dashWidth: Float = defaultDashWidth
    /**
     * Places editBitmap in the view: no scale at fit, since the mask is already at screen
     * resolution, shifted one pixel up-left for its margin, then panned and zoomed with the
     * others.
     */
    private var currentMatrix: Matrix = Matrix()

    /**
     * CLEAR wipes mask pixels for the eraser, DST_IN keeps the destination only where the source
     * is opaque, SRC_IN keeps the source only where the destination is opaque, and DST_ATOP lets
     * brush strokes add to the mask.
     */
    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val xferMode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private val sourceXferMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val destATopMode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
    private val destOver = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)

    //上一次状态
    private var lastState: Result<*, *>? = null

    //是否显示圈
    private var isShowCircle: Boolean = false

    //缩放比例
    private var currentScale: Float = 1f
    /**
     * Scale factor of the latest pinch step, read by scaleMatrices to shrink the live stroke width
     * in step with the zoom.
     */
    private var lastScale = 1f
    /**
     * Zoom relative to the fitted view, held near 0.2..5 by onScale and reset to 1 by fitToBitmap.
     */
    private var totalScale: Float = 1f

    // 2: cutout, 3: transparent background, 4: black background for saving
    private var viewMode = 2

    /**
     * Fit offset plus all panning since the fit; setOriginBitmap reads it right after fitting,
     * when it equals the fit offset.
     */
    private var translateX = 0f
    private var translateY = 0f
    private var fitOffsetX = 0f
    private var fitOffsetY = 0f

    /**
     * Brush Util Method
     * */
    private var touchX = 0f
    private var touchY = 0f

    /**
     * Bounds of the finger positions in view pixels, with 0 meaning unset, so a real coordinate of
     * 0 also counts as unset; ACTION_UP shifts them by the pan done during the gesture.
     */
    private var minX = 0f
    private var maxX = 0f
    private var minY = 0f
    private var maxY = 0f

    /**
     * Brush Matrix Method
     * */
    private var savedMinX: Float = 0f
    /**
     * Copy of the bounds taken on each stroke move; switchEditMode copies it back, dropping any
     * pan shift applied since.
     */
    private var savedMinY: Float = 0f
    private var savedMaxX: Float = 0f
    private var savedMaxY: Float = 0f

    /**
     * Previous finger position, used by updateStroke as the curve control point.
     */
    private var lastFx = 0f
    private var lastFy = 0f

    /**
     * Pan accumulated during the current gesture, added to the bounds on ACTION_UP and then
     * zeroed.
     */
    private var scrollDistanceX = 0f
    private var scrollDistanceY = 0f
    /**
     * Position of the latest ACTION_DOWN, copied into lastFx/lastFy by the masked ACTION_DOWN
     * branch.
     */
    private var pointX = 0f
    private var pointY = 0f

    //是否开始绘制路径
    private var isBrushMove = true

    // 0 while a single finger draws, 1 once a second pointer went down
    private var multiTouchState = 0
    /**
     * Set when a pan or pinch happens; ACTION_UP then snapshots the matrices and clears it.
     */
    private var isScroll = false
    /**
     * True from the down to the up of a double tap's second touch, so the scale detector is not
     * fed that gesture.
     */
    private var disableScale = false

    /**
     * Draws the original faintly beneath the mask; toggled by single taps and set by
     * switchEditMode.
     */
    private var isShowOriginDrawble: Boolean = false

    /**
     * True while a finger draws, so the brush circle follows the finger instead of sitting at the
     * view centre.
     */
    private var isTouchedScreen: Boolean = false

    private var gestureDetector: GestureDetector? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null

    init {
        initView()
    }

    /**
     * Fits the bitmap by its longer side: a landscape or square image is scaled to the view width,
     * a portrait one to the view height, then centred; the offset is 0 on an axis where the scaled
     * image does not fit.
     */
    fun setBgBitmap(bitmap: Bitmap) {
        backgroundBitmap = bitmap
        val m = Matrix()
        val scaleFactor: Float
        val offsetX: Float
        val offsetY: Float

        // For example, a 2000x1000 image in a 1080x1920 view gets scale 0.54, height 540 and
        // offsetY (1920 - 540) / 2 = 690.
        scaleFactor =
            if (bitmap.width >= bitmap.height) width.toFloat() / bitmap.width else height.toFloat() / bitmap.height
        offsetX = if (width > bitmap.width * scaleFactor) (width - bitmap.width * scaleFactor) / 2f else 0f
        offsetY = if (height > bitmap.height * scaleFactor) (height - bitmap.height * scaleFactor) / 2f else 0f
        m.postScale(scaleFactor, scaleFactor)
        m.postTranslate(offsetX, offsetY)
        backgroundMatrix = m
        postInvalidate()
    }

    /**
     * Resets zoom and the outline matrix at once, then defers the fit to the message queue so
     * width and height are measured; does nothing without originBitmap.
     */
    fun fitToBitmap() {
        val bitmap = originBitmap ?: return
        totalScale = 1f
        antMatrix.reset()
        post(object : Runnable {
            override fun run() {
                val matrix = originMatrix
                val scaleFactor: Float
                val offsetX: Float
                val offsetY: Float

                // Fit-inside scale, the smaller of the two ratios: a 3000x4000 image in a
                // 1080x1920 view gives min(0.36, 0.48) = 0.36, a 1080x1440 area, and offsets 0 and
                // (1920 - 1440) / 2 = 240.
                scaleFactor =
                    if (width.toFloat() / bitmap.width <= height.toFloat() / bitmap.height) width.toFloat() / bitmap.width else height.toFloat() / bitmap.height
                offsetX = if (width > bitmap.width * scaleFactor) (width - bitmap.width * scaleFactor) / 2f else 0f
                offsetY = if (height > bitmap.height * scaleFactor) (height - bitmap.height * scaleFactor) / 2f else 0f

                translateX = offsetX
                translateY = offsetY
                fitOffsetX = offsetX
                fitOffsetY = offsetY
                currentScale = scaleFactor
                matrix.setScale(scaleFactor, scaleFactor)
                matrix.postTranslate(offsetX, offsetY)

                // The mask is allocated once, two pixels larger than the fitted image for a
                // one-pixel margin; later fits reuse the first size.
                if (editBitmap == null) {
                    editBitmap = Bitmap.createBitmap(
                        (bitmap.width * scaleFactor).toInt() + 2,
                        (bitmap.height * scaleFactor).toInt() + 2,
                        Bitmap.Config.ARGB_8888
                    )
                    editBitmap?.let {
                        editCanvas = Canvas(it)
                    }
                }
                // View-sized overlay for the outline, likewise created only once.
                if (resultBitmap == null) {
                    resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    resultBitmap?.let {
                        previewCanvas = Canvas(it)
                    }
                }
                // The mask is already at fitted-screen resolution, so currentMatrix only
                // translates, one pixel back to cover the margin.
                currentMatrix.setScale(1f, 1f)
                currentMatrix.postTranslate(offsetX - 1f, offsetY - 1f)
                redrawPaths()
            }
        })
    }

    private fun initView() {
        setWillNotDraw(false)
        // With hardware acceleration on, the layer type is switched to software, so this view's
        // saveLayer and xfermode compositing are rendered in software.
        if (isHardwareAccelerated) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        gestureDetector = GestureDetector(context, this)
        gestureDetector!!.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                return true
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                return true
            }

            // Flags the second touch of a double tap from down to up, which onTouchEvent uses to
            // keep the scale detector out of it.
            override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                when (e?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        disableScale = true
                    }
                    MotionEvent.ACTION_UP -> {
                        disableScale = false
                    }
                }
                return true
            }
        })
        scaleGestureDetector = ScaleGestureDetector(context, this)

        mBrushPaint.apply {
            style = Paint.Style.STROKE
            // DST_ATOP adds the stroke's coverage to the mask and keeps the colour already there
            // where strokes overlap.
            strokeWidth = brushWidth * baseStrokeScale
            color = ResourceUtils.getColor(R.color.cutout_brush_paint)
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            xfermode = destATopMode
        }

        circlePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = 5f
            color = Color.WHITE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        backgroundPaint.apply {
            // The grid bitmap becomes both the tiled shader and backgroundBitmap; with
            // backgroundMatrix still null, dispatchDraw paints the tiled rect.
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.gird_bg_cutout_preview)
            backgroundBitmap = bitmap
            backgroundBitmap?.let {
                shader = BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        }

        transparentPaint.apply {
            color = Color.TRANSPARENT
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Rebuilds the mask from pathList: wipe, paint strokes whose isBrush() is true, trim them with
     * the edge bitmap, then paint the rest on top so the trim leaves them alone. Drawing the
     * second group before the DST_IN step would let the edge bitmap cut them too.
     */
    private fun redrawPaths() {
        //绘制编辑边界
        mBrushPaint.xfermode = clearMode
        // With CLEAR set, drawPaint wipes every pixel of the mask.
        editCanvas?.drawPaint(mBrushPaint)

        val autoBrushes = pathList.filter { it.isBrush() }

        for (p in autoBrushes) {
            editCanvas?.apply {
                val path = p.path
                if (p.editMode == "edit_mode_brush" && p.brushMode == "brush_mode_auto") {
                    // Auto brush strokes become closed areas; close() changes the stored Path
                    // itself, so it stays closed in later replays.
                    path.close()
                }
                mBrushPaint.strokeWidth = p.paintWidth
                mBrushPaint.xfermode = destATopMode
                mBrushPaint.style =
                    if (p.brushMode == "brush_mode_auto") Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
                drawPath(path, mBrushPaint)
            }
            if (p.editMode == "edit_mode_brush" && p.brushMode == "brush_mode_auto") {
                editCanvas?.apply {
                    val path = p.path
                    mBrushPaint.style = Paint.Style.FILL
                    drawPath(path, mBrushPaint)
                }
            }
        }

        originEdgeBitmap?.let { bitmap ->
            editCanvas?.apply {
                val edgeMaskPaint = Paint().apply {
                    xfermode = xferMode
                }
                // DST_IN keeps mask pixels only where the edge bitmap, placed by edgeMatrix, is
                // opaque.
                drawBitmap(bitmap, edgeMatrix, edgeMaskPaint)
            }
        }

        val apartBrushes = pathList.filter { !it.isBrush() }
        for (p in apartBrushes) {
            editCanvas?.apply {
                val path = p.path
                if (p.editMode == "edit_mode_brush" && p.brushMode == "brush_mode_auto") {
                    path.close()
                }
                mBrushPaint.strokeWidth = p.paintWidth
                // Eraser strokes punch holes with CLEAR; brush strokes add with DST_ATOP.
                mBrushPaint.xfermode = if (p.editMode == "edit_mode_eraser") clearMode else destATopMode
                mBrushPaint.style =
                    if (p.editMode == "edit_mode_eraser" || p.brushMode != "brush_mode_auto") Paint.Style.STROKE else Paint.Style.FILL_AND_STROKE
                drawPath(path, mBrushPaint)
            }
            if (p.editMode == "edit_mode_brush" && p.brushMode == "brush_mode_auto") {
                editCanvas?.apply {
                    val path = p.path
                    mBrushPaint.style = Paint.Style.FILL
                    drawPath(path, mBrushPaint)
                }
            }
        }

        // The replay left the paint set for the last stroke; this block and the width below
        // restore the current tool's mode and zoom-adjusted width for live drawing.
        when (editMode) {
            "edit_mode_brush" -> {
                mBrushPaint.xfermode = destATopMode
            }
            "edit_mode_eraser" -> {
                mBrushPaint.xfermode = clearMode
            }
        }
        mBrushPaint.strokeWidth = brushWidth * baseStrokeScale / totalScale
    }

    /**
     * Replaces the stroke list in order and repaints the mask, without invalidating the view.
     */
    fun setPathBeans(list: List<PathBean>) {
        pathList.clear()
        pathList.addAll(list)
        redrawPaths()
    }

    /**
     * Maps the touch into mask pixels by undoing currentMatrix's translation and scale, with
     * View.scaleX/scaleY multiplied in. With translation (99, 239), scale 2 and a touch at (299,
     * 439), the point is (100, 100).
     */
    private fun startStroke(x: Float, y: Float) {
        val matrixValues = FloatArray(9).apply {
            currentMatrix.getValues(this)
        }
        val offsetX = (x - matrixValues[Matrix.MTRANS_X]) * scaleX / matrixValues[Matrix.MSCALE_X]
        val offsetY = (y - matrixValues[Matrix.MTRANS_Y]) * scaleY / matrixValues[Matrix.MSCALE_Y]

        val matrix = Matrix()
        val startPoint = FloatArray(2)
        // Mapping through an identity matrix only copies the point.
        matrix.mapPoints(startPoint, floatArrayOf(offsetX, offsetY))

        currentPath = Path().also {
            mBrushPaint.style = Paint.Style.STROKE
            it.moveTo(startPoint[0], startPoint[1])
        }

        // Width stored in mask pixels: at zoom 2 a 75-pixel brush is stored as 37.5, which
        // currentMatrix draws 75 pixels wide again.
        val data = PathBean(currentPath, brushWidth * baseStrokeScale / totalScale, editMode, brushMode)
        pathList.add(data)
        // The listener hears of the stroke at its start; the PathBean keeps growing through later
        // moves because it shares currentPath.
        listener?.onAction(
            Action<Any>(
                if (editMode == "edit_mode_brush") "action_type_cutout_path_brush" else "action_type_cutout_path_eraser",
                data
            )
        )
    }

    /**
     * Extends the live stroke to the new finger position and grows the screen bounds; for a brush
     * stroke it also grows the newest PathBean's box in source pixels, the box that getPathVertex
     * and getPathCenter report.
     */
    private fun updateStroke(lastX: Float, lastY: Float, x: Float, y: Float) {
        if (x < minX || minX == 0f) {
            minX = x
        }
        if (y < minY || minY == 0f) {
            minY = y
        }
        if (x > maxX || maxX == 0f) {
            maxX = x
        }
        if (y > maxY || maxY == 0f) {
            maxY = y
        }
        savedMinX = minX
        savedMinY = minY
        savedMaxY = maxY
        savedMaxX = maxX

        if (pathList.size > 0) {
            val p = pathList[pathList.size - 1]
            if (p.editMode == "edit_mode_brush") {
                val matrixValues = FloatArray(9).apply {
                    originMatrix.getValues(this)
                }
                // Reverses originMatrix, (x - translate) / scale, to reach source-image pixels.
                val offsetX = (x - matrixValues[Matrix.MTRANS_X]) * scaleX / matrixValues[Matrix.MSCALE_X]
                val offsetY = (y - matrixValues[Matrix.MTRANS_Y]) * scaleY / matrixValues[Matrix.MSCALE_Y]

                // Half the stroke width in bitmap pixels. For example, a width of 30 at zoom 1 with
                // originMatrix scale 0.5 gives 30.
                val halfStroke = mBrushPaint.strokeWidth * totalScale * scaleY / matrixValues[Matrix.MSCALE_Y] / 2

                val l = offsetX - halfStroke
                // As with minX, 0 marks an edge not yet set.
                p.left = if (l < p.left || p.left == 0f) l else p.left//左

                val r = offsetX + halfStroke
                p.right = if (r > p.right || p.right == 0f) r else p.right//右

                val t = offsetY - halfStroke
                p.top = if (t < p.top || p.top == 0f) t else p.top//上

                val b = offsetY + halfStroke
                p.bottom = if (b > p.bottom || p.bottom == 0f) b else p.bottom//下

                // Each edge is clamped to the bitmap independently.
                originBitmap?.let { bitmap ->
                    if (p.left < 0) {
                        p.left = 0f
                    }
                    if (p.right > bitmap.width) {
                        p.right = bitmap.width.toFloat()
                    }
                    if (p.top < 0) {
                        p.top = 0f
                    }
                    if (p.bottom > bitmap.height) {
                        p.bottom = bitmap.height.toFloat()
                    }
                }
            }
        }

        val matrixValues = FloatArray(9).apply {
            currentMatrix.getValues(this)
        }
        val offsetX = (lastX - matrixValues[Matrix.MTRANS_X]) * scaleX / matrixValues[Matrix.MSCALE_X]
        val offsetY = (lastY - matrixValues[Matrix.MTRANS_Y]) * scaleY / matrixValues[Matrix.MSCALE_Y]
        val x1 = (x - matrixValues[Matrix.MTRANS_X]) * scaleX / matrixValues[Matrix.MSCALE_X]
        val y1 = (y - matrixValues[Matrix.MTRANS_Y]) * scaleY / matrixValues[Matrix.MSCALE_Y]

        val matrix = Matrix()
        val startPoint = FloatArray(2)
        val points = FloatArray(2)
        matrix.mapPoints(startPoint, floatArrayOf(offsetX, offsetY))
        matrix.mapPoints(points, floatArrayOf(x1, y1))

        // The previous point is the control point and the curve ends halfway to the new one, so
        // segments join without corners: from (10, 10) to (20, 30) the curve ends at (15, 20).
        currentPath.quadTo(
            startPoint[0],
            startPoint[1],
            (startPoint[0] + points[0]) / 2, (startPoint[1] + points[1]) / 2
        )
        editCanvas?.drawPath(currentPath, mBrushPaint) // draw immediately
        postInvalidate()
    }

    /**
     * Switches tool or view mode and resets the outline look: hairline widths, default dash
     * length, overlay wiped and its animation stopped, then the mask replayed so mBrushPaint
     * matches the new mode.
     */
    fun switchEditMode(mode: String, isShowOrigin: Boolean = false) {
        isShowOriginDrawble = isShowOrigin
        minX = savedMinX
        minY = savedMinY
        maxX = savedMaxX
        maxY = savedMaxY
        antPaint.strokeWidth = hairlineWidth
        edgePaint.strokeWidth = hairlineWidth
        dashWidth = defaultDashWidth
        editMode = mode
        previewCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        listener?.onModeChanged(editMode)
        cancelAnimation()
        redrawPaths()
        postInvalidate()
    }

    /**
     * All three matrices pan together so image, mask and outline stay aligned; edge paths are
     * rebuilt because they hold screen coordinates.
     */
    private fun translateMatrices(x: Float, y: Float) {
        originMatrix.apply {
            postTranslate(x, y)
        }
        currentMatrix.apply {
            postTranslate(x, y)
        }
        antMatrix.apply {
            postTranslate(x, y)
        }
        buildEdgePaths(edgePoints)
    }

    private fun scaleMatrices(s: Float, fx: Float, fy: Float) {
        originMatrix.apply {
            postScale(s, s, fx, fy)
        }
        currentMatrix.apply {
            postScale(s, s, fx, fy)
        }
        antMatrix.apply {
            postScale(s, s, fx, fy)
        }
        // Dividing by the pinch step keeps the live stroke a constant width on screen: 25 mask
        // pixels pinched by 2 becomes 12.5, which the doubled currentMatrix shows as 25.
        mBrushPaint.strokeWidth = mBrushPaint.strokeWidth / lastScale
        buildEdgePaths(edgePoints)
    }

    /**
     * Does nothing when no gesture state has been recorded or set.
     */
    fun restoreLastMatrix() {
        lastState?.let { setCurrentMatrix(it) }
    }

    fun restoreLastProgress() {
        brushWidth = lastProgress
        mBrushPaint.strokeWidth = brushWidth * baseStrokeScale / totalScale
        postInvalidate()
    }

    //绘制边缘路径，随着缩放位移更新
    fun buildEdgePaths(edgePoints: ArrayList<List<Int>>) {
        // Old paths go first, so an empty list leaves no outline.
        edgePaths.clear()
        if (edgePoints.size <= 0) {
            return
        }

        // Each list needs an even count of at least two values, read as x,y pairs; only
        // antMatrix's scale and translation entries are applied, matching the pan and zoom that
        // move it.
        val matrixValues = FloatArray(9).apply {
            antMatrix.getValues(this)
        }
        for (points: List<Int> in edgePoints) {
            // 绘制起点
            val path = Path()
            path.moveTo(
                points[0].toFloat() * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X],
                points[1].toFloat() * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]
            )
            for (i in 2 until points.size step 2) {
                path.lineTo(points[i].toFloat() * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X], points[i + 1].toFloat() * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y])
            }
            path.close()
            edgePaths.add(path)
        }
    }

    /**
     * Wipes the overlay, then draws each outline twice: a solid white hairline and the coloured
     * dashed line over it.
     */
    private fun drawEdgePaths() {
        previewCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        for (path in edgePaths) {
            previewCanvas?.drawPath(path, edgePaint)
            previewCanvas?.let {
                // Dash and gap are each dashWidth, so a period is 2 * dashWidth; as dashScale goes
                // 0 to 1 the phase sweeps one whole period, 0 to 40 for width 20, so the loop
                // restarts seamlessly.
                antPaint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashWidth), dashWidth * 2 * dashScale)
                it.drawPath(path, antPaint)
            }
        }
    }

    //从底部画起，一层层复盖，最后画圈
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        if (canvas == null) return

        // Background only in preview, result and transparent capture: the tiled grid until
        // setBgBitmap has run (cleared instead for transparent capture), otherwise the chosen
        // bitmap fitted by backgroundMatrix.
        if (editMode == "edit_mode_preview" || viewMode == 3 || (editMode == "edit_mode_result")) {
            val matrix = backgroundMatrix
            if (matrix == null) {
                if (viewMode != 3)
                    canvas.drawRect(0.0f, 0.0f, width.toFloat(), height.toFloat(), backgroundPaint)
                else canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            } else {
                backgroundBitmap?.apply {
                    canvas.drawBitmap(
                        this,
                        matrix,
                        null
                    )
                }
            }
        }

        // Faint original beneath the cutout, left out of transparent capture.
        if (isShowOriginDrawble && viewMode != 3)
            originBitmap?.apply {
                canvas.drawBitmap(this, originMatrix, ghostPaint)
            }

        // Save mode: black fill outside the layer, so the mask ends up white on black.
        if (viewMode == 4)
            canvas.drawRect(0.0f, 0.0f, width.toFloat(), height.toFloat(), Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
            })
        // Offscreen layer so the mask's Porter-Duff modes combine only with the source image drawn
        // inside it, not with the background beneath.
        val sc: Int = canvas.saveLayer(0.0f, 0.0f, width.toFloat(), height.toFloat(), null, 31)

        // Here the mask is rebuilt in white and drawn with DST_IN, keeping the image where the
        // mask is opaque, or in save mode SRC_IN, keeping white where the image is opaque; in
        // brush and eraser modes it is drawn plainly, tinting the image with the brush colour.
        if (editMode == "edit_mode_preview" || (viewMode == 3) || (editMode == "edit_mode_result") || viewMode == 4) {
            bitmapPaint.xfermode = if (viewMode == 4) sourceXferMode else xferMode
            mBrushPaint.color = Color.WHITE
            redrawPaths()
            mBrushPaint.color = ResourceUtils.getColor(R.color.cutout_brush_paint)
        }

        originBitmap?.apply {
            canvas.drawBitmap(this, originMatrix, null)
        }

        editBitmap?.let {
            canvas.drawBitmap(it, currentMatrix, bitmapPaint)
        }

        bitmapPaint.xfermode = null

        // The outline overlay shows only in result mode on screen, not in captures with mode 3 or
        // 4.
        if (editMode == "edit_mode_result" && (viewMode != 4 && viewMode != 3)) {
            resultBitmap?.apply {
                canvas.drawBitmap(this, 0f, 0f, null)
            }
        }

        // Merging the layer here keeps the brush circle out of the Porter-Duff work.
        canvas.restoreToCount(sc)

        // The circle shows the brush size at screen scale: at the finger while drawing, otherwise
        // centred, as while the width slider moves.
        if (isShowCircle)
            canvas.drawCircle(
                if (isTouchedScreen) touchX else width / 2f,
                if (isTouchedScreen) touchY else height / 2f,
                brushWidth * baseStrokeScale / 2, circlePaint
            )
    }

    fun getOriginBitmap(): Bitmap? {
        return originBitmap
    }

    /**
     * Four ints per non-eraser stroke in list order: left, top, width and height of its box in
     * source pixels, each truncated, so left 10.7 and right 50.2 give 10 and 39. A box never grown
     * reports zeros.
     */
    fun getPathVertex(): IntArray {
        val paths = pathList.filter {
            it.editMode != "edit_mode_eraser"
        }
        val arr = IntArray(paths.count() * 4)

        var i = 0
        val autoPaths = pathList.filter {
            it.editMode != "edit_mode_eraser"
        }
        for (p in autoPaths) {
            val width = p.right - p.left
            val height = p.bottom - p.top
            arr[i] = p.left.toInt()
            arr[i + 1] = p.top.toInt()
            arr[i + 2] = width.toInt()
            arr[i + 3] = height.toInt()
            i += 4
        }
        return arr
    }

    /**
     * Ten ints per non-eraser stroke: the box centre, the points a third in from left and right on
     * the centre row, then a third in from top and bottom on the centre column. A 0..90 by 0..60
     * box gives (45,30), (30,30), (60,30), (45,20), (45,40).
     */
    fun getPathCenter(): IntArray {
        val paths = pathList.filter {
            it.editMode != "edit_mode_eraser"
        }

        val arr = IntArray(paths.count() * 2 * 5)

        var i = 0
        val autoPaths = pathList.filter {
            it.editMode != "edit_mode_eraser"
        }
        for (p in autoPaths) {
            val centerX = p.left + (p.right - p.left) / 2
            val centerY = p.top + (p.bottom - p.top) / 2

            arr[i] = centerX.toInt()
            arr[i + 1] = centerY.toInt()

            arr[i + 2] = (p.left + (p.right - p.left) / 3).toInt()
            arr[i + 3] = centerY.toInt()
            arr[i + 4] = (p.right - (p.right - p.left) / 3).toInt()
            arr[i + 5] = centerY.toInt()

            arr[i + 6] = centerX.toInt()
            arr[i + 7] = (p.top + (p.bottom - p.top) / 3).toInt()
            arr[i + 8] = centerX.toInt()
            arr[i + 9] = (p.bottom - (p.bottom - p.top) / 3).toInt()

            i += 10
        }
        return arr
    }

    /**
     * Load Origin Bitmap
     * */
    fun setOriginBitmap(bitmap: Bitmap) {
        originBitmap = bitmap
        fitToBitmap()
        // Posted after fitToBitmap's runnable, so originMatrix is fitted by then; setScale
        // replaces what came before it, leaving edgeMatrix a plain scale by the fit factor with no
        // offset.
        post {
            edgeMatrix.set(originMatrix)
            edgeMatrix.postTranslate(-translateX, -translateY)
            edgeMatrix.setScale(currentScale, currentScale)
            invalidate()
        }
    }

    /**
     * Replays the strokes so the new edge mask takes effect; null removes the trim.
     */
    fun setOriginEdgeBitmap(bitmap: Bitmap?) {
        this.originEdgeBitmap = bitmap
        redrawPaths()
    }

    /**
     * Unpacks a count-prefixed list in which each group starts with the number of values that
     * follow: [4, 1, 2, 3, 4, 2, 5, 6] gives [1, 2, 3, 4] and [5, 6]. A trailing group shorter
     * than its count is dropped, and a count of 0 makes the next value the count.
     */
    fun setEdgePoints(points: List<Int>) {
        edgePoints.clear()
        val temp = ArrayList<Int>()
        var total = 0
        for (p in points) {
            if (total == 0) {
                total = p
                continue
            }
            temp.add(p)
            if (--total == 0 && temp.size > 0) {
                edgePoints.add(temp.toList())
                temp.clear()
            }
        }
        buildEdgePaths(edgePoints)
        startPercentageAnimation()
        postInvalidate()
    }

    fun setIsEditMode(isEditable: Boolean) {
        isEnterEditMode = isEditable
    }

    fun getResultBitmap(): Bitmap {
        return captureBitmap()
    }

    /**
     * Draws the whole view into a new view-sized bitmap at once, with viewMode set for the draw: 2
     * as on screen, 3 on transparency without the faint original, 4 as a white mask on black. The
     * mode is set back to 2 afterwards, not to any earlier value.
     */
    fun captureBitmap(mode: Int = 2): Bitmap {
        viewMode = mode
        val bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        viewMode = 2
        return bitmap
    }

    /** Stops the running animation when the screen closes. */
    fun release() {
        cancelAnimation()
    }

    /** Puts back the zoom and the brush width of the last committed edit. */
    fun restoreLastEdit() {
        restoreLastMatrix()
        restoreLastProgress()
    }

    /**
     * Does not invalidate; if the animator is still running, its next frame wipes the overlay
     * since no paths remain.
     */
    fun clearEdgePoints() {
        edgePoints.clear()
        edgePaths.clear()
    }

    /** Lets go of the outline being drawn; the recorded strokes stay, for the edge bitmap to trim (as a redo of the edge rebuilds them). */
    fun clearPath() {
        // Replacing currentPath detaches it from the last PathBean, so later quadTo calls no
        // longer reach that stroke.
        currentPath = Path()
        redrawPaths()
        postInvalidate()
    }

    fun isPreviewShowing(): Boolean = isShowOrigin()

    fun isShowOrigin(): Boolean {
        return isShowOriginDrawble
    }

    fun setIsShowCircle(isShow: Boolean) {
        isShowCircle = isShow
        postInvalidate()
    }

    /**
     * Both detectors see each event first, so panning and zooming work in every mode; drawing is
     * handled only in brush and eraser modes.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            pointX = event.x
            pointY = event.y
        } else if (event.action == MotionEvent.ACTION_UP) {
            // Pan done during this gesture shifts the stroke bounds so they keep matching screen
            // positions.
            minX += scrollDistanceX
            maxX += scrollDistanceX
            minY += scrollDistanceY
            maxY += scrollDistanceY
            scrollDistanceX = 0f
            scrollDistanceY = 0f
            if (isScroll) {
                isScroll = false
                // Copies rather than the live matrices, so later gestures leave the recorded state
                // alone; the same Result is reported and kept for restoreLastMatrix.
                val matrix = hashMapOf<String, Matrix>()
                matrix["origin"] = Matrix(originMatrix)
                matrix["current"] = Matrix(currentMatrix)
                matrix["ant"] = Matrix(antMatrix)
                val state = Result(totalScale, matrix)
                listener?.onAction(Action<Any>("action_type_cutout_gesture", state))
                lastState = state
            }
        }
        gestureDetector?.onTouchEvent(event)
        if (!disableScale)
            scaleGestureDetector?.onTouchEvent(event)

        if (editMode == "edit_mode_preview" || editMode == "edit_mode_result") return true

        touchX = event.x
        touchY = event.y
        when (event.action and MotionEvent.ACTION_MASK) {
            // A second finger ends drawing for the gesture: multiTouchState stays 1 until the next
            // ACTION_DOWN, so moves after one finger lifts do not draw. A stroke already started
            // stays in pathList.
            MotionEvent.ACTION_POINTER_DOWN -> {
                isShowCircle = false
                isTouchedScreen = false
                multiTouchState = 1
                invalidate()
                listener?.onTouchEnd()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                isBrushMove = true
            }
            MotionEvent.ACTION_DOWN -> {
                lastFx = pointX
                lastFy = pointY
                multiTouchState = 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (multiTouchState == 0) {
                    // First move of a stroke: the path starts here and lastFx/lastFy move to it,
                    // so the first segment has zero length.
                    if (isBrushMove) {
                        startStroke(touchX, touchY)
                        isBrushMove = false
                        lastFx = touchX
                        lastFy = touchY
                    }
                    isShowCircle = true
                    isTouchedScreen = true
                    updateStroke(lastFx, lastFy, touchX, touchY)
                    listener?.onTouchMove(touchX, touchY)
                    lastFx = touchX
                    lastFy = touchY
                }
            }
            MotionEvent.ACTION_UP -> {
                isShowCircle = false
                isTouchedScreen = false
                isBrushMove = true
                listener?.onTouchEnd()
                // Replay so the finished auto stroke is closed and filled.
                if (brushMode == "brush_mode_auto" && isEnterEditMode) redrawPaths()
                invalidate()
            }
        }
        return true
    }

    /**
     * Refuses further steps once past 5 or 0.2, checked before multiplying, so one step can
     * overshoot: 4.9 * 1.1 gives 5.39.
     */
    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        detector?.apply {
            lastScale = scaleFactor
            if (scaleFactor > 1 && totalScale >= 5f) {
                return true
            } else if (scaleFactor < 1 && totalScale <= 0.2f) {
                return true
            }
            totalScale *= detector.scaleFactor
            scaleMatrices(
                scaleFactor,
                focusX,
                focusY
            )
            invalidate()
        }
        return true
    }

    /**
     * Marks the gesture so ACTION_UP records the new zoom.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        isScroll = true
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector?) {

    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    /**
     * While editing, only two fingers pan, leaving one finger to draw; in preview and result any
     * drag pans. distanceX is the previous minus the current position, hence the subtraction.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2?.pointerCount == 2 || (editMode == "edit_mode_preview" || editMode == "edit_mode_result")) {
            isScroll = true
            translateX -= distanceX
            translateY -= distanceY
            scrollDistanceX -= distanceX
            scrollDistanceY -= distanceY
            translateMatrices(-distanceX, -distanceY)
            invalidate()
        }
        return true
    }

    override fun onLongPress(e: MotionEvent?) {

    }

    /**
     * Each single tap toggles the faint original in any mode.
     */
    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        isShowOriginDrawble = !isShowOriginDrawble
        listener?.onOriginToggled(isShowOriginDrawble)
        invalidate()
        return true
    }

    /**
     * Applies a state shaped as onTouchEvent builds it: first the zoom, second a map of "origin",
     * "current" and "ant" matrices, copied in with set. It does not rebuild edge paths or
     * invalidate the view.
     */
    fun setCurrentMatrix(result: Result<*, *>) {
        val scaleMatrix = result.second as HashMap<*, *>
        setLastMatrix(result)
        totalScale = result.first as Float
        mBrushPaint.strokeWidth = brushWidth * baseStrokeScale / totalScale
        originMatrix.set(scaleMatrix["origin"] as Matrix)
        currentMatrix.set(scaleMatrix["current"] as Matrix)
        antMatrix.set(scaleMatrix["ant"] as Matrix)
    }

    /**
     * progress is in slider steps: 40 steps at baseStrokeScale 1.5 and zoom 2 give 30 mask pixels.
     */
    fun setBrushWidthProgress(progress: Int) {
        brushWidth = progress
        mBrushPaint.strokeWidth = progress * baseStrokeScale / totalScale
        postInvalidate()
    }

    fun setLastMatrix(state: Result<*, *>?) {
        lastState = state
    }

    fun setOnCutoutEditListener(l: CutoutEditListener) {
        this.listener = l
    }

    /**
     * Changes each stored stroke's mode without a replay; the change shows at the next
     * redrawPaths.
     */
    fun setAllBrushMode(brushMode: String) {
        pathList.forEach {
            it.brushMode = brushMode
        }
    }

    /**
     * Sets needEdge on brush strokes only; eraser strokes are left unchanged.
     */
    fun markBrushesEditable() {
        pathList.forEach {
            if (it.editMode == "edit_mode_brush") it.needEdge = true
        }
    }

    /**
     * Returns the flag set by setIsEditMode.
     */
    fun hasTouchedScreen(): Boolean {
        return isEnterEditMode
    }

    /**
     * baseStrokeScale is half of DeviceUtils.dpToPxInt for 1 dp: if that returns 3 the scale is
     * 1.5, and 50 slider steps draw 75 pixels.
     */
    companion object {
        //全局缩放比例映射到路径
        var baseStrokeScale = DeviceUtils.dpToPxInt(AppHelper.getContext(), 1f) * 0.5f
            private set
        private var hairlineWidth = DeviceUtils.dpToPx(1f)
        private var defaultDashWidth = 20f

        /** Stroke width in pixels of one step of a brush size bar. */
        fun getBrushWidthUnit() = baseStrokeScale

        /**
         * Returns the same value as getBrushWidthUnit.
         */
        fun maxPaintWidth() = baseStrokeScale
    }
}
