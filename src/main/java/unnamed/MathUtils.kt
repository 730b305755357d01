package unnamed

/**
 * Rounding to the nearest whole number, halves rounded up.
 */
object MathUtils {

    @JvmStatic
    fun round(value: Float): Int = Math.round(value)

    @JvmStatic
    fun roundToInt(value: Float): Int = Math.round(value)
}
