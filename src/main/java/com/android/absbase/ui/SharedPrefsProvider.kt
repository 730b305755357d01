package com.android.absbase.ui

import android.content.SharedPreferences
import unnamed.SharedPrefsManager

internal class SharedPrefsProvider(private val function: () -> SharedPreferences) : SharedPrefsManager.SystemSpProvider{

    override fun get(): SharedPreferences{
        return function.invoke()
    }

}
