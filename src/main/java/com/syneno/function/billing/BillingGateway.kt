/*
 * Defines the billing operations that presenters call, each defaulting to a no-op or a null
 * result, with BillingProxy supplying the working subclass. The factory picks which implementation
 * to hand out.
 */
package com.syneno.function.billing

import android.app.Activity
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuPricing
import com.syneno.app.AppSettings

/**
 * 解耦 presenter 中使用的 Billing
 */
open class BillingGateway {

    companion object GatewayFactory {

        private var gateway: BillingGateway? = null

        /**
         * Returns a new inert gateway when AppSettings.sbFlag is set or Billing.isSplashEnabled is
         * false; otherwise it creates one BillingProxy, caches it and reuses it.
         */
        fun create(): BillingGateway {
            return when {
                AppSettings.sbFlag || !Billing.isSplashEnabled -> BillingGateway()

                gateway is BillingProxy -> gateway as BillingProxy

                else -> BillingProxy().apply {
                    GatewayFactory.gateway = this
                }
            }
        }
    }

    open fun queryProductInfo(skuId: String?): SkuPricing? = null

    open fun queryProducts(onQueryFinishedListener: BillingManager.SkuDetailsCallback) {}

    open fun purchase(activity: Activity,
                      productInfo: SkuPricing,
                      scene: String,
                      listener: BillingManager.PurchaseFinishedListener?,
                      userInfo: String?) {
    }

    open fun getProductList(): List<SkuPricing>? = null

    open fun getPurchaseItems(): List<PurchaseItem>? = null
}
