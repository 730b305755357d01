package unnamed

import android.util.SparseArray

/**
 * Views of one item kept by id.
 */
class SparseViewCache<V> {

    private val views = SparseArray<V>()

    fun get(id: Int): V? = views.get(id)

    fun put(id: Int, view: V?) {
        if (view != null) {
            views.put(id, view)
        }
    }
}
