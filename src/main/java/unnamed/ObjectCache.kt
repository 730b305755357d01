package unnamed

import java.util.concurrent.ConcurrentHashMap

class ObjectCache {

    private val cache = ConcurrentHashMap<String, Any>()

    fun put(key: String, value: Any) {
        cache[key] = value
    }

    fun contains(key: String): Boolean = cache.containsKey(key)

    fun remove(key: String): Any? = cache.remove(key)

    /**
     * ConcurrentHashMap never stores null values, so a missing key and an absent entry both give
     * null here.
     */
    operator fun get(key: String) = if (cache.containsKey(key)) {
        cache[key]
    } else {
        null
    }

    fun drainAll(): Collection<Any> {
        // values is a live view of the map, so copy it before clearing
        val returnList = ArrayList(cache.values)
        cache.clear()
        return returnList
    }

}
