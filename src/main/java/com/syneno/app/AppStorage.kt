package com.syneno.app

/**
 * Marks the secret vault as changed, so its list reloads next time it shows.
 */
object AppStorage {
    @JvmStatic
    fun setVaultUpdated(updated: Boolean) {
        AppSettings.setVaultChanged(updated)
    }
}
