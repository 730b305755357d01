/*
 * Implements AdOverlayView for BaseAdView by forwarding each member to its adViewWrapper, so every
 * result reflects the wrapper's current state. Each call is null-safe: with no wrapper, the view
 * getters give null, the two Int getters give 0, the actions do nothing and canHandleIntent
 * returns false.
 */
package com.android.absbase.ui.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import unnamed.BaseAd

class BaseAdViewInterface internal constructor(private val baseAdView: BaseAdView) : AdOverlayView {

    override val view: View
        get() = baseAdView

    /**
     * Reads the ad from the wrapper on every access instead of caching it.
     */
    override val adView: BaseAd?
        get() = baseAdView.adViewWrapper?.getNativeAd()

    override val closeButton: ImageView?
        get() = baseAdView.adViewWrapper?.iconView

    override val labelView: TextView?
        get() = baseAdView.adViewWrapper?.bodyView

    override val subtitleView: TextView?
        get() = baseAdView.adViewWrapper?.headlineView

    override val headerView: View?
        get() = baseAdView.adViewWrapper?.headerView

    override val contentView: View?
        get() = baseAdView.adViewWrapper?.callToActionView

    override val footerView: View?
        get() = baseAdView.adViewWrapper?.sponsoredView

    override val parentLayout: ViewGroup?
        get() = baseAdView.adViewWrapper?.ctaContainer

    override val container: ViewGroup?
        get() = baseAdView.adViewWrapper?.buttonContainer

    override val mainLayout: ViewGroup?
        get() = baseAdView.adViewWrapper?.iconContainer

    /**
     * layoutId, which AdContainer reports as adType, comes from getClickMode; position comes from
     * getAdType.
     */
    override val layoutId: Int
        get() = baseAdView.adViewWrapper?.getClickMode() ?: 0

    override val position: Int
        get() = baseAdView.adViewWrapper?.getAdType() ?: 0

    override val iconView: ImageView?
        get() = baseAdView.adViewWrapper?.imageView

    override fun refresh() {
        baseAdView.adViewWrapper?.detachFromRoot()
    }

    override fun destroy() {
        baseAdView.adViewWrapper?.hide()
    }

    override fun dismiss() {
        baseAdView.adViewWrapper?.clickPrimary()
    }

    override fun canHandleIntent(intent: Intent): Boolean {
        // Both a null wrapper and a false result fail here.
        if (baseAdView.adViewWrapper?.bindFromIntent(intent) != true) {
            return false
        } else {
            // Gestures are refreshed only after a successful bind.
            BaseAdView.refreshGestures(baseAdView)
            return true
        }
    }
}
