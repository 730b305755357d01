package com.android.absbase.utils

/**
 * Error callback used when deleting a file; always returns false.
 */
object DeleteFileErrorHandler : (Throwable) -> Boolean {
    /**
     * The throwable is ignored; nothing is logged or rethrown.
     */
    override fun invoke(throwable: Throwable): Boolean {
        return false
    }
}
