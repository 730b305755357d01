package unnamed

/**
 * Writes flags and paths that the home and account screens read back from the default
 * [SharedPrefsManager] store.
 */
object DefaultPrefsWriter {

    fun putString(key: String, value: String) {
        SharedPrefsManager.saveString(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        SharedPrefsManager.saveBoolean(key, value)
    }

    object StorageHolder {
        fun saveBoolean(key: String, value: Boolean) {
            SharedPrefsManager.saveBoolean(key, value)
        }
    }
}
