package unnamed

import android.content.Context
import android.graphics.Bitmap
import open.face.stasm.StasmDetector
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/**
 * Finds the face landmarks of a picture for the retouch screen: load() the picture, then
 * detect(); faces holds the landmark x,y pairs of the face found.
 */
class FaceLandmarkDetector {
    private var bitmap: Bitmap? = null

    var faces: IntArray? = null
        private set

    fun load(bitmap: Bitmap) {
        this.bitmap = bitmap
        faces = null
    }

    /** True when a face was found. */
    fun detect(): Boolean {
        faces = bitmap?.let { detectLandmarks(it) }
        return faces != null
    }

    companion object {
        /** Landmarks of the face in bitmap, or null when there is none (or no detector can run). */
        fun detectLandmarks(bitmap: Bitmap): IntArray? {
            var rgba: Mat? = null
            var gray: Mat? = null
            return try {
                rgba = Mat()
                Utils.bitmapToMat(bitmap, rgba)
                gray = Mat()
                Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY)
                val cascadeDir = AppHelper.getContext().getDir("stasm", Context.MODE_PRIVATE)
                StasmDetector.getInstance().detectLandmarks(gray.nativeObjAddr, cascadeDir.absolutePath)
                        ?.takeIf { points -> points.any { it > 0 } }
            } catch (e: Throwable) {
                // The detector's native code may be missing on this device.
                null
            } finally {
                rgba?.release()
                gray?.release()
            }
        }
    }
}
