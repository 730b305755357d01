package com.syneno.function.billing

import com.android.billing.compat.bean.SkuPricing

/**
 * The paywall's presenter, as the paywall screen and its layouts use it.
 */
interface PaywallPresenter {
    fun loadProducts(callback: BillingCallback)

    fun getProductInfo(sku: String): SkuPricing?

    fun getAvailableProducts(): List<SkuPricing>?

    fun purchase(productInfo: SkuPricing?, scene: String)

    fun release()

    fun getCurrentPlacement(): String

    fun getDiscountRate(): Float

    fun maybeDismiss()

    fun logEvent(tag: String?, placement: String?)

    fun isAdFree(): Boolean

    fun isBillingAvailable(): Boolean

    fun resolveProductInfo(sku: String): SkuPricing?

    fun canSwitchFrom(currentProductInfo: SkuPricing): Boolean

    fun compareProducts(currentSelectProductInfo: SkuPricing, unselectProductInfo: SkuPricing): Int

    /**
     * The download source and the entrance that opened the paywall, when they were given.
     */
    fun initEntrance(source: String?, entrance: String?)

    fun getEnterSource(): String

    fun findProduct(sku: String): SkuPricing?

    fun getSkuPricing(sku: String): SkuPricing?

    fun isProductAvailable(productInfo: SkuPricing): Boolean

    /**
     * Whether the product's free trial is offered: it has one and nothing was bought before.
     */
    fun isEligible(productInfo: SkuPricing?): Boolean

    val isFreeTrialAvailable: Boolean

    fun isYearlyMode(): Boolean

    val isYearlyPreferred: Boolean

    fun isYearOnTop(): Boolean

    fun getCloseAlpha(): Float

    fun getSelectedText(): String?

    fun onProductSelected(productInfo: SkuPricing?, selectedText: String)

    fun close()

    fun closePage()
}
