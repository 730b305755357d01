package com.android.absbase.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppHelper
import unnamed.SharedPrefsManager

/** Prefs over SharedPrefsManager's proxies, set up as the application does (the system store here). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPrefsTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppHelper.init(app)
        SharedPrefsManager.initialize(app, null)
    }

    @Test
    fun valuesReadBackFromTheirOwnFileAndMissingKeysGiveTheDefaults() {
        val common = SharedPrefs.create()
        common.putInt("count", 3)
        common.putLong("time", 42L)
        common.putBoolean("shown", true)
        common.putString("name", "kooky")
        assertEquals(3, SharedPrefs.common.getInt("count"))
        assertEquals(42L, SharedPrefs.of("PrefCommon").getLong("time"))
        assertTrue(common.readBoolean("shown", false))
        assertEquals("kooky", common.readString("name", null))
        // The default file is another file; missing keys give -1 or the caller's default.
        val default = SharedPrefs.getDefault()
        assertEquals(-1, default.getIntOrDefault("count"))
        assertEquals(-1L, default.getLong("time"))
        assertNull(default.readString("name", null))
    }

    @Test
    fun anEditorStoresNothingUntilApplied() {
        val prefs = SharedPrefs.of("batch")
        val editor = SharedPrefs.Editor.from(prefs).withInt("a", 1).withString("b", "x")
        assertEquals(0, prefs.readInt("a", 0))
        editor.apply()
        assertEquals(1, prefs.readInt("a", 0))
        assertEquals("x", prefs.getString("b", ""))
        val platform = prefs.edit()
        prefs.putInt(platform, "c", 2).putString(platform, "d", "y")
        assertEquals(0, prefs.readInt("c", 0))
        prefs.applyEditor(platform)
        assertEquals(2, prefs.readInt("c", 0))
    }

    @Test
    fun readingAKeyAsAnotherTypeFails() {
        val prefs = SharedPrefs.of("mismatch")
        prefs.putString("value", "5")
        // Without MMKV (no native library here) the system store answers and refuses the cast.
        assertThrows(ClassCastException::class.java) { prefs.getInt("value") }
        assertEquals("5", prefs.readString("value", null))
    }
}
