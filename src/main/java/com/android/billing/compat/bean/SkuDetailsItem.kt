/*
 * Keeps a serializable, flattened copy of a Play Billing SkuDetails. fromSkuDetails stores the raw
 * originalJson and copies each price, period and text field one by one. The skuDetails getter
 * rebuilds a library object from that JSON alone. SkuPricing is built from this item and reads its
 * period strings and micro amounts.
 */
package com.android.billing.compat.bean

import com.android.billingclient.api.SkuDetails
import java.io.Serializable

class SkuDetailsItem : Serializable {
    var productId: String? = null
    var type: String? = null
    var price: String? = null
    /**
     * Price in micro-units, one million per currency unit, so 9.99 is 9,990,000.
     */
    var priceAmountMicros: Long = 0
    /**
     * ISO 8601 duration such as P1M; SkuPricing parses it with SubscriptionPeriod and reads null
     * there as an empty period.
     */
    var subscriptionPeriod: String? = null
    var freeTrialPeriod: String? = null
    var title: String? = null
    var description: String? = null
    var introductoryPriceAmountMicros: Long = 0
    var introductoryPricePeriod: String? = null
    var introductoryPrice: String? = null
    /**
     * Long here although SkuDetails returns an Int; fromSkuDetails widens it.
     */
    var introductoryPriceCycles: Long = 0
    var originalPrice: String? = null
    var originalPriceAmountMicros: Long = 0
    var iconUrl: String? = null
    var priceCurrencyCode: String? = null
    /**
     * The only field the skuDetails getter reads; editing the other fields does not change what it
     * rebuilds.
     */
    var originalJson: String? = null

    /**
     * Null when originalJson is missing or the SkuDetails constructor throws, for example on
     * malformed JSON.
     */
    val skuDetails: SkuDetails?
        get() = try {
            originalJson?.let { SkuDetails(it) }
        } catch (ignored: Exception) {
            null
        }

    /**
     * Stores only the JSON and leaves the flattened fields as they were; fromSkuDetails is the
     * path that fills both.
     */
    fun setSkuDetails(skuDetails: SkuDetails) {
        originalJson = skuDetails.originalJson
    }

    override fun toString(): String {
        return "SkuDetailsItem{" +
                "productId='" + productId + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", price='" + price + '\''.toString() +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\''.toString() +
                ", subscriptionPeriod='" + subscriptionPeriod + '\''.toString() +
                ", freeTrialPeriod='" + freeTrialPeriod + '\''.toString() +
                ", title='" + title + '\''.toString() +
                ", description='" + description + '\''.toString() +
                ", introductoryPriceAmountMicros=" + introductoryPriceAmountMicros +
                ", introductoryPricePeriod='" + introductoryPricePeriod + '\''.toString() +
                ", introductoryPrice='" + introductoryPrice + '\''.toString() +
                ", introductoryPriceCycles=" + introductoryPriceCycles +
                ", originalJson=" + originalJson +
                ", originalPrice=" + originalPrice +
                ", originalPriceAmountMicros=" + originalPriceAmountMicros +
                ", iconUrl=" + iconUrl +
                '}'.toString()
    }

    companion object {
        /**
         * Fixes the Java serialization version of this class for stored items.
         */
        const val serialVersionUID = -2511139733076165421L
        /**
         * Sets the JSON first, then overwrites every flattened field from details, so the JSON and
         * the fields agree right after creation.
         */
        public fun fromSkuDetails(details: SkuDetails): SkuDetailsItem {
            return SkuDetailsItem().apply {
                this.setSkuDetails(details)
                description = details.description
                price = details.price
                freeTrialPeriod = details.freeTrialPeriod
                priceAmountMicros = details.priceAmountMicros
                priceCurrencyCode = details.priceCurrencyCode
                productId = details.sku
                title = details.title
                type = details.type
                subscriptionPeriod = details.subscriptionPeriod
                introductoryPrice = details.introductoryPrice
                introductoryPriceAmountMicros = details.introductoryPriceAmountMicros
                introductoryPriceCycles = details.introductoryPriceCycles.toLong()
                introductoryPricePeriod = details.introductoryPricePeriod
                originalPrice = details.originalPrice
                originalPriceAmountMicros = details.originalPriceAmountMicros
                iconUrl = details.iconUrl
            }
        }
    }
}
