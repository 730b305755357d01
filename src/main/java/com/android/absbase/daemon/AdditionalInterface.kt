package com.android.absbase.daemon

import android.content.Context

/**
 * Hooks that an installer calls in the app's process: additional to do its extra work, and
 * checkAdditional to check that it is still in place.
 */
interface AdditionalInterface {
    fun additional(context: Context)

    fun checkAdditional(context: Context)
}
