package unnamed

/**
 * One ad placement of a list (the gallery's flow and grid): loads its ads through an AdUnitLoader
 * under the current request id and hands the listener the cache key of each ad that fills. Its
 * events are logged under the flow name, with the placement's extras ("where").
 */
class AdPlacementLoader private constructor(
    private val placement: String,
    private val unitId: String,
    private val flowName: String
) {

    open class Listener {
        open fun onAdLoaded(key: String) {}
    }

    private val extras = LinkedHashMap<String, String>()
    private var requestId = ""
    private var listener: Listener? = null
    private var loader: AdUnitLoader? = null

    fun putExtra(key: String, value: String) {
        extras[key] = value
    }

    fun setRequestId(id: String) {
        requestId = id
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun loadAd() {
        loadWith(AdUnitLoader(unitId).setPlacementId(placement))
    }

    fun loadWith(builder: AdUnitLoader) {
        loader = builder
        builder.setExtra(requestId).setListener(object : AdCallback {
            override fun onFill(ad: BaseAd) {
                // A destroyed placement no longer reports its ads.
                if (loader === builder) listener?.onAdLoaded(builder.cacheKey)
            }

            override fun onError(error: String) {
                logEvent("load_failed")
            }
        })
        logEvent("request")
        builder.requestAd(AppHelper.getContext())
    }

    fun logEvent(event: String) {
        Analytics.logEvent(flowName + "_" + event, *extras.flatMap { listOf(it.key, it.value) }.toTypedArray())
    }

    fun destroy() {
        loader?.setListener(null)
        loader = null
    }

    companion object {
        /** slotCount is how many ads the list may show; each load asks for one. */
        @JvmStatic
        fun create(placement: String, unitId: String, slotCount: Int, flowName: String): AdPlacementLoader =
            AdPlacementLoader(placement, unitId, flowName)

        @JvmStatic
        fun logFlowEvent(flowName: String, event: String) {
            Analytics.logEvent(flowName + "_" + event)
        }
    }
}
