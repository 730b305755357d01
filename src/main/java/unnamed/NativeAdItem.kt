package unnamed

/**
 * A native ad placed in the gallery grid: inline inside a section's rows, or standalone between
 * sections, at its position.
 */
interface NativeAdItem {
    fun getPosition(): AdPlacement.Position

    fun isStandalone(): Boolean

    fun isInline(): Boolean
}
