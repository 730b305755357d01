/*
 * Color settings filled from config nodes by annotation and turned into an HSV color and a
 * ColorMatrix. The matrix starts from a saturation matrix. Contrast then scales the color terms of
 * each RGB row, and brightness plus a contrast offset is added to each row's translation term.
 * copy duplicates every field.
 */
package unnamed

import android.graphics.Color
import android.graphics.ColorMatrix

class ColorAdjustment {
    @ConfigNode(node = "id")
    var identifier = ""
        private set

    @ConfigNode(node = "name")
    private var name = ""

    @ConfigNode(node = "color")
    var color: String? = null

    @ConfigNode(node = "hue")
    private var hue: Float = 0f

    @ConfigNode(node = "saturation")
    private var saturation: Float = 1f

    @ConfigNode(node = "brightness")
    private var brightness: Float = 1f

    @ConfigNode(node = "contrast")
    private var contrast: Float = 1f

    val hsvColor: Int
        get() = Color.HSVToColor(floatArrayOf(hue, saturation, 1f))

    val colorMatrix: ColorMatrix
        get() {
            val saturationMatrix = ColorMatrix().apply { setSaturation(saturation) }
            return ColorMatrix()
                    .apply {
                        postConcat(saturationMatrix)
                    }.let { cm ->
                        applyAdjustments(cm.array, brightness, contrast)
                    }
        }

    private fun applyAdjustments(matrix: FloatArray, brightness: Float, contrast: Float): ColorMatrix {
        val invContrast = 1f - contrast
        // The offset keeps mid-grey fixed. Contrast 0.5 adds 0.25 × 255 = 63.75, and 127.5 × 0.5 +
        // 63.75 = 127.5.
        val contrastOffset = invContrast / 2f * 255f

        for (index in 0 until 3) {
            val baseIndex = index * 5
            for (offset in 0 until 3) {
                matrix[baseIndex + offset] *= contrast
            }
            // Entry 4 of each five-entry row is the translation term. Only rows 0 to 2 are
            // changed, so alpha is untouched.
            matrix[baseIndex + 4] += brightness + contrastOffset
        }

        return ColorMatrix(matrix)
    }

    fun copy(): ColorAdjustment {
        return ColorAdjustment().also {
            it.identifier = identifier
            it.name = name
            it.color = color
            it.hue = hue
            it.saturation = saturation
            it.brightness = brightness
            it.contrast = contrast
        }
    }
}
