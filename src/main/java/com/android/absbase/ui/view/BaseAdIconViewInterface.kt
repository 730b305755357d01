/*
 * Adapts an icon-only ad view to AdOverlayView, mapping some interface members onto its own fields
 * and returning null for the rest. canHandleIntent looks up the ad named in the intent, resets the
 * view state, puts either the ad's adChoicesView or an ImageView into adIconView, and registers
 * the ad with that click target. Icon images the ad lacks are fetched through loadIcon, whose
 * failures come back through IconLoadCallback and RetryRunnable as new calls with a higher attempt
 * count until the limit is reached.
 */
package com.android.absbase.ui.view

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.DeviceUtils

import unnamed.AdLoadPipeline
import unnamed.AdRequestCache
import unnamed.BaseAd
import unnamed.ImageLoader
import unnamed.NativeAdInterface

class BaseAdIconViewInterface internal constructor(internal val adIconView: BaseAdIconView) :
    AdOverlayView {

    override val view: View
        get() = adIconView

    override val adView: BaseAd?
        get() = adObject

    override val closeButton: ImageView?
        get() = iconImage

    override val labelView: TextView?
        get() = titleView

    override val subtitleView: TextView?
        get() = null

    override val headerView: View?
        get() = clickTarget

    override val contentView: View?
        get() = coverView

    override val footerView: View?
        get() = null

    override val parentLayout: ViewGroup?
        get() = null

    override val container: FrameLayout?
        get() = null

    override val mainLayout: ViewGroup?
        get() = null

    /**
     * layoutId and position expose adType and adCategory, both set in canHandleIntent.
     */
    override val layoutId: Int
        get() = adType

    override val position: Int
        get() = adCategory

    override val iconView: ImageView?
        get() = null

    private var adType = 0
    /**
     * The placeholder drawable resource comes from the intent and is kept across binds when the
     * intent has none; a value of 0 or below means none is set.
     */
    private var placeholderRes: Int = 0
    private var adCategory: Int = 0
    /**
     * The view last added by attachContent, also passed to registerView as the click target.
     */
    private var clickTarget: View? = null
    private var coverView: View? = null
    private var iconImage: ImageView? = null
    private var adObject: BaseAd? = null
    private var titleView: TextView? = null
    private var overlayTextView: TextView? = null

    override fun refresh() {
        val parent = adIconView.parent
        if (parent == null || parent !is ViewGroup) {
            return
        }
        parent.removeView(adIconView)
    }

    override fun destroy() {
        try {
            // Cancels any pending icon load; loader exceptions are ignored so that reset and
            // listener removal still run.
            iconImage?.let {
                ImageLoader.clear(adIconView.context, it)
            }
        } catch (e: Exception) {
        }
        reset()
        adIconView.onActionListener = null
    }

    override fun dismiss() {
        // Simulates a tap on the current click target.
        clickTarget?.performClick() ?: BaseAdIconView.isDebugEnabled(adIconView)
    }

    override fun canHandleIntent(intent: Intent): Boolean {
        val adId = intent.getStringExtra("key_1")
        var obj = AdRequestCache.getInstance().getAd(adId)
        // A pipeline is replaced by the ad it currently holds.
        if (obj is AdLoadPipeline) {
            obj = obj.getCurrentAd()
        }
        if (obj == null) {
            return false
        }
        val baseAd = obj as? BaseAd
        // The same ad is already bound, so the existing views and registration are kept rather
        // than reset.
        if (adObject != null && baseAd === adObject) {
            return true
        }
        reset()
        // A missing or 0 extra gives 5, and 3 is kept below only when adCategory is 12; for
        // example, key_5 = 3 with a category of 7 ends as 5.
        adType = intent.getIntExtra("key_5", 5)
        if (adType == 0) {
            adType = 5
        }
        placeholderRes = intent.getIntExtra("key_12", placeholderRes)
        DeviceUtils.getScreenWidth(adIconView.context)
        adCategory = AdRequestCache.countOf(obj)
        adObject = baseAd
        if (adCategory != 12 && adType == 3) {
            adType = 5
        }
        if (obj is NativeAdInterface) {
            val extras = intent.extras ?: Bundle.EMPTY
            val iconUrl = extras.getString("bundle_key_2", null)
            extras.getString("bundle_key_4", "Download")
            val nativeAd = obj as NativeAdInterface
            val adChoicesView = nativeAd.adChoicesView
            // Prefers the ad's own adChoicesView as content; otherwise fills the icon ImageView
            // that reset created.
            if (adChoicesView != null) {
                attachContent(adChoicesView)
            } else {
                val imageView = this.iconImage
                if (imageView != null) {
                    // The placeholder goes in the background and the bitmap is cleared, so an
                    // earlier ad's image does not show during the load.
                    imageView.setBackgroundResource(placeholderRes)
                    imageView.setImageBitmap(null)
                    val imageDrawable = nativeAd.image
                    if (imageDrawable != null) {
                        imageView.setImageDrawable(imageDrawable)
                        adIconView.onActionListener?.onIconAction(imageView, true)
                    } else {
                        // First attempt is 0, and Int.MIN_VALUE is passed as the error resource.
                        loadIcon(iconUrl, imageView, imageView.scaleType, false, 0, Int.MIN_VALUE)
                    }
                }
            }
            baseAd?.registerView(adIconView, clickTarget, null, null)
            adIconView.visibility = View.VISIBLE
            adIconView.bringChildToFront(null)
            return true
        }
        if (DebugUtils.isDebug()) {
            throw RuntimeException("Non native ad:" + obj.javaClass.name)
        }
        // reset has already unregistered the previous ad, so a failed bind leaves no ad bound.
        adObject = null
        return false
    }

    private fun reset() {
        // The ad is unregistered before its views are removed and replaced.
        adObject?.unregisterView()
        adObject = null
        adCategory = 0
        adType = 5
        overlayTextView?.let {
            adIconView.removeView(it)
        }
        overlayTextView = null
        clickTarget?.setOnClickListener(null)
        coverView?.let {
            it.visibility = View.VISIBLE
        }
        adIconView.setOnClickListener(null)
        // Adds a fresh ImageView as both icon and click target.
        attachContent(null)
    }

    private fun attachContent(view: View?) {
        clickTarget?.let {
            adIconView.removeView(it)
        }
        this.iconImage?.let {
            adIconView.removeView(it)
        }
        // Only a newly created ImageView becomes iconImage; a passed-in view replaces just the
        // click target, and the placeholder below still goes to iconImage.
        val ivIcon = view ?: ImageView(adIconView.context).also {
            this@BaseAdIconViewInterface.iconImage = it
        }
        adIconView.addView(ivIcon, FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        if (placeholderRes > 0) {
            iconImage?.setImageResource(placeholderRes)
        }
        clickTarget = ivIcon
    }

    /**
     * attempt is the attempt number and errorRes the error resource. The load is skipped for an
     * empty URL, a missing or restricted context, or a destroyed Activity.
     */
    internal fun loadIcon(imageUrl: String?, view: ImageView, scaleType: ImageView.ScaleType, flag: Boolean,
        attempt: Int, errorRes: Int) {
        val context = adIconView.context
        if (!TextUtils.isEmpty(imageUrl) && context != null && !context.isRestricted) {
            // isDestroyed needs API 17, so older versions skip only the destroyed-Activity check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !(context is Activity && context.isDestroyed)) {
                BaseAdIconView.isDebugEnabled(adIconView)
                // Gives up once the attempt count reaches the retry limit.
                if (attempt >= BaseAdIconView.getIconCount()) {
                    BaseAdIconView.isDebugEnabled(adIconView)
                    // Example: with a limit of 3, attempts 0, 1 and 2 start loads, and the call
                    // with attempt 3 reports failure here.
                    adIconView.onActionListener?.onIconAction(view, false)
                    return
                }
                // A failed load reaches IconLoadCallback, which schedules RetryRunnable to call
                // back here with attempt + 1.
                ImageLoader.getInstance().with(context).load(imageUrl).error(errorRes).placeholder(placeholderRes).apply().listener(
                    IconLoadCallback(
                        this,
                        context,
                        view,
                        imageUrl,
                        scaleType,
                        flag,
                        attempt,
                        errorRes
                    )
                ).into(view)
            }
        }
    }
}
