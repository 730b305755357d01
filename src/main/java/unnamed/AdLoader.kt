package unnamed

/**
 * The share page's in-app native ad: one ad unit of one placement, requested through the shared
 * request cache. The unit's fill (a ready ad in the cache fills at once) or error reaches the listener.
 */
class AdLoader private constructor(private val placement: String, unitId: String, mode: Int) {

    interface AdLoaderListener {
        fun onAdLoaded(cacheKey: String)
        fun onAdClosed(cacheKey: String)
        fun onAdRequested(cacheKey: String)
        fun onAdFailed(failedStatus: String)
    }

    private val unitLoader: AdUnitLoader = AdUnitLoader(unitId).setPlacementId(placement).setAdMode(mode).setListener(object : AdCallback {
        override fun onFill(ad: BaseAd) {
            cacheKey = unitLoader.cacheKey
            listener?.onAdLoaded(cacheKey)
        }

        override fun onError(error: String) {
            listener?.onAdFailed(error)
        }

        override fun onClose(ad: BaseAd) {
            listener?.onAdClosed(cacheKey)
        }
    })
    private var listener: AdLoaderListener? = null
    private var layoutId = 0

    var cacheKey: String = ""
        private set

    val isReady: Boolean
        get() = AdRequestCache.getInstance().hasValidAd(cacheKey)

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    fun setListener(listener: AdLoaderListener?) {
        this.listener = listener
    }

    fun load() {
        val key = AdRequestCache.getInstance().load(AppHelper.getContext(), unitLoader)
        if (key.isNullOrEmpty()) {
            listener?.onAdFailed("no_unit")
            return
        }
        cacheKey = key
        listener?.onAdRequested(key)
    }

    fun release() {
        AdRequestCache.getInstance().release(cacheKey)
        listener?.onAdClosed(cacheKey)
    }

    companion object {
        fun create(placement: String, unitId: String, mode: Int): AdLoader = AdLoader(placement, unitId, mode)

        fun logEvent(placement: String, status: String) {
            Analytics.logEvent("${placement}_ad", "status", status)
        }
    }
}
