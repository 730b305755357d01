package com.android.absbase.ui.view

import android.content.Context
import com.smaato.soma.BannerView
import com.smaato.soma.HW
import com.smaato.soma.bannerutilities.constant.BannerStatus
import unnamed.VectorTask

/**
 * BannerView subclass that registers itself through h and keeps the callback and config last
 * passed to o.
 */
class BannerViewImpl(context: Context) : BannerView(context), com.smaato.soma.h {

    private var adCallback: com.smaato.soma.B? = null
    private var adConfig: HW? = null
    private var bannerAdListener: BannerAdListener? = null

    init {
        h(this)
    }

    /**
     * Both values are kept; adConfig is read again in nL.
     */
    override fun o(adCallback: com.smaato.soma.B?, adConfig: HW?) {
        this.adCallback = adCallback
        this.adConfig = adConfig
        if (adConfig?.getStatus() == BannerStatus.ERROR) {
        }
    }

    override fun nL() {
        super.nL()
        // Runs a VectorTask only when adConfig yields a non-null R().
        adConfig?.R()?.also {
            VectorTask().execute(it)
        }
    }

    override fun destroy() {
        super.destroy()
        // The listener is cleared only after the base destroy has run.
        bannerAdListener = null
    }

    fun getBannerAdListenerInterface() = bannerAdListener

    fun setBannerAdListenerInterface(bannerAdListener: BannerAdListener?) {
        this.bannerAdListener = bannerAdListener
    }

    interface BannerAdListener : com.smaato.soma.h, com.smaato.soma.p
}
