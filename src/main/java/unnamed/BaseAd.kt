package unnamed

import android.os.Handler
import android.os.Looper
import android.view.View
import com.android.absbase.utils.DebugUtils

/**
 * One ad of one network. loadUnit starts a load of a unit; the network code calls back onLoaded,
 * onLoadError, onShown, onAdClick, onRewardEarned and close, which move the state and reach the load
 * pipeline (listener) and the request's callback.
 * States: 0 idle, 1 loading, 2 failed, 3 loaded, 4 shown, 5 clicked, 6 closed, 7 destroyed.
 */
abstract class BaseAd(private val adOptions: AdOptions? = null) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var mUnitId: String = ""
    private var listener: AdEventListener? = null
    private var callback: AdCallback? = null
    private var adName: String? = null
    private var position: String? = null
    private var loadedTime = 0L
    private val timeoutCheck = Runnable {
        if (state == STATE_LOADING) onLoadError("timeout")
    }

    var state: Int = STATE_IDLE
        private set
    var loadedObject: Any? = null
        private set
    var timeout: Long = DEFAULT_TIMEOUT
    /** What the network says about the served ad (its adapter's name), where it tells. */
    open val extra: String? get() = null

    val unitId: String get() = mUnitId

    /** The network's type id, the key the factories and the pipeline use. */
    abstract val type: Int

    open val logPrefix: String get() = "${javaClass.simpleName}($type)"

    /** A loaded ad stays valid until it expires, is closed or destroyed. */
    open val isValid: Boolean
        get() = loadedObject != null && state in STATE_LOADED..STATE_CLICKED &&
                (getExpireMillis() <= 0 || System.currentTimeMillis() - loadedTime < getExpireMillis())

    /** Shown (and perhaps clicked or closed since), so it is not handed out again. */
    fun isShown(): Boolean = state in STATE_SHOWN..STATE_CLOSED

    /** How long a loaded ad may wait to be shown; 0 is for ever. */
    open fun getExpireMillis(): Long = 0L

    protected abstract fun startLoad()

    protected abstract fun destroyObject(obj: Any?)

    fun setUnitId(unitId: String) {
        mUnitId = unitId
    }

    /** Test ads are asked for when the options say so, or in a debug build. */
    fun isDebug(): Boolean = adOptions?.isEnabled ?: DebugUtils.isDebug()

    fun setEventListener(listener: AdEventListener?) {
        this.listener = listener
    }

    fun setCallback(callback: AdCallback?) {
        this.callback = callback
    }

    fun setAdName(name: String?) {
        adName = name
    }

    fun setPosition(position: String?) {
        this.position = position
    }

    fun setTimeout(timeout: Int) {
        this.timeout = timeout.toLong()
    }

    open fun loadUnit(unitId: String) {
        // An ad still loading keeps its load; a new load drops the old object first.
        if (state == STATE_LOADING) return
        releaseObject()
        mUnitId = unitId
        state = STATE_LOADING
        trackEvent(unitId, "request")
        if (timeout > 0) {
            mainHandler.postDelayed(timeoutCheck, timeout)
        }
        try {
            startLoad()
        } catch (e: Exception) {
            onLoadError("load error:${e.message}")
        }
    }

    protected open fun onLoaded(obj: Any) {
        if (state != STATE_LOADING) {
            // A late answer after a timeout or destroy is dropped.
            destroyObject(obj)
            return
        }
        mainHandler.removeCallbacks(timeoutCheck)
        loadedObject = obj
        loadedTime = System.currentTimeMillis()
        state = STATE_LOADED
        listener?.onAdLoaded(this)
    }

    open fun onLoadError(message: String) {
        if (state != STATE_LOADING) return
        mainHandler.removeCallbacks(timeoutCheck)
        state = STATE_FAILED
        reportError(unitId, message)
        listener?.onErrorMessage("type $type: $message")
    }

    fun onShown() {
        state = STATE_SHOWN
        trackEvent(unitId, "show")
        val callback = callback
        if (callback != null) callback.onShow(this) else listener?.onAdImpression()
    }

    fun onAdClick() {
        state = STATE_CLICKED
        trackEvent(unitId, "click")
        val callback = callback
        if (callback != null) callback.onClick(this) else listener?.onAdClicked()
    }

    open fun onUserClick() {
        onAdClick()
    }

    fun onRewardEarned(rewardType: String, amount: Int) {
        callback?.onRewarded(this, rewardType, amount)
    }

    fun close() {
        state = STATE_CLOSED
        val callback = callback
        if (callback != null) callback.onClose(this) else listener?.onAdDismissed()
    }

    /** The network has started the request. */
    fun onLoadStart() {
        callback?.onLoadStart()
    }

    fun destroyAd() {
        mainHandler.removeCallbacks(timeoutCheck)
        releaseObject()
        listener = null
        callback = null
        state = STATE_DESTROYED
    }

    private fun releaseObject() {
        val obj = loadedObject
        loadedObject = null
        if (obj != null) destroyObject(obj)
    }

    /** Only a loaded ad can be placed in a view. */
    open fun canShowIn(parent: View): Boolean = isValid

    open fun registerView(parentView: View, view: View?, clickViews: List<View>?, binder: AdViewBinder?) {
        trackEvent(unitId, "bind")
    }

    open fun unregisterView() {
    }

    open fun releaseMediaView(view: View?) {
        NativeAdInterface.NativeAdHelper.detachFromParent(this as? NativeAdInterface, view)
    }

    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    fun trackEvent(unitId: String, event: String) {
        Analytics.logEvent("ad_$event", "unitId", unitId, "adSource", "$type", "position", position ?: "")
    }

    fun reportError(unitId: String, message: String) {
        Analytics.logEvent("ad_error", "unitId", unitId, "adSource", "$type", "error", message)
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_LOADING = 1
        const val STATE_FAILED = 2
        const val STATE_LOADED = 3
        const val STATE_SHOWN = 4
        const val STATE_CLICKED = 5
        const val STATE_CLOSED = 6
        const val STATE_DESTROYED = 7
        const val DEFAULT_TIMEOUT = 30_000L
    }
}
