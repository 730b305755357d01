package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import com.syneno.function.di.model.Point
import com.syneno.function.di.model.Project
import com.syneno.function.di.util.TriangleMesh
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The animate screen's working state: the open project and its points, the points picked for
 * moving, the preview drawing, and the playback that renders the animation frame by frame.
 */
object EditManager {

    interface FrameListener {
        fun onFrame(bitmap: Bitmap)
    }

    private const val FPS = 30f

    var project: Project? = null
        private set
    private var frameListener: FrameListener? = null
    private var speed = Project.DEFAULT_SPEED
    private var previewPoint: Point? = null
    private val selectedPoints = CopyOnWriteArrayList<Point>()
    private var changedPoints: List<Point> = ArrayList()
    private val handler = Handler(Looper.getMainLooper())
    private var playing = false
    private var frameTime = 0f
    private var mesh: TriangleMesh? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    fun setProject(project: Project?) {
        this.project = project
        selectedPoints.clear()
        previewPoint = null
    }

    fun setFrameListener(listener: FrameListener?) {
        frameListener = listener
    }

    fun setSpeed(speed: Int) {
        this.speed = speed
    }

    /** Length of one animation cycle in ms: a higher speed gives a shorter cycle. */
    private fun cycleMs(): Int = Math.max(500, 10000 - speed)

    fun addPoint(point: Point?) {
        val list = project?.pointList ?: return
        if (point != null && !list.contains(point)) list.add(point)
    }

    fun containsPoint(point: Point?): Boolean {
        val list = project?.pointList ?: return false
        return point != null && list.any { it.posX == point.posX && it.posY == point.posY }
    }

    fun setPreviewPoint(point: Point?) {
        previewPoint = point
    }

    /** Picks the points of the given history items (those the user touched) for moving. */
    fun selectItems(items: List<HistoryController.HistoryItem>?) {
        selectedPoints.clear()
        items?.forEach { item -> item.point?.let { selectedPoints.add(it) } }
        selectedPoints.forEach { it.isSelected = true }
    }

    fun getSelectedPoints(): List<Point> = ArrayList(selectedPoints)

    fun clearSelectedPoints() {
        selectedPoints.forEach { it.isSelected = false }
        selectedPoints.clear()
    }

    /** Moves the picked points; the number moved, or -1 when none is picked. */
    fun movePoints(dx: Float, dy: Float, history: HistoryController?): Int {
        if (selectedPoints.isEmpty()) return -1
        selectedPoints.forEach { it.translate(dx, dy) }
        return selectedPoints.size
    }

    fun savePoints(handler: DatabaseHandler?, project: Project?) {
        if (handler == null || project == null) return
        project.pointList.forEach { project.updatePoint(handler, it) }
    }

    fun setChangedPoints(points: List<Point>?) {
        changedPoints = points ?: ArrayList()
    }

    fun getChangedPoints(): List<Point> = changedPoints

    /**
     * The still preview: the picture, the mask over the parts that stay still, and the motion
     * paths and anchors; mirrored flips it, showPreview adds the point being placed.
     */
    fun drawFrame(mirrored: Boolean, zoomScale: Float, history: HistoryController?, showPreview: Boolean): Bitmap? {
        val project = project ?: return null
        val source = project.sourceBitmap ?: return null
        val frame = source.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(frame)
        val mask = ToolsController.getMaskBitmap()
        if (mask.width > 1) {
            paint.alpha = ToolsController.getFillAlpha()
            canvas.drawBitmap(mask, null, android.graphics.Rect(0, 0, frame.width, frame.height), paint)
            paint.alpha = 255
        }
        val scale = 1f / Math.max(zoomScale, 0.01f)
        for (point in project.pointList) {
            if (!point.isActive) continue
            if (point.isLocked) {
                point.drawHandle(canvas, 255, scale)
            } else {
                point.drawConnector(canvas, 255, scale, false, null)
            }
        }
        if (showPreview) previewPoint?.drawHandle(canvas, 160, scale)
        if (!mirrored) return frame
        val matrix = Matrix().apply { preScale(-1f, 1f) }
        return Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
    }

    /** The picture over a plain background of the given colour. */
    fun applyBackground(color: Int, bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(color)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        return result
    }

    /** Plays the animation: each frame moves the free points along their paths, 30 times a second. */
    fun startAnimation() {
        val project = project ?: return
        val source = project.sourceBitmap ?: return
        mesh = TriangleMesh(source.copy(Bitmap.Config.ARGB_8888, true)).also { m ->
            project.pointList.filter { it.isActive }.forEach { m.insertPoint(it) }
        }
        playing = true
        frameTime = 0f
        handler.removeCallbacks(frameTask)
        handler.post(frameTask)
    }

    fun stopAnimation(context: Context?) {
        playing = false
        handler.removeCallbacks(frameTask)
        mesh = null
    }

    private val frameTask = object : Runnable {
        override fun run() {
            val mesh = mesh ?: return
            if (!playing) return
            val cycle = cycleMs()
            val renderer = BitmapRenderer.getInstance()
            val first = renderer.renderBitmap(mesh, cycle, FPS, frameTime, Bitmap.Config.ARGB_8888)
            val secondTime = (frameTime + cycle / 2f) % cycle
            val second = renderer.renderBitmap(mesh, cycle, FPS, secondTime, Bitmap.Config.ARGB_8888)
            val frame = project?.sourceBitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return
            val canvas = Canvas(frame)
            paint.alpha = renderer.computeLevel(cycle, frameTime)
            canvas.drawBitmap(first, 0f, 0f, paint)
            paint.alpha = renderer.computeLevel(cycle, secondTime)
            canvas.drawBitmap(second, 0f, 0f, paint)
            paint.alpha = 255
            frameListener?.onFrame(frame)
            frameTime = (frameTime + 1000f / FPS) % cycle
            handler.postDelayed(this, (1000f / FPS).toLong())
        }
    }
}
