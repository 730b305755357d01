package com.android.absbase.ui.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import unnamed.BaseAd

/**
 * Maps each AdOverlayView member onto an adViewWrapper getter. With no wrapper, every view is null
 * and every int is 0.
 */
class BaseAdViewInterface internal constructor(private val baseAdView: BaseAdView) : AdOverlayView {

    override val view: View
        get() = baseAdView

    override val adView: BaseAd?
        get() = baseAdView.adViewWrapper?.getNativeAd()

    override val closeButton: ImageView?
        get() = baseAdView.adViewWrapper?.getIconView()

    override val labelView: TextView?
        get() = baseAdView.adViewWrapper?.getBodyView()

    override val subtitleView: TextView?
        get() = baseAdView.adViewWrapper?.getHeadlineView()

    override val headerView: View?
        get() = baseAdView.adViewWrapper?.getHeaderView()

    override val contentView: View?
        get() = baseAdView.adViewWrapper?.getCallToActionView()

    override val footerView: View?
        get() = baseAdView.adViewWrapper?.getSponsoredView()

    override val parentLayout: ViewGroup?
        get() = baseAdView.adViewWrapper?.getCtaContainer()

    override val container: ViewGroup?
        get() = baseAdView.adViewWrapper?.getButtonContainer()

    override val mainLayout: ViewGroup?
        get() = baseAdView.adViewWrapper?.getIconContainer()

    /**
     * Taken from the wrapper's click mode; 0 when there is no wrapper.
     */
    override val layoutId: Int
        get() = baseAdView.adViewWrapper?.getClickMode() ?: 0

    /**
     * Taken from the wrapper's ad type; 0 when there is no wrapper.
     */
    override val position: Int
        get() = baseAdView.adViewWrapper?.getAdType() ?: 0

    override val iconView: ImageView?
        get() = baseAdView.adViewWrapper?.getImageView()

    override fun refresh() {
        baseAdView.adViewWrapper?.detachFromParent()
    }

    override fun destroy() {
        baseAdView.adViewWrapper?.hide()
    }

    override fun dismiss() {
        baseAdView.adViewWrapper?.clickPrimary()
    }

    override fun canHandleIntent(intent: Intent): Boolean {
        // "!= true" counts a missing wrapper as a failed bind. Gestures are refreshed only after a
        // successful bind.
        if (baseAdView.adViewWrapper?.bindFromIntent(intent) != true) {
            return false
        } else {
            BaseAdView.refreshGestures(baseAdView)
            return true
        }
    }
}
