package unnamed

/**
 * The share page's in-app native ad: one ad unit of one placement, requested through the shared
 * request cache. A request that finds a ready ad in the cache reports it loaded at once.
 */
class AdLoader private constructor(private val placement: String, unitId: String, mode: Int) {

    interface AdLoaderListener {
        fun onAdLoaded(cacheKey: String)
        fun onAdClosed(cacheKey: String)
        fun onAdRequested(cacheKey: String)
        fun onAdFailed(failedStatus: String)
    }

    private val unitLoader = AdUnitLoader(unitId).setPlacementId(placement).setAdMode(mode)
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
        if (isReady) listener?.onAdLoaded(key)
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
