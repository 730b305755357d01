package unnamed

/**
 * The app's default preferences, the same store SharedPrefsManager's save and get helpers use.
 */
object AppPreferences {
    fun getBoolean(key: String, defValue: Boolean): Boolean = SharedPrefsManager.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = SharedPrefsManager.saveBoolean(key, value)

    fun getString(key: String, defValue: String): String = SharedPrefsManager.getString(key, defValue) ?: defValue

    fun putString(key: String, value: String) = SharedPrefsManager.saveString(key, value)
}
