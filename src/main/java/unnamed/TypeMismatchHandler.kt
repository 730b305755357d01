package unnamed

/**
 * Told when a stored value's type tag differs from the one a getter asked for.
 */
interface TypeMismatchHandler {
    /**
     * Returns true when the mismatch was handled, so the getter neither logs nor throws.
     */
    fun onTypeMismatch(sp: SharedPrefsManager.ProxySharedPrefs, key: String, requested: Int, found: Int): Boolean
}
