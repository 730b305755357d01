/*
 * Pairs a fixed text with a lock flag that can change after creation.
 */
package com.syneno.bean

data class LockableText(
    val text: String,
    var lock: Boolean
) {
    override fun toString(): String {
        return "QualityAdapterBean(text=$text, lock=$lock)"
    }
}
