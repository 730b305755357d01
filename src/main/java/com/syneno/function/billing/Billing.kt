package com.syneno.function.billing

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.android.absbase.utils.TimeUtils
import com.android.billing.compat.BillingManager
import com.android.billing.compat.ProxyInterface
import com.android.billing.compat.internal.PurchaseTracker
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.billing.BillingActivity
import org.json.JSONObject
import unnamed.Analytics
import unnamed.AppHelper
import unnamed.BuyUserManager
import unnamed.RemoteConfigManager

/**
 * The app's subscription state and paywall entry points.
 *
 * Premium means an owned, purchased subscription reported by BillingManager (Play Billing); with
 * no purchase every gate stays locked. Several callers read shouldShowBilling() and
 * shouldHideBilling() as "the user has premium" (locks and crowns hide, the prize-wheel offer is
 * not made), so both answer premium.
 */
object Billing {

    // Intent extras read by BillingActivity.
    private const val EXTRA_ENTRANCE = "Ie_fgdfgdsjkf"
    private const val EXTRA_TARGET = "IRAC_WEFDKKSDF"
    private const val EXTRA_SHOW_PREMIUM = "false_kmsdlkj"
    private const val EXTRA_LAYOUT = "iblri_fkdfke"
    private const val EXTRA_STYLE = "ibs_fdkfdkf"
    private const val EXTRA_MODE = "ist_fdkfekf"
    private const val EXTRA_SHOW_PREMIUM_NO_SUBSCRIBE = "ispvn_fjdkfdk"

    /**
     * The paywall style of the secret vault; other styles pick the general layouts.
     */
    private const val STYLE_VAULT = 104
    private const val PURCHASED = 1

    /**
     * The remote config id of the paywall settings (BillingConfig); without a fetched config its
     * defaults apply.
     */
    private const val BILLING_CONFIG_ID = 14

    private val defaultConfig by lazy { BillingConfig.Settings2() }

    private val config: BillingConfig.Settings2
        get() = RemoteConfigManager.getInstance().getConfigItem(BILLING_CONFIG_ID, BillingConfig::class.java)
            ?: defaultConfig

    private val monthSkuId = "com.billing.month"
    private val yearSkuId = "com.billing.year"
    private val monthVaultSkuId = "com.billing.vault.month"
    private val yearVaultSkuId = "com.billing.vault.year"

    val currentStyle: Int
        @JvmName("currentStyleValue")
        get() = config.style

    val isSplashEnabled: Boolean
        @JvmName("splashEnabledValue")
        get() = AppSettings.isEnabled && config.isSwitchOn

    /**
     * The close button's opacity in percent (100 is opaque).
     */
    val splashInterval: Int
        @JvmName("splashIntervalValue")
        get() = config.cbaThreshold

    val monthSku: String
        @JvmName("monthSkuValue")
        get() = monthSkuId
    val yearSku: String
        @JvmName("yearSkuValue")
        get() = yearSkuId
    val monthVaultSku: String
        @JvmName("monthVaultSkuValue")
        get() = monthVaultSkuId
    val yearVaultSku: String
        @JvmName("yearVaultSkuValue")
        get() = yearVaultSkuId

    @JvmStatic
    fun getCurrentStyle(): Int = currentStyle

    fun currentStyle(): Int = currentStyle

    @JvmStatic
    fun isSplashEnabled(): Boolean = isSplashEnabled

    @JvmStatic
    fun getSplashInterval(): Int = splashInterval

    @JvmStatic
    fun getMonthSku(): String = monthSku

    @JvmStatic
    fun getYearSku(): String = yearSku

    @JvmStatic
    fun getMonthVaultSku(): String = monthVaultSku

    @JvmStatic
    fun getYearVaultSku(): String = yearVaultSku

    private val subscriptionSkus: List<String>
        get() = listOf(monthSkuId, yearSkuId, monthVaultSkuId, yearVaultSkuId) + PrizeWheel.skus.filter { it.isNotEmpty() }

