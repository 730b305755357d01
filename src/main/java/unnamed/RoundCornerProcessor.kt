package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

/**
 * Clips an image to a rounded rectangle: one radius for every corner, or eight radii (x and y of
 * the top-left, top-right, bottom-right and bottom-left corners) in px.
 */
class RoundCornerProcessor(radii: FloatArray) : ImageProcessor {
    private var radii: FloatArray = radii.copyOf(8)

    constructor(radius: Int) : this(FloatArray(8) { radius.toFloat() })

    fun setRadius(radius: Int) {
        radii = FloatArray(8) { radius.toFloat() }
    }

    override fun process(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val path = Path().apply {
            addRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radii, Path.Direction.CW)
        }
        Canvas(output).drawPath(path, paint)
        return output
    }
}
