package com.syneno.utils

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so it is reached by
 * reflection).
 */
object SystemPropertyUtils {
    /** The property as an Int, or [def] when it is unset, not a number or can't be read. */
    @JvmStatic
    fun getIntProperty(key: String, def: Int): Int {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            clazz.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
                .invoke(null, key, def) as Int
        } catch (e: Exception) {
            def
        }
    }
}
