/*
 * Holds a global enabled flag and logging entry points whose bodies do nothing.
 */
package unnamed

object Logger {
    private val loggerTag: String = AnalyticsHelper::class.java.getName()
    var enabled = false

    // These methods produce no output
    fun logError(info: String, e: Throwable?) {
    }

    fun logWarning(info: String) {
    }

    fun logDebug(info: String) {
    }
}
