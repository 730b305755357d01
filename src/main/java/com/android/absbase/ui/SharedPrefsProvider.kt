package com.android.absbase.ui

import android.content.SharedPreferences
import unnamed.SharedPrefsManager

/**
 * Defers the platform lookup until get(), and runs the function again on every call.
 */
internal class SharedPrefsProvider(private val function: () -> SharedPreferences) : SharedPrefsManager.SystemSpProvider{

    override fun get(): SharedPreferences{
        return function.invoke()
    }

}
