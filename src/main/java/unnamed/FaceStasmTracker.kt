/*
 * Finds facial landmarks in camera frames and keeps the latest accepted set. detect optionally
 * scales and center-crops the frame, then shrinks it to at most 640 rows. It converts the frame to
 * gray, runs the stasm detector, and maps the points back into the caller's width×height space. A
 * new point set replaces the stored one only when point 56 moves more than 30 pixels; eye span and
 * roll angle are then recomputed from it. Short miss streaks still report a face, and pausing
 * forces every result to false.
 */
package unnamed

import android.content.Context
import android.graphics.Point
import android.media.FaceDetector
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import open.face.stasm.StasmDetector
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object FaceStasmTracker {

    private const val POINT_COUNT = 81
    private const val MAX_FACES = 1
    private const val MAX_WIDTH = 640

    // Stasm landmarks
    private val stasm: StasmDetector = StasmDetector.getInstance()
    private val cascadeDir: File = AppHelper.getContext().getDir("stasm", Context.MODE_PRIVATE)

    // Android face detector
    private var faceDetector: FaceDetector? = null

    // State
    private var faceFound: Boolean = false
    private var firstRun: Boolean = true
    val isFaceFound: Boolean
        get() = faceFound

    private val paused = AtomicBoolean(false)
    private val missCount = AtomicInteger(0)
    private var lastFrameDetected = false

    private var scaleFactor = 1f
    /**
     * Flat x,y array of the last accepted detection in caller coordinates; 162 is two values for
     * each of the 81 points.
     */
    private var lastResult: IntArray = IntArray(162)

    private val landmarks = CopyOnWriteArrayList<Point>()
    private var previousCenter: Point? = null
    /**
     * Stays -1 until computeFeatures has run on an accepted point set.
     */
    private var eyeSpan: Int = -1

    var rollAngle: Float = -1f
        private set

    fun detect(srcMat: Mat, width: Int, height: Int, scale: Float): Boolean {
        try {
            val origW = srcMat.cols()
            val origH = srcMat.rows()
            // The frame is resized in place, then center-cropped back to its original size. For
            // example, 640x480 at scale 1.5 becomes 960x720, and the crop starts at (160,120).
            var procMat = if (scale != 1f) {
                val newW = origW * scale
                val newH = origH * scale
                Imgproc.resize(srcMat, srcMat, Size(newW.toDouble(), newH.toDouble()), 0.0, 0.0)
                val crop = Rect(
                    ((newW - origW) / 2).toInt(),
                    ((newH - origH) / 2).toInt(),
                    origW, origH
                )
                val cropMat = Mat(srcMat, crop)
                resizeForDetection(cropMat).also { cropMat.release() }
            } else {
                resizeForDetection(srcMat)
            }

            var found = false
            val gray = Mat()
            Imgproc.cvtColor(procMat, gray, Imgproc.COLOR_RGBA2GRAY)
            // The result is flat as x0,y0,x1,y1,…, and a positive first value is taken as a
            // detection.
            val pts = stasm.detectLandmarks(gray.nativeObjAddr, cascadeDir.absolutePath)
            found = pts[0] > 0

            if (found) {
                val list = ArrayList<Point>()
                for (i in pts.indices step 2) {
                    // Each coordinate goes from the processed image to the caller's size; the
                    // origW factors cancel. So a 640-column procMat with width 1280 doubles every
                    // x.
                    pts[i] = Math.floor((pts[i] * (origW * 1f / procMat.cols()) * (width * 1f / origW)).toDouble()).toInt()
                    pts[i + 1] = Math.floor((pts[i + 1] * (origH * 1f / procMat.rows()) * (height * 1f / origH)).toDouble()).toInt()
                    list.add(Point(pts[i], pts[i + 1]))
                }
                if (updateAnchor(list)) {
                    landmarks.clear()
                    for (p in list) landmarks.add(p)
                    computeFeatures()
                    lastResult = pts
                }
                missCount.set(0)
                lastFrameDetected = true
            } else {
                // Up to three consecutive misses after a hit still return true; the fourth miss
                // clears the streak and reports no face.
                val n = missCount.addAndGet(1)
                if (lastFrameDetected && n < 4) {
                    // keep reporting the face for a few missed frames
                    found = true
                } else {
                    missCount.set(0)
                    lastFrameDetected = false
                }
            }

            gray.release()
            procMat.release()
            // Applied after the miss bookkeeping, so pausing hides the result without altering the
            // streak state.
            if (paused.get()) found = false
            faceFound = found
            return found
        } catch (e: Exception) {
            // Any exception returns false and leaves faceFound unchanged.
            return false
        }
    }

    fun initDetector(width: Int, height: Int) {
        landmarks.clear()
        faceDetector = FaceDetector(width, height, MAX_FACES)
    }

    /**
     * Only height is capped. A 1280x720 (w×h) frame becomes 1137.8x640, while 1920x600 stays as it
     * is. scaleFactor stores the long-to-short side ratio.
     */
    private fun resizeForDetection(src: Mat): Mat {
        val h = 1.0 * src.rows()
        val w = 1.0 * src.cols()
        val ratio = (maxOf(h, w) / minOf(h, w)).toFloat()
        scaleFactor = ratio
        val outH = if (h > MAX_WIDTH) MAX_WIDTH.toDouble() else h
        val outW = if (h > MAX_WIDTH) w * MAX_WIDTH / h else w
        val outM = Mat()
        Imgproc.resize(src, outM, Size(outW, outH), 0.0, 0.0)
        return outM
    }

    fun setPaused(value: Boolean) {
        paused.set(value)
        missCount.set(0)
        lastFrameDetected = false
        faceFound = false
    }

    /**
     * Starts at the first index's point and then halves toward each found point, including the
     * first again. This weights later indices more: x values 10 then 30 give 10, 10, 20. Returns
     * null whenever the result is (0,0), including when no index resolves.
     */
    fun centerOf(indices: IntArray): Point? {
        val c = Point(0, 0)
        if (indices.isNotEmpty()) {
            val p = landmarks.getOrNull(indices[0])
            if (p != null) {
                c.x = p.x
                c.y = p.y
            }
        }
        if (indices.size > 1) {
            for (idx in indices) {
                val p = landmarks.getOrNull(idx) ?: continue
                c.x = (c.x + p.x) / 2
                c.y = (c.y + p.y) / 2
            }
        }
        return if ((c.x == 0 && c.y == 0)) null else c
    }

    /**
     * Point 56 is the anchor. The first call always accepts, and later calls accept only a move of
     * more than 30 pixels, which also resets the anchor.
     */
    private fun updateAnchor(curr: ArrayList<Point>): Boolean {
        val nose = curr.getOrNull(56) ?: return false
        val prev = previousCenter
        return if (prev != null) {
            val dist = Math.hypot((nose.x - prev.x).toDouble(), (nose.y - prev.y).toDouble())
            if (dist > 30) previousCenter = nose
            dist > 30
        } else {
            previousCenter = nose
            true
        }
    }

    /**
     * eyeSpan is the x distance from point 0 to point 12. rollAngle is the angle in degrees of the
     * line from point 42 to point 43, e.g. equal y values give 0.
     */
    private fun computeFeatures() {
        landmarks.getOrNull(12)?.let { right ->
            landmarks.getOrNull(0)?.let { left ->
                eyeSpan = right.x - left.x
            }
        }
        landmarks.getOrNull(43)?.let { rc ->
            landmarks.getOrNull(42)?.let { lc ->
                rollAngle = (Math.atan2((rc.y - lc.y).toDouble(), (rc.x - lc.x).toDouble()) * 180.0 / Math.PI).toFloat()
            }
        }
    }

    /**
     * Returns 0 unless a full 81-point set is stored, even if eyeSpan was computed earlier.
     */
    fun getEyeSpan(): Int = if (getLandmarks() == null) 0 else eyeSpan

    fun getLandmarks(): Array<Point>? =
        if (landmarks.size != POINT_COUNT) null else landmarks.toTypedArray()
}
