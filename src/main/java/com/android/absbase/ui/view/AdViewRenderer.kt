/*
 * Fills an ad layout's views from an ad that is looked up by a key carried in an Intent, and
 * routes clicks on those views. The companion factory resolves each view field from a map of keys
 * to resource ids. bindFromIntent then checks the required views, takes the ad from
 * AdRequestCache, resets the previous binding and branches on the ad's kind: native ads get their
 * media, images, options view, texts and listeners, while banner ads supply a view of their own.
 * Binding sets shared fields such as clickMode, adType, useButtonTags and allClickableViews.
 * fitTextSize, called after a bind, reads those flags and schedules one-shot pre-draw passes that
 * shrink or hide text and split the header row. hide and reset undo a binding.
 */
package com.android.absbase.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.a.b.c.R
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.DeviceUtils
import kotlin.math.max
import kotlin.math.min
import unnamed.AdDisplay
import unnamed.AdLoadPipeline
import unnamed.BannerViewAd
import unnamed.AdRequestCache
import unnamed.AdViewBinder
import unnamed.AppHelper
import unnamed.BackgroundExecutor
import unnamed.BaseAd
import unnamed.FeatureGate
import unnamed.ImageLoader
import unnamed.NativeAdInterface

/**
 * Binds native ad content to the views of an ad layout.
 */
class AdViewRenderer(adView: ViewGroup) : AdViewBinder(adView), View.OnClickListener {

    /**
     * Receives the result of setting an image: true when a drawable was set directly or a load
     * succeeded, false only after load has given up on retries.
     */
    interface ImageSetListener {
        fun onImageLoaded(imageView: ImageView, success: Boolean)
    }

    /**
     * Taken from AdRequestCache.countOf on each bind; the values 12 and 23 change click and text
     * handling below.
     */
    private var adType = 0
    /**
     * Read from the key_5 extra and normalised to 5 when missing or 0; createListeners and onClick
     * branch on it.
     */
    private var clickMode = 0
    /**
     * From key_15; when true, buttonContainer is hidden and the options view goes into
     * ctaContainer.
     */
    private var useRatioLayout = false
    /**
     * Set only when adType is 12; it makes fitTextSize call setWidthRatio with touchDelaySec.
     */
    private var useDoubleTap = false
    /**
     * From key_9, defaulting to true; it makes fitTextSize run fitTextViews.
     */
    private var useButtonTags = false
    private var imageSetListener: ImageSetListener? = null
    /**
     * Set once the body text has been shrunk or the headline hidden; the headline pass checks it
     * so both views are not changed in one layout.
     */
    private var textFormatted = false
    private var baseAd: BaseAd? = null
    private val optionViews = ArrayList<View>()
    /**
     * Filled at the end of a bind with the clickable views, the header view and the media view,
     * with no duplicate when the media view is the header.
     */
    private val centralViews = ArrayList<View>()
    /**
     * Every view here gets this as its click listener, and onClick sends clicks on them to
     * clickPrimary.
     */
    private val allClickableViews = ArrayList<View>()
    /**
     * Debug labels added by bindFromIntent, tracked so clearExtra can remove them.
     */
    private val extraViews = ArrayList<View>()
    private var deliveryPlacement: String? = null
    /**
     * Drawable resource id used as a placeholder; reset does not clear it, so a value from one
     * intent's key_12 stays the default for the next bind.
     */
    private var placeholderDrawable = 0
    /**
     * From key_6; used as the percentage for setWidthRatio.
     */
    private var touchDelaySec = 0
    private val debug = DebugUtils.isDebug() || FeatureGate.isEnabled()

    /**
     * Returns true when the text, cut to maxLength characters, fits in maxLines widths of the
     * view. Example: width 200, maxLines 2 and text width 350 gives 1.75, so it fits; 450 gives
     * 2.25, so it does not. A view not yet measured reports false, which callers treat as
     * overflowing.
     */
    private fun measureText(textView: TextView, maxLength: Int): Boolean {
        val viewHeightMaxLines = textView.maxLines
        val textViewMeasureWidth = textView.measuredWidth
        if (textViewMeasureWidth == 0) {
            return false
        }
        val textPaint = textView.paint
        val text = textView.text.toString()
        return textPaint.measureText(if (text.length > maxLength) text.substring(0, maxLength) else text)
            .toInt() * 1.0 / textViewMeasureWidth <= viewHeightMaxLines
    }

