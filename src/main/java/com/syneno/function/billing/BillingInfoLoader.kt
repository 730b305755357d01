/*
 * Turns a JSON array into a BillingInfoData. parse creates an empty instance and feeds the array
 * through mergeJson. mergeJson lets the JsonModelBase merge produce one JSONObject, then reads a
 * global switch and a tag-keyed map of billing entries from it. BillingInfoLoader hands parseRule
 * to its JsonModel base, so parsing goes through this path.
 */
package com.syneno.function.billing

import org.json.JSONArray
import org.json.JSONObject
import unnamed.JsonModel

class BillingInfoLoader : JsonModel<BillingInfoLoader.BillingInfoData>() {

    override fun parseRule(jsonArray: JSONArray) = BillingInfoData.parse(jsonArray)

    /**
     * One billing entry from an "sbis" array. The nullable text fields use optString with a null
     * fallback, so a missing key yields null, while sku and tag fall back to the org.json default
     * for a missing string.
     */
    data class SingleBillingInfo(val sku: String,
                                 val title: String?,
                                 val dest: String?,
                                 val subtitle: String?,
                                 val subdest: String?,
                                 val btnTitle: String?,
                                 var bannerImagePath: String?,
                                 var bannerVideoPath: String?,
                                 val switch: Boolean,
                                 val ab: Int,
                                 val tag: String)

    class BillingInfoData : JsonModel.JsonModelBase() {

        // Starts true and stays true when the merged JSON has no "switch"; only a value of exactly
        // 1 keeps it on.
        private var switchOn = true

        // Entries are grouped by the key they were listed under in "sbis". A list is created the
        // first time its key is seen and is only ever appended to.
        private val billingInfosByTag = HashMap<String, MutableList<SingleBillingInfo>>()

        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            val json = super.mergeJson(jsonArray)
            switchOn = json.optInt("switch", 1) == 1
            // Each merge appends to the existing lists instead of replacing them, so merging the
            // same data twice keeps both copies of every entry.
            json.optJSONObject("sbis")?.let { billingInfosObj ->
                for (key in billingInfosObj.keys() ?: return@let) {
                    val billingInfos = billingInfosObj.optJSONArray(key)
                    var result = billingInfosByTag[key]
                    if (result == null) {
                        result = ArrayList()
                        billingInfosByTag[key] = result
                    }
                    for (i in 0 until billingInfos.length()) {
                        // Per entry, "switch" and "abv" both default to 1 when absent, so an entry
                        // without them is switched on with ab = 1.
                        billingInfos.optJSONObject(i).let { billingInfo ->
                            result.add(SingleBillingInfo(
                                    sku = billingInfo.optString("sku"),
                                    title = billingInfo.optString("title", null),
                                    dest = billingInfo.optString("dest", null),
                                    subtitle = billingInfo.optString("subtitle", null),
                                    subdest = billingInfo.optString("subdest", null),
                                    btnTitle = billingInfo.optString("btntitle", null),
                                    bannerImagePath = billingInfo.optString("bip", null),
                                    bannerVideoPath = billingInfo.optString("bvp", null),
                                    switch = billingInfo.optInt("switch", 1) == 1,
                                    ab = billingInfo.optInt("abv", 1),
                                    tag = billingInfo.optString("tag")))
                        }
                    }
                }
            }
            return json
        }

        companion object {
            /**
             * Builds a fresh instance per call, so entries from earlier parses never carry into
             * the result.
             */
            fun parse(jsonArray: JSONArray) = BillingInfoData().also {
                it.mergeJson(jsonArray)
            }
        }

    }

}
