/*
 * Paywall screen that reads its setup from launch extras, asks the billing presenter for products
 * and then shows either the subscription layout or a premium view. It calls loadProducts and
 * initEntrance once in onCreate and then refreshVipState, which runs again when products arrive. A
 * valid product leads to the premium view or a success dialog. Otherwise the inflated
 * BillingBaseLayout is shown. Every exit ends in finish(), which starts targetClass when one was
 * passed in. The companion keeps pending entrance and source values in static fields, and
 * initEntrance reads them, so they carry across launches.
 */
package com.syneno.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.SkuPricing
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.app.Base2Activity
import com.syneno.function.billing.Billing
import com.syneno.function.billing.BillingBaseLayout
import com.syneno.function.billing.BillingPresenter
import com.syneno.function.billing.PaywallPresenter
import com.syneno.function.billing.BillingView
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.view.LoadingView
import com.syneno.utils.NotchHelper
import unnamed.Analytics
import unnamed.OnlineManager
import unnamed.RetainDialog
import unnamed.SubscribeSuccessDialog

class BillingActivity : Base2Activity(), BillingView {

    /**
     * When a valid product is found, true shows the premium view and false shows the success
     * dialog.
     */
    private var showPremium = false
    private var targetClass: Class<out Activity>? = null

    private var billingLayout: BillingBaseLayout? = null
    private var layoutRes: Int = R.layout.layout_style_billing_4
    private var style = 0
    private var mode = 1

    private lateinit var billPresenter: PaywallPresenter
    private lateinit var vipContainer: RelativeLayout
    private var premiumView: ViewGroup? = null
    private var loadingView: LoadingView? = null

    private var entrance: String = ""
    private var entranceFlag = false

    private var destroyed = false
    private var lastStyle: Int? = null

