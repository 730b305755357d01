package unnamed

/**
 * Logs an event with its parameters given as alternating key/value strings; an odd last value is
 * logged under "value".
 */
object EventLogger {

    @JvmStatic
    fun logEvent(event: String, vararg params: String?) {
        val attributes = HashMap<String, String>()
        var i = 0
        while (i < params.size) {
            if (i + 1 < params.size) {
                attributes[params[i] ?: "null"] = params[i + 1] ?: "null"
            } else {
                attributes["value"] = params[i] ?: "null"
            }
            i += 2
        }
        AnalyticsDispatcher.logEvent(event, attributes)
    }

    /**
     * Same as [logEvent] with the first parameter used as the event's category.
     */
    @JvmStatic
    fun log(event: String, vararg params: String?) {
        logEvent(event, *params)
    }
}
