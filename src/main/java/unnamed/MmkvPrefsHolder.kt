/*
 * Presents MMKV stores through the SharedPreferences and Editor interfaces in a single object.
 * forName wraps either the default store or one chosen by id, both in multi-process mode. Each put
 * writes straight to the MMKV store and records a type code for the key in a second store, which
 * getAll needs to read values back with their types. edit() returns the same object, so writes are
 * never staged. apply and commit forward apply to both stores, and change listeners are ignored.
 */
package unnamed

import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

object MmkvPrefsHolder {
    private val mode = MMKV.MULTI_PROCESS_MODE
    /**
     * Creates a new wrapper on each call. An empty name selects MMKV's default store.
     */
    fun forName(name: String): PrefsDelegate = MmkvPrefsImpl(name)
    
    /**
     * Read methods forward to getDelegate(), while subclasses supply getAll, the delegate and
     * every Editor method.
     */
    abstract class PrefsDelegate(private val name: String?) : SharedPreferences,
        SharedPreferences.Editor {
        abstract override fun getAll(): Map<String, *>
        abstract fun getDelegate(): SharedPreferences
        override fun contains(key: String?): Boolean = getDelegate().contains(key)
        override fun getBoolean(key: String?, defValue: Boolean) = getDelegate().getBoolean(key, defValue)
        override fun getInt(key: String?, defValue: Int) = getDelegate().getInt(key, defValue)
        override fun getStringSet(key: String?, defValues: MutableSet<String>?) = getDelegate().getStringSet(key, defValues)

        override fun getFloat(key: String?, defValue: Float) = getDelegate().getFloat(key, defValue)

        override fun getString(key: String?, defValue: String?) = getDelegate().getString(key, defValue)

        override fun getLong(key: String?, defValue: Long) = getDelegate().getLong(key, defValue)
    }

    private class MmkvPrefsImpl(name: String) : PrefsDelegate(name) {
        /**
         * checkNotNull throws IllegalStateException if MMKV hands back null instead of a store.
         */
        private val store = checkNotNull(
            if (name.isEmpty()) MMKV.defaultMMKV(mode, null) else MMKV.mmkvWithID(name, mode)
        )
        private val mmapId = store.mmapID()
        private val prefs = store
        override fun getDelegate(): SharedPreferences = prefs

        /**
         * The type store and its editor are both created on first use and then reused for the
         * wrapper's lifetime.
         */
        private var typeStore: MMKV? = null
        private var typeEditor: SharedPreferences.Editor? = null

        // Keeps the value type of every key in a side store, so getAll() can read values back with their types
        private fun getTypeStore(): MMKV = typeStore ?: checkNotNull(MMKV.mmkvWithID("${store.mmapID()}...type", mode).also {
            typeStore = it
        })

        private fun getTypeEditor(): SharedPreferences.Editor = typeEditor ?: getTypeStore().edit().also { typeEditor = it }

        override fun getAll(): Map<String, *> {
            // Type codes are 1 Long, 2 Int, 3 Boolean, 4 Float, 5 String and 6 string set. A key
            // with no code (-1) or a null value is dropped, so a key written outside this wrapper
            // never appears. putInt("n", 7) reads back as "n" to 7. A null allKeys gives an empty
            // map.
            return store.allKeys()?.mapNotNull {
                val type = getTypeStore().getInt(it, -1)
                val value = when (type) {
                    1 -> store.getLong(it, 0)
                    2 -> store.getInt(it, 0)
                    3 -> store.getBoolean(it, false)
                    4 -> store.getFloat(it, 0f)
                    5 -> store.getString(it, null)
                    6 -> store.getStringSet(it, null)
                    else -> return@mapNotNull null
                } ?: return@mapNotNull null
                it to value
            }?.toMap() ?: mutableMapOf<String, Any?>()
        }

        /**
         * Each put returns this object through edit(), which lets calls be chained.
         */
        override fun putLong(key: String?, value: Long): SharedPreferences.Editor =
            edit().also {
                getTypeEditor().putInt(key, 1)
                store.putLong(key, value)
            }

        override fun putInt(key: String?, value: Int): SharedPreferences.Editor = edit().also {
            getTypeEditor().putInt(key, 2)
            store.putInt(key, value)
        }

        /**
         * Listener registration and removal do nothing, so no change callbacks are ever delivered.
         */
        override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = Unit

        override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = edit().also {
            getTypeEditor().putInt(key, 4)
            store.putFloat(key, value)
        }

        override fun putStringSet(
            key: String?,
            values: MutableSet<String>?
        ): SharedPreferences.Editor = edit().also {
            getTypeEditor().putInt(key, 6)
            store.putStringSet(key, values)
        }

        override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = edit().also {
            getTypeEditor().putInt(key, 3)
            store.putBoolean(key, value)
        }

        override fun putString(key: String?, value: String?): SharedPreferences.Editor = edit().also {
            getTypeEditor().putInt(key, 5)
            store.putString(key, value)
        }

        /**
         * The type editor is applied first, then the value store.
         */
        override fun apply() {
            getTypeEditor().apply()
            store.apply()
        }

        /**
         * Clearing both stores means no stale type codes remain for getAll to read.
         */
        override fun clear(): SharedPreferences.Editor = edit().also {
            getTypeEditor().clear()
            store.clear()
        }

        /**
         * Does the same as apply and always returns true, without reporting any write result.
         */
        override fun commit(): Boolean {
            getTypeEditor().apply()
            store.apply()
            return true
        }

        override fun edit(): SharedPreferences.Editor = this

        override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = Unit

        /**
         * The key's type code is removed as well, so getAll stops listing the key.
         */
        override fun remove(key: String?): SharedPreferences.Editor = edit().also {
            getTypeEditor().remove(key)
            store.remove(key)
        }
    }
}
