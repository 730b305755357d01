package unnamed

import android.graphics.Bitmap

/** Turns the image a view has drawn into the image it shows (e.g. with rounded corners). */
interface ImageProcessor {
    fun process(source: Bitmap): Bitmap
}
