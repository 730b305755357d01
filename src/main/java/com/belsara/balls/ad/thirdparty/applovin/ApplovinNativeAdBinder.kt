/*
 * Builds an AppLovin native ad view from the layout style in the options by passing each of the
 * style's view ids to the SDK binder, and hides an optional text view once the base class supplies
 * the view.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.content.Context
import android.view.View
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

internal class ApplovinNativeAdBinder(context: Context, adOption: ApplovinProxy.AdOptions) :
    ApplovinNativeAd(context, adOption) {
    override val type: Int get() {
        return 42
    }

    override fun getHeight(): Int? {
        return null
    }

    override fun createAdView(context: Context): MaxNativeAdView? {
        // Returns null when no style is set, and any style id left null becomes -1 in the binder.
        return mAdOptions.style?.let {
            val binderBuilder = MaxNativeAdViewBinder.Builder(it.layoutResId).apply {
                setTitleTextViewId(it.mediaId ?: -1)
                setBodyTextViewId(it.iconId ?: -1)
                setAdvertiserTextViewId(it.titleId ?: -1)
                setIconImageViewId(it.ctaId ?: -1)
                setMediaContentViewGroupId(it.starRatingId ?: -1)
                setOptionsContentViewGroupId(it.advertiserId ?: -1)
                setCallToActionButtonId(it.bodyId ?: -1)
            }.build()
            MaxNativeAdView(binderBuilder, context)
        }
    }

    override fun getView(): View? {
        return super.getView()?.also {
            val optionViewId = mAdOptions.style?.optionalTextId ?: -1
            // A missing style or id gives -1, so nothing is hidden.
            if (optionViewId >= 0) {
                it.findViewById<View>(optionViewId)?.visibility = View.GONE
            }
        }
    }
}
