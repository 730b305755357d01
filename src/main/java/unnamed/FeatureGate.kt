package unnamed

open class FeatureGate {
    companion object {
        const val TAG = "FeatureGate"

        /**
         * Debug overrides live in this prefs file (key -> value), read only while the gate is on.
         */
        private const val PREFS_NAME = "feature_gate"

        @JvmStatic
        fun isEnabled(): Boolean {
            return false
        }

        @JvmStatic
        fun getTAG(): String = TAG

        @JvmStatic
        fun getValue(key: String): Any? {
            return AppHelper.getContext().getSharedPreferences(PREFS_NAME, 0).all[key]
        }

        @JvmStatic
        fun getLong(key: String, defaultValue: Long): Long {
            return (getValue(key) as? Number)?.toLong() ?: defaultValue
        }
    }
}
