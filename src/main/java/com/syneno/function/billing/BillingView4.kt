/*
 * Drives a two-option subscription paywall: a top card and a bottom card each offer one product,
 * with a continue button, a self-scrolling strip of small banners and two looping button
 * animations. initPrivacyViews binds the views, routes their clicks to onClick and starts the
 * animators. setBillingPresenter then calls updateCloseAlpha, which looks up the monthly and
 * yearly products from the presenter, fills in prices and the saving badge, and hands off to
 * updateButtonState. updateButtonState turns selectBottomSubs into the checkbox, text style,
 * background, badge and continue-label changes, and both option click paths end in it. onPause,
 * onResume and initExtras stop, restart or pause the animators and the banner scroll messages.
 */
package com.syneno.function.billing

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.android.billing.compat.bean.SkuPricing
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.ui.view.BannerBean
import com.syneno.ui.view.CarouselView
import unnamed.Analytics
import unnamed.BannerAdapter
import unnamed.MathUtils

/**
 * The view is its own click listener, so every child registered in initPrivacyViews routes to
 * onClick below.
 */
class BillingView4 @JvmOverloads constructor(context : Context,attrs : AttributeSet? = null,defStyle:Int = 0) : BillingBaseLayout(context,attrs,defStyle), View.OnClickListener {

  private var continueLayout: ViewGroup? = null
  private var continueTitle: TextView? = null
  private var continueDetail: TextView? = null
  private var continueLight: ImageView? = null
  /**
   * Both animators are created in initPrivacyViews, and onPause cancels them and sets them back to
   * null.
   */
  private var arrowAnimator: ObjectAnimator? = null
  private var lightAnimator: ObjectAnimator? = null

  /**
   * These follow selectBottomSubs: updateButtonState checks exactly one of the pair and unchecks
   * the other.
   */
  private var topCheckBox: CheckBox? = null
  private var bottomCheckBox: CheckBox? = null

  private var carouselView : CarouselView? = null
  private var smallBannerRecycler : RecyclerView? = null

  private var selectBottomByDefault = true
  private var handler: Handler? = null

  private var valueAnimator: ValueAnimator? = null

  /**
   * These are the saving badge parts. updateCloseAlpha writes the percent on the card holding the
   * yearly product, and updateButtonState shows that badge only while that card is selected.
   */
  private var bottomSaveTip: ImageView? = null
  private var bottomSavePercent: TextView? = null
  private var bottomSaveTitle: TextView? = null
  private var topSaveTip: ImageView? = null
  private var topSavePercent: TextView? = null
  private var topSaveTitle: TextView? = null


  /**
   * updateCloseAlpha fills these: in yearly mode top holds the yearly SKU and bottom the monthly
   * one, otherwise the reverse. Either stays null when the presenter finds no product, and every
   * reader below guards for that.
   */
  private var topProduct: SkuPricing? = null
  private var bottomProduct: SkuPricing? = null

  /**
   * These six captions and the six small-banner images below are handed together to BannerAdapter
   * in initPrivacyViews.
   */
  private val bannerTexts = arrayListOf(
    resources.getString(R.string.premium_new_aging_camera),
    resources.getString(R.string.premium_new_photo_animator),
    resources.getString(R.string.premium_new_selfie_retouch),
    resources.getString(R.string.premium_new_secret_vault),
    resources.getString(R.string.premium_new_social_size),
    resources.getString(R.string.premium_new_unlimited_features))

  private var bannerAdapter : BannerAdapter? = null

  private val bannerItems = arrayListOf<BannerBean>(
    BannerBean(4, R.drawable.premium_banner_small_01),
    BannerBean(4, R.drawable.premium_banner_small_02),
    BannerBean(4, R.drawable.premium_banner_small_03),
    BannerBean(4, R.drawable.premium_banner_small_04),
    BannerBean(4, R.drawable.premium_banner_small_05),
    BannerBean(4, R.drawable.premium_banner_small_06)
    )

  private val scrollHandler = ScrollHandler()

  /**
   * Pauses the animators rather than cancelling them, cancels the carousel auto-scroll, and stops
   * the banner scroll chain by removing every pending ScrollHandler message.
   */
  override fun initExtras() {
    super.initExtras()
    carouselView?.cancelAutoScroll()
    lightAnimator?.pause()
    valueAnimator?.pause()
    arrowAnimator?.pause()
    scrollHandler.removeCallbacksAndMessages(null)
  }

