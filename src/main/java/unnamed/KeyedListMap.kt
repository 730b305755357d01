package unnamed

/** Keeps the last value stored under each key. */
class KeyedListMap<K, V> : HashMap<K, V>()