    /**
     * Called first by bindFromIntent, so a layout missing a required view fails before any state
     * is touched; either ctaContainer or parentContainer satisfies the last check.
     */
    private fun error() {
        if (bodyView == null) throw RuntimeException("atv is null...")
        if (mediaContainer == null) throw RuntimeException("aiiv is null...")
        if (headerView == null) throw RuntimeException("aav is null...")
        if (callToActionView == null) throw RuntimeException("amiv is null...")
        if (ctaContainer == null && parentContainer == null) {
            throw RuntimeException("accfl is null...")
        }
    }

    /**
     * Starts an asynchronous load into imageView, skipping it quietly when the URL is empty, the
     * context is restricted or, on API 17 and up, the hosting Activity is destroyed. maxWidth goes
     * to override, and callers pass Int.MIN_VALUE when no width limit applies. The callback
     * carries every argument so a retry can repeat the same call.
     */
    private fun load(url: String?, imageView: ImageView, scaleType: ImageView.ScaleType, showBackground: Boolean, retryCount: Int, maxWidth: Int) {
        val context = adView.context
        if (!TextUtils.isEmpty(url) && context != null && !context.isRestricted &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || context !is Activity || !context.isDestroyed)) {
            // Callers start at 0 and each failed load retries with one more, so calls with 0, 1
            // and 2 load, and the call with 3 only reports failure to the listener.
            if (retryCount >= 3) {
                imageSetListener?.onImageLoaded(imageView, false)
                return
            }
            ImageLoader.getInstance()
                .with(context)
                .load(url)
                .override(maxWidth)
                .placeholder(placeholderDrawable)
                .apply()
                .listener(ImageLoadCallback(context, imageView, url!!, scaleType, showBackground, retryCount, maxWidth))
                .into(imageView)
        }
    }

    /**
     * Removes the debug labels from adView before forgetting them.
     */
    private fun clearExtra() {
        extraViews.forEach { view -> adView.removeView(view) }
        extraViews.clear()
    }

    /**
     * Unregisters the ad before baseAd is cleared, because unregisterView needs the old reference.
     * Click listeners are removed before the list is cleared, or the views would keep calling
     * onClick. textFormatted is reset here, so it does not carry over to the next bind.
     */
    private fun reset() {
        // reset also runs at the start of every bind, so the layout is shown again; hide sets it
        // to GONE after reset returns.
        adView.visibility = View.VISIBLE

        // Cancel the previous ad before reset
        baseAd?.let { ad ->
            if (ad is NativeAdInterface) {
                ad.releaseMediaView(adChoicesView)
            }
            ad.unregisterView()
        }

        baseAd = null
        adType = 0
        // 5 is the same default that bindFromIntent uses when the intent carries no usable click
        // mode.
        clickMode = 5
        imageSetListener = null
        allClickableViews.forEach { view -> view.setOnClickListener(null) }
        allClickableViews.clear()
        centralViews.clear()
        useButtonTags = false
        touchDelaySec = 0
        adTag = null
        adChoicesView = null
        imageView = null
        headerView?.setOnClickListener(null)
        mediaView = null
        useDoubleTap = false
        // clickView is a banner's own view; it is detached from whatever parent holds it and from
        // adView.
        clickView?.let { cv ->
            cv.parent?.let { parent ->
                if (parent is ViewGroup) {
                    parent.removeView(cv)
                }
            }
            adView.removeView(cv)
            clickView = null
        }
        iconContainer?.removeAllViews()
        iconContainer?.visibility = View.VISIBLE
        mediaContainer?.removeAllViews()
        ctaContainer?.removeAllViews()
        infoContainer?.visibility = View.VISIBLE
        callToActionView?.visibility = View.VISIBLE
        headlineView?.visibility = View.VISIBLE
        textFormatted = false
        sponsoredView?.visibility = View.VISIBLE
        optionViews.clear()
        adView.setOnClickListener(null)
        // The footer keeps this listener across resets, so a close click still reaches onClick
        // between binds.
        footerView?.setOnClickListener(this)
        clearExtra()
        deliveryPlacement = null
    }

    /**
     * Sets locale-based text direction on API 17 and up before the text; a null view is ignored.
     */
    private fun setTextSafe(tv: TextView?, text: CharSequence?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv?.textDirection = View.TEXT_DIRECTION_LOCALE
        }
        tv?.text = text
    }

    /**
     * Picks the layout params type that matches the parent so the child is centred; any other
     * parent gets plain params with no centring.
     */
    private fun createLayoutParams(parent: ViewGroup, width: Int, height: Int): ViewGroup.LayoutParams {
        return when (parent) {
            is LinearLayout -> LinearLayout.LayoutParams(width, height).apply {
                gravity = Gravity.CENTER
            }
            is RelativeLayout -> RelativeLayout.LayoutParams(width, height).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            is FrameLayout -> FrameLayout.LayoutParams(width, height).apply {
                gravity = Gravity.CENTER
            }
            else -> ViewGroup.LayoutParams(width, height)
        }
    }

    /**
     * Clicks mediaView, which a bind sets to the header view for native ads or to the banner's
     * view, else the header view, and then reports the click to the ad whether or not a view was
     * clicked.
     */
    fun clickPrimary() {
        if (mediaView != null) {
            mediaView?.performClick()
        } else if (headerView != null) {
            headerView?.performClick()
        }
        baseAd?.onUserClick()
    }

    fun setImageListener(listener: ImageSetListener?) {
        imageSetListener = listener
    }

    /**
     * Raises the call-to-action view and its container above their siblings unless the caller
     * passes one of them; bindFromIntent passes null.
     */
    fun bringViewsToFront(except: View?) {
        if (except != callToActionView && except != ctaContainer) {
            if (callToActionView != null) {
                adView.bringChildToFront(callToActionView)
            }
            if (ctaContainer != null) {
                adView.bringChildToFront(ctaContainer)
            }
        }
    }

    /** Splits the header row between the header view and the content view by the given percentage. */
    fun setWidthRatio(ratio: Int) {
        // contentView is hidden at once and shown again only in the pre-draw pass; if headerView
        // is missing or the ratio clamps to 0, it stays hidden.
        val iv = contentView ?: return
        iv.visibility = View.GONE
        headerView ?: return
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        val widthRatio = max(0, min(100, ratio)).toFloat()
        if (widthRatio == 0f) {
            return
        }
        val treeObserver: ViewTreeObserver? = adView.viewTreeObserver
        // The listener removes itself on its first call so the split runs once, and returns false
        // to cancel that frame so the new widths apply on the next layout.
        treeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val tv1 = headerView
                val iv1 = contentView
                // The observer captured earlier may no longer be alive; in that case removal goes
                // through the header view's current observer.
                if (treeObserver == null || !treeObserver.isAlive) {
                    tv1?.viewTreeObserver?.removeOnPreDrawListener(this)
                } else {
                    treeObserver.removeOnPreDrawListener(this)
                }

                if (tv1 == null) {
                    return false
                }

                val tvMeasureWidth = tv1.measuredWidth
                if (tvMeasureWidth == 0) {
                    return false
                }
                iv1?.visibility = View.VISIBLE
                val layoutParams1 = iv1?.layoutParams
                val layoutParams = tv1.layoutParams
                // Space to share is the header's measured width less a 5dp gap; each side's
                // minimum is its own text width plus 10dp.
                val width = tvMeasureWidth - DeviceUtils.dpToPxInt(AppHelper.getContext(), 5.0f)
                val headerPadding = DeviceUtils.dpToPxInt(AppHelper.getContext(), 10.0f)
                val headerTextWidth = if (tv1 is TextView) {
                    val tpName = tv1.paint
                    headerPadding + tpName.measureText(tv1.text?.toString() ?: "")
                } else {
                    0.0f
                }
                val contentTextWidth = if (iv1 is TextView) {
                    val tpName = iv1.paint
                    headerPadding + tpName.measureText(iv1.text?.toString() ?: "")
                } else {
                    0.0f
                }
                // Example: width 300, ratio 30, header text 80, content text 60. Header gets
                // max(80, min(240, 210)) = 210 and content gets min(220, max(60, 90)) = 90, which
                // adds up to 300.
                layoutParams.width = max(headerTextWidth, min(width - contentTextWidth, width * (100 - widthRatio) / 100)).toInt()
                layoutParams1?.width = min(width - headerTextWidth, max(contentTextWidth, width * widthRatio / 100)).toInt()
                iv1?.layoutParams = layoutParams1
                // onClick treats a click on contentView as a close, which finishes the hosting
                // Activity and hides the ad.
                iv1?.setOnClickListener(this@AdViewRenderer)
                return false
            }
        })
    }

    fun getNativeAd() = baseAd

    fun isTextFormatted() = textFormatted

    fun getClickMode() = clickMode

    /**
     * Meant to run after bindFromIntent, because both flags come from the intent read there.
     */
    fun fitTextSize() {
        if (useButtonTags) {
            fitTextViews()
        }

        if (useDoubleTap) {
            setWidthRatio(touchDelaySec)
        }
    }

    fun detachFromRoot() {
        adView.parent?.let { parent ->
            if (parent is ViewGroup) {
                parent.removeView(adView)
            }
        }
    }

    fun getImageSetListener() = imageSetListener

    fun getAdType() = adType

    /**
     * Cancels image work on both image views and ignores any error from the loader, then resets
     * and hides the layout.
     */
    fun hide() {
        val context = adView.context
        try {
            if (imageView != null && context != null) {
                ImageLoader.clear(context, imageView)
            }
            if (iconView != null && context != null) {
                ImageLoader.clear(context, iconView)
            }
        } catch (e: Exception) {
        }
        reset()
        adView.visibility = View.GONE
    }

    fun setTextFormatted(textFormatted: Boolean) {
        this.textFormatted = textFormatted
    }

    /**
     * There are three outcomes. adView in click mode 3, or contentView, finishes the hosting
     * Activity and hides the ad. A view in allClickableViews triggers clickPrimary. footerView
     * detaches the layout and hides it. Any exception is printed and dropped.
     */
    override fun onClick(v: View) {
        try {
            var clicked = v === adView && clickMode == 3 ||
                v === contentView
            if (!clicked) {
                if (allClickableViews.contains(v)) {
                    clickPrimary()
                } else if (v === footerView) {
                    val parent = adView.parent
                    if (parent is ViewGroup) {
                        parent.removeView(adView)
                    }
                    hide()
                    clicked = true
                }
            }
            if (clicked) {
                val context = adView.context
                if (context is Activity) {
                    context.finish()
                }
                hide()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when an ad is bound, or when the same ad is already bound, in which case
     * nothing is rebound. Returns false when the key finds no ad, or the ad is an AdDisplay or of
     * an unknown class (which throws in debug builds), or a banner with no view cannot show in the
     * layout.
     */
    fun bindFromIntent(intent: Intent): Boolean {
        error()
        val key = intent.getStringExtra("key_1")
        var ad = AdRequestCache.getInstance().getAd(key)
        // A pipeline is unwrapped to the ad it currently holds.
        if (ad != null && ad is AdLoadPipeline) {
            ad = ad.getCurrentAd()
        }
        if (ad == null) return false
        val castAd = if (ad is BaseAd) ad else null
        // Rebinding the ad that is already shown would unregister and register it again, so this
        // returns early.
        if (baseAd != null && castAd === baseAd) {
            return true
        }
        reset()
        val context = adView.context ?: AppHelper.getContext()

        deliveryPlacement = key
        adType = AdRequestCache.countOf(ad)
        baseAd = castAd
        // Example: key_5 of 3 with adType 7 ends as 5, because mode 3 is kept only for adType 12;
        // a missing key_5 or a 0 also becomes 5.
        clickMode = intent.getIntExtra("key_5", 5)
        if (clickMode == 0) {
            clickMode = 5
        }
        if (adType == 12) {
            useDoubleTap = true
        } else if (clickMode == 3) {
            clickMode = 5
        }

        touchDelaySec = intent.getIntExtra("key_6", 0)
        useButtonTags = intent.getBooleanExtra("key_9", true)
        placeholderDrawable = intent.getIntExtra("key_12", placeholderDrawable)
        useRatioLayout = intent.getBooleanExtra("key_15", false)
        if (useRatioLayout) {
            buttonContainer?.visibility = View.GONE
        } else {
            buttonContainer?.visibility = View.VISIBLE
        }
        val limitIconHeight = intent.getBooleanExtra("key_7", false)
        val screenWidth = DeviceUtils.getScreenWidth(context)
        // Defaults to 65% of the screen width, so 702 on a 1080-pixel screen; it is applied only
        // when key_7 is true.
        val maxIconHeight = intent.getIntExtra("key_8", (screenWidth * 0.65).toInt())

        val parentView = adView
        if (ad is NativeAdInterface) {
            val nad = ad
            val extra = intent.extras ?: Bundle.EMPTY
            val iconUrl = extra.getString("bundle_key_1", "")
            val bodyUrl = extra.getString("bundle_key_2", "")
            extra.getFloat("bundle_key_3", 0.0f)
            // Falls back to "Download" only when the key is absent from the extras.
            val actionText = extra.getString("bundle_key_4", "Download")
            val headline = extra.getString("bundle_key_5", "")
            val body = extra.getString("bundle_key_6", "")

            val iconContainer = iconContainer
            if (iconContainer != null) {
                iconContainer.visibility = View.VISIBLE
                val sponsoredView = sponsoredView
                if (sponsoredView != null) {
                    // The sponsored view is stretched over the icon area and shows the placeholder
                    // until a media view or icon image hides it.
                    val lp = sponsoredView.layoutParams
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    sponsoredView.setBackgroundResource(placeholderDrawable)
                    if (sponsoredView is ImageView)
                        sponsoredView.setImageBitmap(null)
                }

                val layoutParams = createLayoutParams(iconContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The ad's media view is kept in the adChoicesView field; a null there below means
                // the icon area needs an image instead, and reset releases it through
                // releaseMediaView.
                val mediaView = nad.mediaView
                adChoicesView = mediaView
                if (mediaView != null) {
                    if (sponsoredView != null) {
                        sponsoredView.visibility = View.GONE
                    }
                    // The container's minimum height sets the child height, capped at
                    // maxIconHeight when limiting; for example 800 with a cap of 702 gives 702,
                    // and 0 leaves WRAP_CONTENT.
                    val height = iconContainer.minimumHeight
                    if (limitIconHeight && height > maxIconHeight) {
                        layoutParams.height = maxIconHeight
                    } else {
                        if (height != 0) {
                            layoutParams.height = height
                        }
                    }
                    iconContainer.removeAllViews()
                    nad.wrapAdView(mediaView)
                    iconContainer.addView(mediaView, layoutParams)
                }

                // Without a media view, the icon drawable is used at once, otherwise the image is
                // loaded from iconUrl; with neither, the whole icon container is hidden.
                if (adChoicesView == null) {
                    val icon = nad.getIcon()
                    if (icon == null && (iconUrl == null || iconUrl.isEmpty())) {
                        iconContainer.visibility = View.GONE
                    } else {
                        val imageView = ImageView(context)
                        this.imageView = imageView
                        adTag = iconUrl
                        val scaleType = ImageView.ScaleType.FIT_CENTER
                        imageView.scaleType = scaleType
                        imageView.adjustViewBounds = true
                        imageView.maxWidth = screenWidth
                        if (limitIconHeight) {
                            imageView.maxHeight = maxIconHeight
                        }
                        if (icon != null) {
                            imageView.setImageDrawable(icon)
                            imageSetListener?.onImageLoaded(imageView, true)
                            sponsoredView?.visibility = View.GONE
                        } else {
                            // The width limit goes to the loader only when icon height is limited;
                            // otherwise it gets Int.MIN_VALUE.
                            load(iconUrl, imageView, scaleType, true, 0, if (limitIconHeight) screenWidth else Int.MIN_VALUE)
                        }
                        iconContainer.removeAllViews()
                        iconContainer.addView(imageView, layoutParams)
                    }
                }
            }

            // Debug builds fail fast when a BaseAd of type 12 ends up without a media view.
            if (debug && adChoicesView == null && castAd?.type == 12) {
                throw RuntimeException("fna not media view")
            }

            // The container shows the ad's own view when there is one; otherwise it falls back to
            // iconView, creating one if the layout had none.
            mediaContainer?.let { container ->
                val lp = createLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                var adChoicesView = nad.adChoicesView
                if (adChoicesView == null) {
                    iconView = iconView ?: ImageView(context)
                    adChoicesView = iconView
                } else {
                    nad.wrapAdView(adChoicesView)
                }
                container.removeAllViews()
                container.addView(adChoicesView, lp)
            }

            // Shows the placeholder first, then the ad's image or a load from bodyUrl; false is
            // passed so the sponsored view is left visible.
            iconView?.let { iv ->
                iv.setBackgroundResource(placeholderDrawable)
                iv.setImageBitmap(null)
                val img = nad.getImage()
                if (img != null) {
                    iv.background = null
                    iv.setImageDrawable(img)
                    imageSetListener?.onImageLoaded(iv, true)
                } else {
                    load(bodyUrl, iv, iv.scaleType, false, 0, Int.MIN_VALUE)
                }
            }

            // The parent is ctaContainer when useRatioLayout is true, else parentContainer,
            // falling back to ctaContainer; the options view's own layout params are kept if it
            // has any.
            nad.getOptionsView()?.let { ov ->
                val parent = if (useRatioLayout) ctaContainer else parentContainer ?: ctaContainer
                parent?.let { p ->
                    val lp = if (ov.layoutParams == null) createLayoutParams(p, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) else ov.layoutParams
                    p.removeAllViews()
                    nad.wrapAdView(ov)
                    p.addView(ov, lp)
                }
                optionViews.add(ov)
            }

            setTextSafe(bodyView, body)
            setTextSafe(headlineView, headline)
            // headerView holds the action, and it gets the action text only when it is a TextView
            // and the text is not empty.
            val ctaView = headerView
            if (!TextUtils.isEmpty(actionText) && ctaView != null && ctaView is TextView) {
                setTextSafe(ctaView, actionText)
            }

            // Listeners are built before registerView, which receives a copy of allClickableViews,
            // and mediaView is set only after them.
            createListeners()
            mediaView = ctaView

            // A copy is passed, so the later clear and refill in createListeners does not change
            // what was registered.
            castAd?.registerView(parentView, ctaView, ArrayList<View>().apply {
                addAll(allClickableViews)
            }, this)
        } else if (ad is AdDisplay) {
            // This ad kind is not rendered here; baseAd is cleared and the bind reports failure.
            baseAd = null
            return false
        } else if (ad !is BannerViewAd) {
            // Unsupported type.
            if (DebugUtils.isDebug()) {
                throw RuntimeException("Unknown class:${ad.javaClass.name}")
            }
            baseAd = null
            return false
        } else {
            // A banner brings its own view, so the info and button containers are hidden and the
            // old clickView is removed first.
            val infoContainer = infoContainer
            infoContainer?.visibility = View.GONE

            val buttonContainer = buttonContainer
            buttonContainer?.visibility = View.GONE

            val cvv = clickView
            if (cvv != null) {
                parentView.removeView(cvv)
            }

            val view = ad.getView()
            clickView = view
            if (view != null) {
                castAd?.registerView(parentView, view, null, this)
                mediaView = view
                createListeners()
                // Missing sizes default to -1 and -2, which are MATCH_PARENT and WRAP_CONTENT in
                // the layout params.
                val w = ad.getWidth() ?: -1
                val h = ad.getHeight() ?: -2
                // addView throws if the child already has a parent, so the banner view is detached
                // first.
                view.parent?.let { parent ->
                    if (parent is ViewGroup) {
                        parent.removeView(view)
                    }
                }
                val vl = if (parentView is RelativeLayout) {
                    RelativeLayout.LayoutParams(w, h).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                } else if (parentView is LinearLayout) {
                    LinearLayout.LayoutParams(w, h).apply {
                        gravity = Gravity.CENTER
                    }
                } else {
                    ViewGroup.LayoutParams(w, h)
                }
                parentView.addView(view, vl)
            } else {
                // With no view, the ad itself must be able to show in the layout; otherwise the
                // bind fails.
                if (castAd == null || !castAd.canShowIn(parentView)) {
                    return false
                }
                if (parentView is RelativeLayout) {
                    parentView.gravity = Gravity.CENTER
                }
            }
        }

        // At this point the click lists are final, so centralViews is filled from them, the header
        // view and the media view.
        if (allClickableViews.isNotEmpty()) {
            centralViews.addAll(allClickableViews)
        }

        val headerView = headerView
        if (headerView != null) {
            centralViews.add(headerView)
        }

        mediaView?.let { mv ->
            if (mv !== headerView) {
                centralViews.add(mv)
            }
        }

        parentView.visibility = View.VISIBLE
        bringViewsToFront(null)
        // Debug builds put a tinted label with the ad's log prefix and extra info over the layout;
        // it is tracked in extraViews so the next reset removes it.
        if (DebugUtils.isDebug() && castAd != null) {
            val ext = castAd.extra
            TextView(parentView.context).let { extraView ->
                extraView.setBackgroundColor(Color.parseColor("#33ff0000"))
                extraView.setTextColor(Color.BLUE)
                extraView.contentDescription = "ad test info"
                extraView.text = "${castAd.logPrefix}: ${ext ?: ""}"
                extraView.textSize = 10f
                parentView.addView(extraView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                extraViews.add(extraView)
            }
        }
        return true
    }

    /**
     * Click modes 1, 2 and 4 make the image, adChoicesView and iconView clickable, plus the body
     * and headline when adType is 23. Mode 2 also adds the whole layout. Mode 3 gives the layout a
     * listener directly, outside the list, so onClick treats its clicks as a close. Mode 5 adds
     * nothing.
     */
    protected fun createListeners() {
        val parentView = adView
        allClickableViews.clear()
        if (1 == clickMode || 4 == clickMode || 2 == clickMode) {
            imageView?.let { allClickableViews.add(it) }
            adChoicesView?.let { allClickableViews.add(it) }
            iconView?.let { allClickableViews.add(it) }
            if (adType == 23) {
                bodyView?.let { allClickableViews.add(it) }
                headlineView?.let { allClickableViews.add(it) }
            }
        }
        if (clickMode == 2) {
            allClickableViews.add(parentView)
        } else if (clickMode == 3) {
            parentView.setOnClickListener(this)
        }
        allClickableViews.forEach { view -> view.setOnClickListener(this) }
    }

    /**
     * Schedules up to two one-shot pre-draw passes. The body pass shrinks an overflowing body and
     * hides the headline, and the headline pass hides an overflowing headline only if the body was
     * left alone.
     */
    fun fitTextViews() {
        bodyView?.let { tv ->
            if (tv.visibility == View.VISIBLE) {
                val treeObserver = adView.viewTreeObserver
                treeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val tv1 = bodyView

                        if (treeObserver == null || !treeObserver.isAlive) {
                            tv1?.viewTreeObserver?.removeOnPreDrawListener(this)
                        } else {
                            treeObserver.removeOnPreDrawListener(this)
                        }

                        if (tv1 == null) {
                            return false
                        }
                        // Character limits for the fit test are 36 for adType 23 and 26 for
                        // others.
                        val maxLength = if (getAdType() == 23) 36 else 26
                        if (!measureText(tv1, maxLength)) {
                            setTextFormatted(true)
                            val infoTv = headlineView
                            infoTv?.visibility = View.GONE
                            val maxWidth = tv1.measuredWidth
                            val maxLines = tv1.maxLines
                            val tp = tv1.paint
                            var formatted = tv1.text.toString()
                            var textWidth = tp.measureText(formatted).toInt()
                            // The check is repeated on the full text; if the whole body fits, it
                            // is only marked formatted, with the headline hidden.
                            if (maxWidth != 0 && textWidth * 1.0 / maxWidth > maxLines) {
                                // Example: a 26-character limit keeps 23 characters and adds
                                // "...", for 26 in all.
                                if (formatted.length > maxLength - 3) {
                                    formatted = "${formatted.substring(0, maxLength - 3)}..."
                                    tv1.text = formatted
                                }
                                var textSize = tp.textSize
                                val sp2 = DeviceUtils.spToPx(2.0f)
                                val sp10 = DeviceUtils.spToPx(10.0f)
                                // Shrink the text until it fits or gets too small
                                do {
                                    // The size drops 2sp per step while the text is too wide.
                                    // Example: 16sp tries 14, 12 and 10, and 8 would fall under
                                    // the 10sp floor, so 10 is kept and the view gets enough
                                    // lines, such as 500 / 200 + 1 = 3.
                                    textSize -= sp2
                                    if (textSize < sp10) {
                                        textSize += sp2
                                        tv1.setSingleLine(false)
                                        tv1.maxLines = textWidth / maxWidth + 1
                                        break
                                    }
                                    tp.textSize = textSize
                                    textWidth = tp.measureText(formatted).toInt()
                                } while (textWidth * 1.0 / maxWidth > maxLines)
                                // The loop changed only the paint's size, so the final size is
                                // applied to the view in pixels here.
                                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                                tv1.text = formatted
                                return false
                            }
                        }
                        return false
                    }
                })
            }
        }

        // Scheduled only if the body was not already marked, and checked again inside the
        // listener, because the body pass may run first in the same frame.
        if (!isTextFormatted()) {
            headlineView?.let { tv ->
                if (tv.visibility == View.VISIBLE) {
                    val treeObserver = adView.viewTreeObserver
                    treeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            val tv1 = headlineView

                            if (treeObserver == null || !treeObserver.isAlive) {
                                tv1?.viewTreeObserver?.removeOnPreDrawListener(this)
                            } else {
                                treeObserver.removeOnPreDrawListener(this)
                            }

                            if (tv1 == null) {
                                return false
                            }

                            if (tv1.visibility != View.GONE && !isTextFormatted()) {
                                // Headline limits are 96 characters for adType 23 and 78 for
                                // others; a headline that does not fit is hidden.
                                val maxLength = if (getAdType() == 23) 96 else 78
                                if (!measureText(tv1, maxLength)) {
                                    setTextFormatted(true)
                                    tv1.visibility = View.GONE
                                }
                            }
                            return false
                        }
                    })
                }
            }
        }
    }

    /**
     * On success it applies the scale type, removes the placeholder background, hides the
     * sponsored view when asked and notifies the listener. On failure it schedules a retry that
     * clears the view and calls load again with the retry count raised by one.
     */
    protected inner class ImageLoadCallback(
        private val context: Context, private val view: ImageView, private val imageUrl: String,
        private val scaleType: ImageView.ScaleType, private val hideSponsoredView: Boolean,
        private val retryCount: Int, private val maxWidth: Int
    ) : ImageLoader.Callback<Any>() {
        override fun onResourceReady(resource: Any): Boolean {
            view.scaleType = scaleType
            view.background = null
            if (hideSponsoredView) sponsoredView?.visibility = View.GONE
            getImageSetListener()?.onImageLoaded(view, true)
            return false
        }

        override fun onLoadFailed(e: Exception?, model: Drawable?): Boolean {
            BackgroundExecutor.execute(ImageRetryTask())
            return false
        }

        private inner class ImageRetryTask : Runnable {
            override fun run() {
                try {
                    // If clearing the view throws, the retry is dropped and the listener is never
                    // told of the failure.
                    ImageLoader.clear(context, view)
                } catch (e: Exception) {
                    return
                }
                load(imageUrl, view, scaleType, hideSponsoredView, retryCount + 1, maxWidth)
            }
        }
    }

    companion object Factory {
        @Suppress("UNCHECKED_CAST")
        private fun <T : View> findViewByKey(parent: ViewGroup, materialType2IdRes: Map<String, Int>, matKey: String): T? {
            val id = materialType2IdRes[matKey]
            return if (id == null || id == -1) null else parent.findViewById<T>(id)
        }

        /**
         * Each as? cast leaves a field null when the view found is not of the expected type;
         * error() in bindFromIntent later rejects missing required views.
         */
        fun createWithMap(adView: ViewGroup, materialType2IdRes: Map<String, Int>): AdViewRenderer {
            val b = AdViewRenderer(adView)
            b.infoContainer = findViewByKey<View>(adView, materialType2IdRes, "amt_1") as? ViewGroup
            b.bodyView = findViewByKey<View>(adView, materialType2IdRes, "amt_2") as? TextView
            b.headlineView = findViewByKey<View>(adView, materialType2IdRes, "amt_3") as? TextView
            b.mediaContainer = findViewByKey<ViewGroup>(adView, materialType2IdRes, "amt_4")
            b.iconView = findViewByKey<ImageView>(adView, materialType2IdRes, "amt_15")
            b.headerView = findViewByKey<View>(adView, materialType2IdRes, "amt_5")
            b.iconContainer = findViewByKey<View>(adView, materialType2IdRes, "amt_6") as? ViewGroup
            b.callToActionView = findViewByKey<View>(adView, materialType2IdRes, "amt_7")
            b.ctaContainer = findViewByKey<View>(adView, materialType2IdRes, "amt_8") as? ViewGroup
            b.parentContainer = findViewByKey<View>(adView, materialType2IdRes, "amt_9") as? ViewGroup
            b.sponsoredView = findViewByKey<View>(adView, materialType2IdRes, "amt_10")
            b.contentView = findViewByKey<View>(adView, materialType2IdRes, "amt_11")
            b.ratingBar = findViewByKey<View>(adView, materialType2IdRes, "amt_12") as? RatingBar
            b.footerView = findViewByKey<View>(adView, materialType2IdRes, "amt_13")
            b.buttonContainer = findViewByKey<View>(adView, materialType2IdRes, "amt_14") as? ViewGroup
            return b
        }

        fun create(adView: ViewGroup): AdViewRenderer {
            // There is no entry for amt_15, so iconView starts null here and a bind creates one
            // only if the ad has no view for mediaContainer.
            return createWithMap(adView, LinkedHashMap<String, Int>().apply {
                put("amt_1", R.id.native_layout)
                put("amt_2", R.id.title)
                put("amt_3", R.id.body)
                put("amt_4", R.id.icon_layout)
                put("amt_5", R.id.call_to_action)
                put("amt_6", R.id.cover_layout)
                put("amt_7", R.id.ad_mark)
                put("amt_8", R.id.options_layout)
                put("amt_9", R.id.options_layout_in_tag)
                put("amt_10", R.id.loading)
                put("amt_11", R.id.call_to_action_cancel)
                put("amt_12", R.id.rating_bar)
                put("amt_13", R.id.ad_close)
                put("amt_14", R.id.tag_layout)
            })
        }
    }
}
