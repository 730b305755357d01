package com.syneno.function.billing

/**
 * The paywall screen: it shows loading, the products and the purchase result, and closes.
 */
interface BillingView : BillingCallback {
    fun onLoadingStarted()

    fun onCloseClicked()

    override fun showLoading() {
        onLoadingStarted()
    }

    override fun dismiss() {
        onCloseClicked()
    }
}
