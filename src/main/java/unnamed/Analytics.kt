package unnamed

/**
 * Event logging with attributes given as key/value pairs ("key1", "value1", "key2", ...), handed
 * on to AnalyticsDispatcher. An odd count leads with the event's action ("fun", "reqdata", "readfile",
 * "local"), logged as the attribute "action".
 */
object Analytics {

    @JvmStatic
    val instance: Analytics
        get() = this

    @JvmStatic
    fun logEvent(event: String, vararg keyValues: String?) {
        AnalyticsDispatcher.logEvent(event, toAttributes(keyValues))
    }

    /**
     * Events that must reach the online tracker; they take the same path as logEvent.
     */
    @JvmStatic
    fun trackOnline(event: String, vararg keyValues: String?) {
        logEvent(event, *keyValues)
    }

    /**
     * The same event log, as the report and makeup screens name it.
     */
    object AnalyticsSingleton {
        @JvmStatic
        fun logEvent(event: String, vararg keyValues: String?) {
            Analytics.logEvent(event, *keyValues)
        }
    }

    private fun toAttributes(keyValues: Array<out String?>): Map<String, String> {
        val attributes = LinkedHashMap<String, String>()
        var i = keyValues.size % 2
        if (i == 1) {
            attributes["action"] = keyValues[0] ?: "null"
        }
        while (i + 1 < keyValues.size) {
            val key = keyValues[i]
            if (key != null) {
                attributes[key] = keyValues[i + 1] ?: "null"
            }
            i += 2
        }
        return attributes
    }
}
