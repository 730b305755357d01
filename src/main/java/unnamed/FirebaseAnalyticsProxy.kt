/*
 * Forwards analytics events to Firebase Analytics through the AnalyticsDispatcher proxy. init must
 * run before logEvent, since it sets the lateinit FirebaseAnalytics instance and enables the
 * proxy; page, category event and error calls do nothing beyond the enabled check.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsProxy(options: AnalyticsDispatcher.AnalyticsProxy.ProxyOptions) : AnalyticsDispatcher.AnalyticsProxy(options) {
    override fun getName(): String = FirebaseAnalyticsProxy::class.java.name
    override fun getTag(): String = loggerName

    private val loggerName: String = FirebaseAnalyticsProxy::class.java.name
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun init(appContext: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
        setEnabled(true)
    }

    override fun startPage(page: String?) {
        if (!isEnabled()) {
            return
        }
    }

    override fun startEvent(categoryId: String?, attributes: Map<String, String>) {
        if (!isEnabled()) {
            return
        }
    }

    /**
     * Logs the action with no parameters through the two-argument overload.
     */
    fun logEvent(actionId: String?) {
        if (!isEnabled()) {
            return
        }
        logEvent(actionId, LinkedHashMap())
    }

    override fun logEvent(actionId: String?, attributes: Map<String, String>) {
        if (!isEnabled()) {
            return
        }
        // Trimmed and with dashes made underscores, " sign-up " is sent as sign_up; a null
        // actionId logs nothing.
        val eventId = actionId?.trim()?.replace("-", "_") ?: return
        val sb = StringBuffer()
        val bundle = Bundle()
        attributes.forEach {
            // Entries with an empty key or value are dropped; kept keys get the same dash
            // replacement.
            if (it.key.isNotEmpty() && it.value.isNotEmpty()) {
                val key = it.key.replace("-", "_")
                val value = it.value
                bundle.putString(key, value)
                if (options.isDebug()) {
                    sb.append(key).append("=").append(value).append(",")
                }
            }
        }
        if (options.isDebug()) {
            // 调试信息只构建，不输出
            getTag()
            "$eventId[$sb]"
        }
        mFirebaseAnalytics.logEvent(eventId, bundle)
    }

    override fun logError(exception: Throwable) {
        if (!isEnabled()) {
            return
        }
    }
}