  override fun initPrivacyViews() {
    super.initPrivacyViews()
    // The non-null assertion throws if the inflated layout has no small_banner_recycler_view.
    // Items sit in one horizontal row spaced by BannerItemDecoration, and ScrollHandler scrolls
    // this list.
    smallBannerRecycler = findViewById<RecyclerView>(R.id.small_banner_recycler_view)!!.also {
      it.addItemDecoration(BannerItemDecoration(it))
      it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
      bannerAdapter = BannerAdapter(it.context, layoutId = R.layout.item_small_banner, bannerTexts, bannerItems).also { adapter ->
        it.adapter = adapter
      }
    }

    topBtnLayout = findViewById(R.id.top_btn_layout)
    topCheckBox = findViewById(R.id.top_btn_checkbox)
    topBtnTitle = findViewById(R.id.top_btn_title)
    topBtnDetail = findViewById(R.id.top_btn_detail)
    topSaveTip = findViewById(R.id.top_save_tip)
    topSavePercent = findViewById(R.id.top_save_tip_price_percent)
    topSaveTitle = findViewById(R.id.top_save_tip_title)

    bottomBtnLayout = findViewById(R.id.bottom_btn_layout)
    bottomCheckBox = findViewById(R.id.bottom_btn_checkbox)
    bottomBtnTitle = findViewById(R.id.bottom_btn_title)
    bottomBtnDetail = findViewById(R.id.bottom_btn_detail)
    bottomSaveTip = findViewById(R.id.bottom_save_tip)
    bottomSavePercent = findViewById(R.id.bottom_save_tip_price_percent)
    bottomSaveTitle = findViewById(R.id.bottom_save_tip_title)

    btnClose = findViewById(R.id.btn_close)
    btnClose?.setOnClickListener(this)

    continueTitle = findViewById(R.id.btn_continue_title)
    continueDetail = findViewById(R.id.btn_continue_detail)
    continueLayout = findViewById(R.id.btn_continue_layout)
    btnContinueArrow = findViewById(R.id.btn_continue_arrow)

    continueLight = findViewById(R.id.btn_continue_light)

    // These first option texts use Billing.getMaskText(). updateCloseAlpha overwrites all of them
    // once a presenter is set.
    topBtnTitle?.text = context.getString(R.string.premium_new_one_month, Billing.getMaskText())
    bottomBtnTitle?.text = context.getString(R.string.premium_new_one_year, Billing.getMaskText())
    bottomBtnDetail?.text = context.getString(R.string.premium_new_per_month, Billing.getMaskText())

    bottomTip = findViewById(R.id.bottom_tip)
    bottomTip?.text = getFormattedString(R.string.prize_wheel_winning_dialog_bottom_info)

    topBtnLayout?.setOnClickListener(this)
    bottomBtnLayout?.setOnClickListener(this)

    topCheckBox?.setOnClickListener(this)
    bottomCheckBox?.setOnClickListener(this)

    continueLayout?.setOnClickListener(this)

    // Shakes the arrow sideways through 0, 15, 0, -15 and 0 px every 800 ms, linearly and without
    // end.
    arrowAnimator = ObjectAnimator.ofFloat(btnContinueArrow, "translationX",0f, 15f, 0f,-15f, 0f).apply {
      duration = 800
      repeatCount = ValueAnimator.INFINITE
      interpolator = LinearInterpolator()
      start()
    }

    // Sweeps the light from -146 px to the screen width minus three billing_1_buy_margin
    // dimensions every 3000 ms. With RESTART, each loop jumps back to the start instead of
    // reversing. The animator stays null when the layout has no light view.
    lightAnimator = continueLight?.let { light ->
      ObjectAnimator.ofFloat(light, "translationX",-146f, DeviceUtils.getScreenWidth() - ResourceUtils.getDimension(R.dimen.billing_1_buy_margin) * 3).apply {
        duration = 3000
        repeatCount = ValueAnimator.INFINITE

        //循环模式，从前往后
        repeatMode = ValueAnimator.RESTART

        start()
      }
    }

  }



  /**
   * Cancels each animator and drops its reference, and releases the carousel handler.
   */
  override fun onPause() {
    super.onPause()

    carouselView?.releaseHandler()

    lightAnimator?.cancel()
    lightAnimator = null

    valueAnimator?.cancel()
    valueAnimator = null

    handler?.removeCallbacksAndMessages(null)
    arrowAnimator?.cancel()
    arrowAnimator = null

  }

