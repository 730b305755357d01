package unnamed

import com.syneno.utils.MediaStoreHelper

/**
 * Counts the pictures the user has saved (kept in preferences) and names the app's own folders.
 */
object SaveCounter {
    private const val KEY_SAVE_COUNT = "save_count"
    private var count = -1

    @JvmStatic
    fun getCount(): Int {
        if (count < 0) count = SharedPrefsManager.getFloat(KEY_SAVE_COUNT, 0f).toInt()
        return count
    }

    @JvmStatic
    fun setCount(value: Int) {
        count = value
        SharedPrefsManager.saveFloat(KEY_SAVE_COUNT, value.toFloat())
    }

    /** Reloads the count from preferences. */
    @JvmStatic
    fun flush() {
        count = -1
        getCount()
    }

    /** The folder the app saves its pictures in. */
    @JvmStatic
    fun getSecretDirPath(): String = MediaStoreHelper.getSaveDirPath()
}
