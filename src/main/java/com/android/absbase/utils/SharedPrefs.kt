/*
 * Wraps one SharedPreferences under a name and offers typed reads and writes. Getters pass
 * straight through with the caller's default. Single put methods each open their own editor and
 * apply at once, while batches go through the nested Editor or through the editor-taking overloads
 * followed by applyEditor. Every factory in the companion ends in create, which builds a new
 * wrapper around the store from SharedPrefsManager.getSpProxy.
 */
package com.android.absbase.utils

import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import unnamed.AppHelper
import unnamed.SharedPrefsManager

class SharedPrefs private constructor(private val preferences: SharedPreferences, private val spName: String) {
    fun readInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    /**
     * A missing key yields -1, the default of getInt.
     */
    fun getIntOrDefault(key: String): Int {
        return getInt(key)
    }

    fun getInt(key: String, defaultValue: Int = -1): Int {
        return preferences.getInt(key, defaultValue)
    }

    /**
     * Each call applies its own edit, so several puts are not grouped; apply updates memory at
     * once and writes to disk in the background.
     */
    fun putLong2(key: String, millis: Long) {
        edit().putLong(key, millis).apply()
    }

    fun readLong(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    fun getLong(key: String, defaultValue: Long = -1): Long {
        return preferences.getLong(key, defaultValue)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    /**
     * These four delegate to the numbered variants of the same type.
     */
    fun putInt(key: String, value: Int) = putInt2(key, value)

    fun putLong(key: String, value: Long) = putLong2(key, value)

    fun putBoolean(key: String, value: Boolean) = putBoolean2(key, value)

    fun putString(key: String, value: String) = putString2(key, value)

    fun putInt2(key: String, value: Int) {
        edit().putInt(key, value).apply()
    }

    fun readBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun putBoolean2(key: String, value: Boolean) {
        edit().putBoolean(key, value).apply()
    }

    /**
     * Only stages the write on the caller's editor and returns this for chaining; nothing is
     * stored until applyEditor or the editor's own apply or commit.
     */
    fun putInt(editor: SharedPreferences.Editor, key: String, value: Int): SharedPrefs {
        editor.putInt(key, value)
        return this
    }

    fun applyEditor(editor: SharedPreferences.Editor) {
        editor.apply()
    }

    fun putString(editor: SharedPreferences.Editor, key: String, value: String): SharedPrefs {
        editor.putString(key, value)
        return this
    }

    fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }

    fun getString(key: String, defaultValue: String): String? {
        return preferences.getString(key, defaultValue)
    }

    fun putString2(key: String, value: String) {
        edit().putString(key, value).apply()
    }

    fun readString(key: String, defaultValue: String?): String? {
        return preferences.getString(key, defaultValue)
    }

    /**
     * Collects several writes in one editor and stores nothing until apply. Instances come only
     * from from.
     */
    class Editor private constructor(private val prefs: SharedPrefs) {
        /**
         * Taken once at construction, so every with-call on this instance stages into the same
         * edit.
         */
        private val editor: SharedPreferences.Editor

        private val typeCode: Int = TYPE_SECOND

        init {
            this.editor = prefs.edit()
        }

        fun withInt(key: String, value: Int): Editor {
            editor.putInt(key, value)
            return this
        }

        fun withBoolean(key: String, value: Boolean): Editor {
            editor.putBoolean(key, value)
            return this
        }

        fun withLong(key: String, value: Long): Editor {
            editor.putLong(key, value)
            return this
        }

        fun withString(key: String, value: String): Editor {
            editor.putString(key, value)
            return this
        }

        /**
         * Stores all staged with-calls in one apply; an Editor that never reaches here writes
         * nothing.
         */
        fun apply() {
            editor.apply()
        }

        companion object {
            /**
             * Each call gives a fresh Editor with its own pending edit, so staged values are not
             * shared between Editors.
             */
            fun from(sp: SharedPrefs): Editor {
                return Editor(sp)
            }
        }
    }

    companion object Factory {
        private val TYPE_FIRST = 1
        private val TYPE_SECOND = 2

        /** The factory itself, for callers that reach it as SharedPrefs.FACTORY. */
        @JvmStatic
        val FACTORY: Factory
            get() = this

        @JvmStatic
        fun getDefault(): SharedPrefs = createDefault()

        /** The common file, as create() with no name. */
        fun getSharedPrefs(): SharedPrefs = create()

        @JvmStatic
        fun getInstance(): SharedPrefs = create()

        fun getPreferences(spName: String): SharedPrefs = of(spName)

        /**
         * Exposed to Java as defaultPrefs(); it builds a new wrapper on each read.
         */
        @JvmStatic
        @get:JvmName("defaultPrefs")
        val default: SharedPrefs
            get() = createDefault()

        @JvmStatic
        fun of(spName: String): SharedPrefs {
            return create(spName)
        }

        @JvmStatic
        val common: SharedPrefs
            get() = create()

        fun createDefault(): SharedPrefs {
            val context = AppHelper.getContext()
            // From API 24 the platform gives the default file name; before that it is built by
            // hand, e.g. com.x_preferences for package com.x.
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) PreferenceManager.getDefaultSharedPreferencesName(context) else context.packageName + "_preferences"
            return create(result)
        }

        /**
         * Callers that give no name all share the PrefCommon file.
         */
        fun create(spName: String = "PrefCommon"): SharedPrefs {
            return SharedPrefs(getSharedPrefs(spName), spName)
        }

        /**
         * The store comes from SharedPrefsManager.getSpProxy by name rather than from a Context.
         */
        fun getSharedPrefs(spName: String): SharedPreferences {
            return SharedPrefsManager.getSpProxy(spName)
        }
    }
}

/* SharedPrefs under the names other callers use. */
typealias Prefs = SharedPrefs

typealias PreferenceStore = SharedPrefs

typealias PreferenceHelper = SharedPrefs
