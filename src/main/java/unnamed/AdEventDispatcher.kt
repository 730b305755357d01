package unnamed

/**
 * Forwards every ad callback unchanged to one shared CompositeAdListener.
 */
object AdEventDispatcher : AdCallback {

    /**
     * Created once with the object, so all callers share the same listener set.
     */
    private val delegate: CompositeAdListener = CompositeAdListener()

    override fun onAdShown(obj: AdFactory3) {
        delegate.onAdShown(obj)
    }

    override fun onAdEvent(ad: AdFactory3, type: String, i: Int) {
        delegate.onAdEvent(ad, type, i)
    }

    override fun onAdClicked(obj: AdFactory3) {
        delegate.onAdClicked(obj)
    }

    override fun onAdLoaded() {
        delegate.onAdLoaded()
    }

    override fun onAdClosed(obj: AdFactory3) {
        delegate.onAdClosed(obj)
    }

    override fun onError(err: String) {
        delegate.onError(err)
    }

    override fun onAdRequested(obj: AdFactory3) {
        delegate.onAdRequested(obj)
    }
}