    /**
     * Connects to the store with the subscription list and starts the purchase reporting. The
     * store needs the app's licence key from the billing_public_key setting; without one it stays
     * unconnected, nothing is owned, and only the reporting runs.
     */
    @JvmStatic
    fun initialize() {
        BillingManager.setSkus(subscriptionSkus)
        // The store's own events (trial start, paid) go to the app's analytics.
        BillingManager.setProxyInterface(object : ProxyInterface {
            override fun onEvent(event: String, vararg attributes: String) {
                Analytics.logEvent(event, *attributes)
            }
        })
        val publicKey = AppHelper.getContext().getString(R.string.billing_public_key)
        if (publicKey.isEmpty()) {
            PurchaseTracker.initialize()
            return
        }
        BillingManager.setPublicKey(publicKey)
        BillingManager.initialize()
    }

    // ---- subscription state ----

    private fun ownedSkus(): List<String> {
        return try {
            BillingManager.getPurchases().filter { it.purchaseState == PURCHASED }.mapNotNull { it.productId }
        } catch (e: Exception) {
            emptyList()
        }
    }

    @JvmStatic
    fun isSkuSubscribed(sku: String?, orderId: String?): Boolean {
        return sku != null && BillingManager.getPurchases().any {
            it.productId == sku && it.purchaseState == PURCHASED && (orderId == null || it.orderId == orderId)
        }
    }

    @JvmStatic
    fun isSkuSubscribed(): Boolean = isSubscribedNow()

    @JvmStatic
    fun isSubscribedNow(): Boolean = ownedSkus().isNotEmpty()

    @JvmStatic
    fun isPremium(): Boolean = isSubscribedNow()

    @JvmStatic
    fun isVip(): Boolean = isSubscribedNow()

    @JvmStatic
    fun isPaid(): Boolean = isSubscribedNow()

    @JvmStatic
    fun isPurchased(): Boolean = isSubscribedNow()

    @JvmStatic
    fun hasPurchased(): Boolean = isSubscribedNow()

    @JvmStatic
    fun isSubscribed(): Boolean = isSubscribedNow()

    @JvmStatic
    fun hasSubscription(): Boolean = isSubscribedNow()

    @JvmStatic
    fun isSubscriptionActive(): Boolean = isSubscribedNow()

    @JvmStatic
    fun isPurchaseGated(): Boolean = isSubscribedNow()

    @JvmStatic
    fun shouldShowBilling(): Boolean = isSubscribedNow()

    @JvmStatic
    fun shouldHideBilling(): Boolean = isSubscribedNow()

    /**
     * The vault subscription also opens the cloud space of the secret vault.
     */
    @JvmStatic
    fun isVaultEnabled(): Boolean = ownedSkus().any { it == monthVaultSkuId || it == yearVaultSkuId }

    /**
     * 0 without a subscription, 1 for a monthly one, 2 for a yearly one.
     */
    @JvmStatic
    fun getSubscribeType(): Int {
        val owned = ownedSkus()
        return when {
            owned.any { it == yearSkuId || it == yearVaultSkuId } -> 2
            owned.isNotEmpty() -> 1
            else -> 0
        }
    }

    @JvmStatic
    fun isBillingEnabled(): Boolean = isSplashEnabled

    @JvmStatic
    fun isEnabled(): Boolean = isSplashEnabled

    @JvmStatic
    fun isSupported(): Boolean = isSplashEnabled

    @JvmStatic
    fun isRestoreEnabled(): Boolean = isSplashEnabled

    /**
     * How many paywalls the splash may show a day; 0 would mean none (ad free).
     */
    @JvmStatic
    fun getDisplayLimit(): Int = config.sssLimit

    /**
     * Shown in place of a price the store has not reported yet.
     */
    @JvmStatic
    fun getMaskText(): String = "***"

