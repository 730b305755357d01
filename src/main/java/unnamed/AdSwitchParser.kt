package unnamed

import android.os.Build
import com.android.absbase.utils.parseInt
import com.android.absbase.utils.splitTrim
import org.json.JSONArray
import org.json.JSONObject

class AdSwitchParser : StrategyRules<AdSwitchParser.AdSwitchConfig>() {
    override fun parseRule(jsonArray: JSONArray): AdSwitchConfig {
        return AdSwitchConfig.fromJson(jsonArray)
    }

    open class AdSwitchConfig : RuleItem() {
        private val adType2Switchs: HashMap<Int, Boolean> = HashMap()

        /**
         * Each key under "ads" is split by splitTrim into ad types, and parts that don't parse
         * (parseInt gives -1) are dropped. A value of 1 enables those types and any other int
         * disables them. A non-numeric value makes getInt throw. For example, {"ads": {"3": 0}}
         * disables type 3. When types repeat across keys, the last key read wins.
         */
        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            val jsonObject = super.mergeJson(jsonArray)
            val adSwitchs = jsonObject.optJSONObject("ads")
            if (adSwitchs != null) {
                val iterator = adSwitchs.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val enabled = adSwitchs.getInt(key) == 1
                    val values = key.splitTrim().map {
                        parseInt(it, -1)
                    }.filter {
                        it != -1
                    }
                    values.forEach {
                        adType2Switchs[it] = enabled
                    }
                }
            }
            return jsonObject
        }

        /**
         * Types that are not listed default to enabled. getOrDefault needs API 24, so older
         * versions use the elvis form.
         */
        fun isAdTypeEnabled(adType: Int): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) adType2Switchs.getOrDefault(adType, true)
            else adType2Switchs[adType] ?: true
        }

        companion object {
            fun fromJson(jsonArray: JSONArray): AdSwitchConfig {
                return AdSwitchConfig().apply {
                    this.mergeJson(jsonArray)
                }
            }
        }
    }

}
