/*
 * Parses remote strategy JSON into a list of typed rules and picks one rule for the current user.
 * load reads the "rules" array, hands each inner array to the subclass's parseRule, and logs the
 * first rule's items with user details to analytics at most once a day. RuleItem supplies the
 * matching used while a rule is built: mergeJson keeps only entries whose user type, country, app
 * version and channel all match, and layers them into one object. The companion creates instances
 * by reflection from JSON text. pickRule chooses among several rules and remembers the choice per
 * strategy id in shared preferences.
 */
package unnamed

import android.text.TextUtils
import com.android.absbase.utils.MiscUtils
import com.android.absbase.utils.SharedPrefs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class StrategyRules<TConfig : StrategyRules.RuleItem> {

    private var strategyId: Int = 0

    private var rules: ArrayList<TConfig>? = null

    /**
     * Null when rules was never set or is empty; the -1 fallback makes a null list fail the size
     * test.
     */
    val firstRule: TConfig?
        get() = if ((rules?.size ?: -1) > 0) rules?.get(0) else null

    fun getRules(): ArrayList<TConfig>? {
        return rules
    }

    /**
     * Returns false for null JSON or when parsing throws JSONException. A missing or empty "rules"
     * array leaves rules as it was and still returns true.
     */
    fun load(id: Int, json: JSONObject?): Boolean {
        if (json == null) return false
        strategyId = id

        try {
            json.optJSONArray("rules")?.let { rulesArray ->
                val count = rulesArray.length()
                if (count > 0) {
                    val tempRules = ArrayList<TConfig>(count)
                    for (i in 0 until count) {
                        rulesArray.getJSONArray(i)?.let {
                            // parseRule is the subclass hook. If it, or a non-array element,
                            // throws JSONException, rules keeps its previous value because it is
                            // assigned only after the loop.
                            tempRules.add(parseRule(it))
                        }
                    }
                    rules = tempRules
                }
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
            return false
        }

        // Reports the first rule at most once a day
        val reportTime = "sbid_${id}_report_time"
        val lastReportTime = SharedPrefs.createDefault().readLong(reportTime, 0L)
        val currTs = System.currentTimeMillis()
        // 86400000 ms is 24 hours, so a report at 10:00 blocks the next one until 10:00 the
        // following day. The timestamp is stored only after an event was logged, so a strategy
        // whose first rule has no items is checked again on every load.
        if (lastReportTime == 0L || currTs - lastReportTime >= 86400000L) {
            rules?.getOrNull(0)?.items?.map { jsonObject ->
                MiscUtils.toMap(jsonObject)
            }?.let {
                val country = CountryProvider.getCountry() ?: "unknown"
                val isBuyUser = BuyUserManager.getInstance().isBuyUser()
                val buyUserSource = BuyUserManager.getInstance().source ?: "unknown"
                val versionCode = AppHelper.getVersionCode()
                val map = hashMapOf<String, Any>(
                    "strategyId" to id,
                    "country" to country,
                    "buyUser" to isBuyUser,
                    "buyUserSource" to buyUserSource,
                    "appVersionCode" to versionCode,
                    "strategy" to it
                )
                AnalyticsHelper.logEventWithParams(
                    AppHelper.getContext(),
                    5,
                    map
                )
                SharedPrefs.createDefault().putLong2(reportTime, currTs)
            }
        }

        return true
    }

    override fun toString(): String {
        return StringBuilder().append("id:").append(strategyId).toString()
    }

    abstract class RuleItem {

        private var utype: Int = -1
        var items: List<JSONObject>? = null
        var abVersion: Int = 1
            private set
        var tag: String = ""
            private set
        private var zcList: Array<String> = arrayOf()

        // version area
        private var svs: Array<Int?> = arrayOf()

        // An item starting with "~" excludes the value, any other item includes it
        private fun matchList(
                str: String,
                actualValue: String?
        ): Pair<Boolean, Array<String>> {
            // Matching ignores case. Example: "~US,~CA" against "DE" returns true, and against
            // "us" returns false at once; "US,CA" against "DE" returns false. A null actual value
            // never equals an item, so lists made only of exclusions pass and lists of inclusions
            // fail.
            val strArray = MiscUtils.splitCommaList(str)
            var matched = false
            for (item in strArray) {
                if (TextUtils.isEmpty(item)) continue
                if (item.startsWith("~")) {
                    // If matching not-came items
                    if (item.substring(1).equals(actualValue, true)) return Pair(false, strArray)
                    matched = true
                } else if (item.equals(actualValue, true)) {
                    // If matching came items
                    return Pair(true, strArray)
                }
            }
            return Pair(matched, strArray)
        }

        protected fun isMatch(jsonObject: JSONObject): Boolean {

            var flag = true

            utype = jsonObject.optInt("utype", -2)
            // Check the users type
            if (utype != -2) {
                val isBuyUser = BuyUserManager.getInstance().isBuyUser()
                // A missing utype (-2) skips this check and -1 accepts everyone. 0 matches only
                // buy users, 1 matches only other users, and any other value matches nobody.
                flag = !(utype != -1 &&
                        (!isBuyUser || utype != 0) &&
                        (isBuyUser || utype != 1)
                        )
            }
            if (!flag) return false

            // Check countries
            jsonObject.optString("zc", null)?.trim()?.let {
                // Runs only when "zc" is present; the split list is kept in zcList.
                val pair = matchList(
                        it,
                        CountryProvider.getCountry()?.trim()
                )
                flag = pair.first
                zcList = pair.second
            }

            // Check versions
            if (!flag) return false
            // Each comma item is "a-b" or a single "a", and a single value is stored as the pair
            // a,a. "100-200,300" becomes 100,200,300,300, so version 250 fails and 300 passes. A
            // part that is not an integer becomes null, read as 1 on the left or Int.MAX_VALUE on
            // the right. Items with more parts, or a lone non-integer, add nothing, and an "sv"
            // that yields no pairs fails the rule.
            jsonObject.optString("sv", null)?.let { sv ->
                val items = mutableListOf<Int?>()
                MiscUtils.splitCommaList(sv).forEach { item ->
                    MiscUtils.splitByRegex(item, "\\s*-\\s*").map {
                        it.toIntOrNull()
                    }.let {
                        if (it.size == 1) {
                            it[0]?.let {
                                items.add(it)
                                items.add(it)
                            }
                        } else if (it.size == 2) {
                            items.add(it[0])
                            items.add(it[1])
                        }
                    }
                }
                svs = items.toTypedArray()
                val versionCode = AppHelper.getVersionCode()
                // Steps by two because items holds flat left,right pairs; both bounds are
                // inclusive.
                val range = 0 until items.size step 2
                flag = false
                for (i in range) {
                    val left = items[i] ?: 1
                    val right = items[i + 1] ?: Int.MAX_VALUE
                    if (left <= versionCode && right >= versionCode) {
                        flag = true
                        break
                    }
                }
            }

            // Check markets
            if (!flag) return false
            // Uses the same include/exclude rules as the country list; when the key is absent, the
            // result of the earlier checks stands.
            jsonObject.optString("channel", null)?.trim()?.let {
                val pair = matchList(
                        it,
                        ConfigStore.channel?.trim()
                )
                flag = pair.first
            }

            return flag
        }

        /**
         * Walks the class and its superclasses up to Object and prints name:value for each
         * declared field; a field whose read throws is left out.
         */
        override fun toString(): String {
            val sb = StringBuffer()
            var clazz: Class<*>? = javaClass
            while (clazz != null && clazz != Object::class.java) {
                clazz.declaredFields.forEach {
                    try {
                        val obj = it.get(this)
                        sb.append(String.format("%s:%s,", it.name, "$obj"))
                    } catch (ignored: Exception) {
                    }
                }
                clazz = clazz.superclass
            }
            return sb.toString()
        }

        /**
         * The first entry becomes the base only if it matches; otherwise the base is an empty
         * object. Each later matching entry is merged into it with MiscUtils.merge. abv and tag
         * are read from the merged result, defaulting to 1 and empty, and items holds just that
         * one object.
         */
        @Throws(JSONException::class)
        protected open fun mergeJson(jsonArray: JSONArray): JSONObject {
            var rule: JSONObject = JSONObject()
            if (jsonArray.length() > 0) {
                val tempObj = jsonArray.optJSONObject(0)
                if (isMatch(tempObj)) rule = tempObj
            }
            for (i in 1 until jsonArray.length()) {
                val tmpJsonObj = jsonArray.optJSONObject(i)
                if (isMatch(tmpJsonObj)) MiscUtils.merge(rule, true, tmpJsonObj)
            }
            abVersion = rule.optInt("abv", 1)
            tag = rule.optString("tag", "")
            items = arrayListOf(rule)
            return rule
        }
    }

    @Throws(JSONException::class)
    protected abstract fun parseRule(jsonArray: JSONArray): TConfig

    companion object RuleFactory {

        /**
         * The factory as the remote config manager reaches it.
         */
        val factory: RuleFactory
            get() = this

        fun <T : StrategyRules<*>> create(id: Int, jsonStr: String, c: Class<T>?): T? =
            createConfigFromString(id, jsonStr, c)

        /**
         * Needs a no-argument constructor for newInstance. Any throwable during creation gives
         * null, but the instance is returned even when load reports false.
         */
        fun <T : StrategyRules<*>> createConfig(
                id: Int,
                jsonObject: JSONObject,
                c: Class<T>?
        ): T? {

            c ?: return null
            var instance: T? = null
            try {
                val created = c.newInstance()
                created.load(id, jsonObject)
                instance = created
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return instance
        }

        /**
         * Text that is not a JSON object gives null before any instance is made.
         */
        fun <T : StrategyRules<*>> createConfigFromString(
                id: Int,
                jsonStr: String,
                c: Class<T>?
        ): T? {
            val jsonObject: JSONObject
            try {
                jsonObject = JSONObject(jsonStr)
            } catch (e: Throwable) {
                e.printStackTrace()
                return null
            }

            return createConfig(
                    id,
                    jsonObject,
                    c
            )
        }

        fun <T : RuleItem> pickRule(strategyId: Int, list: List<T>?): T? {
            // With more than one rule, a non-empty tag saved under strategy_ab_tag_<id> that
            // equals a rule's tag selects that rule again.
            if (list?.size ?: 0 > 1) {
                // Check whether the strategy is already A/B testing
                val abTag = "strategy_ab_tag_$strategyId"
                var lastAbTag: String? = SharedPrefsManager.getString(abTag, null)
                var prevRule: T? = null
                val stringBuilder = StringBuilder()
                for (i in 0 until list!!.size) {
                    val rule = list[i]
                    stringBuilder.append("$i:${rule.abVersion},")
                    if (!lastAbTag.isNullOrEmpty() && lastAbTag == rule.tag) {
                        prevRule = rule
                        break
                    }
                }

                // Otherwise each rule adds "index:abVersion" to a comma list; abVersions 1 and 3
                // give "0:1,1:3". WeightedStringPicker picks from that list and its result is read
                // as an index, using 0 when it is null or not a number. The chosen rule's tag is
                // then saved. A saved empty tag is ignored, so rules without a tag are drawn again
                // on every call.
                if (prevRule == null) {
                    prevRule = list.getOrNull(
                            WeightedStringPicker.parse(
                                    stringBuilder.removeSuffix(",").toString()
                            ).pick()?.toIntOrNull() ?: 0
                    )
                    prevRule?.let {
                        SharedPrefsManager.saveString(abTag, it.tag)
                    }
                }
                return prevRule
            } else {
                // With zero or one rule, returns the first rule or null and saves nothing.
                return list?.getOrNull(0)
            }
        }
    }
}