  /**
   * Resumes whichever animators are still held, then starts the banner scroll chain. The first
   * message makes ScrollHandler re-post itself every 16 ms.
   */
  override fun onResume() {
    super.onResume()
    carouselView?.scheduleNextScroll()

    lightAnimator?.resume()
    valueAnimator?.resume()
    arrowAnimator?.resume()

    scrollHandler.sendEmptyMessage(0)
  }
  /**
   * Rebuilds both option cards from the presenter's products and does nothing before a presenter
   * is set.
   */
  override fun updateCloseAlpha() {
    super.updateCloseAlpha()
    billPresenter?.let {presenter->
      val isYearlyMode = presenter.isYearlyMode()
      if (isYearlyMode) {
        topProduct = presenter.findProduct(Billing.getYearSku())
        topBtnTitle?.text = getFormattedString(R.string.premium_new_one_year, topProduct?.price?: SUB_DEFAULT_PRICE)
        topBtnDetail?.visibility = VISIBLE
        topBtnDetail?.text = getFormattedString(R.string.premium_new_per_month, topProduct?.getFormattedPrice(3)?: SUB_DEFAULT_PRICE)
        topBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, topProduct)

        bottomProduct = presenter.findProduct(Billing.getMonthSku())
        bottomBtnTitle?.text = getFormattedString(R.string.premium_new_one_month, bottomProduct?.price?: SUB_DEFAULT_PRICE)
        bottomBtnDetail?.visibility = VISIBLE
        bottomBtnDetail?.text = getFormattedString(R.string.premium_new_per_month, bottomProduct?.getFormattedPrice(3)?: SUB_DEFAULT_PRICE)
        bottomBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, bottomProduct)

        // Both branches default the selection to the bottom card, which is monthly in yearly mode
        // and yearly otherwise. updateButtonState may still move the selection.
        selectBottomSubs = true
        setSelectedProductInfo(bottomProduct)

      } else {
        topProduct = presenter.findProduct(Billing.getMonthSku())
        topBtnTitle?.text = getFormattedString(R.string.premium_new_one_month, topProduct?.price?: SUB_DEFAULT_PRICE)
        topBtnDetail?.visibility = VISIBLE
        topBtnDetail?.text= getFormattedString(R.string.premium_new_per_month, topProduct?.getFormattedPrice(3) ?: SUB_DEFAULT_PRICE)
        topBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, topProduct)

        bottomProduct = presenter.findProduct(Billing.getYearSku())
        bottomBtnTitle?.text = getFormattedString(R.string.premium_new_one_year, bottomProduct?.price?: SUB_DEFAULT_PRICE)
        bottomBtnDetail?.visibility = VISIBLE
        bottomBtnDetail?.text = getFormattedString(R.string.premium_new_per_month, bottomProduct?.getFormattedPrice(3) ?: SUB_DEFAULT_PRICE)
        bottomBtnLayout?.setTag(R.id.tag_billing_view_btn_product_info, bottomProduct)

