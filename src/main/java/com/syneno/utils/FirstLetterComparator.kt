/*
 * Orders strings by their first character only, compared case-insensitively after toUpperCase, and
 * treats an empty string as if it began with 'A'.
 */
package com.syneno.utils

object FirstLetterComparator :
    Comparator<String> {
    override fun compare(lhs: String, rhs: String): Int {
        val firstChar = Character.toUpperCase(lhs.getOrNull(0) ?: 'A')
        val secondChar = Character.toUpperCase(rhs.getOrNull(0) ?: 'A')
        // Returns the difference of the character codes, so "apple" against "Banana" gives 'A' -
        // 'B' = -1. Equal first letters give 0, and sortWith then keeps their existing relative
        // order.
        return firstChar - secondChar
    }
}
