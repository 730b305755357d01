package unnamed

import android.graphics.Bitmap

/** Finds the face landmarks of a picture for the makeup screen. */
class FaceDetector {
    var points: IntArray? = null
        private set

    fun detect(bitmap: Bitmap?) {
        points = bitmap?.let { FaceLandmarkDetector.detectLandmarks(it) }
    }

    fun hasFace(): Boolean = points != null
}
