package com.android.billing.compat

/**
 * Receives BillingManager's events (name and key/value attributes) for the app's analytics.
 */
interface ProxyInterface {
    fun onEvent(event: String, vararg attributes: String)
}
