package unnamed

/**
 * Events of the app's infrastructure (install, attribution, remote data, time sync). The first
 * argument names the area the event belongs to; it is sent as the "category" attribute.
 */
object AnalyticsSingleton {

    @JvmStatic
    val instance: AnalyticsSingleton
        get() = this

    fun logEvent(event: String, vararg keyValues: String?) {
        Analytics.logEvent(event, *keyValues)
    }

    @JvmStatic
    fun log(category: String, event: String, vararg keyValues: String?) {
        Analytics.logEvent(event, "category", category, *keyValues)
    }

    @JvmStatic
    fun sendObtainedEvent(category: String, event: String, vararg keyValues: String?) {
        log(category, event, *keyValues)
    }
}
