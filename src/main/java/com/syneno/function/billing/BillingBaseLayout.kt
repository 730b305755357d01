/*
 * An abstract ConstraintLayout base for paywall screens. It holds references to shared views, the
 * currently selected SkuPricing and a PaywallPresenter. When inflation finishes, it wires the
 * privacy-policy link, swapping texts for right-to-left layouts. Selection changes and
 * close-button alpha are pulled from or pushed to the presenter, so setBillingPresenter must be
 * called first; until then notifyProductSelected does nothing and the close button stays fully
 * opaque.
 */
package com.syneno.function.billing

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.absbase.utils.AppUtils
import com.android.billing.compat.bean.SkuPricing
import com.kooky.R
import unnamed.AdConfigHolder
import unnamed.AppHelper

abstract class BillingBaseLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Inflates with the application context from AppHelper. With a non-null viewGroup, the
         * inflated view is attached and the call returns viewGroup itself, so the cast only
         * succeeds when that parent is a BillingBaseLayout. With null, it returns the layout's
         * root, which must be a BillingBaseLayout or the cast throws ClassCastException.
         */
        fun inflate(@LayoutRes layoutId: Int, viewGroup: ViewGroup?): BillingBaseLayout {
            val inflate = LayoutInflater.from(AppHelper.getContext()).inflate(layoutId, viewGroup)
            return inflate as BillingBaseLayout
        }
    }

    protected var bannerImageUrl: String? = null
    protected var bannerVideoUrl: String? = null
    protected var bottomBtnDetail: TextView? = null
    protected var bottomBtnLayout: ViewGroup? = null
    protected var btnClose: View? = null

    protected var btnContinueArrow: ImageView? = null
    protected var currentSelectProductInfo: SkuPricing? = null
    protected var billPresenter: PaywallPresenter? = null
    protected var mTvCheck: TextView? = null
    protected var mTvMessage: TextView? = null
    protected var bottomTip: TextView? = null
    protected var bottomBtnTitle: TextView? = null
    protected var topBtnDetail: TextView? = null
    protected var topBtnTitle: TextView? = null
    protected var topBtnLayout: ViewGroup? = null

    protected val SUB_DEFAULT_PRICE = "***"
    protected var selectBottomSubs: Boolean = true

    protected var showFreeForNewUsers = true
    open val view: View get() = this

    /**
     * With no format arguments, the plain string is returned; otherwise the arguments are spread
     * into the resource's format.
     */
    fun getFormattedString(@StringRes id: Int, vararg formatArgs: Any?): String =
        if (formatArgs.isNullOrEmpty()) resources.getString(id)
        else resources.getString(id, *formatArgs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs only after all child views exist, so the findViewById lookups in initPrivacyViews
        // can resolve.
        initPrivacyViews()
    }

    open fun initPrivacyViews() {
        mTvCheck = findViewById(R.id.bottom_check_privacy)
        mTvMessage = findViewById(R.id.bottom_privacy_pre)
        val clickAction = View.OnClickListener {
            AppUtils.openUrlNoHistory(context, AdConfigHolder.privacyPolicyUrl)
        }
        // For right-to-left layouts the two texts swap and the link moves to the message view
        if (resources.configuration.layoutDirection == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) {
            mTvMessage?.setText(R.string.privacy_message)
            mTvCheck?.setText(R.string.privacy_message_pre)
            mTvMessage?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            mTvMessage?.setOnClickListener(clickAction)
        } else {
            mTvCheck?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            mTvCheck?.setOnClickListener(clickAction)
        }
    }

    /**
     * Stops the layout's animations and timers while the paywall is not shown.
     */
    open fun initExtras() {}

    open fun onPause() {}
    open fun onResume() {}
    open fun onDestroy() {}
    open fun notifyProductSelected() {
        // Both values come from this layout and the presenter. With no presenter set, the whole
        // call is skipped.
        billPresenter?.onProductSelected(currentSelectProductInfo, billPresenter?.getSelectedText().toString())
    }

    open fun setBillingPresenter(presenter: PaywallPresenter) {
        billPresenter = presenter
    }

    open fun setSelectedProductInfo(info: SkuPricing?) {
        currentSelectProductInfo = info
    }

    /**
     * Goes through the open setter, so a subclass override of setSelectedProductInfo also sees
     * selections made here.
     */
    fun selectProduct(info: SkuPricing?) {
        setSelectedProductInfo(info)
    }

    open fun updateCloseAlpha() {
        // Falls back to 1f, fully opaque, when there is no presenter or it yields null.
        btnClose?.alpha = billPresenter?.getCloseAlpha() ?: 1f
    }

}
