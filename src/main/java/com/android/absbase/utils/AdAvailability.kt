package com.android.absbase.utils

import com.syneno.app.AppSettings

/**
 * Whether ads may show at all: not for a premium user (AppSettings.isAdsEnabled).
 */
object AdAvailability {
    @JvmStatic
    fun isAvailable(): Boolean = AppSettings.isAdsEnabled()
}
