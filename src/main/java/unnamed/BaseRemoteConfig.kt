/*
 * Base for a remote config client. Subclasses supply defaults, start fetching, and read booleans
 * or values, while this class keeps one optional EventListener. sendEvent and sendText forward to
 * that listener and do nothing when none is attached.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

abstract class BaseRemoteConfig {
    private val tag: String = RemoteConfigClientHolder::class.java.name
    private var listener: EventListener? = null
    protected var isActive = false
    protected val resultLiveData = MutableLiveData<Void>()

    interface EventListener {
        fun onEvent(event: String, vararg params: String)
        fun onText(message: String?)
    }

    interface RemoteConfigValue {
        fun asString(defaultText: String? = null, transform: ((Exception) -> Any?)? = null): String?
        fun getSource(): Int
    }

    /**
     * Replaces any earlier listener; null silences later events and texts.
     */
    open fun attach(listener: EventListener?, isActive: Boolean) {
        this.listener = listener
        this.isActive = isActive
    }

    protected fun updateListener(listener: EventListener?) {
        this.listener = listener
    }

    abstract fun setDefaults(params: Map<String, out Any>?)
    abstract fun start()
    abstract fun getBoolean(key: String): Boolean
    abstract fun getValue(key: String): RemoteConfigValue?

    protected fun sendEvent(event: String, vararg params: String) {
        this.listener?.onEvent(event, *params)
    }

    protected fun sendText(text: String) {
        listener?.onText(text)
    }
}
