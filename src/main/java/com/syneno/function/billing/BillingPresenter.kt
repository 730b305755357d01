/*
 * Drives a paywall screen through a gateway obtained from BillingGateway.create(). loadProducts
 * must run first, because it stores the callback that purchase results, dismissal and closing
 * later report to; before that, those calls do nothing. Product lists come from the gateway's
 * cache or from a query, and purchases are logged to Analytics before and after the gateway call.
 * The remaining methods decide which products to show or switch to from subscriptionPeriod.rank,
 * isSupported, isValid and values held by Billing.
 */
package com.syneno.function.billing

import android.app.Activity
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuPricing
import com.syneno.app.AppSettings
import unnamed.Analytics
import java.util.Random

class BillingPresenter(
    private val activity: Activity,
    val entrance: String,
    val style: Int
) : PaywallPresenter {

    private var callback: BillingCallback? = null
    private val gateway: BillingGateway = BillingGateway.create()
    private var source: String? = null

    override fun loadProducts(callback: BillingCallback) {
        this.callback = callback
        callback.showLoading()
        val productList = gateway.getProductList()
        if (productList.isNullOrEmpty()) {
            // On success the list is read again from the gateway rather than taken from
            // skuPricings, so the callback sees the gateway's cached list.
            gateway.queryProducts(object : BillingManager.SkuDetailsCallback {
                override fun onSuccess(placementId: String?, skuPricings: List<SkuPricing>?) {
                    callback.onProductsLoaded(gateway.getProductList())
                }

                override fun onFailure(error: BillingError?) {
                    callback.onProductsLoaded(null)
                }
            })
        } else {
            callback.onProductsLoaded(productList)
        }
    }

    override fun getProductInfo(sku: String): SkuPricing? {
        return gateway.queryProductInfo(sku)
    }

    override fun getAvailableProducts(): List<SkuPricing>? {
        return gateway.getProductList()?.filter { it.isSupported }
    }

    /**
     * billing_buy is logged even when productInfo is null, with the sku recorded as "unknown"
     * before the early return.
     */
    override fun purchase(productInfo: SkuPricing?, scene: String) {
        Analytics.logEvent(
            "billing_buy", "style", style.toString(),
            "enter", entrance, "sku", productInfo?.productId ?: "unknown"
        )
        if (productInfo == null) {
            return
        }
        val userInfo = Billing.encodeUserInfo(style, scene)
        gateway.purchase(
            activity, productInfo, scene, object : BillingManager.PurchaseFinishedListener {
                override fun onSuccess(results: List<PurchaseItem>?, extra: String?) {
                    // Only the first purchased item's id is reported and logged.
                    val productId = results?.getOrNull(0)?.productId
                    callback?.onPurchaseResult(true, productId)
                    Analytics.logEvent(
                        "billing_buy_result", "style", style.toString(),
                        "enter", entrance, "sku", productId ?: "unknown", "state", "success"
                    )
                    Analytics.logEvent(
                        "billing_buy_success", "style", style.toString(),
                        "enter", entrance, "sku", productId ?: "unknown"
                    )
                }

                override fun onFailure(error: BillingError?) {
                    callback?.onPurchaseResult(false, null)
                    Analytics.logEvent(
                        "billing_buy_result", "style", style.toString(),
                        "enter", entrance, "state", "fail", "error",
                        "(${error?.code})${error?.message}"
                    )
                }
            }, userInfo
        )
        // Logged as soon as the purchase has been handed to the gateway, without waiting for its
        // result.
        Analytics.logEvent(
            "iab_gp_show",
            "click",
            Billing.getCurrentStyle().toString(),
            "enter",
            entrance,
            "packetName",
            productInfo?.productId ?: "unknown",
            "ageBannerStyle",
            AppSettings.getSubscriptBannerStyle().toString()
        )
    }

    override fun release() {
    }

    override fun getCurrentPlacement(): String {
        return entrance
    }

    override fun getDiscountRate(): Float {
        // Converts the interval to a fraction; for example, 40 becomes 0.4f, and getCloseAlpha
        // returns the same value.
        return Billing.getSplashInterval() / 100f
    }

    override fun maybeDismiss() {
        // nextInt(10) + 1 ranges from 1 to 10, and 8 of those 10 values exceed 2, so about 80% of
        // calls dismiss.
        if (Random().nextInt(10) + 1 > 2) {
            callback?.dismiss()
        }
    }

    override fun logEvent(tag: String?, placement: String?) {
    }

    override fun isAdFree(): Boolean {
        return Billing.getDisplayLimit() == 0
    }

    override fun isBillingAvailable(): Boolean {
        return Billing.isRestoreEnabled()
    }

    override fun resolveProductInfo(sku: String): SkuPricing? {
        // A subscribed sku is looked up as is; otherwise the lookup id is whatever
        // Billing.getSkuPrice returns for it.
        val skuAssign = if (Billing.isSkuSubscribed(sku, null)) {
            sku
        } else {
            Billing.getSkuPrice(sku)
        }
        return getProductInfo(skuAssign)
    }

    /**
     * Returns true only when the current product is unsupported or invalid, and either no
     * available product has a rank at least equal to it, or the first such product in list order
     * is supported but not valid. Example: a current rank-1 product that is invalid, with a valid
     * rank-2 product available, gives false.
     */
    override fun canSwitchFrom(currentProductInfo: SkuPricing): Boolean {
        return getAvailableProducts().run {
            if (!currentProductInfo.isSupported || !currentProductInfo.isValid) {
                val maxProductInfo = this?.filter {
                    it.subscriptionPeriod.rank >= currentProductInfo.subscriptionPeriod.rank
                }?.getOrNull(0)

                if (maxProductInfo == null) {
                    true // 没有大SKU
                } else if (maxProductInfo.isSupported && !maxProductInfo.isValid) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * Result codes: if the current rank is higher, 2 when the other product is supported, else 0
     * or 1 only when no available product has a rank at or below the current one. Otherwise 0 when
     * the current product is unsupported, else 1. Example: current rank 2 against a supported
     * rank-1 product gives 2.
     */
    override fun compareProducts(
        currentSelectProductInfo: SkuPricing, unselectProductInfo: SkuPricing
    ): Int {
        return if (currentSelectProductInfo.subscriptionPeriod.rank > unselectProductInfo.subscriptionPeriod.rank) {
            if (unselectProductInfo.isSupported) {
                2
            } else if (getAvailableProducts()?.filter { currentSelectProductInfo.subscriptionPeriod.rank >= it.subscriptionPeriod.rank }
                    .isNullOrEmpty()
            ) {
                if (!currentSelectProductInfo.isSupported || currentSelectProductInfo.isValid) {
                    0
                } else {
                    1
                }
            } else {
                2
            }
        } else {
            if (!currentSelectProductInfo.isSupported) {
                0
            } else {
                if (currentSelectProductInfo.isValid) {
                    1
                } else {
                    1
                }
            }
        }
    }

    override fun initEntrance(source: String?, entrance: String?) {
        // An empty or null source is replaced by the entrance argument, which may itself be null.
        this.source = if (source.isNullOrEmpty()) entrance else source
    }

    /**
     * Falls back to the constructor's entrance whenever the stored source is null or empty.
     */
    override fun getEnterSource(): String = source?.takeIf { it.isNotEmpty() } ?: entrance

    override fun findProduct(sku: String): SkuPricing? = resolveProductInfo(sku)

    override fun getSkuPricing(sku: String): SkuPricing? = resolveProductInfo(sku)

    override fun isProductAvailable(productInfo: SkuPricing): Boolean =
        productInfo.isSupported && getAvailableProducts()?.any { it.productId == productInfo.productId } == true

    override fun isEligible(productInfo: SkuPricing?): Boolean =
        productInfo != null && productInfo.freeTrialPeriod.periodString.isNotEmpty() && isFreeTrialAvailable

    override val isFreeTrialAvailable: Boolean
        get() = !Billing.hasPurchased() && AppSettings.purchaseCount == 0

    /**
     * The yearly subscription is offered first unless the style shows the monthly one first (style 3).
     */
    override fun isYearlyMode(): Boolean = style != 3

    override val isYearlyPreferred: Boolean
        get() = isYearlyMode()

    override fun isYearOnTop(): Boolean = isYearlyMode()

    override fun getCloseAlpha(): Float = getDiscountRate()

    override fun getSelectedText(): String? = null

    /**
     * The continue button buys the selected product for the paywall's entrance.
     */
    override fun onProductSelected(productInfo: SkuPricing?, selectedText: String) {
        purchase(productInfo, entrance)
    }

    override fun close() {
        // close and closePage both end in the same callback dismissal.
        callback?.dismiss()
    }

    override fun closePage() {
        callback?.dismiss()
    }
}
