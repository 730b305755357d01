package unnamed

/**
 * Debug features switched on at start in debug builds or behind the feature gate.
 */
object DebugSwitch {

    @Volatile
    private var on = false

    @JvmStatic
    fun enable(enabled: Boolean) {
        on = enabled
    }

    @JvmStatic
    fun isOn(): Boolean = on
}
