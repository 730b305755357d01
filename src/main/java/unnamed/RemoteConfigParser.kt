/*
 * Parses a JSON array of rules into a RemoteConfig2 through StrategyRules.parseRule. fromJson
 * creates a fresh config and calls mergeJson on it. RuleItem first merges the array into one
 * JSONObject, and the short keys are then read into typed fields. Minute counts become
 * milliseconds and comma lists become lowercase country arrays, while missing keys keep the
 * defaults the fields start with.
 */
package unnamed

import com.android.absbase.utils.MiscUtils
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class RemoteConfigParser : StrategyRules<RemoteConfigParser.RemoteConfig2>() {
    override fun parseRule(jsonArray: JSONArray): RemoteConfig2 {
        return RemoteConfig2.fromJson(jsonArray)
    }

    class RemoteConfig2 : RuleItem() {
        var switchEnabled: Boolean = false
            private set
        var maxAds: Int = 100
            private set
        var intervalMillis: Long = 300000L
            private set
        var delayMillis: Long = 0L
            private set
        var adCount: Int = 5
            private set
        var countries: Array<String> = defaultCountries
            private set
        var excludedCountries: Array<String> = emptyCountries
            private set
        var customMessageEnabled: Boolean = false
            private set
        var url: String? = null
            private set
        var externalBrowser: Boolean = false
            private set

        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            val root = super.mergeJson(jsonArray)
            val switchObj: Int = root.optInt("switch", -1)
            // The switch is on only when the value is present and equals 1; a missing key (-1) or
            // any other number turns it off.
            switchEnabled = (!(switchObj == -1) && switchObj == 1)
            val interval: Int = root.optInt("interval", -1)
            // interval and delay are in minutes, so interval 5 gives 5 × 60000 = 300000 ms; the
            // Long literal keeps the product in Long. A missing interval gives 300000 and a
            // missing delay gives 0.
            intervalMillis = if (interval == -1) 300000L else interval * 60000L
            val delay: Int = root.optInt("delay", -1)
            delayMillis = if (delay == -1) 0L else 60000L * delay
            adCount = root.optInt("count", 5)
            // sc is trimmed, lowercased with Locale.ENGLISH so the result does not depend on the
            // device locale, then split on commas. A missing or empty value keeps the current
            // array, which is ["us"] for a fresh config.
            val countries: String? = root.optString("sc", null)?.trim()?.lowercase(Locale.ENGLISH)
            if (countries != null && countries.isNotEmpty()) {
                this.countries = MiscUtils.splitCommaList(countries)
            }

            val excludedCountries: String? =
                root.optString("nsc", null)?.trim()?.lowercase(Locale.ENGLISH)
            if (excludedCountries != null && excludedCountries.isNotEmpty()) {
                this.excludedCountries = MiscUtils.splitCommaList(excludedCountries)
            }

            val customMessage: Int = root.optInt("cmsg", -1)
            customMessageEnabled = (!(customMessage == -1) && customMessage == 1)
            // ca defaults to 100 and count to 5 when missing, the same values as the field
            // initialisers.
            maxAds = root.optInt("ca", 100)
            url = root.optString("url", null)
            // externalBrowser is enabled only when eb is exactly 1.
            externalBrowser = root.optInt("eb", 0) == 1
            return root
        }

        companion object {
            private val DEFAULT_COUNTRIES = arrayOf("us")
            private val EMPTY_COUNTRIES = arrayOf<String>()
            /**
             * These getters return the same shared array instance on every call.
             */
            val defaultCountries: Array<String>
                get() = DEFAULT_COUNTRIES
            val emptyCountries: Array<String>
                get() = EMPTY_COUNTRIES

            fun fromJson(rootArray: JSONArray): RemoteConfig2 {
                val config = RemoteConfig2()
                config.mergeJson(rootArray)
                return config
            }
        }
    }
}
