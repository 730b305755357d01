/*
 * Wraps one inflated BaseAdView and decides which view the host shows: the BaseAdView itself, or a
 * view built by the bound ad when that ad is an AdViewProvider. The constructor inflates the
 * layout and creates its view wrapper, intents are routed to adView.adViewInterface, and attach,
 * detach and removeFromParent swap the shown view while moving elevation between the two views.
 * detach runs before each new attach and before destroy, so a provider view is released before it
 * is replaced.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import unnamed.AdViewProvider
import unnamed.AppHelper
import unnamed.BaseAd

class AdContainer(inflater: LayoutInflater, adLayout: Int, container: ViewGroup?,
    res: Map<String, Int>?) {
    /**
     * Inflated with container only for its layout params and never attached to it; the cast throws
     * if the layout root is not a BaseAdView.
     */
    private val adView = inflater.inflate(adLayout, container, false) as BaseAdView
    private var adObject: BaseAd? = null
    /**
     * A negative value means no elevation has been captured yet; it is captured once, on the first
     * attach that gets a provider view.
     */
    private var savedElevation: Float = -1f
    private var attachedView: View? = null

    val adType: Int get() = adView.adViewInterface.layoutId

    init {
        if (res == null)
            adView.createAdViewWrapper()
        else
            adView.createAdViewWrapperWithMaterials(res)
    }

    fun setBackgroundRes(bkg: Int) {
        attachedView?.setBackgroundResource(bkg)
    }

    fun handleIntent(intent: Intent?): Boolean {
        return if (intent == null) {
            false
        } else {
            adView.adViewInterface.canHandleIntent(intent)
        }
    }

    fun dismiss() {
        adView.adViewInterface.dismiss()
    }

    fun getAdView(): BaseAdView {
        return adView
    }

    fun attach(): View {
        // Releases any provider view from an earlier attach before a new one is built.
        detach()
        attachedView = adView
        adObject = adView.adViewInterface.adView
        if (adObject is AdViewProvider) {
            val adViewProvider = adObject as AdViewProvider
            val view = adViewProvider.createAdView(AppHelper.getContext(), adView.adViewInterface)
            if (view != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Example: adView elevation 4 moves to the provider view and adView drops to
                    // 0; a later attach without a provider puts 4 back on adView.
                    if (savedElevation < 0) savedElevation = adView.elevation
                    adView.elevation = 0f
                    view.elevation = savedElevation
                }
                attachedView = view
            }
        } else if (savedElevation > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                adView.elevation = savedElevation
            }
        }
        return attachedView!!
    }

    fun destroy() {
        detach()
        adView.adViewInterface.destroy()
    }

    fun detach() {
        // Releases whatever view is attached, which is adView itself when the provider returned no
        // view.
        if (attachedView != null && adObject is AdViewProvider) {
            (adObject as AdViewProvider).releaseMediaView(attachedView!!)
        }
        attachedView = null
    }

    fun removeFromParent(): View {
        val view = attach()
        view.parent?.let {
            if (it is ViewGroup) {
                it.removeView(view)
            }
        }
        return view
    }

    companion object {
        @JvmStatic
        fun create(adLayout: Int, container: ViewGroup?): AdContainer {
            return create(adLayout, container, null)
        }

        fun inflate(context: Context, adLayout: Int, container: ViewGroup? = null,
            res: Map<String, Int>? = null): AdContainer {
            val inflater = LayoutInflater.from(context)
            return AdContainer(inflater, adLayout, container, res)
        }

        fun create(adLayout: Int, container: ViewGroup? = null,
            res: Map<String, Int>? = null): AdContainer {
            return inflate(AppHelper.getContext(), adLayout, container, res)
        }
    }
}
