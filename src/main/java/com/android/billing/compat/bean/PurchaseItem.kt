/*
 * Keeps a serializable copy of a Play Billing purchase. The two companion factories copy fields
 * from a Purchase or a PurchaseHistoryRecord. They also derive expiryTime: they look up the first
 * SKU through BillingManager.getProductInfo and add its subscription period to the purchase time.
 * The purchase and purchaseHistoryRecord getters go the other way, rebuilding library objects from
 * the stored originalJson and signature, so those two fields must be kept for the round trip.
 * toString prints every field, passing both times through MiscUtils.formatDate.
 */
package com.android.billing.compat.bean

import com.android.absbase.utils.MiscUtils
import com.android.billing.compat.BillingManager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import java.io.Serializable

class PurchaseItem : Serializable {
    var orderId: String? = null
    var packageName: String? = null
    var productId: String? = null
    /**
     * Milliseconds since the epoch, as the billing library reports it; also the start point from
     * which expiryTime is computed.
     */
    var purchaseTime: Long = 0
    var purchaseToken: String? = null
    /**
     * fromPurchaseHistoryRecord copies no state, so items built from history keep 0 here, which
     * never equals Purchase.PurchaseState.PURCHASED.
     */
    var purchaseState: Int = 0
    var acknowledged = false
    var autoRenewing = false
    var developerPayload: String? = null
    var originalJson: String? = null
    var signature: String? = null
    var obfuscatedAccountId: String? = null
    var obfuscatedProfileId: String? = null
    /**
     * Purchase time plus the product's subscription period, or 0 when BillingManager has no info
     * for the product.
     */
    var expiryTime: Long = 0

    /**
     * Null unless both originalJson and signature are set; an exception from the constructor, such
     * as on malformed JSON, also yields null instead of propagating.
     */
    val purchase: Purchase?
        get() = try {
            val json = originalJson
            val sig = signature
            if (json != null && sig != null) {
                Purchase(json, sig)
            } else null
        } catch (ignored: Exception) {
            null
        }

    /**
     * Same rebuild as purchase but as a history record, with the same null rules.
     */
    val purchaseHistoryRecord: PurchaseHistoryRecord?
        get() = try {
            val json = originalJson
            val sig = signature
            if (json != null && sig != null) {
                PurchaseHistoryRecord(json, sig)
            } else null
        } catch (ignored: Exception) {
            null
        }

    override fun toString(): String {
        return "PurchaseItem{" +
                "orderId='" + orderId + '\''.toString() +
                ", packageName='" + packageName + '\''.toString() +
                ", productId='" + productId + '\''.toString() +
                ", purchaseTime=" + MiscUtils.formatDate(purchaseTime) +
                ", expiryTime=" + MiscUtils.formatDate(expiryTime) +
                ", purchaseState=" + purchaseState +
                ", acknowledged=" + acknowledged +
                ", purchaseToken='" + purchaseToken + '\''.toString() +
                ", autoRenewing=" + autoRenewing +
                ", developerPayload='" + developerPayload + '\''.toString() +
                ", originalJson='" + originalJson + '\''.toString() +
                ", signature='" + signature + '\''.toString() +
                ", obfuscatedAccountId='" + obfuscatedAccountId + '\''.toString() +
                ", obfuscatedProfileId='" + obfuscatedProfileId + '\''.toString() +
                '}'.toString()
    }

    companion object {
        /**
         * Fixes the Java serialization version, so stored items keep deserializing while this
         * number stays the same.
         */
        const val serialVersionUID = -2511139712376165421L

        public fun fromPurchaseHistoryRecord(purchase: PurchaseHistoryRecord): PurchaseItem {
            val purchaseTime: Long = purchase.purchaseTime
            // skus must be non-empty; only the first SKU is kept, so a purchase of several SKUs is
            // recorded under one product.
            val productId: String = purchase.skus[0]
            val info = BillingManager.getProductInfo(productId)
            // A null info leaves this null, which is stored as 0 below.
            val expiryTime: Long? = info?.calculateSubscriptionEnd(purchaseTime)

            return PurchaseItem().apply {
                this.productId = productId
                this.purchaseTime = purchaseTime
                this.purchaseToken = purchase.purchaseToken
                this.developerPayload = purchase.developerPayload
                this.originalJson = purchase.originalJson
                this.signature = purchase.signature
                this.expiryTime = expiryTime ?: 0L
            }
        }

        /**
         * Copies every field the item has, including acknowledgement, state and account
         * identifiers, with the same expiry derivation as fromPurchaseHistoryRecord.
         */
        public fun fromPurchase(purchase: Purchase): PurchaseItem {
            val purchaseTime: Long = purchase.purchaseTime
            val productId: String = purchase.skus[0]
            val info = BillingManager.getProductInfo(productId)
            val expiryTime: Long? = info?.calculateSubscriptionEnd(purchaseTime)

            return PurchaseItem().apply {
                this.autoRenewing = purchase.isAutoRenewing
                this.orderId = purchase.orderId
                this.packageName = purchase.packageName
                this.productId = productId
                this.purchaseTime = purchaseTime
                this.purchaseToken = purchase.purchaseToken
                this.purchaseState = purchase.purchaseState
                this.acknowledged = purchase.isAcknowledged
                this.developerPayload = purchase.developerPayload
                this.originalJson = purchase.originalJson
                this.signature = purchase.signature
                this.expiryTime = expiryTime ?: 0L
                // accountIdentifiers can be null; the ?. then leaves both ids null.
                val accountIdentifiers = purchase.accountIdentifiers
                this.obfuscatedAccountId = accountIdentifiers?.obfuscatedAccountId
                this.obfuscatedProfileId = accountIdentifiers?.obfuscatedProfileId
            }
        }
    }
}
