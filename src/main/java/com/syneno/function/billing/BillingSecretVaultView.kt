/*
 * Shows a two-plan vault subscription paywall, with a year plan and a month plan in a top and a
 * bottom slot whose order the presenter decides. Setting the presenter calls updateCloseAlpha,
 * which loads each plan's SkuPricing, fills the slot texts, tags each slot layout with its pricing
 * and preselects the bottom slot. It then calls updateButtonStates, which may hide slots, pick the
 * continue caption and restyle both slots from selectBottomSubs. Clicks on a slot or its checkbox
 * change the selection and log an analytics event. Two animators drive the continue button's arrow
 * and light.
 */
package com.syneno.function.billing

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import unnamed.Analytics

class BillingSecretVaultView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
	BillingBaseLayout(context, attrs, defStyleAttr), View.OnClickListener {

	private var arrowAnimator: ObjectAnimator? = null
	private var continueTitle: TextView? = null
	private var continueButtonLayout: FrameLayout? = null
	private var continueLight: ImageView? = null
    private var topCheckBox: CheckBox? = null
    private var bottomCheckBox: CheckBox? = null

	private var lightAnimator: ObjectAnimator? = null
	private var bottomProductInfo: SkuPricing? = null
	private var topProductInfo: SkuPricing? = null

	// Hides any slot whose tagged pricing is supported and valid and moves the selection to the
	// other slot. Example: a valid top and an invalid bottom select bottom and hide top. If both
	// are valid, the bottom check runs second, so top ends selected and both slots are hidden.
	private fun updateButtonStates() {
		// Captured before the selectProduct calls below, so the caption logic uses the selection
		// as it was on entry.
		val currentInfo = currentSelectProductInfo
		// Equality is by equals; when the current selection matches neither slot, including null,
		// the other plan is taken to be the top one.
		val anotherInfo = if (currentInfo == topProductInfo) bottomProductInfo else topProductInfo

		// check top button's tag product info is supported & valid
		val topInfo = topBtnLayout?.getTag(R.id.tag_billing_view_btn_product_info) as? SkuPricing
		if (topInfo != null && topInfo.isSupported() && topInfo.isValid()) {
			selectBottomSubs = true
			selectProduct(bottomProductInfo)
			topBtnLayout?.visibility = View.GONE
		} else {
			topBtnLayout?.visibility = View.VISIBLE
		}

		// check bottom button's tag product info is supported & valid
		val bottomInfo = bottomBtnLayout?.getTag(R.id.tag_billing_view_btn_product_info) as? SkuPricing
		if (bottomInfo != null && bottomInfo.isSupported() && bottomInfo.isValid()) {
			selectBottomSubs = false
			selectProduct(topProductInfo)
			bottomBtnLayout?.visibility = View.GONE
		} else {
			bottomBtnLayout?.visibility = View.VISIBLE
		}

		// check is upgrade or downgrade
		if (currentInfo != null && anotherInfo != null) {
			// The plan whose subscriptionPeriod has the greater length() counts as the upgrade
			// side; on a tie or a shorter period the else branch runs.
			if (currentInfo.subscriptionPeriod.length() > anotherInfo.subscriptionPeriod.length()) {
				if (currentInfo.isSupported()) {
					if (currentInfo.isValid()) {
						selectBottomSubs = true
						// This selects bottomInfo, the bottom slot's tag value, which may be null,
						// not the bottomProductInfo field.
						selectProduct(bottomInfo)
						topBtnLayout?.visibility = View.GONE
					} else {
						continueTitle?.text=getFormattedString(R.string.premium_start_renew)
					}
				} else {
					if (anotherInfo.isSupported()) {
						continueTitle?.text=getFormattedString(R.string.premium_start_upgrade)
					} else {
						continueTitle?.text=getFormattedString(R.string.premium_new_continue)
					}
				}

			} else {
				// Valid and invalid supported plans get the same renew caption here.
				if (currentInfo.isSupported()) {
					if (currentInfo.isValid()) {
						continueTitle?.text=getFormattedString(R.string.premium_start_renew)
					} else {
						continueTitle?.text=getFormattedString(R.string.premium_start_renew)
					}
				} else {
					continueTitle?.text=getFormattedString(R.string.premium_new_continue)
				}
			}
		} else {
			continueTitle?.text=getFormattedString(R.string.premium_new_continue)
		}

		// Text sizes are the same in both branches; only the colours, the checkbox states and the
		// selected background move to the chosen slot.
		if (selectBottomSubs) {
            bottomCheckBox?.isChecked = true
            topCheckBox?.isChecked = false
			bottomBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
			bottomBtnTitle?.textSize=14f
			bottomBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
			bottomBtnDetail?.textSize=10f
			topBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
			topBtnTitle?.textSize=14f
			topBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
			topBtnDetail?.textSize=10f
			topBtnLayout?.background=null
			bottomBtnLayout?.background=ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
		} else {
            topCheckBox?.isChecked = true
            bottomCheckBox?.isChecked = false
			topBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
			topBtnTitle?.textSize=14f
			topBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
			topBtnDetail?.textSize=10f
			bottomBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
			bottomBtnTitle?.textSize=14f
			bottomBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
			bottomBtnDetail?.textSize=10f
			topBtnLayout?.background=ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
			bottomBtnLayout?.background=null
		}
	}

	// The safe calls make this a no-op when the animators have not been built yet.
	override fun initExtras() {
		super.initExtras()
		lightAnimator?.pause()
		arrowAnimator?.pause()
	}

	override fun initPrivacyViews() {
		super.initPrivacyViews()

		topBtnLayout = findViewById(R.id.top_btn_layout)
        topCheckBox = findViewById(R.id.top_btn_checkbox)
        topBtnTitle = findViewById(R.id.top_btn_title)
		topBtnDetail = findViewById(R.id.top_btn_detail)

		bottomBtnLayout = findViewById(R.id.bottom_btn_layout)
		// Starts with the bottom slot highlighted, matching the bottom preselection made in
		// updateCloseAlpha.
		bottomBtnLayout?.background=ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        bottomCheckBox = findViewById(R.id.bottom_btn_checkbox)
        bottomBtnTitle = findViewById(R.id.bottom_btn_title)
		bottomBtnDetail = findViewById(R.id.bottom_btn_detail)

		continueTitle = findViewById(R.id.btn_continue_title)

		continueButtonLayout = findViewById(R.id.btn_continue_layout)
		btnContinueArrow = findViewById(R.id.btn_continue_arrow)
		continueLight = findViewById(R.id.btn_continue_light)

		btnClose = findViewById(R.id.btn_close)
		// The same listener serves every clickable view, and onClick tells them apart by view id.
		btnClose?.setOnClickListener(this)

		bottomTip = findViewById(R.id.bottom_tip)
		bottomTip?.text=getFormattedString(R.string.secret_vault_premium_bottom_tip)

		topBtnLayout?.setOnClickListener(this)
        topCheckBox?.setOnClickListener(this)

		bottomBtnLayout?.setOnClickListener(this)
        bottomCheckBox?.setOnClickListener(this)

		continueButtonLayout?.setOnClickListener(this)

		// The keyframes begin and end at 0, so each 800 ms loop restarts without a jump while the
		// arrow swings 15 px to each side.
		arrowAnimator = btnContinueArrow?.let { arrow ->
			ObjectAnimator.ofFloat(
				arrow, "translationX", 0.0f, 15f, 0f, -15f, 0f
			).apply {
				setDuration(800)
				repeatCount = ValueAnimator.INFINITE
				interpolator = LinearInterpolator()
				start()
			}
		}

		// Sweeps from -146 px to the screen width minus three billing margins, then restarts. For
		// example, a width of 1080 and a margin of 20 give an end of 1020.
		lightAnimator = continueLight?.let { light ->
			ObjectAnimator.ofFloat(
				light,
				"translationX",
				-146f,
				(DeviceUtils.getScreenWidth() - ResourceUtils.getDimension(R.dimen.billing_1_buy_margin) * 3).toFloat()
			).apply {
				duration = 3000
				repeatCount = ValueAnimator.INFINITE
				repeatMode = ValueAnimator.RESTART
				start()
			}
		}

		// On screens shorter than 1800 px the privacy block loses its top margin. The cast
		// requires the parent to supply margin layout params.
		if (DeviceUtils.getScreenHeight() < 1800) {
			val lp: ViewGroup.LayoutParams? = findViewById<LinearLayout>(R.id.bottom_privacy_layout).layoutParams
			if (lp != null) {
				(lp as ViewGroup.MarginLayoutParams).topMargin = 0
			}
		}
	}

	// The animators are cancelled and cleared, so onResume has nothing to resume until
	// initPrivacyViews builds them again.
	override fun onPause() {
		super.onPause()
		lightAnimator?.cancel()
		lightAnimator = null
		arrowAnimator?.cancel()
		arrowAnimator = null
	}

	// Resumes whatever animators still exist; after onPause both are null.
	override fun onResume() {
		super.onResume()
		lightAnimator?.resume()
		arrowAnimator?.resume()
	}

	// Does nothing beyond the base call when no presenter is set. In both slot orders the bottom
	// plan starts selected. A price falls back to SUB_DEFAULT_PRICE when the pricing or its price
	// is null. The tags written here are what updateButtonStates reads.
	override fun updateCloseAlpha() {
		super.updateCloseAlpha()

		billPresenter?.let { presenter ->
			if (presenter.isYearOnTop()) {
				topProductInfo = presenter.getProductInfo(Billing.getYearVaultSku())
				topBtnTitle?.text=getFormattedString(R.string.gp_top_title)
				topBtnDetail?.text=getFormattedString(R.string.secret_vaul_year_desp, topProductInfo?.price?:SUB_DEFAULT_PRICE)
				topBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, topProductInfo)

				bottomProductInfo = presenter.getProductInfo(Billing.getMonthVaultSku())
				bottomBtnDetail?.text=getFormattedString(R.string.secret_vaul_month_desp, bottomProductInfo?.price?: SUB_DEFAULT_PRICE)
				bottomBtnTitle?.text=getFormattedString(R.string.gp_top_title2)
				bottomBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, bottomProductInfo)

				selectBottomSubs = true
				selectProduct(bottomProductInfo)
			} else {
				topProductInfo = presenter.getProductInfo(Billing.getMonthVaultSku())
				topBtnTitle?.text=getFormattedString(R.string.gp_top_title2)
				topBtnDetail?.text=getFormattedString(R.string.secret_vaul_month_desp,topProductInfo?.price?: SUB_DEFAULT_PRICE)
				topBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, topProductInfo)

				bottomProductInfo = presenter.getProductInfo(Billing.getYearVaultSku())
				bottomBtnDetail?.text=getFormattedString(R.string.secret_vaul_year_desp,bottomProductInfo?.price?: SUB_DEFAULT_PRICE)
				bottomBtnTitle?.text=getFormattedString(R.string.gp_top_title)
				bottomBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, bottomProductInfo)

				selectBottomSubs = true
				selectProduct(bottomProductInfo)
			}

			// Runs after both slots are tagged, because it reads those tags.
			updateButtonStates()
		}
	}

	override fun onClick(v: View) {
		when (v.id) {
			// Continue passes the current selection to notifyProductSelected without updating the
			// button states.
			R.id.btn_continue_layout -> {
				notifyProductSelected()
			}
			// A slot and its checkbox share one handler. The event is logged only when that slot
			// has pricing, and a missing productId is reported as "unknown".
			R.id.bottom_btn_layout, R.id.bottom_btn_checkbox -> {
				selectBottomSubs = true
				selectProduct(bottomProductInfo)
				updateButtonStates()
				bottomProductInfo?.let {info ->
					Analytics.logEvent("iab_gp_show",
						"click", Billing.getCurrentStyle().toString(),
						"enter", billPresenter?.getEnterSource() ?: "unknown",
						"packetName", info.productId ?: "unknown",
						"ageBannerStyle", AppSettings.GuideSettings.getSubscriptBannerStyle().toString()
					)
				}
			}
			// This mirrors the bottom-slot case with selectBottomSubs cleared. updateButtonStates
			// can still hide this slot or move the selection back.
			R.id.top_btn_layout, R.id.top_btn_checkbox -> {
				selectBottomSubs = false
				selectProduct(topProductInfo)
				updateButtonStates()
				topProductInfo?.let {info ->
					Analytics.logEvent("iab_gp_show",
						"click", Billing.getCurrentStyle().toString(),
						"enter", billPresenter?.getEnterSource() ?: "unknown",
						"packetName", info.productId ?: "unknown",
						"ageBannerStyle", AppSettings.GuideSettings.getSubscriptBannerStyle().toString()
					)
				}
			}
			R.id.btn_close -> {
				billPresenter?.close()
			}
		}
	}

	// Refreshes the view at once, since updateCloseAlpha only fills the slots when a presenter is
	// present.
	override fun setBillingPresenter(presenter: PaywallPresenter) {
		super.setBillingPresenter(presenter)
		updateCloseAlpha()
	}
}