    companion object Launcher {

        /**
         * Static, so the value set by launchWithEntrance or launchWithSource stays until it is
         * replaced, even across activity instances.
         */
        private var pendingEntrance = ""
        private var pendingSource: String? = null
        private val defaultSource: String = ""

        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, BillingActivity::class.java)
            // Tells the system this launch was not a user action, so the activity being left does
            // not get onUserLeaveHint.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        fun launchWithEntrance(entrance: String?) {
            // A null or empty entrance is replaced by defaultSource before the download starts.
            pendingEntrance = if (entrance.isNullOrEmpty()) defaultSource else entrance
            OnlineManager.download(pendingEntrance)
        }

        fun launchWithSource(source: String?) {
            // Only a non-empty source is stored and downloaded; otherwise pendingSource is cleared
            // to null and nothing is downloaded.
            pendingSource = if (!source.isNullOrEmpty()) source.also { OnlineManager.download(it) } else null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NotchHelper.setTranslucentBars(window)

        setContentView(R.layout.activity_billing)
        BillingManager.checkPlayServices(true, true, this)

        var showPremiumWhenNoSubscribe = false
        // An extra that is missing keeps the field default, for example layoutRes stays
        // layout_style_billing_4 and style becomes 0.
        intent?.run {
            entrance = getStringExtra("Ie_fgdfgdsjkf") ?: ""
            targetClass = getSerializableExtra("IRAC_WEFDKKSDF") as? Class<out Activity>
            showPremium = getBooleanExtra("false_kmsdlkj", showPremium)
            layoutRes = getIntExtra("iblri_fkdfke", layoutRes)
            style = getIntExtra("ibs_fdkfdkf", 0)
            mode = getIntExtra("ist_fdkfekf", mode)
            showPremiumWhenNoSubscribe = getBooleanExtra("ispvn_fjdkfdk", false)
        }

        loadingView = findViewById(R.id.loading_view)
        vipContainer = findViewById(R.id.rl_vip_container)

        // Created only after the extras are read, because it takes entrance and style.
        billPresenter = BillingPresenter(this, entrance, style)

        billPresenter.loadProducts(this)
        billPresenter.initEntrance(pendingSource, pendingEntrance)

        // With this extra set, the premium view is shown at once and the product check is skipped.
        if (showPremiumWhenNoSubscribe) {
            setPremiumVisible(true)
        } else {
            refreshVipState()
        }
    }

    override fun onPurchaseResult(success: Boolean, sku: String?) {
        if (success) {
            handleBillingResult()
        }
    }

    override fun onLoadingStarted() {
        loadingView?.show()
    }

    /**
     * Runs refreshVipState again, since the first call in onCreate may have run before any
     * products were loaded.
     */
    override fun onProductsLoaded(products: List<SkuPricing>?) {
        loadingView?.hide()

        refreshVipState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        Analytics.logEvent("inapp_billing_ui", "close_back", "$style-" + entranceFlag, "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())

        // While this returns true, back and close open the retain dialog; leaving then goes through
        // finish() from that dialog or the premium close button.
        if (!shouldBlockExit()) {
            super.onBackPressed()
        } else {
            showRetainDialog()
        }
    }

    private fun shouldBlockExit(): Boolean {
        return true
    }

    override fun onCloseClicked() {
        Analytics.logEvent("inapp_billing_ui", "close", "$style-" + entranceFlag, "ageBannerStyle", AppSettings.subscriptBannerStyle.toString())
        if (!shouldBlockExit()) {
            finish()
        } else {
            showRetainDialog()
        }
    }

    /**
     * Runs on every exit path: the premium close button, the retain dialog's quit and the success
     * dialog's confirm. Gallery targets go through launchCollageSelect; any other target gets the
     * entrance and a boolean extra.
     */
    override fun finish() {
        super.finish()
        targetClass?.let {
            if (it.name == GalleryActivity::class.java.name) {
                GalleryActivity.launchCollageSelect(this, "main", false)
            } else {
                val intent = Intent(this, it).putExtra("Ie_fgdfgdsjkf", entrance)
                intent.putExtra("ibr_fdkefkd", true)
                startActivity(intent)
            }
        }
    }

    private fun refreshVipState() {
        // Stops a late products callback from touching views or the released presenter after
        // onDestroy.
        if (destroyed) return
        // Style 104 looks up one fixed product; other styles prefer the first available product with period type 4
        val productInfo = if (style != 104) {
            // If three products are available and only the second has periodType 4, that one is
            // chosen. If none has periodType 4, the info for Billing.yearSku is used.
            billPresenter.getAvailableProducts()?.filter { it.subscriptionPeriod.periodType == 4 }?.getOrNull(0) ?: billPresenter.getProductInfo(Billing.yearSku)
        } else {
            billPresenter.getProductInfo(Billing.yearVaultSku)
        }

        // All three checks must pass; a missing or invalid product shows the paywall layout
        // instead.
        if (productInfo != null && productInfo.isSupported && productInfo.isValid) {
            handleBillingResult()
        } else {
            setPremiumVisible(false)
            showVipLayout(true)
        }
    }

    private fun handleBillingResult() {
        if (showPremium) {
            setPremiumVisible(true)
            showVipLayout(false)
        } else {
            showCloseDialog()
        }
    }

    private fun showRetainDialog() {
        val dialog = RetainDialog(this)
        dialog.listener = object : RetainDialog.RetainListener {
            override fun onTryForFree() {
                // Acts on whichever layout is currently inflated; if none exists yet, nothing
                // happens.
                billingLayout?.notifyProductSelected()
            }

            override fun onQuit() {
                finish()
            }
        }
        Analytics.logEvent("private_alumb", entrance, "retain_show")
        dialog.show()
    }

    private fun showCloseDialog() {
        val dialog = SubscribeSuccessDialog(this)
        dialog.setListener(object : SubscribeSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        dialog.show()
    }

    private fun showVipLayout(isShow: Boolean) {
        if (isShow) {
            if (lastStyle != layoutRes) {
                // Rebuild: pause the old layout, inflate layoutRes, detach it from any parent so
                // addView does not throw, and give it the presenter.
                vipContainer.removeAllViews()
                billingLayout?.onPause()
                val newLayout = BillingBaseLayout.inflate(layoutRes, null)
                (newLayout.parent as? ViewGroup)?.removeView(newLayout)
                // -1 is MATCH_PARENT, so the layout fills the container.
                vipContainer.addView(newLayout, -1, -1)
                newLayout.setBillingPresenter(billPresenter)
                billingLayout = newLayout
            }

            vipContainer.visibility = View.VISIBLE
            Analytics.logEvent("inapp_billing_ui", "activity", "$style-" + entranceFlag, "ageBannerStyle", "" + AppSettings.subscriptBannerStyle, "entrance", entrance)
            Analytics.logEvent("billing_show_vip", "entrance", entrance, "style", "$style")
        } else {
            vipContainer.visibility = View.GONE
        }
    }

    private fun setPremiumVisible(isShow: Boolean) {
        // The ViewStub is inflated only once. After that premiumView is reused, because the stub
        // is no longer in the hierarchy.
        if (isShow && premiumView == null) {
            val premium = findViewById<ViewStub>(R.id.viewstub_premium)!!.inflate() as ViewGroup
            premiumView = premium
            premium.findViewById<View>(R.id.iv_close)!!.setOnClickListener { finish() }
        }
        if (isShow) {
            premiumView?.visibility = View.VISIBLE
        } else {
            premiumView?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        // Pauses the layout before the presenter is released so that it stops using the presenter.
        billingLayout?.onPause()
        billingLayout = null

        billPresenter.release()
    }

    override fun onStart() {
        super.onStart()
        // Resumes the layout each time the screen becomes visible; before the first showVipLayout
        // there is no layout, so this does nothing.
        billingLayout?.onResume()
    }

    override fun onStop() {
        super.onStop()
        billingLayout?.initExtras()
    }
}
