package com.android.billing.compat.bean

/**
 * A failed store call, as the paywall and the prize wheel read it.
 */
typealias BillingError = BaseBean
