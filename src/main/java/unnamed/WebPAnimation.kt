/*
 * Reads a whole WebP stream into memory and renders its frames into new ARGB bitmaps through
 * Fresco's AnimatedImageCompositor. The compositor reads earlier frames from cachedFrames and
 * fills it as it renders, so later frames can build on frames already drawn.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Rect
import com.facebook.animated.webp.WebPFrame
import com.facebook.animated.webp.WebPImage
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.animated.base.AnimatedImageResult
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendImpl
import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil
import java.io.InputStream

class WebPAnimation(inputStream: InputStream) {

    /**
     * Reads the entire stream; the stream is not closed here.
     */
    private val webPImage: WebPImage = WebPImage.create(inputStream.readBytes())
    /**
     * One slot per frame, indexed by frame number.
     */
    private val cachedFrames = arrayOfNulls<CloseableReference<Bitmap>>(webPImage.frameCount)
    private val compositor = let {
        val result = AnimatedImageResult.forAnimatedImage(webPImage)
        val rect = Rect(0, 0, webPImage.width, webPImage.height)
        val backend = AnimatedDrawableBackendImpl(
                AnimatedDrawableUtil(),
                result, rect, false)
        AnimatedImageCompositor(backend, object : AnimatedImageCompositor.Callback {
            override fun getCachedBitmap(frameNumber: Int): CloseableReference<Bitmap>? {
                return cachedFrames[frameNumber]
            }

            override fun onIntermediateResult(frameNumber: Int, bitmap: Bitmap) {
                // Wrapped with NoOpBitmapReleaser, so closing these references leaves the bitmap
                // intact.
                cachedFrames[frameNumber] = CloseableReference.of(bitmap, NoOpBitmapReleaser)
            }
        })
    }

    fun getFrame(frameNumber: Int): WebPFrame = webPImage.getFrame(frameNumber)

    fun renderFrame(frameIndex: Int): Bitmap {
        // Allocates a new ARGB_8888 bitmap on each call. At 100 × 100 that is 40,000 bytes.
        val bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        try {
            compositor.renderFrame(frameIndex, bitmap)
        } catch (e: Exception) {
            // a frame that fails to render is returned as an empty bitmap
        }
        return bitmap
    }

    fun getDuration() = webPImage.duration
    fun getFrameCount() = webPImage.frameCount
    fun getWidth() = webPImage.width
    fun getHeight() = webPImage.height

}
