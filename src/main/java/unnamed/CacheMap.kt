package unnamed

/** Keeps the last value stored under each key. */
class CacheMap<K, V> : HashMap<K, V>()
