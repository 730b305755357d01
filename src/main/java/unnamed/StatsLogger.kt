package unnamed

/**
 * Statistics events of the home screen and the help center, logged as key/value pairs.
 */
object StatsLogger {

    @JvmStatic
    fun logEvent(event: String, vararg keyValues: String?) {
        Analytics.logEvent(event, *keyValues)
    }
}
