/*
 * Turns a remote JSON rule array into typed billing settings. StrategyRules calls parseRule, which
 * builds a Settings2 through fromJson, and mergeJson reads the object returned by the base merge
 * into fields that only it can write. Each field starts from its initializer; some keys fall back
 * to the current value when absent, while others reset to a fixed default. Per-SKU text is
 * collected into the skus map as SkuConfig entries.
 */
package com.syneno.function.billing

import org.json.JSONArray
import org.json.JSONObject
import unnamed.RemoteConfig
import unnamed.StrategyRules
import unnamed.WeightedStringPicker

/**
 * Rule set whose items are Settings2; each rule array is parsed into a new instance through
 * Settings2.fromJson.
 */
class BillingConfig : StrategyRules<BillingConfig.Settings2>() {

    override fun parseRule(jsonArray: JSONArray): Settings2 {
        return Settings2.fromJson(jsonArray)
    }

    class Settings2 : StrategyRules.RuleItem() {

        var style: Int = 4
            private set

        var styleVariant: WeightedStringPicker? = null
            private set

        var bannerStyleVariant: WeightedStringPicker? = null
            private set

        private var switchFlag: Int = 1
        val isSwitchOn: Boolean
            get() = switchFlag == 1

        val isEnabled: Boolean = true

        var billingInfo = ""
            private set

        private var billingVersion = ""
        val version: String
            get() = billingVersion

        var sswdCount = 0
            private set

        private var replacePurchase = false

        var freeNoticeCount = 0
            private set

        /**
         * Keyed by the JSON key under skus; mergeJson adds or overwrites entries but never removes
         * any, so a later merge on the same instance keeps keys it does not mention.
         */
        val skus = hashMapOf<String, SkuConfig>()

        private var description: String = ""

        var bannerDelay = -1
            private set

        /**
         * The default is fixed when the instance is built: 30 if RemoteConfig reports test mode,
         * otherwise 100, until a cba key replaces it.
         */
        var cbaThreshold: Int = if (RemoteConfig.instance.isTestMode) {
            30
        } else 100
            private set

        var sssLimit: Int = 3
            private set

        var sswcCount: Int = 1
            private set

        var ssmCampaignId: Int = 1
            private set

        var refreshIntervalMillis: Long = 10L * 60 * 1000 //默认10分钟
            private set

        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            val jsonObj = super.mergeJson(jsonArray)
            //处理字段
            switchFlag = jsonObj.optInt("switch", switchFlag)
            style = jsonObj.optInt("style", style)
            // optString with a null fallback returns null for a missing styleAb or bstyleAb, so
            // the picker is cleared rather than kept.
            styleVariant = jsonObj.optString("styleAb", null)?.let { WeightedStringPicker.parse(it) }
            bannerStyleVariant =
                jsonObj.optString("bstyleAb", null)?.let { WeightedStringPicker.parse(it) }
            // bi, bv and desc are trimmed, and each resets to an empty string when its key is
            // absent.
            billingInfo = jsonObj.optString("bi", "").trim()
            billingVersion = jsonObj.optString("bv", "").trim()
            description = jsonObj.optString("desc", "").trim()
            bannerDelay = jsonObj.optInt("bby", bannerDelay)
            cbaThreshold = jsonObj.optInt("cba", cbaThreshold)
            sssLimit = jsonObj.optInt("sss", sssLimit)
            sswcCount = jsonObj.optInt("sswc", sswcCount)
            ssmCampaignId = jsonObj.optInt("ssmcid", ssmCampaignId)
            sswdCount = jsonObj.optInt("sswd", sswdCount)
            // ssi is given in minutes and resets to 10 when absent; for example, ssi 5 gives 5 *
            // 60000 = 300000 ms.
            refreshIntervalMillis = jsonObj.optInt("ssi", 10) * 60_000L
            // Unlike the other counters, this one resets to 0 when sfnu is absent.
            freeNoticeCount = jsonObj.optInt("sfnu", 0)
            // srp counts as true only when it equals 1; any other number gives false.
            replacePurchase = jsonObj.optInt("srp", if (replacePurchase) 1 else 0) == 1
            (jsonObj.optJSONObject("skus"))?.let { skusJson ->
                val keyIntr = skusJson.keys()
                while (keyIntr.hasNext()) {
                    val key = keyIntr.next()
                    // A key whose value is not a JSON object yields null and is skipped; inside a
                    // valid object each missing text field becomes an empty string.
                    val skuConfig = skusJson.optJSONObject(key)?.let {
                        val replaceSku = it.optString("rsku", "").trim()
                        val title = it.optString("title", "").trim()
                        val desc = it.optString("desc", "").trim()
                        val notifyTitle = it.optString("ntitle", "").trim()
                        val notifyDesc = it.optString("ndesc", "").trim()
                        val price = it.optString("dprice", "").trim()
                        SkuConfig(replaceSku, title, desc, notifyTitle, notifyDesc, price)
                    }
                    if (skuConfig != null) {
                        this.skus[key] = skuConfig
                    }
                }
            }
            return jsonObj
        }

        companion object SettingsFactory {
            /**
             * Merges into a new instance, so fields the JSON leaves out keep their initializers.
             */
            fun fromJson(jsonObject: JSONArray): Settings2 {
                return Settings2().apply {
                    mergeJson(jsonObject)
                }
            }
        }
    }

    /**
     * Display text for one SKU; only replaceSku has no default value.
     */
    data class SkuConfig(
        val replaceSku: String,
        val title: String = "",
        val desc: String = "",
        val notifyTitle: String = "",
        val notifyDesc: String = "",
        val price: String = ""
    )
}
