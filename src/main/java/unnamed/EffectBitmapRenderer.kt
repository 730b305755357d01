/*
 * Renders an effect's frame into a bitmap laid out like the camera preview. Subclasses supply the
 * image through getFrame, which returns null here. renderBitmap draws that image at the rect the
 * preview layout reports for this effect and applies the view's rotation and alpha. renderAt is
 * the shortcut with default scale and rotation, and without a layout the raw frame is returned.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.ui.view.camera.PreviewLayoutProvider

open class EffectBitmapRenderer : CameraSettings() {

    var uri: Uri? = null
    var text: String? = null

    private var bitmapSize = ResourceUtils.getDimension(R.dimen.camera_effect_edit_sticker_bitmap_size).toInt()

    val bounds = RectF()

    private val frames = ArrayList<Bitmap>()
    private val cachedFrames = ArrayList<Bitmap>()

    /**
     * With a layout provider, draws one frame into a new bitmap sized to the video rect scaled by
     * scaleX and scaleY; without one, returns getFrame directly.
     */
    open fun renderBitmap(previewLayout: PreviewLayoutProvider?, time: Long = -1L, scaleX: Float = 1F, scaleY: Float = 1F, withRotation: Boolean = true): Bitmap? {
        if (previewLayout != null) {
            // Any non-zero quality, which is not declared in this class, makes the layout path
            // return null before any bitmap is allocated.
            if (quality != 0) {
                return null
            }

            val videoLayoutBounds = previewLayout.videoRect

            // For example, a 1000 by 500 video rect at scale 0.5 gives a 500 by 250 ARGB_4444
            // bitmap. If a side truncates to 0, createBitmap throws.
            val frame = Bitmap.createBitmap((videoLayoutBounds.width() * scaleX).toInt(), (videoLayoutBounds.height() * scaleY).toInt(), Bitmap.Config.ARGB_4444)
            val canvas = Canvas(frame)
            // If the layout has no view for this effect, the blank, transparent bitmap is still
            // returned.
            previewLayout.getViewFor(this)?.let { view ->
                val relativeRect = previewLayout.toRectF(this)

                // Scales the view rect by the same factors as the bitmap so placement matches; scaleX =
                // 0.5 halves left and right.
                relativeRect.set(
                        relativeRect.left * scaleX,
                        relativeRect.top * scaleY,
                        relativeRect.right * scaleX,
                        relativeRect.bottom * scaleY)

                val rot = if (withRotation) view.rotation else 0f

                // View alpha in 0..1 becomes paint alpha in 0..255; for example, 0.5 gives 127
                // after toInt truncation.
                val alpha = view.alpha * 255

                getFrame(previewLayout, time)?.let {
                    val sourceRect = Rect(0, 0, it.width, it.height)
                    val paint = Paint()
                    paint.alpha = alpha.toInt()
                    paint.isAntiAlias = true
                    paint.isFilterBitmap = true

                    canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
                    // Rotating about the target rect's centre before drawing turns the frame in
                    // place instead of moving it across the bitmap.
                    canvas.rotate(rot, relativeRect.centerX(), relativeRect.centerY())
                    canvas.drawBitmap(it, sourceRect, relativeRect, paint)
                }
            }
            return frame
        }
        return getFrame(previewLayout, time)
    }

    open fun getFrame(previewLayout: PreviewLayoutProvider?, time: Long): Bitmap? {
        return null
    }

    open fun renderAt(time: Long, previewLayout: PreviewLayoutProvider?): Bitmap? {
        return renderBitmap(previewLayout, time)
    }
    companion object {
    }
}
