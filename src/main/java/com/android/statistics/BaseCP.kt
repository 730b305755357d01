package com.android.statistics

import android.content.ContentProvider
import android.net.Uri

/**
 * A pair of statistics providers that keep each other alive: when one is created it touches the
 * URIs of the other, which starts that provider's process if it is not running.
 */
abstract class BaseCP : ContentProvider() {

    abstract fun getUris(): List<Uri>?

    override fun onCreate(): Boolean {
        val resolver = context?.contentResolver ?: return true
        getUris()?.forEach { uri ->
            try {
                resolver.getType(uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }
}
