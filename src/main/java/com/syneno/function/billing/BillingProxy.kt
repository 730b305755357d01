/*
 * Routes subscription lookups and purchases through BillingManager and records analytics for each
 * purchase outcome. purchase stores the product id and scene in fields, may flag a pending reward,
 * and then launches the purchase flow with a wrapper listener. When the flow finishes, the inner
 * PurchaseListener reads those fields to log success or failure events, updates AppSettings and
 * shows a toast. Only after that does the wrapper forward the result to the caller's callback.
 * sendPurchaseEvent builds a purchase record on the success path, and trackPurchaseResult maps the
 * scene string to a scene-specific event; the query methods pass straight through to
 * BillingManager.
 */
package com.syneno.function.billing

import android.app.Activity
import com.android.absbase.utils.LogUtils
import com.android.absbase.utils.MiscUtils
import com.android.absbase.utils.ToastUtils
import com.android.billing.compat.BillingManager
import com.android.billing.compat.BillingManager.PurchaseFinishedListener
import com.android.billing.compat.BillingManager.SkuDetailsCallback
import com.android.billing.compat.bean.BillingResult
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuPricing
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.function.gallery.alumbprivate.CloudManager
import org.json.JSONObject
import unnamed.AnalyticsHelper
import unnamed.AppHelper
import unnamed.BuyUserManager

/**
 * One instance holds the product id, scene and reward flag of the latest purchase call, so the
 * events logged when a flow finishes describe whichever purchase was started most recently.
 */
