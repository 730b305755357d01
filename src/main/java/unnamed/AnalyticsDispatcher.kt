/*
 * Fans analytics calls out to registered backends. init() readies each proxy with the application
 * context and adds it to one shared ProxyGroup. Every tracking method on the dispatcher forwards
 * to that group, which calls its enabled proxies one by one. AnalyticsProxy is the base each
 * backend extends, and its ProxyOptions decide whether the group keeps it. EventBuilder collects
 * trimmed attributes and picks the dispatcher call by whether any were added. Proxies must be
 * registered through init() before tracking calls reach them, because calls made earlier loop over
 * an empty list.
 */
package unnamed

import android.content.Context
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

object AnalyticsDispatcher {

    private val TAG = AnalyticsDispatcher::class.java.name

    /**
     * The single group that holds every registered proxy; all forwarding below goes through it.
     */
    private val proxyGroup = ProxyGroup(false)

    /**
     * This flag only guards the message-building branches in the dispatcher methods, so forwarding
     * to the group happens whether it is true or false.
     */
    private var enabled = false

    fun isEnabled() = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    @JvmStatic
    fun init(context: Context, proxy: AnalyticsProxy): AnalyticsDispatcher {
        // The proxy is initialized with the application context before it joins the group, so it
        // is not tied to one Activity; returning this lets calls be chained.
        val appContext = context.applicationContext
        proxy.init(appContext)
        proxyGroup.addProxy(proxy)
        return this
    }

    fun trackPage(page: String?) {
        proxyGroup.trackPage(page)
    }

    fun startPage(page: String?) {
        if (enabled) {
            // debug text is built but not written anywhere
            val message = "$page [start]"
        }
        proxyGroup.startPage(page)
    }

    fun startEvent(event: String?, attributes: Map<String, String>) {
        if (enabled) {
            val message = "$event[start] [${attributes.map { entry -> "${entry.key}=${entry.value}" }
                    .joinToString()}]"
        }
        proxyGroup.startEvent(event, attributes)
    }

    fun logEvent(event: String?, attributes: Map<String, String>) {
        if (enabled) {
            val message = "$event[${attributes.map { entry -> "${entry.key}=${entry.value}" }
                    .joinToString()}]"
        }
        proxyGroup.logEvent(event, attributes)
    }

    fun logError(exception: Throwable) {
        proxyGroup.logError(exception)
    }

    class ProxyGroup(debug: Boolean) : AnalyticsProxy(AnalyticsProxy.ProxyOptions(debug)) {
        private val tag: String = TAG
        private var proxies: List<AnalyticsProxy> = arrayListOf()

        private val proxyMaps: ConcurrentHashMap<String, AnalyticsProxy> = ConcurrentHashMap()

        fun addProxy(proxy: AnalyticsProxy) {
            // Proxies are keyed by getName(), so registering a second proxy with the same name
            // replaces the first.
            proxyMaps[proxy.getName()] = proxy
            // The forwarding list is rebuilt from the map on each add and keeps only proxies whose
            // options are enabled. A proxy disabled through its options later stays in the list
            // until the next add. Call order follows the map's iteration, not registration order.
            proxies = proxyMaps.values.filter { proxy -> proxy.options.isEnabled() }
        }

        override fun getName() = "proxy_group"

        /**
         * Re-initializes every proxy in the list; the dispatcher's init() does not call this,
         * because it initializes each proxy once before adding it.
         */
        override fun init(context: Context) {
            proxies.forEach { proxy ->
                proxy.init(context)
            }
        }

        override fun getTag(): String = tag

        override fun trackPage(page: String?) {
            proxies.forEach { proxy ->
                proxy.trackPage(page)
            }
        }

        override fun startPage(page: String?) {
            proxies.forEach { proxy ->
                proxy.startPage(page)
            }
        }

        override fun startEvent(event: String?, attributes: Map<String, String>) {
            proxies.forEach { proxy ->
                proxy.startEvent(event, attributes)
            }
        }

        override fun logEvent(event: String?, attributes: Map<String, String>) {
            proxies.forEach { proxy ->
                proxy.logEvent(event, attributes)
            }
        }

        override fun logError(exception: Throwable) {
            proxies.forEach { proxy ->
                proxy.logError(exception)
            }
        }
    }

    /**
     * Base for each analytics backend. Subclasses supply name, tag and init, and may override the
     * tracking hooks, whose default bodies only act when options report debug.
     */
    abstract class AnalyticsProxy(val options: ProxyOptions) {
        /**
         * Separate from options.isEnabled(): ProxyGroup filters on the options flag, not on this
         * one.
         */
        private var enabled = false

        abstract fun getName(): String

        abstract fun init(context: Context)

        abstract fun getTag(): String

        open fun trackPage(page: String?) {
            if (options.isDebug()) {
                getTag()
            }
        }

        open fun startPage(page: String?) {
            if (options.isDebug()) {
                getTag()
                // debug text is built but not written anywhere
                val message = "$page [start]"
            }
        }

        open fun startEvent(event: String?, attributes: Map<String, String>) {
            if (options.isDebug()) {
                getTag()
                val message = "$event [start][${attributes.map { entry ->
                    "${entry.key}=${entry.value}"
                }.joinToString()}]"
            }
        }

        open fun logEvent(event: String?, attributes: Map<String, String>) {
            if (options.isDebug()) {
                getTag()
                val message = "$event[${attributes.map { entry -> "${entry.key}=${entry.value}" }
                        .joinToString()}]"
            }
        }

        open fun logError(exception: Throwable) {
            if (options.isDebug()) {
                getTag()
                val message = "reportError [${exception.message}]"
            }
        }

        protected fun setEnabled(value: Boolean) {
            enabled = value
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        /**
         * debug is fixed at construction; enabled starts true and is the flag ProxyGroup.addProxy
         * filters on.
         */
        open class ProxyOptions(private val debug: Boolean) {

            private var enabled: Boolean = true

            fun isEnabled(): Boolean {
                return enabled
            }

            fun setEnabled(value: Boolean) {
                enabled = value
            }

            fun isDebug(): Boolean {
                return debug
            }
        }
    }

    /**
     * The id is trimmed once here, and each attribute key and value is trimmed as it is added.
     */
    class EventBuilder(id: String) {
        private val id = id.trim()
        /**
         * Stays null until the first addAttribute, which is how send() tells a plain page call
         * from an event with attributes.
         */
        private var attributes: MutableMap<String, String>? = null

        fun addAttribute(key: String, value: String): EventBuilder {
            if (attributes == null) {
                attributes = HashMap()
            }
            // Keys that are equal after trimming overwrite each other: adding " a" and then "a"
            // leaves one entry.
            attributes!!.put(key.trim(), value.trim())
            return this
        }

        /**
         * Maps the flag and whether attributes exist to one of four calls: true without attributes
         * gives startPage, true with them gives startEvent, false without gives trackPage, and
         * false with gives logEvent.
         */
        private fun send(event: Boolean) {
            if (event) {
                if (attributes == null) {
                    startPage(id)
                } else {
                    startEvent(id, attributes!!)
                }
            } else {
                if (attributes == null) {
                    trackPage(id)
                } else {
                    logEvent(id, attributes!!)
                }
            }
        }

        fun track() {
            // With no attributes, EventBuilder(" home ").track() sends trackPage("home"); after an
            // addAttribute it sends logEvent with the map.
            send(false)
        }

    }
}
