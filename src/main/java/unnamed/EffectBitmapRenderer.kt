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
     * f and f1; without one, returns getFrame directly.
     */
    open fun renderBitmap(w: PreviewLayoutProvider?, l: Long = -1L, f: Float = 1F, f1: Float = 1F, z: Boolean = true): Bitmap? {
        if (w != null) {
            // Any quality other than 0 skips rendering and yields null.
            if (quality != 0) {
                return null
            }

            val videoLayoutBounds = w.videoRect

            val frame = Bitmap.createBitmap((videoLayoutBounds.width() * f).toInt(), (videoLayoutBounds.height() * f1).toInt(), Bitmap.Config.ARGB_4444)
            val canvas = Canvas(frame)
            w.getViewFor(this)?.let { view ->
                val relativeRect = w.toRectF(this)

                // Scales the view rect by the same factors as the bitmap so placement matches; f =
                // 0.5 halves left and right.
                relativeRect.set(
                        relativeRect.left * f,
                        relativeRect.top * f1,
                        relativeRect.right * f,
                        relativeRect.bottom * f1)

                val rot = if (z) view.rotation else 0f

                // View alpha 0..1 maps to the Paint range 0..255; 0.5 gives 127.
                val alpha = view.alpha * 255

                getFrame(w, l)?.let {
                    val bds = Rect(0, 0, it.width, it.height)
                    val p = Paint()
                    p.alpha = alpha.toInt()
                    p.isAntiAlias = true
                    p.isFilterBitmap = true

                    canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
                    canvas.rotate(rot, relativeRect.centerX(), relativeRect.centerY())
                    canvas.drawBitmap(it, bds, relativeRect, p)
                }
            }
            // With no view for this object, the frame comes back fully transparent.
            return frame
        }
        return getFrame(w, l)
    }

    open fun getFrame(w: PreviewLayoutProvider?, l: Long): Bitmap? {
        return null
    }

    open fun renderAt(l: Long, w: PreviewLayoutProvider?): Bitmap? {
        return renderBitmap(w, l)
    }
    companion object {
    }
}
