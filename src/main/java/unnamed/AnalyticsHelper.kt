/*
 * A facade over Logger, StatisticsReporter and Analytics, where each method forwards its arguments
 * in a single call. setLogEnabled sets Logger.enabled and setTrackingEnabled sets
 * StatisticsReporter's debug flag. logEvent calls StatisticsReporter.init rather than a report
 * method, and logEventWithParams passes an Int event id and a map to StatisticsReporter.report.
 */
package unnamed

import android.content.Context
import java.util.HashMap

object AnalyticsHelper {

    private val TAG = AnalyticsHelper::class.java.name

    fun setLogEnabled(enable: Boolean) {
        Logger.enabled = enable
    }

    fun setTrackingEnabled(enable: Boolean) {
        StatisticsReporter.setDebug(enable)
    }

    fun logEvent(context: Context, shortName: String, eventReporter: EventReporter? = null) {
        StatisticsReporter.init(context, shortName, eventReporter)
    }

    fun logEventWithParams(context: Context, eventName: Int, map: HashMap<String, Any>, report: Boolean = false) {
        StatisticsReporter.report(context, eventName, map, report)
    }

    /**
     * Commits an analytics event with its attributes given as key/value pairs.
     */
    fun analysisCommit(event: String, vararg keyValues: String) {
        // The spread operator passes keyValues on as separate vararg arguments instead of one
        // array.
        Analytics.logEvent(event, *keyValues)
    }

    interface EventReporter {

        fun reportEvent(eventName: String, vararg args: String)

        fun getEventName(context: Context): String?
    }
}
