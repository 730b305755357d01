package unnamed

import android.content.Context
import com.kooky.R
import com.belsara.balls.ad.thirdparty.applovin.ApplovinProxy

/**
 * Chainable builder. The layout falls back to sc_layout_style_inapp2 when none is set.
 */
class NativeLayoutConfig() {

    private var layoutResId: Int? = null

    fun setLayoutResId(resId: Int): NativeLayoutConfig {
        layoutResId = resId
        return this
    }

    fun applyTo(context: Context, adRequest: AdUnitLoader): NativeLayoutConfig {
        val layoutId = layoutResId ?: R.layout.sc_layout_style_inapp2
        // Maps each asset role to a view id in the layout. ApplovinNativeAdBinder binds titleId to
        // the advertiser view, so with it null no advertiser view is bound.
        adRequest.loadAd(context, 42, ApplovinProxy.AdOptions().apply {
            style = ApplovinProxy.AdOptions.Style(layoutId).apply {
                mediaId = R.id.title
                iconId = R.id.body
                titleId = null
                ctaId = R.id.icon_view
                starRatingId = R.id.cover_layout
                advertiserId = R.id.options_layout
                bodyId = R.id.call_to_action
                optionalTextId = R.id.loading
            }
        })
        return this
    }
}
