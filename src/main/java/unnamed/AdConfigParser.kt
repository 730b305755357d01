/*
 * Builds an AdConfig from a JSON array of rules: parseRule makes a fresh AdConfig and calls
 * mergeJson, which reads short keys from the object the base class merges.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

class AdConfigParser : StrategyRules<AdConfigParser.AdConfig>() {

    override fun parseRule(jsonArray: JSONArray): AdConfig {
        return AdConfig.parseConfig(jsonArray)
    }


    class AdConfig : StrategyRules.RuleItem() {
        var autoRefresh = true
        var autoFill = true
        var fillSize = 4
        var preloadCache = true
            private set
        private var ugirFlag = false

        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            val json = super.mergeJson(jsonArray)
            // If a key is absent, "ar" and "af" default to off and "fcp" to on. An absent "ugir"
            // keeps the flag's current value, which is false on a fresh config.
            autoRefresh = 1 == json.optInt("ar", 0)
            autoFill = 1 == json.optInt("af", 0)
            fillSize = json.optInt("fs", 4)
            preloadCache = 1 == json.optInt("fcp", 1)
            ugirFlag = 1 == json.optInt("ugir", if (ugirFlag) 1 else 0)
            return json
        }

        /**
         * Returns the "ar" flag, the same value as autoRefresh.
         */
        fun isRateEnabled() = autoRefresh

        fun isRedirectToFeedback() = ugirFlag


        companion object {

            fun parseConfig(jsonObject: JSONArray): AdConfig {
                val rs = AdConfig()
                rs.mergeJson(jsonObject)
                return rs
            }
        }
    }
}
