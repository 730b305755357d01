/*
 * Banner view that listens to its own ad events. It keeps the callback and config from the latest
 * onReceiveAd, so asyncLoadNewBanner can hand a value from that config to a VectorTask after the
 * normal reload.
 */
package com.android.absbase.ui.view

import android.content.Context
import com.smaato.soma.AdDownloaderInterface
import com.smaato.soma.AdListenerInterface
import com.smaato.soma.BannerView
import com.smaato.soma.BannerStateListener
import com.smaato.soma.ReceivedBannerInterface
import com.smaato.soma.bannerutilities.constant.BannerStatus
import unnamed.VectorTask

/**
 * BannerView subclass that registers itself through addAdListener and keeps the callback and
 * config last passed to onReceiveAd.
 */
class BannerViewImpl(context: Context) : BannerView(context), AdListenerInterface {

    private var adCallback: AdDownloaderInterface? = null
    private var adConfig: ReceivedBannerInterface? = null
    private var bannerAdListener: BannerAdListener? = null

    init {
        // Registering in init means each instance receives its own ad results from construction
        // on.
        addAdListener(this)
    }

    /**
     * Both values are kept; adConfig is read again in asyncLoadNewBanner.
     */
    override fun onReceiveAd(adCallback: AdDownloaderInterface?, adConfig: ReceivedBannerInterface?) {
        this.adCallback = adCallback
        this.adConfig = adConfig
        if (adConfig?.getStatus() == BannerStatus.ERROR) {
        }
    }

    override fun asyncLoadNewBanner() {
        super.asyncLoadNewBanner()
        // Runs only when a config has been received and its R() returns non-null; before the first
        // onReceiveAd, nothing extra happens.
        adConfig?.R()?.also {
            VectorTask().execute(it)
        }
    }

    override fun destroy() {
        super.destroy()
        // Clears the separately held listener that was set through setBannerAdListenerInterface.
        bannerAdListener = null
    }

    fun getBannerAdListenerInterface() = bannerAdListener

    fun setBannerAdListenerInterface(bannerAdListener: BannerAdListener?) {
        this.bannerAdListener = bannerAdListener
    }

    interface BannerAdListener : AdListenerInterface, BannerStateListener
}
