package com.android.absbase.utils

/**
 * Whether work that is skipped on rooted devices may run there anyway: it may not.
 */
object RootPolicy {
    @JvmStatic
    fun isAllowed(): Boolean = false
}

typealias EnvironmentPolicy = RootPolicy
