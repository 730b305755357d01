package unnamed

import com.kooky.R
import com.syneno.function.camera.filter.GPUImageFilterTools

/**
 * The adjustments offered for pictures and for videos, each with its range and starting value.
 */
object FilterAdjustHelper {

    @JvmStatic
    fun createImageFilterAdjusts(): List<FilterAdjustItem> = listOf(
        FilterAdjustItem(R.string.adjust_brightness, R.drawable.icon_adjust_brightness,
            GPUImageFilterTools.FilterType.BRIGHTNESS, -100f, 100f, 50, 50),
        FilterAdjustItem(R.string.adjust_contrast, R.drawable.icon_adjust_contrast,
            GPUImageFilterTools.FilterType.CONTRAST, -100f, 100f, 50, 50),
        FilterAdjustItem(R.string.adjust_saturation, R.drawable.icon_adjust_saturation,
            GPUImageFilterTools.FilterType.SATURATION, -100f, 100f, 50, 50),
        FilterAdjustItem(R.string.adjust_sharpen, R.drawable.icon_adjust_sharpen,
            GPUImageFilterTools.FilterType.SHARPEN, 0f, 100f, 0, 0),
        FilterAdjustItem(R.string.adjust_vignette, R.drawable.icon_adjust_vignette,
            GPUImageFilterTools.FilterType.VIGNETTE, 0f, 100f, 0, 0)
    )

    /** Videos get the colour adjustments only. */
    @JvmStatic
    fun createVideoFilterAdjusts(): List<FilterAdjustItem> = createImageFilterAdjusts().subList(0, 3)
}
