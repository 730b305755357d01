package unnamed

/**
 * What one ad request reports: the load start, the fill or the error, then what the user does
 * with the ad. Every event defaults to nothing, so a listener takes only the ones it needs.
 */
interface AdCallback {
    fun onLoadStart() {}

    fun onFill(ad: BaseAd) {}

    fun onError(error: String) {}

    fun onAdRequested(ad: BaseAd) {}

    fun onAdFailed(ad: BaseAd) {}

    fun onShow(ad: BaseAd) {}

    fun onImpression(ad: BaseAd) {}

    fun onClick(ad: BaseAd) {}

    fun onRewarded(ad: BaseAd, type: String, amount: Int) {}

    fun onClose(ad: BaseAd) {}

    fun onLeave() {}

    fun onEvent(ad: BaseAd, type: String, payload: Int) {}
}
