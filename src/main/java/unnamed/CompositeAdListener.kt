package unnamed

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Forwards each callback to every registered listener. Listeners are held by SoftReference, and
 * cleared ones are skipped. While listeners is null, every call and removal does nothing.
 */
class CompositeAdListener : AdCallback {
    private var listeners: ConcurrentHashMap<Int?, SoftReference<AdCallback?>>? = null

    override fun onAdShown(callback: AdFactory3) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onAdShown(callback)
            }
        }
    }

    override fun onAdClosed() {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onAdClosed()
            }
        }
    }

    override fun onAdEvent(callback: AdFactory3, unitid: String, type: Int) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onAdEvent(callback, unitid, type)
            }
        }
    }

    override fun onAdFailed(callback: AdFactory3) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onAdFailed(callback)
            }
        }
    }

    override fun onAdLoaded(callback: AdFactory3) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onAdLoaded(callback)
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

    override fun onAdImpression(callback: AdFactory3) {
        listeners?.let {
            for (i in it.values) {
                i.get()?.onAdImpression(callback)
            }
        }
    }

    fun removeListener(callback: AdCallback?) {
        // A null callback removes every listener. Otherwise the entry is removed by
        // callback.hashCode(), so it must have been stored under that key.
        if (callback == null) {
            listeners?.clear()
        } else {
            listeners?.remove(callback.hashCode())
        }
    }
}
