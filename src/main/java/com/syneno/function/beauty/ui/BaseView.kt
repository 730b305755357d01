/*
 * Displays a photo through a transform matrix and lets the user pan, pinch-zoom and paint mask
 * strokes over it. Bitmaps enter through applyBitmap, setCurrentBitmap and setOriginBitmap, each
 * passed through fitBitmap. The first applyBitmap also creates the offscreen brush buffer and its
 * canvas. beginPath and drawBrushSegment draw into that buffer, and getPathBitmap later rebuilds
 * it as a black-and-white mask. onTouchEvent feeds each event to the gesture and scale detectors,
 * then sends one-finger moves to the brush and two-finger gestures to panning, zooming and
 * clampTranslation; strokes collect in pathList, taps in pointList, and face landmarks from
 * setOriginBitmap in points.
 */
package com.syneno.function.beauty.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.beauty.FaceReshaper.BeautyActionListener
import com.syneno.function.cutout.CutoutEditView

import open.cv.makeup.MakeupDetector
import open.face.stasm.StasmDetector

import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

import unnamed.AppHelper

import kotlin.math.min

open class BaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), GestureDetector.OnGestureListener,
    ScaleGestureDetector.OnScaleGestureListener {

    companion object {
        private val argbOptions: BitmapFactory.Options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inDither = false
            inMutable = true
            inPremultiplied = false
        }

        /**
         * Shared decode options for single-channel, mutable, non-premultiplied bitmaps; one
         * instance serves every caller, so a change made to it by one caller affects every later
         * decode that uses it.
         */
        val alphaOptions: BitmapFactory.Options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ALPHA_8
            inDither = false
            inMutable = true
            inPremultiplied = false
        }
    }

    /**
     * Holds the fit scale and centring offset that fitBitmap computed the last time it ran with
     * fitIn set; other calls leave it untouched.
     */
    data class BitmapMatrix(
        var translateX: Float = 0F,
        var translateY: Float = 0F,
        var scaleX: Float = 1F,
        var scaleY: Float = 1F
    )

    /**
     * Working bitmap set by applyBitmap; resetCurrentBitmap copies it back into mCurrentBitmap.
     */
    protected var mBitmap: Bitmap? = null
    protected var mCurrentBitmap: Bitmap? = null
    /**
     * Set by setOriginBitmap and reapplied by restoreOriginal.
     */
    protected var mOriginBitmap: Bitmap? = null
    protected var mAutoBitmap: Bitmap? = null
    /**
     * Factor of the last accepted pinch step; scaleAt and resetMatrixScale divide the brush width
     * by it.
     */
    protected var mCurrentCanvasScale: Float = 1f
    /**
     * Product of all accepted pinch steps, kept between 1 and 5 by onScale; clampTranslation and
     * the brush-width formula read it.
     */
    protected var mCurrentCanvasTotalScale: Float = 1f
    /**
     * Maps bitmap pixels to view pixels; touch points are mapped back by subtracting its
     * translation and dividing by its scale.
     */
    protected val mMatrix = Matrix()
    protected var mCurrentId: Int = 0
    private var prevX: Float = 0f
    private var prevY: Float = 0f
    private var downX: Float = 0f
    private var downY: Float = 0f
    protected var mNowX: Float = 0f
    protected var mNowY: Float = 0f

    protected var drawPath = false
    protected var showPath = false
    protected var hidePathPaint = false
    protected var isCompare = false
    /**
     * 0 while a single finger is down, 1 once a second finger lands; brush moves run only at 0.
     */
    private var touchState = 0
    protected var pointUp = false
    /**
     * Every stroke, including strokes of other ids and erase strokes, in drawing order;
     * getPathBitmap replays it.
     */
    protected val pathList = arrayListOf<PathBean>()
    protected var mBrushBitmap: Bitmap? = null
    protected var mBrushPath: Path = Path()
    protected var mMovePaint: Paint
    private var mBrushPaint: Paint
    private val brushXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    /**
     * Scratch array reused by getBitmapScaleFactor, beginPath and the ACTION_UP branch; each fills
     * it right before reading.
     */
    protected val values = FloatArray(9)
    /**
     * Tap positions in bitmap pixels, added only in hidePathPaint mode and drawn as circles by
     * getPathBitmap.
     */
    private val pointList: ArrayList<Point> = arrayListOf()
    private var brushMode = "edit_mode_brush"
    /**
     * Flat landmark coordinates as x, y pairs; stays null until setOriginBitmap finds a face.
     */
    private var points: FloatArray? = null
    private var mGestureDetector: GestureDetector?
    private var mScaleDetector: ScaleGestureDetector?
    val currentBitmapMatrix = BitmapMatrix()
    protected var showCircle = false
    /**
     * True when the next one-finger move must start a new path; set again on each finger lift.
     */
    private var readyToDraw = true
    protected val mStasmDetector: StasmDetector = StasmDetector.getInstance()
    protected val mMakeupDetector = MakeupDetector.getInstance()
    /**
     * Private app directory whose path is handed to the landmark detector.
     */
    protected var cascadeDir = AppHelper.getContext().getDir("stasm", Context.MODE_PRIVATE)
    val debugPaint: Paint

    private var canvas: Canvas? = null
    /**
     * Half of the slider value passed to setBrushWidthProgress.
     */
    protected var mPaintWidthProgress = 25

    protected var moving = false
    protected val isMoving: Boolean
        get() = moving
    /**
     * Matrix scale captured by restoreOriginal; resetMatrixScale returns the matrix to it, and it
     * stays 1 until restoreOriginal runs.
     */
    private var matrixScale = 1f
    private var beautyListener: BeautyActionListener? = null

    init {
        val baseStrokeScale = CutoutEditView.baseStrokeScale
        mMovePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 5f
            color = Color.WHITE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        mBrushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // Starts at 25 times the base scale, matching total zoom 1 in the width formula used
            // elsewhere.
            strokeWidth = mPaintWidthProgress * baseStrokeScale
            color = ResourceUtils.getColor(R.color.cutout_brush_paint)
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            xfermode = brushXfermode
        }
        mGestureDetector = GestureDetector(context, this)
        mScaleDetector = ScaleGestureDetector(context,this)
        debugPaint = Paint().apply {
            style = Paint.Style.FILL
            strokeWidth = 10f
            color = Color.parseColor("#bc2a35")
        }
    }

    /**
     * Moves the image back so that it does not drift away from the position it had
     * when touching started.
     */
    private fun clampTranslation() {
        // Brings the matrix translation back towards startX/startY captured on the first touch; at
        // zoom 1 the image returns exactly to that position.
        val matrixValues = FloatArray(9)
        mMatrix.getValues(matrixValues)
        var transX = matrixValues[Matrix.MTRANS_X]
        var transY = matrixValues[Matrix.MTRANS_Y]
        val vw = width.toFloat()
        val vh = height.toFloat()
        // fitWidth is the displayed image width at zoom 1: the view width minus the left and right
        // margins left by the fit. Example: view 1080, startX 40 → 1000. At total scale 2 with
        // translation -1100, the overshoot is 2100 - 2000 = 100, so dx = -140. The image moves
        // right by 140 and its right edge lands at 1040 = 1080 - 40.
        val fitWidth = vw - startX * 2
        val fitHeight = vh - startY * 2
        val dx = when {
            mCurrentCanvasTotalScale == 1f -> transX - startX
            transX > startX -> transX - startX
            transX < startX -> {
                if (Math.abs(transX) + fitWidth > fitWidth * mCurrentCanvasTotalScale) {
                    val overX = (Math.abs(transX) + fitWidth) - fitWidth * mCurrentCanvasTotalScale
                    val mBack = -overX
                    mBack - startX
                } else 0F
            }
            else -> 0F
        }
        val dy = when {
            mCurrentCanvasTotalScale == 1f -> transY - startY
            transY > startY -> transY - startY
            transY < startY -> {
                if (Math.abs(transY) + fitHeight > fitHeight * mCurrentCanvasTotalScale) {
                    val overY = (Math.abs(transY) + fitHeight) - fitHeight * mCurrentCanvasTotalScale
                    val mBack = -overY
                    mBack - startY
                } else 0F
            }
            else -> 0F
        }
        // translate negates its arguments, so a positive dx moves the image left by dx.
        translate(dx, dy)
    }

    /**
     * Replaces only the scale entries, so the current translation is kept; onScale calls this with
     * mCurrentCanvasScale already 1, so the width division leaves the stroke as it was.
     */
    private fun resetMatrixScale() {
        val matrixValues = FloatArray(9)
        mMatrix.getValues(matrixValues)
        matrixValues[Matrix.MSCALE_X] = matrixScale
        matrixValues[Matrix.MSCALE_Y] = matrixScale
        mMatrix.setValues(matrixValues)
        mBrushPaint.strokeWidth /= mCurrentCanvasScale
        invalidate()
    }

    /**
     * Undo entries come first and redo entries after; a null list is skipped.
     */
    fun setPathLists(undoList: ArrayList<PathBean>?, redoList: ArrayList<PathBean>?) {
        pathList.clear()
        undoList?.let {
            pathList.addAll(it)
        }
        redoList?.let {
            pathList.addAll(redoList)
        }
    }

    /**
     * New Point objects, so the caller can change the copy without touching pointList.
     */
    fun copyPoints(): ArrayList<Point> {
        val cList = pointList.mapTo(arrayListOf()) { Point(it.x, it.y) }
        return cList
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    open fun onStateChanged(action: Boolean, tags: Array<String>?, intensity: Float) {

    }

    /**
     * Passes the landmarks from setOriginBitmap, which are still null when no face was found.
     */
    fun detectLandmarks(bitmap: Bitmap?){
        bitmap?.let {
            mMakeupDetector.detectMakeup(it, points)
        }
    }

    /**
     * Rebuilds the brush buffer as a mask and returns it; because preview strokes share this
     * buffer, the live preview is overwritten. Returns null before applyBitmap has created the
     * buffer.
     */
    fun getPathBitmap(id: Int = -1): Bitmap?{
        canvas?.apply {
            // Clears the whole buffer to transparent before filling it black.
            mBrushPaint.xfermode = clearXfermode
            drawPaint(mBrushPaint)
            mBrushPaint.xfermode = brushXfermode
            drawColor(Color.BLACK)
            // Here width and height are the canvas's own, so the layer covers the whole buffer;
            // erase strokes clear the layer back to transparent, letting the black show after
            // restoreToCount.
            val layerId = saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
            if (hidePathPaint) {
                val paint = Paint().apply { color = Color.WHITE }
                pointList.forEach {
                    drawCircle(it.x.toFloat(), it.y.toFloat(), 15f, paint)
                }
            } else {
                // An id of -1 keeps every stroke; any other id keeps only the strokes drawn under
                // that id.
                val temp = mutableListOf<PathBean>()
                pathList.forEach {
                    if (id == -1) {
                        temp.add(it)
                    } else {
                        if (it.id == id) {
                            temp.add(it)
                        }

                    }
                }
                temp.forEach {
                    val path = it.path
                    mBrushPaint.apply {
                        // Each stroke is replayed with the width and mode it was drawn with, not
                        // the current ones.
                        xfermode = if (it.brushMode == "edit_mode_brush") brushXfermode else clearXfermode
                        strokeWidth = it.paintWidth
                        color = Color.WHITE
                    }
                    drawPath(path, mBrushPaint)
                }
            }
            restoreToCount(layerId)
        }
        mBrushPaint.color = ResourceUtils.getColor(R.color.cutout_brush_paint)
        // The loop changed the paint, so colour and width go back to the live brush values; width
        // follows progress times base scale over total zoom.
        mBrushPaint.strokeWidth = mPaintWidthProgress * CutoutEditView.baseStrokeScale / mCurrentCanvasTotalScale
        return mBrushBitmap
    }

    /**
     * With fitIn the fit scale is post-multiplied onto the current matrix; the resulting scale
     * becomes the floor that pinch-out returns to.
     */
    fun restoreOriginal(fitIn: Boolean){
        mOriginBitmap?.let {
            setCurrentBitmap(it)
            applyBitmap(it, fitIn)
        }

        val matrixValues = FloatArray(9)
        mMatrix.getValues(matrixValues)
        matrixScale = matrixValues[Matrix.MSCALE_X]
    }

    /**
     * Scale is the smaller fit ratio. Example: view 1080x1920, bitmap 2000x3000: ratios 0.54 and
     * 0.64 give 0.54, dx 0 and dy (1920 - 1620) / 2 = 150.
     */
    fun fitBitmap(bitmap: Bitmap, vw: Int, vh: Int, fitIn: Boolean): Bitmap {
        val bw = bitmap.width
        val bh = bitmap.height
        val viewWidth = vw.toFloat()
        val bitmapWidth = bw.toFloat()
        val viewHeight = vh.toFloat()
        val bitmapHeight = bh.toFloat()
        val scale = min(viewWidth / bitmapWidth, viewHeight / bitmapHeight)
        val dx = if (viewWidth > bitmapWidth * scale) (viewWidth - bitmapWidth * scale) / 2f else 0f
        val dy = if (viewHeight > bitmapHeight * scale) (viewHeight - bitmapHeight * scale) / 2f else 0f

        // Only this branch touches mMatrix and currentBitmapMatrix; the returned bitmap keeps the
        // source size either way.
        if (fitIn){
            currentBitmapMatrix.scaleX = scale
            currentBitmapMatrix.scaleY = scale
            currentBitmapMatrix.translateX = dx
            currentBitmapMatrix.translateY = dy
            mMatrix.apply {
                postScale(scale, scale)
                postTranslate(dx, dy)
            }
        }

        val bmp = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, null, true)
        return bmp
    }

    /**
     * True reapplies mCurrentBitmap without refitting the matrix; false copies mBitmap into
     * mCurrentBitmap.
     */
    fun resetPaths(reapplyCurrent: Boolean) {
        pathList.clear()
        pointList.clear()
        if (reapplyCurrent) {
            mCurrentBitmap?.let {
                applyBitmap(it, false)
            }
        } else {
            resetCurrentBitmap()
        }
    }

    fun resetCurrentBitmap() {
        mBitmap?.let {
            setCurrentBitmap(it)
        }
    }

    /**
     * The bitmap is created from the Mat's columns and rows, so both sizes match for the
     * conversion.
     */
    fun matToBitmap(mat: Mat, config: Bitmap.Config): Bitmap {
        val newBitMap = Bitmap.createBitmap(mat.cols(), mat.rows(), config)
        Utils.matToBitmap(mat, newBitMap)
        return newBitMap
    }

    open fun onReset(){

    }

    /**
     * Scales around the pinch focus; dividing the width by this step's factor keeps the stroke's
     * on-screen width steady, e.g. 50 at factor 1.25 becomes 40.
     */
    fun scaleAt(sf: Float, px: Float, py: Float) {
        mMatrix.postScale(sf, sf, px, py)
        mBrushPaint.strokeWidth /= mCurrentCanvasScale
        invalidate()
    }

    /**
     * Reads the X scale only; setting both scale entries together keeps X and Y equal.
     */
    fun getBitmapScaleFactor(): Float {
        mMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    fun getBrushMode(): String {
        return brushMode
    }

    /**
     * Only these two strings change the paint's mode; any other string is stored but leaves the
     * paint as it was.
     */
    fun setBrushMode(mode: String) {
        brushMode = mode
        if (brushMode == "edit_mode_brush") {
            mBrushPaint.xfermode = brushXfermode
        } else if (brushMode == "edit_mode_eraser") {
            mBrushPaint.xfermode = clearXfermode
        }
    }

    fun setBrushWidthProgress(width: Int) {
        // Integer halving, so 25 becomes 12. Example: slider 50 gives 25, and at total zoom 2 the
        // width is 12.5 times the base scale.
        mPaintWidthProgress = width / 2
        mBrushPaint.strokeWidth = mPaintWidthProgress * CutoutEditView.baseStrokeScale / mCurrentCanvasTotalScale
        invalidate()
    }

    open fun setCurrentBitmap(bitmap: Bitmap) {
        // fitIn is false, so the matrix is not changed.
        mCurrentBitmap = fitBitmap(bitmap, width, height, false)
    }

    open fun setCurrentId(id: Int) {
        mCurrentId = id
    }

    /**
     * Pairs consecutive entries as x and y; null while no landmarks are stored.
     */
    fun getPoints(): java.util.ArrayList<PointF>? {
        return points?.run {
            val tempPoints = arrayListOf<PointF>()
            for (i in indices step 2) {
                tempPoints.add(PointF(get(i), get(i + 1)))
            }
            tempPoints
        }
    }
    /**
     * Continues the brush path with a smoothed segment from (x0, y0) towards (x1, y1).
     */
    fun drawBrushSegment(x0: Float, y0: Float, x1: Float, y1: Float) {
        // Draws only in visible-path mode; in hidePathPaint mode taps are recorded on finger lift
        // instead.
        if (showPath && !hidePathPaint) {
            val values = FloatArray(9)
            mMatrix.getValues(values)
            val dx0 = x0 - values[Matrix.MTRANS_X]
            val dy0 = y0 - values[Matrix.MTRANS_Y]
            val dx1 = x1 - values[Matrix.MTRANS_X]
            val dy1 = y1 - values[Matrix.MTRANS_Y]
            // Maps view coordinates to bitmap pixels; e.g. touch x 540, translation 40, matrix
            // scale 0.5 gives (540 - 40) / 0.5 = 1000, with the view's own scaleX normally 1.
            val sdx0 = dx0 * scaleX / values[Matrix.MSCALE_X]
            val sdy0 = dy0 * scaleY / values[Matrix.MSCALE_Y]
            val sdx1 = dx1 * scaleX / values[Matrix.MSCALE_X]
            val sdy1 = dy1 * scaleY / values[Matrix.MSCALE_Y]
            var mappedPoints = floatArrayOf(sdx0, sdy0)
            val matrix = Matrix()
            val dst0 = FloatArray(2)
            matrix.mapPoints(dst0, mappedPoints)

            mappedPoints = floatArrayOf(sdx1, sdy1)
            val dst1 = FloatArray(2)
            matrix.mapPoints(dst1, mappedPoints)

            // The previous point is the control and the midpoint the end, so the curve bends
            // smoothly through samples: x 100 then 120 ends at 110.
            mBrushPath.quadTo(dst0[0], dst0[1], (dst0[0] + dst1[0]) / 2, (dst0[1] + dst1[1]) / 2)
            // Redraws the whole growing path each time; beginPath cleared the buffer, so only the
            // current stroke is shown.
            canvas?.drawPath(mBrushPath, mBrushPaint)
        }
    }

    /**
     * The fitted bitmap keeps the source size, so landmark coordinates are in the bitmap's own
     * pixels.
     */
    open fun setOriginBitmap(bitmap: Bitmap) {
        val fitBitmap = fitBitmap(bitmap, width, height, false)
        mOriginBitmap = fitBitmap
        val mat = Mat()
        val src = bitmapToMat(fitBitmap)
        // The bitmap converts to a four-channel Mat, which the colour conversion reduces to one
        // grey channel for the detector.
        Imgproc.cvtColor(src, mat, Imgproc.COLOR_RGB2GRAY)
        src.release()
        val landmarks = mStasmDetector.detectLandmarks(mat.nativeObjAddr, cascadeDir.absolutePath)
        mat.release()
        landmarks?.let { faceLandmarks ->
            if (faceLandmarks.any { it > 0 }) {
                points = FloatArray(faceLandmarks.size) { faceLandmarks[it].toFloat() }
            }
        }
    }

    fun bitmapToMat(bitmap: Bitmap): Mat {
        val mat = Mat()
        Utils.bitmapToMat(bitmap, mat)
        return mat
    }

    fun setPathVisible(show: Boolean) {
        showPath = show
        invalidate()
    }

    fun setDrawState(showPath: Boolean, id: Int, hideBrush: Boolean) {
        this.showPath = showPath
        hidePathPaint = hideBrush
        mCurrentId = id
    }

    open fun applyBitmap(bitmap: Bitmap, fitIn: Boolean){
        val fitBitmap = fitBitmap(bitmap, width, height, fitIn)
        mBitmap = fitBitmap
        // The brush buffer is created once, sized to the first bitmap; later calls keep that
        // buffer and its size.
        if (mBitmap != null && canvas == null ) {
            mBrushBitmap = Bitmap.createBitmap(fitBitmap.width, fitBitmap.height, Bitmap.Config.ARGB_8888)
            mBrushBitmap?.let {
                canvas = Canvas(it)
            }
        }
    }

    fun setPathList(paths: ArrayList<PathBean>) {
        pathList.clear()
        pathList.addAll(paths)
    }

    fun setPointList(points: ArrayList<Point>) {
        pointList.clear()
        pointList.addAll(points)
    }

    fun setIsShowCircle(showCircle: Boolean) {
        this.showCircle = showCircle
        invalidate()
    }

    fun setIsCompare(isCompare: Boolean) {
        this.isCompare = isCompare
        invalidate()
    }

    /**
     * Home translation captured from the matrix on the first touch event and used by
     * clampTranslation; it is never captured again.
     */
    private var startX: Float = 0f
    private var startY: Float = 0f
    private var touchInitialized = false

    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {

        return true
    }

    /**
     * Takes the amount to remove, matching onScroll's distances: a finger moving right 30 gives
     * distanceX -30, and the image moves right 30.
     */
    fun translate(mx: Float, my: Float) {
        mMatrix.postTranslate(-mx, -my)
        invalidate()
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        // One-finger scrolls are left to the brush in onTouchEvent; only two-finger drags pan.
        if (e2 != null && e2.pointerCount == 2) {
            translate(distanceX, distanceY)
        }
        return true
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector?) {
    }

    /**
     * Returning false tells the detector the step was not handled, so movement keeps accumulating
     * until a later step is accepted.
     */
    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        detector?.apply {
            val scaleFactor = scaleFactor
            val temp = mCurrentCanvasScale
            val tempTotal = mCurrentCanvasTotalScale
            mCurrentCanvasScale = scaleFactor
            mCurrentCanvasTotalScale *= scaleFactor
            // Pinching below total zoom 1 snaps back: total 1.1 with factor 0.8 gives 0.88, so
            // both scales become 1 and the matrix returns to matrixScale.
            if (scaleFactor < 1 && mCurrentCanvasTotalScale < 1){
                mCurrentCanvasScale = 1f
                mCurrentCanvasTotalScale = 1f
                resetMatrixScale()
                mBrushPaint.strokeWidth = mPaintWidthProgress * CutoutEditView.baseStrokeScale / mCurrentCanvasTotalScale
                return false
            } else if (scaleFactor > 1 && mCurrentCanvasTotalScale > 5){
                mCurrentCanvasScale = temp
                mCurrentCanvasTotalScale = tempTotal
                return false
            }else
                scaleAt(scaleFactor, focusX, focusY)
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {

            if (!touchInitialized) {
                val matrixValues = FloatArray(9)
                mMatrix.getValues(matrixValues)
                startX = matrixValues[Matrix.MTRANS_X]
                startY = matrixValues[Matrix.MTRANS_Y]
                touchInitialized = true
            }

            // Both detectors see each event before the brush logic, so panning and zooming run
            // alongside the stroke state below.
            mGestureDetector?.onTouchEvent(this)
            mScaleDetector?.onTouchEvent(this)
            mNowX = x
            mNowY = y
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_DOWN ->{
                    // A second finger ends the stroke: moves stop drawing until every finger lifts
                    // and a new ACTION_DOWN resets touchState.
                    touchState = 1
                    showCircle = false
                    moving = false
                    beautyListener?.onRelease()
                }
                // pointUp stops the ACTION_UP that ends this two-finger gesture from recording a
                // tap or reporting a path.
                MotionEvent.ACTION_POINTER_UP -> {
                    readyToDraw = true
                    pointUp = true
                    clampTranslation()
                }
                MotionEvent.ACTION_MOVE -> {
                    if (touchState == 0) {
                        // The first move after a lift starts a new path at the current point, so
                        // the first segment has zero length.
                        if (readyToDraw) {
                            beginPath(mNowX, mNowY)
                            showCircle = true
                            readyToDraw = false
                            prevX = mNowX
                            prevY = mNowY
                        }
                        showCircle = true
                        moving = true
                        drawBrushSegment(prevX, prevY, mNowX, mNowY)
                        if (hidePathPaint || showPath) {
                            beautyListener?.onMove(mNowX, mNowY)
                            invalidate()
                        }
                        prevX = mNowX
                        prevY = mNowY
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    prevX = downX
                    prevY = downY
                    downX = x
                    downY = y
                    touchState = 0
                    if (hidePathPaint || showPath) {
                        showCircle = true
                        moving = true
                        beautyListener?.onMove(mNowX, mNowY)
                        invalidate()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    readyToDraw = true
                    drawPath = false
                    showCircle = false
                    moving = false
                    invalidate()
                    // Only a one-finger gesture in path mode records or reports; the last path
                    // reported may come from an earlier stroke.
                    if (showPath && !pointUp) {
                        if (hidePathPaint) {
                            // Taps are stored in bitmap pixels using the same mapping as the
                            // brush, truncated to whole pixels.
                            mMatrix.getValues(values)
                            val dx = mNowX - values[Matrix.MTRANS_X]
                            val dy = mNowY - values[Matrix.MTRANS_Y]
                            val sdx = dx * scaleX / values[Matrix.MSCALE_X]
                            val sdy = dy * scaleY / values[Matrix.MSCALE_Y]
                            pointList.add(Point(sdx.toInt(), sdy.toInt()))
                        }
                        if (pathList.size > 0) {
                            beautyListener?.onPathSelected(pathList[pathList.size - 1], null)
                        }
                    }
                    // Cleared on every lift, so only the gesture that set it is skipped.
                    pointUp = false
                }
            }
            return true
        }
        return false
    }

    fun copyPathList(): ArrayList<PathBean> {
        val cList = arrayListOf<PathBean>()
        pathList.forEach {
            cList.add(it.copy())
        }
        return cList
    }

    /**
     * Clears the whole buffer, then starts a new path at the mapped point; the bean gets the same
     * Path object that drawBrushSegment then extends.
     */
    fun beginPath(x0: Float, y0: Float) {
        if (showPath && !hidePathPaint) {
            drawPath = true
            mBrushPaint.xfermode = clearXfermode
            canvas?.drawPaint(mBrushPaint)
            mBrushPaint.xfermode = brushXfermode
            mMatrix.getValues(values)
            val dx0 = x0 - values[Matrix.MTRANS_X]
            val dy0 = y0 - values[Matrix.MTRANS_Y]
            val sdx0 = dx0 * scaleX / values[Matrix.MSCALE_X]
            val sdy0 = dy0 * scaleY / values[Matrix.MSCALE_Y]
            val mappedPoints = floatArrayOf(sdx0, sdy0)
            val matrix = Matrix()
            val dst0 = FloatArray(2)
            matrix.mapPoints(dst0, mappedPoints)
            mBrushPath = Path()
            mBrushPath.moveTo(dst0[0], dst0[1])

            // Added at once with the current id, width and mode, so the stroke is in pathList
            // while it grows.
            val pathBean = PathBean(mCurrentId, mBrushPath, mBrushPaint.strokeWidth, brushMode)
            pathList.add(pathBean)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The matrix is set after the base draw, so a subclass that calls super first draws
        // through mMatrix, from where this view stands on the canvas, as the stickers over it do.
        canvas?.concat(mMatrix)
    }

    /**
     * Until this is set, the onMove, onRelease and onPathSelected calls are skipped.
     */
    fun setOnBeautyListener(listener: BeautyActionListener) {
        beautyListener = listener
    }
}
