package unnamed

/**
 * What an ad tells the pipeline that loads it: loaded, failed (with a message), clicked, shown,
 * and other named events.
 */
interface AdEventListener {
    fun onAdLoaded(ad: BaseAd)

    fun onErrorMessage(message: String)

    fun onAdClicked()

    fun onAdImpression()

    fun onAdEvent(type: String, payload: Int)

    fun onPause()

    fun onAdDismissed()
}
