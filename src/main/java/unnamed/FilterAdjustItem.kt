/*
 * Holds one filter adjustment: its icons, range and current value, plus a GPU filter built from
 * its type and optional lookup resource. Both setters store the same plain int value.
 */
package unnamed

import com.syneno.function.camera.filter.GPUImageFilterTools
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

data class FilterAdjustItem(val nameResId: Int, val iconResId: Int,
                            private var filterType: GPUImageFilterTools.FilterType, val minValue: Float = 0f,
                            val maxValue: Float = 100f, var value: Int = 0,
                            var prevValue: Int = value, private var filter: GPUImageFilter? = null,
                            private var loopUpResId: Int? = null) {

    /**
     * This is a body property, so equals, hashCode and copy leave it out. A copy builds its own
     * filter through this initializer.
     */
    private var adjustFilter = refreshFilter()

    fun refreshFilter(): GPUImageFilter {
        adjustFilter = GPUImageFilterTools.filterAdjuster.
                createFilter(filterType, loopUpResId)
        return adjustFilter
    }

    /** The value it started with, which a reset returns to. */
    fun initialValue(): Int = prevValue

    /**
     * prevValue stays untouched, so a later reset still returns to the starting value.
     */
    fun changeValue(newValue: Int) {
        value = newValue
    }

    /** The starting value of the selected adjustment. */
    fun initialSelectedValue(): Int = prevValue

    fun changeSelectedValue(newValue: Int) {
        changeValue(newValue)
    }
}
