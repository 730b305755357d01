package unnamed

import androidx.collection.SimpleArrayMap

/** Keeps the last value stored under each key; two maps with the same keys list them in the same order (valueAt). */
class KeyedListMap<K, V> : SimpleArrayMap<K, V>()
