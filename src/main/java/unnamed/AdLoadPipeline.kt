/*
 * Loads an ad for one unit by walking the priority list from AdStrategyManager and passing each
 * entry to the BaseAd handler registered for its type. Handlers and the callback should be in
 * place before load. Every failure, whether found here or reported later through onErrorMessage,
 * adds a "|"-ended message and moves on to the next entry. onAdLoaded stores that ad, and later
 * click, impression, event and dismiss signals are forwarded for it. When the list runs out, the
 * joined messages go to onError.
 */
package unnamed

import android.util.SparseArray
import com.android.absbase.utils.reportIllegalState

class AdLoadPipeline : AdEventListener {
    private val TAG: String = AdLoadPipeline::class.java.name
    private var currentAd: BaseAd? = null
    /**
     * Keyed by BaseAd.type, so a second handler with the same type replaces the first.
     */
    private val handlers = SparseArray<BaseAd>()
    private var priorityIterator: Iterator<AdPriorityItem?>? = null
    private var mErrorString = StringBuilder()
    private var unitId: String? = null
    /**
     * Holds one of the STATE_ constants, and only advance and onLoadSuccess change it.
     */
    private var state: Int = 0
    private var callback: AdCallback? = null

    override fun onPause() {
    }

    constructor()

    constructor(unitId: String?) : this() {
        this.unitId = unitId
    }

    fun getCurrentAd(): Any? {
        return currentAd
    }

    fun load() {
        val unitId = this.unitId
        if (unitId.isNullOrEmpty()) {
            reportIllegalState()
            return
        }
        mErrorString = StringBuilder()
        priorityIterator = AdStrategyManager.getUnitIterator(unitId)
        // advance runs before onLoadStart, so when every entry fails synchronously, onError
        // reaches the callback before onLoadStart does.
        advance()
        callback?.onLoadStart()
    }

    fun setCallback(callback: AdCallback?) {
        this.callback = callback
    }

    override fun onAdEvent(type: String, payload: Int) {
        // Ad signals are dropped until a load has succeeded, and again after release.
        val currentAd = this.currentAd ?: return
        callback?.onEvent(currentAd, type, payload)
    }

    override fun onAdLoaded(ad: BaseAd) {
        onLoadSuccess(ad)
    }

    fun registerHandlers(adHandlers: Collection<BaseAd?>?): AdLoadPipeline {
        if (adHandlers?.isNotEmpty() == true) {
            for (handler in adHandlers) {
                if (handler != null) {
                    handlers.put(handler.type, handler)
                }
            }
        }
        return this
    }

    override fun onErrorMessage(message: String) {
        appendError(message)
    }

    override fun onAdClicked() {
        val currentAd = this.currentAd ?: return
        callback?.onClick(currentAd)
    }

    override fun onAdImpression() {
        val currentAd = this.currentAd ?: return
        callback?.onImpression(currentAd)
    }

    // Tries the next ad source in priority order; once none are left, reports the collected errors.
    @Synchronized
    private fun advance() {
        val prioIterator = priorityIterator
        if (prioIterator == null || !prioIterator.hasNext()) {
            state = STATE_NO_ADS
            callback?.onError(mErrorString.toString())
            return
        }
        state = STATE_LOADING
        val priority = prioIterator.next()
        // A null entry, a zero type, a missing unit id or an unregistered type is recorded and
        // skipped. appendError calls advance again, so the walk continues on the same stack under
        // the same reentrant lock.
        if (priority == null) {
            appendError("priority is null")
            return
        }
        val type = priority.type
        if (type == 0) {
            appendError("type is unknown")
        } else {
            val unitId = priority.unitId
            if (unitId.isNullOrEmpty()) {
                appendError("type ${type} unit id is null")
                return
            }
            val handler = handlers[type]
            if (handler != null) {
                handler.loadUnit(unitId)
                return
            }
            appendError("type ${type} no register")
        }
    }

    private fun onLoadSuccess(ad: BaseAd) {
        this.currentAd = ad
        state = STATE_SUCCESS
        callback?.onFill(ad)
    }

    private fun appendError(errorMessage: String) {
        // For example, an unregistered type 5 followed by a missing unit id for type 7 gives "type
        // 5 no register|type 7 unit id is null|".
        mErrorString.append(errorMessage).append("|")
        advance()
    }

    fun release() {
        currentAd?.destroyAd()
        currentAd = null
        callback = null
        priorityIterator = null
        handlers.clear()
    }

    override fun onAdDismissed() {
        val currentAd = this.currentAd ?: return
        callback?.onClose(currentAd)
    }

    companion object {
        const val STATE_INIT = 0
        const val STATE_LOADING = 1
        const val STATE_NO_ADS = 2
        const val STATE_SUCCESS = 3
    }
}
