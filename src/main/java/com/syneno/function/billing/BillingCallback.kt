package com.syneno.function.billing

import com.android.billing.compat.bean.SkuPricing

/**
 * What the paywall presenter reports to its screen.
 */
interface BillingCallback {
    fun showLoading()

    /**
     * Null when the store could not list the products.
     */
    fun onProductsLoaded(products: List<SkuPricing>?)

    fun onPurchaseResult(success: Boolean, productId: String?)

    fun dismiss()
}
