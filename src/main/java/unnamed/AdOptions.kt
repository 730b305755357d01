/*
 * Holds ad settings: an enabled flag and optional min and max bounds.
 */
package unnamed

import com.android.absbase.utils.DebugUtils

/**
 * Enabled defaults to true in debug builds or when FeatureGate is on.
 */
open class AdOptions(var isEnabled: Boolean = DebugUtils.isDebug() || FeatureGate.isEnabled()) {
    var minValue: Int? = null
    var maxValue: Int? = null

    fun copyFrom(options: AdOptions) {
        this.isEnabled = options.isEnabled
        this.maxValue = options.maxValue
        this.minValue = options.minValue
    }
}
