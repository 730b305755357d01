package com.syneno.function.camera.filter

import android.graphics.BitmapFactory
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import unnamed.AppHelper
import unnamed.FilterAdjustItem

/**
 * Builds the adjustable GPUImage filters of the edit bars and sets their strength from a 0-100
 * percentage.
 */
object GPUImageFilterTools {

    enum class FilterType {
        TOON,
        LOOKUP_AMATORKA,
        BRIGHTNESS,
        CONTRAST,
        SATURATION,
        SHARPEN,
        VIGNETTE
    }

    val filterAdjuster = FilterFactory()

    class FilterFactory {
        /**
         * A new filter of the type; a lookup filter gets its table from the drawable lookupResId.
         */
        fun createFilter(type: FilterType, lookupResId: Int?): GPUImageFilter = when (type) {
            FilterType.TOON -> GPUImageToonFilter()
            FilterType.LOOKUP_AMATORKA -> GPUImageLookupFilter().apply {
                lookupResId?.let { id ->
                    BitmapFactory.decodeResource(AppHelper.getContext().resources, id)?.let { bitmap = it }
                }
            }
            FilterType.BRIGHTNESS -> GPUImageBrightnessFilter()
            FilterType.CONTRAST -> GPUImageContrastFilter()
            FilterType.SATURATION -> GPUImageSaturationFilter()
            FilterType.SHARPEN -> GPUImageSharpenFilter()
            FilterType.VIGNETTE -> GPUImageVignetteFilter()
        }
    }

    /**
     * Sets the strength of one filter (each filter of a group) from a percentage.
     */
    class FilterAdjuster(private val filter: GPUImageFilter) {

        private var percentage = 50

        fun adjust(percentage: Int) {
            this.percentage = percentage.coerceIn(0, 100)
            apply(filter, this.percentage)
        }

        /** Applies the last percentage (50 at first) to a newly set filter. */
        fun prepare() {
            apply(filter, percentage)
        }

        private fun apply(target: GPUImageFilter, value: Int) {
            when (target) {
                is GPUImageFilterGroup -> target.filters.forEach { apply(it, value) }
                is GPUImageLookupFilter -> target.setIntensity(value / 100f)
                is GPUImageToonFilter -> target.setThreshold(0.1f + value / 100f * 0.9f)
                is GPUImage3x3TextureSamplingFilter -> target.setLineSize(value / 100f * 2.5f)
                // 50 leaves brightness, contrast and saturation as they are.
                is GPUImageBrightnessFilter -> target.setBrightness((value - 50) / 50f)
                is GPUImageContrastFilter -> target.setContrast(value / 50f)
                is GPUImageSaturationFilter -> target.setSaturation(value / 50f)
                // 0 leaves the image as it is: no sharpening, the vignette starting beyond the corners.
                is GPUImageSharpenFilter -> target.setSharpness(value / 100f * 4f)
                is GPUImageVignetteFilter -> target.setVignetteStart(0.75f * (1f - value / 100f))
            }
        }

        companion object {
            /**
             * One filter from the items, each adjusted to its own value; current, when given, is
             * the item being adjusted and comes last so it is applied on top.
             */
            @JvmStatic
            fun createFilterGroup(items: List<FilterAdjustItem>, current: FilterAdjustItem?): GPUImageFilter {
                val ordered = items.filter { it !== current } + listOfNotNull(current)
                val filters = ordered.map { item ->
                    item.refreshFilter().also { FilterAdjuster(it).adjust(percentOf(item)) }
                }
                return if (filters.size == 1) filters[0] else GPUImageFilterGroup(filters)
            }

            @JvmStatic
            fun createFilter(items: List<FilterAdjustItem>, current: FilterAdjustItem?): GPUImageFilter =
                    createFilterGroup(items, current)

            private fun percentOf(item: FilterAdjustItem): Int {
                val span = item.maxValue - item.minValue
                return if (span <= 0f) item.value else ((item.value - item.minValue) / span * 100).toInt()
            }
        }
    }
}
