/*
 * Forwards each ad callback it receives to every AdCallback held in a ConcurrentHashMap keyed by
 * Int, each wrapped in a SoftReference so that a callback the garbage collector has cleared is
 * skipped. All seven dispatch methods follow the same pattern: when the map is null they return
 * without doing anything, otherwise they walk its values in no set order. removeListener looks
 * entries up by the callback's hashCode(), or empties the map when given null.
 */
package unnamed

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

class CompositeAdListener : AdCallback {
    /**
     * ConcurrentHashMap's iterators are weakly consistent, so a dispatch loop can run while
     * entries are removed without throwing ConcurrentModificationException.
     */
    private var listeners: ConcurrentHashMap<Int?, SoftReference<AdCallback?>>? = null

    override fun onShow(callback: BaseAd) {
        listeners?.let {
            // get() returns null once the referent has been collected; such entries stay in the
            // map and are passed over.
            for (i in it.values) {
                i.get()?.onShow(callback)
            }
        }
    }

    override fun onClose(ad: BaseAd) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onClose(ad)
            }
        }
    }

    override fun onEvent(callback: BaseAd, unitid: String, type: Int) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onEvent(callback, unitid, type)
            }
        }
    }

    override fun onAdFailed(callback: BaseAd) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onAdFailed(callback)
            }
        }
    }

    override fun onFill(callback: BaseAd) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onFill(callback)
            }
        }
    }

    override fun onError(error: String) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onError(error)
            }
        }
    }

    override fun onImpression(callback: BaseAd) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onImpression(callback)
            }
        }
    }

    /**
     * A null argument clears every entry rather than being ignored; otherwise only the entry whose
     * key equals callback.hashCode() is removed.
     */
    fun removeListener(callback: AdCallback?) {
        if (callback == null) {
            listeners?.clear()
        } else {
            listeners?.remove(callback.hashCode())
        }
    }
}
