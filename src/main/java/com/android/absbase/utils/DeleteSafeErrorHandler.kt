package com.android.absbase.utils

/**
 * Error callback used by the safe delete; always returns false.
 */
object DeleteSafeErrorHandler : (Throwable) -> Boolean {
    /**
     * The throwable is ignored; nothing is logged or rethrown.
     */
    override fun invoke(throwable: Throwable): Boolean {
        return false
    }
}
