/*
 * Picks the ad unit source once through init and answers unit lookups from it. Before init, or if
 * init is skipped, the source is null, so getUnitIterator returns null and canShow returns false.
 * Calling init again replaces the source.
 */
package unnamed

/**
 * 可以不调用init
 */
object AdStrategyManager {

    private var strategy: AdUnitSource? = null

    fun init(
        rate: Boolean,
        host: String?,
        productType: String,
        productPlatform: String,
        rateFrom: Int,
        sampleLevel: String?,
    ) {
        this.strategy = if (rate) {
            // With rate true an empty or null host throws IllegalStateException with "no host".
            // When the gate is on, a String stored under strategyHost overrides host, and any
            // other value keeps host.
            check(!host.isNullOrEmpty()) { "no host" }
            val realHost = if (FeatureGate.isEnabled()) {
                (FeatureGate.getValue("strategyHost") as? String) ?: host
            } else {
                host
            }
            AdPriorityConfig(realHost, productType, productPlatform, rateFrom, sampleLevel)
        } else {
            // Without rate a cache is used, and fetchUnit is called right away with rateFrom and
            // sampleLevel.
            AdUnitCache().apply {
                fetchUnit(rateFrom, sampleLevel)
            }
        }
    }

    fun getUnitIterator(unitId: String): Iterator<AdPriorityItem>? {
        return strategy?.getUnitIterator(unitId)
    }

    fun canShow(unitId: String, type: Int): Boolean {
        return strategy?.hasUnitWithType(unitId, type) ?: false
    }
}