        selectBottomSubs = true
        setSelectedProductInfo(bottomProduct)
      }

      // The trial length falls back to "3 " plus the days string, and the period to the yearly
      // string, whenever the lookup chain yields null.
      val topTrial = topProduct?.getPeriodLabel(topProduct?.freeTrialPeriod?.periodString)
        ?: "3 "+ResourceUtils.getString(R.string.iabilling_subscript_days)
      val topYear = topProduct?.let { it.formatPeriod(it.skuDetailsItem?.subscriptionPeriod, false) }
        ?: ResourceUtils.getString(R.string.iabilling_subscript_yearly)

      val bottomTrial = bottomProduct?.getPeriodLabel(bottomProduct?.freeTrialPeriod?.periodString)
        ?: "3 "+ResourceUtils.getString(R.string.iabilling_subscript_days)
      val bottomYear = bottomProduct?.let { it.formatPeriod(it.skuDetailsItem?.subscriptionPeriod, false) }
        ?: ResourceUtils.getString(R.string.iabilling_subscript_yearly)

      // These free-period texts replace the per-month detail written in the branch above, so they
      // are what the cards finally show.
      topBtnDetail?.text = getFormattedString(R.string.premium_new_free_period_tip, topTrial, topYear, topProduct?.price?: SUB_DEFAULT_PRICE)
      bottomBtnDetail?.text = getFormattedString(R.string.premium_new_free_period_tip, bottomTrial,bottomYear ,bottomProduct?.price?: SUB_DEFAULT_PRICE)

      // Example in yearly mode: top (yearly) daily 100 and bottom (monthly) daily 400 give 100 -
      // 100/400*100 = 75. The other formula swaps the roles, so the badge always measures the
      // yearly card against the monthly one. Both daily values must be positive.
      if (topProduct != null && bottomProduct != null) {
        val topDaily = topProduct?.dailyPriceMicros
        val bottomDaily = bottomProduct?.dailyPriceMicros
        if (topDaily!! > 0 && bottomDaily!! > 0) {
          val savePercent = if (isYearlyMode) MathUtils.round(100f - topDaily * 1f / bottomDaily * 100f) else MathUtils.round(
            100f - bottomDaily * 1f / topDaily * 100f)
          val savePercentContent = "${savePercent}%"
          // The spans make the digits 22 dp and the trailing percent sign 7 dp. For "75%" (length
          // 3), range 0 to 2 covers the digits and range 2 to 3 covers the sign.
          val sp = SpannableString(savePercentContent)
          sp.setSpan(AbsoluteSizeSpan(22, true), 0, savePercentContent.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
          sp.setSpan(AbsoluteSizeSpan(7, true), savePercentContent.length - 1, savePercentContent.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
          // The text goes to the badge of the card holding the yearly product.
          if (isYearlyMode) topSavePercent?.text = sp else bottomSavePercent?.text = sp
        }
      }

      updateButtonState()
    }
  }
  /**
   * Applies free-trial eligibility, the continue label and the selection styling. Call it after
   * any change to selectBottomSubs or to the tagged products.
   */
  private fun updateButtonState() {
    // A card whose product isn't free-trial eligible, or any card when there is no presenter, is
    // hidden and the selection moves to the other card. If both fail, both hide, and the later
    // bottom check leaves the top selected.
    val topProductInfo = topBtnLayout?.getTag(R.id.tag_billing_view_btn_product_info) as? SkuPricing
    if (topProductInfo != null) {
      val hasFreeTrial = billPresenter?.isEligible(topProductInfo) ?: false
      if (topBtnLayout != null) {
        if (!hasFreeTrial) {
          selectBottomSubs = true
          setSelectedProductInfo(bottomProduct)
        }
        topBtnLayout?.visibility = if (hasFreeTrial) VISIBLE else GONE
      }
    }

    val bottomProductInfo = bottomBtnLayout?.getTag(R.id.tag_billing_view_btn_product_info) as? SkuPricing
    if (bottomProductInfo != null) {
      val hasFreeTrial = billPresenter?.isEligible(bottomProductInfo) ?: false
      if (bottomBtnLayout != null) {
        if (!hasFreeTrial) {
          selectBottomSubs = false
          setSelectedProductInfo(topProduct)
        }
        bottomBtnLayout?.visibility =if (hasFreeTrial) VISIBLE else GONE
      }
    }
    // Example: with the bottom selected, the target is the top product. compareProducts returning
    // 1 gives renew and 2 gives upgrade, while 0, any other value or no presenter gives continue.
    // If either product is missing, the label is left unchanged.
    val selectedProduct = currentSelectProductInfo
    // Compare the selected product against the other one to label the continue button
    val targetProduct = if (selectedProduct == topProductInfo) bottomProductInfo else topProductInfo
    targetProduct?.let { target->
      selectedProduct?.let { selected-> when(billPresenter?.compareProducts(selected, target)?: 0){
        0 -> {
          continueTitle?.text = getFormattedString(R.string.premium_new_continue)
        }
        1 -> {
          continueTitle?.text = getFormattedString(R.string.premium_start_renew)
        }
        2 -> {
          continueTitle?.text = getFormattedString(R.string.premium_start_upgrade)
        }else -> {
        continueTitle?.text = getFormattedString(R.string.premium_new_continue)
      }
      } }
    }

    // The selected card gets a 16 sp title, a visible detail, a checked box and the checked
    // background. The other card gets a 12 sp gray title, a hidden detail and no background.
    if (selectBottomSubs) {
      topSaveTip?.visibility = GONE
      topSaveTitle?.visibility = GONE
      topSavePercent?.visibility = GONE
      // The bottom card holds the yearly product only outside yearly mode, so its saving badge
      // shows only then.
      if (billPresenter?.isYearlyMode() == true) {
        bottomSaveTitle?.visibility = GONE
        bottomSaveTip?.visibility = GONE
        bottomSavePercent?.visibility = GONE

      } else {
        bottomSaveTitle?.visibility = VISIBLE
        bottomSaveTip?.visibility = VISIBLE
        bottomSavePercent?.visibility = VISIBLE
      }

      bottomCheckBox?.isChecked = true
      topCheckBox?.isChecked = false

      bottomBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.new_premium_check_title_gray))
      bottomBtnTitle?.setTextSize(16f)
      bottomBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
      bottomBtnDetail?.setTextSize(10f)
      bottomBtnDetail?.visibility = VISIBLE

      topBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
      topBtnTitle?.setTextSize(12f)
      topBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
      topBtnDetail?.setTextSize(10f)
      topBtnDetail?.visibility = GONE

      topBtnLayout?.background = null
      bottomBtnLayout?.background = ContextCompat.getDrawable(context, R.drawable.bg_premium_new_choose_is_check)
    } else {

      bottomSavePercent?.visibility = GONE
      bottomSaveTitle?.visibility = GONE
      bottomSaveTip?.visibility = GONE
      // The top card holds the yearly product in yearly mode, so its badge shows only then.
      if (billPresenter?.isYearlyMode() == true) {
        topSaveTip?.visibility = VISIBLE
        topSaveTitle?.visibility = VISIBLE
        topSavePercent?.visibility = VISIBLE
      } else {
        topSaveTip?.visibility = GONE
        topSaveTitle?.visibility = GONE
        topSavePercent?.visibility = GONE
      }

      topCheckBox?.isChecked = true
      bottomCheckBox?.isChecked = false

      topBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.new_premium_check_title_gray))
      topBtnTitle?.setTextSize(16f)
      topBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
      topBtnDetail?.setTextSize(10f)
      topBtnDetail?.visibility = VISIBLE

      bottomBtnTitle?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
      bottomBtnTitle?.setTextSize(12f)
      bottomBtnDetail?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
      bottomBtnDetail?.setTextSize(10f)
      bottomBtnDetail?.visibility = GONE

      topBtnLayout?.background = ContextCompat.getDrawable(context, R.drawable.bg_premium_new_choose_is_check)
      bottomBtnLayout?.background = null

    }

  }

  /**
   * Each option's checkbox and card share one path, so tapping either selects the same product and
   * restyles both cards.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.btn_continue_layout -> {
        notifyProductSelected()
      }
      R.id.btn_close -> {
        billPresenter?.closePage()
      }
      R.id.top_btn_checkbox,
      R.id.top_btn_layout -> {
        selectBottomSubs = false
        setSelectedProductInfo(topProduct)
        updateButtonState()

        // Logs the tap with the style, the enter source ("unknown" without a presenter) and the
        // product id. No event is sent when the product is null.
        topProduct?.let { product->
          Analytics.logEvent("iab_gp_show", "click", Billing.getCurrentStyle().toString(), "enter", billPresenter?.getEnterSource() ?: "unknown",
            "packetName", product.productId ?: "unknown", "ageBannerStyle", AppSettings.getSubscriptBannerStyle().toString())

        }
      }
      R.id.bottom_btn_checkbox,
      R.id.bottom_btn_layout -> {
        selectBottomSubs = true
        setSelectedProductInfo(bottomProduct)
        updateButtonState()

        bottomProduct?.let { product->
          Analytics.logEvent("iab_gp_show", "click", Billing.getCurrentStyle().toString(), "enter", billPresenter?.getEnterSource() ?: "unknown",
            "packetName", product.productId ?: "unknown", "ageBannerStyle", AppSettings.getSubscriptBannerStyle().toString())
        }
      }
      else -> {

      }
    }
  }

  /**
   * Resets the selection to the bottom card before rebuilding, so every new presenter starts from
   * the same default.
   */
  override fun setBillingPresenter(presenter: PaywallPresenter) {
    super.setBillingPresenter(presenter)
    selectBottomSubs = true
    updateCloseAlpha()
  }

  class BannerItemDecoration(private val recyclerView: RecyclerView): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      // Gives every item a right gap of new_billing_scrollview_start pixels, which spaces out the
      // horizontal banner row.
      outRect.right = recyclerView.resources.getDimensionPixelSize(R.dimen.new_billing_scrollview_start)
    }
  }

  // Keeps the small banner list scrolling by re-posting itself
  private inner class ScrollHandler: Handler() {
    /**
     * Each message scrolls the strip 3 px and queues the next one a frame (16 ms) later, so scrolling
     * runs until this handler's messages are removed, as initExtras does. Handler() binds to the
     * looper of the thread that builds the view.
     */
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      smallBannerRecycler?.scrollBy(3, 0)
      sendEmptyMessageDelayed(0, 16)
    }

  }
}