    /**
     * The SKU sold in place of the given one (the config's replacement SKU), else the SKU itself.
     */
    @JvmStatic
    fun getSkuPrice(sku: String): String = config.skus[sku]?.replaceSku?.takeIf { it.isNotEmpty() } ?: sku

    /**
     * The purchase's developer payload: the paywall style, the scene and the install source, as
     * the JSON that the purchase event reads back.
     */
    @JvmStatic
    fun encodeUserInfo(style: Int, scene: String): String {
        val userInfo = JSONObject()
        userInfo.put("style", style)
        userInfo.put("scene", scene)
        try {
            userInfo.put("buyuserSource", BuyUserManager.getInstance().source ?: "")
        } catch (e: Exception) {
        }
        return userInfo.toString()
    }

    /**
     * Whether the splash leads to the paywall: billing on, no subscription, not the very first
     * open, and fewer than the daily limit shown today. The second value is the reason.
     */
    @JvmStatic
    fun shouldShowSplash(firstOpen: Boolean): Pair<Boolean, String> {
        return when {
            !isSplashEnabled -> Pair(false, "disabled")
            isSubscribedNow() -> Pair(false, "subscribed")
            firstOpen -> Pair(false, "first_open")
            TimeUtils.isSameDay(System.currentTimeMillis(), AppSettings.getBannerTime())
                    && AppSettings.getSsbCount() >= getDisplayLimit() -> Pair(false, "daily_limit")
            else -> Pair(true, "show")
        }
    }

    // ---- paywall entry points ----

    /**
     * Opens BillingActivity for the scene; when it closes it opens targetClass, if one is given.
     */
    @JvmStatic
    @JvmOverloads
    fun showBilling(
        context: Context,
        from: String,
        withAnim: Boolean = false,
        animCompatEnable: Boolean = false,
        targetClass: Class<out Activity>? = null,
        showPremium: Boolean = false,
        style: Int = currentStyle
    ) {
        val bundle = Bundle()
        bundle.putString(EXTRA_ENTRANCE, from)
        if (targetClass != null) {
            bundle.putSerializable(EXTRA_TARGET, targetClass)
        }
        bundle.putBoolean(EXTRA_SHOW_PREMIUM, showPremium)
        bundle.putInt(EXTRA_STYLE, style)
        bundle.putInt(EXTRA_LAYOUT, layoutOf(style))
        bundle.putInt(EXTRA_MODE, if (withAnim) 1 else 0)
        bundle.putBoolean(EXTRA_SHOW_PREMIUM_NO_SUBSCRIBE, false)
        BillingActivity.start(context, bundle)
    }

    private fun layoutOf(style: Int): Int = when (style) {
        STYLE_VAULT -> R.layout.layout_style_billing_vault
        3 -> R.layout.layout_style_billing_3
        else -> R.layout.layout_style_billing_4
    }

    /**
     * withAnim animates the paywall in; vault opens the secret vault's paywall.
     */
    @JvmStatic
    @JvmOverloads
    fun launchBillingActivity(context: Context, scene: String, withAnim: Boolean = false, vault: Boolean = false) {
        showBilling(context, scene, withAnim, false, null, false, if (vault) STYLE_VAULT else currentStyle)
    }

    @JvmStatic
    fun launchBilling(context: Context, scene: String) {
        launchBillingActivity(context, scene)
    }

    @JvmStatic
    fun launchBillingWithFlag(context: Context, scene: String, withAnim: Boolean) {
        launchBillingActivity(context, scene, withAnim)
    }

    @JvmStatic
    @JvmOverloads
    fun launchPurchase(context: Context, scene: String, withAnim: Boolean = false) {
        launchBillingActivity(context, scene, withAnim)
    }

    @JvmStatic
    fun startPurchase(context: Context, scene: String) {
        launchBillingActivity(context, scene)
    }

    @JvmStatic
    fun openBillingPage() {
        launchBillingActivity(AppHelper.getContext(), "ar_effect")
    }
}
