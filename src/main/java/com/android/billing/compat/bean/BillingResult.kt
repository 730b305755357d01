package com.android.billing.compat.bean

/**
 * A store call's result, as the purchase proxy reads it (responseCode, message).
 */
typealias BillingResult = BaseBean
