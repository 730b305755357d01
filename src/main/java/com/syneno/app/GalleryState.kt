package com.syneno.app

/**
 * Asks the gallery to reload its media the next time it shows (after a new file was saved).
 */
object GalleryState {
    @JvmStatic
    fun setNeedRefresh(needRefresh: Boolean) {
        AppSettings.setGalleryRefreshPending(needRefresh)
    }
}
