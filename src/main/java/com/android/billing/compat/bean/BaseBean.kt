package com.android.billing.compat.bean

import com.android.billingclient.api.BillingClient

/**
 * The outcome of a store call: the store's response code (or a negative local code) and its text.
 */
open class BaseBean(val code: Int, val message: String?) {

    val responseCode: Int
        get() = code

    override fun toString(): String = "($code)$message"

    companion object {
        @JvmStatic
        fun fromCode(code: Int): BaseBean {
            val message = when (code) {
                BillingClient.BillingResponseCode.OK -> "OK"
                BillingClient.BillingResponseCode.USER_CANCELED -> "User canceled"
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Service unavailable"
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Billing unavailable"
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Item unavailable"
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Developer error"
                BillingClient.BillingResponseCode.ERROR -> "Error"
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Item already owned"
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Item not owned"
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Service disconnected"
                BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "Service timeout"
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Feature not supported"
                else -> "Unknown error"
            }
            return BaseBean(code, message)
        }
    }
}
