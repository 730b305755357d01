package unnamed

open class FeatureGate {
    companion object {
        @JvmStatic
        fun isEnabled(): Boolean {
            return false
        }
    }
}
