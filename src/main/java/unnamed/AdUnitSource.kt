package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Where the ad strategy reads its per-unit priority lists from: the remote AdPriorityConfig or the
 * local AdUnitCache. Observers hear each time a new list is in.
 */
interface AdUnitSource {
    fun observe(observer: Observer<Unit>, owner: LifecycleOwner? = null)

    fun getUnitIterator(unitId: String): Iterator<AdPriorityItem>?

    fun hasUnitWithType(unitId: String, type: Int): Boolean
}
