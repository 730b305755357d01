package com.syneno.app

/**
 * Whether feature screens show their tutorial entry: while there are tutorials to watch.
 */
object GuideSettings {
    @JvmStatic
    fun isGuideVisible(): Boolean = AppSettings.shouldShowGuide()
}