internal class BillingProxy
    : BillingGateway() {
    // One shared handler; every wrapper created in purchase delegates to it before calling the
    // caller's own callback.
    private val purchaseListener = PurchaseListener()
    // Notified last by both handlers through a safe call, so a null value simply skips it.
    private var listener: PurchaseFinishedListener? = null
    // Set by purchase; success logging uses it as a fallback id, and failure logging uses it as
    // the id.
    private var productId: String? = null
    // Both handlers copy it into currentScene and pass it to trackPurchaseResult as the tag, so a
    // null scene skips per-scene tracking.
    private var scene: String? = null
    // Raised by purchase for a supported but not valid product, and lowered only after a
    // successful purchase logs the reward event; a failed purchase leaves it set, so the next
    // success still reports it.
    private var rewardPending: Boolean = false
    // Gates the error toast in onFailure and starts as true.
    private var isShowErrorToast = true

    private inner class PurchaseListener : PurchaseFinishedListener {

        /**
         * A null list ends the call with nothing logged and no callbacks from this handler.
         */
        override fun onSuccess(items: List<PurchaseItem>?, attach: String?) {
            if (items == null) {
                return
            }
            // Only the first item drives logging and the vault checks; a null first element also
            // returns early, leaving AppSettings and the listener untouched.
            val purchaseItem = items[0] ?: return
            // 执行订阅成功后的逻辑
            sendPurchaseEvent(purchaseItem, attach)
            // The right-hand productId is the outer field, because the local being declared is not
            // yet in scope. For example, a null item id with the field "sku_a" gives "sku_a", and
            // both null gives the text "null".
            val productId = purchaseItem.productId ?: productId ?: "null"
            AppSettings.lastPurchaseTime = System.currentTimeMillis()
            val currentScene = scene
            // Vault SKUs get an extra private-album event and a default quota update; the matching
            // check further down keeps them from changing purchaseCount.
            if (arrayOf(Billing.yearVaultSku, Billing.monthVaultSku).contains(purchaseItem.productId)) {
                AnalyticsHelper.analysisCommit("private_alumb", "purchase_success", currentScene ?: "unknown")
                CloudManager.setDefaultQuota(true)
            }
            AnalyticsHelper.analysisCommit("inapp_billing_proxy", "finish", "success", "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())

            // The retain-dialog flag picks which event family is logged, and per-scene tracking
            // runs only on the non-retain branch; both handlers clear the flag when they finish.
            if (AppSettings.isRetainDialogFinish) {
                AnalyticsHelper.analysisCommit("iab_rt_sub", "finish-success", Billing.currentStyle.toString(), "enter", currentScene ?: "null", "packetName", productId
                        , "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
            } else {
                AnalyticsHelper.analysisCommit("iab_gp_sub", "finish-success", Billing.currentStyle.toString(), "enter", currentScene ?: "null", "packetName", productId
                        , "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
                if (currentScene != null) {
                    trackPurchaseResult(true, currentScene)
                }
            }

            // Reports the reward purchase flagged in purchase and clears the flag so a later
            // success does not report it again.
            if (rewardPending) {
                AnalyticsHelper.analysisCommit("iab_gp_rw_buy", "finish-success", Billing.currentStyle.toString(), "enter", currentScene ?: "null", "packetName", productId,
                        "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
                rewardPending = false
            }
            // Packs style, id, retain flag and scene into one hyphen-joined value. For example,
            // style 2, id "sku_a", flag false and no scene give "2-sku_a-false-null".
            AnalyticsHelper.analysisCommit("inapp_billing_ui", "finish-success", "${Billing.currentStyle}-${productId}-${AppSettings.isRetainDialogFinish}-${currentScene ?: "null"}",
                    "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
            ToastUtils.showToast(AppHelper.getContext().getString(R.string.purchase_state))
            // Stores the item count only for non-vault purchases, overwriting the previous count
            // rather than adding to it.
            if (!arrayOf(Billing.yearVaultSku, Billing.monthVaultSku).contains(purchaseItem.productId)) {
                AppSettings.purchaseCount = items.size
            }
            // Runs after lastPurchaseTime is updated but before the retain flag is cleared, so the
            // listener still sees that flag as it was during logging.
            listener?.onSuccess(items, attach)
            AppSettings.isRetainDialogFinish = false
        }

        /**
         * A null result still logs, with "null" in place of the message and the code.
         */
        override fun onFailure(result: BillingResult?) {
            // 执行订阅失败后的逻辑
            val currentScene = scene
            AnalyticsHelper.analysisCommit("inapp_billing_proxy", "finish", "fail", "finisherror", "${Billing.currentStyle}-${result?.message}(${result?.responseCode})", "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
            AnalyticsHelper.analysisCommit("inapp_billing_ui", "finish-fail", "${Billing.currentStyle}-${productId ?: "null"}-${AppSettings.isRetainDialogFinish}-${currentScene ?: "null"}"
                    , "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
            // Unlike the success path, per-scene tracking here runs whatever the retain-dialog
            // flag holds.
            if (currentScene != null) {
                trackPurchaseResult(false, currentScene)
            }
            // Code 1 never shows a toast. Any other code, or a null result, shows the message when
            // isShowErrorToast is true, with no text if the message is null.
            if (result == null || result.responseCode != 1) {
                if (isShowErrorToast) {
                    val message = result?.message ?: ""
                    ToastUtils.showToast(message)
                }
            }
            listener?.onFailure(result)
            AppSettings.isRetainDialogFinish = false
        }

        /**
         * The first matching condition decides the event, and later ones are not checked. A tag
         * that matches nothing logs nothing. The failure side handles fewer tags than the success
         * side: "makeup-done-hair" logs on success but not on failure.
         */
        private fun trackPurchaseResult(success: Boolean, tag: String) {
            when {
                success -> when {
                    // These prefixes come before the general "collage-done" group, so
                    // "collage-doneformat-x" logs a format_ratio event and never a buy_success
                    // event.
                    tag.startsWith("collage-doneformat") -> AnalyticsHelper.analysisCommit("format_ratio", tag, "purchase_success")
                    tag.startsWith("collage-donecrop") -> AnalyticsHelper.analysisCommit("crop_ratio", tag, "purchase_success")
                    tag.startsWith("future_predict") -> AnalyticsHelper.analysisCommit("enterCamera", tag, "purchase_success")
                    tag == "animate-save" -> AnalyticsHelper.analysisCommit("animate_buy_success", "success", Billing.currentStyle.toString())
                    tag == "animate-save-notification" -> AnalyticsHelper.analysisCommit("dynamic_notification_buy_success", "success", Billing.currentStyle.toString())
                    tag == "age_camera_result" -> AnalyticsHelper.analysisCommit("age_buy_success", "buySuccess", Billing.currentStyle.toString())
                    tag == "age_camera_result_notification" -> AnalyticsHelper.analysisCommit("age_notification_buy_success", "buySuccess", Billing.currentStyle.toString())
                    // Within a group only the first keyword found counts, so
                    // "collage-done-save-gif" logs "save" here because save is tested before gif.
                    tag.startsWith("collage-done") -> when {
                        tag.contains("layout") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "layouts")
                        tag.contains("format") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "format")
                        tag.contains("save") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "save")
                        tag.contains("gif") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "gif")
                        tag.contains("sticker") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "stickers")
                        tag.contains("filter") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "filter")
                        tag.contains("crop") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "crop")
                        tag.contains("background") -> AnalyticsHelper.analysisCommit("buy_success", "success", Billing.currentStyle.toString(), "button", "background")
                    }
                    tag.startsWith("retouch-done") -> when {
                        tag.contains("sculpt") -> AnalyticsHelper.analysisCommit("retouch_buy_success", "success", Billing.currentStyle.toString(), "button", "sculpt")
                        tag.contains("acne") -> AnalyticsHelper.analysisCommit("retouch_buy_success", "success", Billing.currentStyle.toString(), "button", "acne")
                        tag.contains("whiten") -> AnalyticsHelper.analysisCommit("retouch_buy_success", "success", Billing.currentStyle.toString(), "button", "whiten")
                        tag.contains("smooth") -> AnalyticsHelper.analysisCommit("retouch_buy_success", "success", Billing.currentStyle.toString(), "button", "smooth")
                    }
                    tag.startsWith("makeup-done") -> when {
                        tag.contains("looks") -> AnalyticsHelper.analysisCommit("makeup_buy_success", "success", Billing.currentStyle.toString(), "button", "looks")
                        tag.contains("mouth") -> AnalyticsHelper.analysisCommit("makeup_buy_success", "success", Billing.currentStyle.toString(), "button", "mouth")
                        tag.contains("accessories") -> AnalyticsHelper.analysisCommit("makeup_buy_success", "success", Billing.currentStyle.toString(), "button", "accessories")
                        tag.contains("hair") -> AnalyticsHelper.analysisCommit("makeup_buy_success", "success", Billing.currentStyle.toString(), "button", "hair")
                        tag.contains("face") -> AnalyticsHelper.analysisCommit("makeup_buy_success", "success", Billing.currentStyle.toString(), "button", "face")
                        tag.contains("eye") -> AnalyticsHelper.analysisCommit("makeup_buy_success", "success", Billing.currentStyle.toString(), "button", "eye")
                    }
                    tag.startsWith("future_notification") -> AnalyticsHelper.analysisCommit("future_notification_buy_success", "success", Billing.currentStyle.toString())
                    tag.startsWith("baby-save") -> AnalyticsHelper.analysisCommit("baby_buy_success", "success", Billing.currentStyle.toString())
                    tag.startsWith("camera-filter") -> AnalyticsHelper.analysisCommit("camera_filter_buy_success", "success", Billing.currentStyle.toString())
                    // This group tests the scene field rather than tag; tag is the copy of scene
                    // passed in, so both normally hold the same text. The first of day, week,
                    // month or year found decides, with a generic report event when none is
                    // present.
                    tag.startsWith("horoscope_get_report") -> when {
                        scene?.contains("day") == true -> AnalyticsHelper.analysisCommit("day_notification_buy_success", "success", Billing.currentStyle.toString())
                        scene?.contains("week") == true -> AnalyticsHelper.analysisCommit("week_notification_buy_success", "success", Billing.currentStyle.toString())
                        scene?.contains("month") == true -> AnalyticsHelper.analysisCommit("month_notification_buy_success", "success", Billing.currentStyle.toString())
                        scene?.contains("year") == true -> AnalyticsHelper.analysisCommit("year_notification_buy_success", "success", Billing.currentStyle.toString())
                        else -> AnalyticsHelper.analysisCommit("horoscope_report_buy_success", "success", Billing.currentStyle.toString())
                    }
                    tag.startsWith("facediy-save") -> AnalyticsHelper.analysisCommit("face_diy_buy_success", "success", Billing.currentStyle.toString())
                }
                // Reached only when success is false; these exact tags are tested before the
                // prefix groups.
                tag == "animate-save" -> AnalyticsHelper.analysisCommit("animate_buy_failed", "failed", Billing.currentStyle.toString())
                tag == "age_camera_result" -> AnalyticsHelper.analysisCommit("age_buy_failed", "buyFailed", Billing.currentStyle.toString())
                tag.startsWith("collage-done") -> when {
                    tag.contains("layout") -> AnalyticsHelper.analysisCommit("buy_failed", "failed", Billing.currentStyle.toString(), "button", "layouts")
                    tag.contains("format") -> AnalyticsHelper.analysisCommit("buy_failed", "failed", Billing.currentStyle.toString(), "button", "format")
                    // On failure gif is tested before save, the reverse of the success order, so
                    // "collage-done-save-gif" logs "gif" here. A tag containing only "background"
                    // logs nothing in this group.
                    tag.contains("gif") -> AnalyticsHelper.analysisCommit("buy_failed", "failed", Billing.currentStyle.toString(), "button", "gif")
                    tag.contains("save") -> AnalyticsHelper.analysisCommit("buy_failed", "failed", Billing.currentStyle.toString(), "button", "save")
                    tag.contains("sticker") -> AnalyticsHelper.analysisCommit("buy_failed", "failed", Billing.currentStyle.toString(), "button", "stickers")
                    tag.contains("filter") -> AnalyticsHelper.analysisCommit("buy_failed", "failed", Billing.currentStyle.toString(), "button", "filter")
                    tag.contains("crop") -> AnalyticsHelper.analysisCommit("buy_failed", "failed", Billing.currentStyle.toString(), "button", "crop")
                }
                tag.startsWith("retouch-done") -> when {
                    tag.contains("sculpt") -> AnalyticsHelper.analysisCommit("retouch_buy_failed", "failed", Billing.currentStyle.toString(), "button", "sculpt")
                    tag.contains("smooth") -> AnalyticsHelper.analysisCommit("retouch_buy_failed", "failed", Billing.currentStyle.toString(), "button", "smooth")
                    tag.contains("acne") -> AnalyticsHelper.analysisCommit("retouch_buy_failed", "failed", Billing.currentStyle.toString(), "button", "acne")
                    tag.contains("whiten") -> AnalyticsHelper.analysisCommit("retouch_buy_failed", "failed", Billing.currentStyle.toString(), "button", "whiten")
                }
                tag.startsWith("makeup-done") -> when {
                    tag.contains("looks") -> AnalyticsHelper.analysisCommit("makeup_buy_failed", "failed", Billing.currentStyle.toString(), "button", "looks")
                }
                tag.startsWith("baby-save") -> AnalyticsHelper.analysisCommit("baby_buy_failed", "failed", Billing.currentStyle.toString())
                tag.startsWith("camera-filter") -> AnalyticsHelper.analysisCommit("camera_filter_buy_failed", "failed", Billing.currentStyle.toString())
            }
        }
    }

    // A null id returns null without querying BillingManager.
    override fun queryProductInfo(productId: String?): SkuPricing? {
        return if (productId != null) {
            BillingManager.getProductInfo(productId)
        } else {
            null
        }
    }

    override fun queryProducts(onQueryFinishedListener: SkuDetailsCallback) {
        BillingManager.querySubsSkuDetails(onQueryFinishedListener)
    }

    override fun getPurchaseItems(): List<PurchaseItem>? {
        return BillingManager.getPurchases()
    }

    // Overwrites productId and scene, so when any earlier flow finishes, its handlers read the
    // values of this latest call.
    override fun purchase(activity: Activity, productInfo: SkuPricing, scene: String, callback: PurchaseFinishedListener?, attach: String?) {
        val productId = productInfo.productId
        this.productId = productId
        // A supported product that is not valid marks this as a reward purchase and logs the show
        // event before the flow starts.
        if (productInfo.isSupported() && !productInfo.isValid) {
            rewardPending = true
            AnalyticsHelper.analysisCommit("iab_gp_rw_show", "show", Billing.currentStyle.toString(), "enter", scene, "packetName", productId ?: "unknown"
                    , "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
        }

        // Stored before launchPurchaseFlow so the handlers can read it when the flow reports back.
        this.scene = scene
        BillingManager.launchPurchaseFlow(activity
                , productInfo.skuDetailsItem
                , object : PurchaseFinishedListener {
            override fun onSuccess(list: List<PurchaseItem>?, attach: String?) {
                purchaseListener.onSuccess(list, attach)
                callback?.onSuccess(list, attach)
            }

            override fun onFailure(result: BillingResult?) {
                purchaseListener.onFailure(result)
                callback?.onFailure(result)
            }
        }, attach)
    }

    override fun getProductList(): List<SkuPricing>? {
        return BillingManager.getSubsSkuDetails()
    }

    // Exceptions never propagate from here, and stack traces print only in debug builds.
    private fun sendPurchaseEvent(purchaseItem: PurchaseItem, attach: String?) {
        var data: JSONObject?
        try {
            // With no attach, the record is built from the purchase item; putOpt skips null
            // values, so absent fields are left out rather than stored as null.
            if (attach.isNullOrEmpty()) {
                data = JSONObject()
                data.putOpt("orderId", purchaseItem.orderId)
                data.putOpt("productId", purchaseItem.productId)
                data.putOpt("purchaseTime", purchaseItem.purchaseTime)
                data.putOpt("purchaseState", purchaseItem.purchaseState)
                data.putOpt("isAutoRenewing", purchaseItem.autoRenewing)
                data.putOpt("developerPayload", purchaseItem.developerPayload)
                data.putOpt("expiryTime", purchaseItem.expiryTime)
                data.putOpt("originalJson", purchaseItem.originalJson)
            } else {
                // A non-empty attach replaces the item fields entirely; text that is not a JSON
                // object throws, which leaves data null, so nothing is logged.
                data = JSONObject(attach)
            }
        } catch (e: Exception) {
            if (LogUtils.isDebug()) {
                e.printStackTrace()
            }
            data = null
        }
        if (data != null) {
            val context = AppHelper.getContext()
            try {
                // Buy-user details are added to either form of the record just before it is sent.
                data.putOpt("isBuyuser", BuyUserManager.getInstance().isBuyUser())
                data.putOpt("buyuserSource", BuyUserManager.getInstance().source)
                AnalyticsHelper.logEventWithParams(context, 4, MiscUtils.toMap(data) as HashMap<String, Any>, true)
            } catch (e: Exception) {
                if (LogUtils.isDebug()) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object
}
