/*
 * Renders a loaded native ad into views the caller supplies, bypassing the MoPubAdRenderer
 * callbacks, which do nothing here. The caller sets the NativeAd and BaseNativeAd, then calls
 * render. render picks the MoPub static or the Facebook renderer by ad type, passes it ids of the
 * caller's views, and registers clickable views. Facebook-only views exist only while the ad is a
 * FacebookNativeAd, and destroy releases everything.
 */
package com.mopub.nativeads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.dpToPxInt
import com.android.absbase.utils.isDebug
import com.facebook.ads.MediaView
import com.mopub.nativeads.FacebookAdRenderer.FacebookViewBinder
import com.mopub.nativeads.FacebookNative.FacebookNativeAd
import unnamed.AdViewBinder
import unnamed.AppHelper
import unnamed.removeSelf

/**
 * nativeAllWidgetCanBeClicked makes render register the binder's own views as clickable.
 * nativeBanner withholds the Facebook media view, so that slot is bound as -1.
 */
internal class MoPubAdRendererHolder(val context: Context,
                                        val useMopubRender: Boolean = true, val nativeAllWidgetCanBeClicked: Boolean = true,
                                        val nativeBanner: Boolean = false)
    : MoPubAdRenderer<StaticNativeAd> {
    override fun createAdView(context: Context, placeholder: ViewGroup?): View = View(context)

    var mopubNative:MoPubNative? = null

    /**
     * Listeners are cleared before each ad is destroyed, and cached views are detached and dropped
     * so the getters build new ones next time.
     */
    fun destroy() {
        mopubNative?.destroy()
        mopubNative = null

        nativeAd?.setMoPubNativeEventListener(null)
        nativeAd?.destroy()
        nativeAd = null

        baseNativeAd?.setNativeEventListener(null)
        baseNativeAd?.destroy()

        privacyInformationIconImageView?.removeSelf()
        privacyInformationIconImageView = null

        adMediaView?.removeSelf()
        adMediaView = null

        adIconView?.removeSelf()
        adIconView = null

        adOptionsView?.removeSelf()
        adOptionsView = null

        // Cleared after the views, as the getters return them only while the ad type is known.
        baseNativeAd = null
        mopubNative = null
    }

    var nativeAd: NativeAd? = null

    /**
     * False whenever the NativeAd is missing or destroyed, even if a BaseNativeAd is still held.
     */
    fun hasAd() = baseNativeAd != null && (nativeAd != null && !nativeAd!!.isDestroyed)

    var baseNativeAd: BaseNativeAd? = null

    // Returns -1 for a missing view and gives a view without an id a generated one
    private fun ensureViewId(view: View?) = with(view?.id) {
        // Here `this` is the view's id, or null for a null view. For example, a view built in code
        // has id -1 (View.NO_ID), so it gets a generated id that is written back to it, and a
        // second call returns that same id.
        when (this) {
            null -> -1
            -1 -> View.generateViewId().apply {
                when (view) {
                    is MediaView -> view.id = this
                    else -> view?.id = this
                }
            }
            else -> this
        }
    }

    /**
     * Built on first read as a 20dp square using AppHelper's context. It exists for every ad type
     * and is rebuilt after being set to null.
     */
    var privacyInformationIconImageView: ImageView? = null
        get() {
            if (field == null) {
                field = ImageView(AppHelper.getContext()).also {
                    it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    val iconSize = dpToPxInt(20f)
                    it.layoutParams = ViewGroup.LayoutParams(iconSize, iconSize)
                }
            }
            return field
        }

    var adMediaView: View? = null
        get() {
            // Null for non-Facebook ads and for native banners, which ensureViewId maps to -1. The
            // field keeps its view while the getter hides it.
            return if (baseNativeAd is FacebookNativeAd && !nativeBanner) {
                if (field == null) {
                    field = MediaView(context)
                }
                field
            } else null
        }

    var adIconView: View? = null
        get() {
            return if (baseNativeAd is FacebookNativeAd) {
                if (field == null) {
                    field = MediaView(context)
                }
                field
            } else null
        }

    var adOptionsView: View? = null
        get() {
            // Never null: a Facebook ad gets a RelativeLayout for ad choices, and other ads fall
            // back to the privacy icon, whose getter always builds one.
            return if (baseNativeAd is FacebookNativeAd) {
                if (field == null) {
                    field = RelativeLayout(context)
                }
                field
            } else privacyInformationIconImageView
        }

    fun render(parentView: View, adTitle: View?, adExtraViews: List<View>?, viewBinder: AdViewBinder?) {
        // The local copy lets the when below smart-cast. A missing ad throws only in debug builds
        // and is skipped otherwise.
        val baseNativeAd = baseNativeAd
        if (baseNativeAd == null) {
            if (isDebug()) throw RuntimeException("static native ad is null")
            else return
        }
        val bodyView: TextView? = viewBinder?.bodyView
        val imageView: ImageView? = viewBinder?.imageView
        val headlineView: TextView? = viewBinder?.headlineView
        // headerView is used as the call-to-action view only if it is a TextView, and is null
        // otherwise.
        val callToActionView: TextView? = viewBinder?.headerView as? TextView
        val iconView: ImageView? = viewBinder?.iconView
        val ctaContainer = viewBinder?.ctaContainer
        when (baseNativeAd) {
            is StaticNativeAd -> {
                MoPubStaticNativeAdRenderer(ViewBinder.Builder(-1)
                        .titleId(ensureViewId(bodyView))
                        .textId(ensureViewId(headlineView))
                        .callToActionId(ensureViewId(callToActionView))
                        .mainImageId(ensureViewId(imageView))
                        .iconImageId(ensureViewId(iconView))
                        .privacyInformationIconImageId(ensureViewId(privacyInformationIconImageView))
                        .build())
                        .renderAdView(parentView, baseNativeAd)
            }
            is FacebookNativeAd -> {
                FacebookAdRenderer(FacebookViewBinder.Builder(-1)
                        .titleId(ensureViewId(bodyView))
                        .textId(ensureViewId(headlineView))
                        .mediaViewId(ensureViewId(adMediaView))
                        .adIconViewId(ensureViewId(adIconView))
                        .adChoicesRelativeLayoutId(ensureViewId(adOptionsView))
                        .advertiserNameId(-1)
                        .callToActionId(ensureViewId(callToActionView))
                        .build())
                        .renderAdView(parentView, baseNativeAd)
            }
        }
        // The set keeps one copy of a view passed twice. A null adTitle is kept here but filtered
        // out before prepare.
        val clickableViews = HashSet<View?>(listOf(adTitle))
        adExtraViews?.takeIf { it.isNotEmpty() }?.run { clickableViews.addAll(this) }
        if (nativeAllWidgetCanBeClicked) {
            clickableViews.apply {
                add(bodyView)
                add(imageView)
                add(headlineView)
                add(callToActionView)
                add(iconView)
            }
        }
        // Only non-Facebook ads register clicks here, through NativeAd.prepare.
        when (baseNativeAd) {
            is FacebookNativeAd -> {
            }
            else -> {
                nativeAd?.run { clickableViews.filterNotNull().forEach { prepare(it) } }
            }
        }
    }

    override fun renderAdView(view: View, ad: StaticNativeAd) {
    }

    override fun supports(nativeAd: BaseNativeAd) = nativeAd is FacebookNativeAd || nativeAd is StaticNativeAd

    /**
     * Fixed values: every text and URL reads null, and the rating reads 0.0.
     */
    val iconImageUrl: String?
        get() = null

    val mainImageUrl: String?
        get() = null

    val title: String?
        get() = null

    val text: String?
        get() = null

    val callToAction: String?
        get() = null

    val clickDestinationUrl: String?
        get() = null

    val starRating: Double?
        get() = 0.0
}
