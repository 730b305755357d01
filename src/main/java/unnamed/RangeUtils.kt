package unnamed

/**
 * Float range helpers for scroll-driven alpha.
 */
object RangeUtils {

    /** value limited to 0..max. */
    fun clamp(value: Float, max: Float): Float = value.coerceIn(0f, max)

    fun coerceAtMost(value: Float, max: Float): Float = value.coerceAtMost(max)
}
