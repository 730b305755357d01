package com.android.absbase.utils

/**
 * A LinkedHashMap that holds at most maxSize entries, dropping the eldest (least recently used in
 * access order) when a put goes past it.
 */
class LimitedLinkedHashMap<K, V>(private val maxSize: Int, loadFactor: Float, accessOrder: Boolean) :
    LinkedHashMap<K, V>(maxSize, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
}
