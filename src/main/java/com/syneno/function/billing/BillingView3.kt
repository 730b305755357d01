/*
 * Shows a paywall with two subscription rows (top and bottom), a banner carousel and an animated
 * continue button, and lets the user pick one row and confirm. initPrivacyViews binds the views
 * and starts the button animators. setBillingPresenter then positions the banner and calls
 * updateCloseAlpha, which loads the year and month pricing, stores each SkuPricing as a tag on its
 * row and calls updateButtonState. The selection lives in the shared selectBottomSubs flag plus
 * the base class's selected product info. Row clicks change both and rerun updateButtonState, and
 * the continue button hands the selection to notifyProductSelected.
 */
package com.syneno.function.billing

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.android.billing.compat.bean.SkuPricing
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.ui.view.CarouselView
import com.syneno.utils.generateLayoutParams
import unnamed.Analytics

class BillingView3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BillingBaseLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var bannerCarousel: CarouselView? = null
    private var topCheckBox: CheckBox? = null
    private var bottomCheckBox: CheckBox? = null
    private var btnContinueTitle: TextView? = null
    private var btnContinueLayout: FrameLayout? = null

    private var btnContinueLight: ImageView? = null
    private var btnContinueArrowAnimator: ObjectAnimator? = null
    private var btnContinueLightAnimator: ObjectAnimator? = null

    private var topProductDetail: SkuPricing? = null
    private var bottomProductDetail: SkuPricing? = null

    /**
     * Stops banner auto scrolling and pauses both animators without discarding them, so onResume
     * can resume them as long as onPause has not already nulled the fields.
     */
    override fun initExtras() {
        super.initExtras()
        bannerCarousel?.cancelAutoScroll()
        btnContinueArrowAnimator?.pause()
        btnContinueLightAnimator?.pause()
    }

    /**
     * The bottom row gets the selected background here because bottom is the default selection
     * that setBillingPresenter applies later. Every row, checkbox, continue and close view shares
     * this one click listener.
     */
    override fun initPrivacyViews() {
        super.initPrivacyViews()
        setupBanner()
        topBtnLayout = findViewById(R.id.top_btn_layout)
        topCheckBox = findViewById(R.id.top_btn_checkbox)
        topBtnTitle = findViewById(R.id.top_btn_title)
        topBtnDetail = findViewById(R.id.top_btn_detail)

        bottomBtnLayout = findViewById(R.id.bottom_btn_layout)
        bottomBtnLayout?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        bottomCheckBox = findViewById(R.id.bottom_btn_checkbox)
        bottomBtnTitle = findViewById(R.id.bottom_btn_title)
        bottomBtnDetail = findViewById(R.id.bottom_btn_detail)

        btnContinueTitle = findViewById(R.id.btn_continue_title)
        btnContinueLayout = findViewById(R.id.btn_continue_layout)
        btnContinueArrow = findViewById(R.id.btn_continue_arrow)
        btnContinueLight = findViewById(R.id.btn_continue_light)
        btnClose = findViewById(R.id.btn_close)
        btnClose?.setOnClickListener(this)

        bottomTip = findViewById(R.id.bottom_tip)
        bottomTip?.text = getFormattedString(R.string.prize_wheel_winning_dialog_bottom_info)

        topBtnLayout?.setOnClickListener(this)
        topCheckBox?.setOnClickListener(this)
        bottomBtnLayout?.setOnClickListener(this)
        bottomCheckBox?.setOnClickListener(this)
        btnContinueLayout?.setOnClickListener(this)

        // The arrow swings 15 px right, back, 15 px left and back in 800 ms with linear timing,
        // repeating indefinitely.
        btnContinueArrowAnimator = btnContinueArrow?.let {
            ObjectAnimator.ofFloat(it, "translationX", 0f, 15f, 0f, -15f, 0f).apply {
                duration = 800
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        // The highlight sweeps from -146 px to the screen width minus three buy margins, for
        // example 1080 - 3 * 40 = 960 px, over 3000 ms. Each cycle restarts from the left edge.
        btnContinueLightAnimator = btnContinueLight?.let {
            ObjectAnimator.ofFloat(it, "translationX", -146f, DeviceUtils.getScreenWidth() - ResourceUtils.getDimension(R.dimen.billing_1_buy_margin) * 3).apply {
                duration = 3000
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                start()
            }
        }

        // On screens shorter than 1800 px the privacy block's top margin is set to zero on its
        // existing layout params.
        if (DeviceUtils.getScreenHeight() < 1800) {
            findViewById<LinearLayout>(R.id.bottom_privacy_layout).layoutParams?.let {
                (it as ViewGroup.MarginLayoutParams).topMargin = 0
            }
        }
    }

    /**
     * Keeps the carousel reference only when the view exists. On screens taller than 2040 px it
     * also gives the carousel match-parent width and the adapter banner height.
     */
    private fun setupBanner() {
        val view = findViewById<CarouselView>(R.id.banner_carousel_view)
        if (view != null) {
            bannerCarousel = view
        }
        if (view != null && DeviceUtils.getScreenHeight() > 2040) {
            view.layoutParams = view.generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimension(R.dimen.billing_banner_height_adapter).toInt())
        }
    }

    /**
     * Cancels both animators and clears their fields. Until initPrivacyViews runs again, the later
     * onResume and initExtras calls find nothing to resume or pause.
     */
    override fun onPause() {
        super.onPause()
        bannerCarousel?.releaseHandler()
        btnContinueLightAnimator?.cancel()
        btnContinueLightAnimator = null
        btnContinueArrowAnimator?.cancel()
        btnContinueArrowAnimator = null
    }

    /**
     * Reschedules the carousel's next scroll and resumes whichever animators are still held.
     */
    override fun onResume() {
        super.onResume()
        bannerCarousel?.scheduleNextScroll()
        btnContinueLightAnimator?.resume()
        btnContinueArrowAnimator?.resume()
    }

    /**
     * Runs only with a presenter. isYearlyPreferred puts the yearly product on top and the monthly
     * one at the bottom; otherwise the order is reversed. Any missing price falls back to
     * SUB_DEFAULT_PRICE.
     */
    override fun updateCloseAlpha() {
        super.updateCloseAlpha()
        if (null != billPresenter) {
            if (billPresenter!!.isYearlyPreferred) {
                topProductDetail = billPresenter!!.getSkuPricing(Billing.yearSku)
                topBtnTitle?.text = getFormattedString(R.string.premium_new_buy_year, topProductDetail?.price ?: SUB_DEFAULT_PRICE)
                topBtnDetail?.text = getFormattedString(R.string.premium_new_free_year_price_tip, topProductDetail?.price ?: SUB_DEFAULT_PRICE)
                // The tag is how updateButtonState learns which product each row shows, and it
                // also supplies the operands for the renew/upgrade comparison.
                topBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, topProductDetail)

                bottomProductDetail = billPresenter!!.getSkuPricing(Billing.monthSku)
                bottomBtnDetail?.text = getFormattedString(R.string.premium_new_free_tip,
                        bottomProductDetail?.price ?: SUB_DEFAULT_PRICE)

                // When a free trial is available, the bottom title shows the free-trial text
                // instead of a price, whichever product sits there.
                if (billPresenter!!.isFreeTrialAvailable) {
                    bottomBtnTitle?.text = getFormattedString(R.string.premium_new_free)
                } else {
                    bottomBtnTitle?.text = getFormattedString(R.string.vip_month_tip,
                            bottomProductDetail?.price ?: SUB_DEFAULT_PRICE)
                }

                bottomBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, bottomProductDetail)

                // The bottom row is selected in both orderings, so the second product is the
                // default choice.
                selectBottomSubs = true
                setSelectedProductInfo(bottomProductDetail)
            } else {
                topProductDetail = billPresenter!!.getSkuPricing(Billing.monthSku)
                topBtnTitle?.text = getFormattedString(R.string.vip_month_tip, topProductDetail?.price ?: SUB_DEFAULT_PRICE)
                topBtnDetail?.text = getFormattedString(R.string.premium_new_free_tip,
                        topProductDetail?.price ?: SUB_DEFAULT_PRICE)
                topBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, topProductDetail)

                bottomProductDetail = billPresenter!!.getSkuPricing(Billing.yearSku)
                bottomBtnDetail?.text = getFormattedString(R.string.premium_new_free_year_price_tip,
                        bottomProductDetail?.price ?: SUB_DEFAULT_PRICE)
                if (billPresenter!!.isFreeTrialAvailable) {
                    bottomBtnTitle?.text = getFormattedString(R.string.premium_new_free)
                } else {
                    bottomBtnTitle?.text = getFormattedString(R.string.premium_new_buy_year,
                            bottomProductDetail?.price ?: SUB_DEFAULT_PRICE)
                }
                bottomBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, bottomProductDetail)

                selectBottomSubs = true
                setSelectedProductInfo(bottomProductDetail)
            }

            // Fall back to a three-day trial label and a yearly period when the product gives none
            val oneMonthLabel = topProductDetail?.getPeriodLabel(topProductDetail?.period?.periodString)
                    ?: "3 ${ResourceUtils.getString(R.string.iabilling_subscript_days)}"
            // The raw subscription period is formatted with false as the second argument. Without
            // pricing, the yearly label is used.
            val sOne = topProductDetail?.skuDetailsItem?.subscriptionPeriod
            val one = topProductDetail?.formatPeriod(sOne, false) ?: ResourceUtils.getString(R.string.iabilling_subscript_yearly)
            val twoMonthLabel = bottomProductDetail?.getPeriodLabel(bottomProductDetail?.period?.periodString)
                    ?: "3 ${ResourceUtils.getString(R.string.iabilling_subscript_days)}"
            val sTwo = bottomProductDetail?.skuDetailsItem?.subscriptionPeriod
            val two = bottomProductDetail?.formatPeriod(sTwo, false) ?: ResourceUtils.getString(R.string.iabilling_subscript_yearly)
            // These period texts replace the detail texts set in the branches above. For example,
            // with no top pricing the top row reads the "3 days" label, the yearly label and the
            // default price.
            topBtnDetail?.text = getFormattedString(R.string.premium_new_free_period_tip,
                    oneMonthLabel, one, topProductDetail?.price ?: SUB_DEFAULT_PRICE)
            bottomBtnDetail?.text = getFormattedString(R.string.premium_new_free_period_tip,
                    twoMonthLabel, two, bottomProductDetail?.price ?: SUB_DEFAULT_PRICE)
            // Runs last so that availability checks and the continue text see the freshly set tags
            // and selection.
            updateButtonState()
        }
    }

    /**
     * Hides each tagged row whose product the presenter reports as unavailable and moves the
     * selection to the other row. A row without a tag is left as is. If both rows are unavailable,
     * the bottom check runs second and wins: both rows are hidden and the top row is selected.
     */
    private fun updateButtonState() {
        val topInfo = topBtnLayout?.getTag(R.id.tag_billing_view_btn_product_info) as? SkuPricing
        topInfo?.let {
            topBtnLayout?.visibility = if (billPresenter?.isProductAvailable(it) == true) {
                VISIBLE
            } else {
                selectBottomSubs = true
                setSelectedProductInfo(bottomProductDetail)
                GONE
            }
        }

        val bottomInfo = bottomBtnLayout?.getTag(R.id.tag_billing_view_btn_product_info) as? SkuPricing
        bottomInfo?.let {
            bottomBtnLayout?.visibility = if (billPresenter?.isProductAvailable(it) == true) {
                VISIBLE
            } else {
                selectBottomSubs = false
                setSelectedProductInfo(topProductDetail)
                GONE
            }
        }

        // The continue text depends on how the selected product compares with the other one
        currentSelectProductInfo?.let { ps ->
            val skuOne = if (ps == topInfo) bottomInfo else topInfo
            // skuOne is the row that is not selected, chosen by equals on the tagged SkuPricing.
            // If the other row has no tag, the continue text stays unchanged.
            if (skuOne != null) {
                // A missing presenter counts as 0. A result of 1 shows the renew text, 2 shows the
                // upgrade text, and any other value shows plain continue.
                val compare = billPresenter?.compareProducts(ps, skuOne) ?: 0
                val text = when(compare) {
                    1 -> R.string.premium_start_renew
                    2 -> R.string.premium_start_upgrade
                    else -> R.string.premium_new_continue
                }
                btnContinueTitle?.text = getFormattedString(text)
            }
        }

        // Only the selected row gets the checked colors, the selected background and a visible
        // detail line; the other row's detail is hidden. Text sizes are 14 and 10 in both states,
        // so only color, visibility and background mark the selection.
        if (selectBottomSubs) {
            bottomCheckBox?.isChecked = true
            topCheckBox?.isChecked = false
            bottomBtnTitle?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
                textSize = 14f
            }
            bottomBtnDetail?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
                textSize = 10f
            }
            topBtnTitle?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
                textSize = 14f
            }
            topBtnDetail?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
                textSize = 10f
                visibility = GONE
            }
            bottomBtnDetail?.visibility = VISIBLE
            topBtnLayout?.background = null
            bottomBtnLayout?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        } else {
            topCheckBox?.isChecked = true
            bottomCheckBox?.isChecked = false
            topBtnTitle?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
                textSize = 14f
            }
            topBtnDetail?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
                textSize = 10f
            }
            bottomBtnTitle?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
                textSize = 14f
            }
            bottomBtnDetail?.run {
                setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
                textSize = 10f
            }
            topBtnDetail?.visibility = VISIBLE
            bottomBtnDetail?.visibility = GONE
            topBtnLayout?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
            bottomBtnLayout?.background = null
        }
    }

    /**
     * A checkbox and its row layout act the same way: they set the flag and the selected product,
     * restyle both rows, then log a click event with the style, entry source, product id and
     * banner style. The event is skipped when that row has no pricing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.top_btn_checkbox, R.id.top_btn_layout -> {
                selectBottomSubs = false
                setSelectedProductInfo(topProductDetail)
                updateButtonState()

                topProductDetail?.let {
                    Analytics.logEvent("iab_gp_show", "click", Billing.getCurrentStyle().toString(),
                            "enter", billPresenter?.getEnterSource() ?: "unknown", "packetName", it.productId ?: "unknown",
                            "ageBannerStyle", AppSettings.getSubscriptBannerStyle().toString())
                }
            }
            R.id.bottom_btn_checkbox, R.id.bottom_btn_layout -> {
                selectBottomSubs = true
                setSelectedProductInfo(bottomProductDetail)
                updateButtonState()

                bottomProductDetail?.let {
                    Analytics.logEvent("iab_gp_show", "click", Billing.getCurrentStyle().toString(),
                            "enter", billPresenter?.getEnterSource() ?: "unknown", "packetName", it.productId ?: "unknown",
                            "ageBannerStyle", AppSettings.getSubscriptBannerStyle().toString())
                }
            }
            // Confirms whatever product the base class currently holds as selected.
            R.id.btn_continue_layout -> notifyProductSelected()
            // Close is delegated to the presenter and does nothing when no presenter is set.
            R.id.btn_close -> billPresenter?.close()
        }
    }

    /**
     * Shows the banner page matching the presenter's entry source. If the carousel is missing,
     * enterPos is 0 but the null-safe call does nothing. If the source is not in adEnters, indexOf
     * gives -1 and the page stays put.
     */
    override fun setBillingPresenter(presenter: PaywallPresenter) {
        super.setBillingPresenter(presenter)
        val enterPos = bannerCarousel?.adEnters?.indexOf(presenter.getEnterSource()) ?: 0
        if (enterPos >= 0) {
            bannerCarousel?.onPageSelected(enterPos)
        }
        // Auto scrolling starts here, only once a presenter exists.
        bannerCarousel?.startAutoScroll()
        // Resets the selection to the bottom row before updateCloseAlpha refills the prices and
        // restyles the rows.
        selectBottomSubs = true
        updateCloseAlpha()
    }
}
