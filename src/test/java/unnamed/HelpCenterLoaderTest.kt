package unnamed

import android.os.Looper
import com.kooky.DeviceStart
import com.syneno.bean.HelpCenterItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.view.View
import androidx.work.impl.WorkManagerImpl
import com.squareup.leakcanary.internal.LeakCanaryInternals
import com.syneno.utils.ClickFilter
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The help center's list: each language gets its own entries from the bundled helpCenter.json, an
 * unknown language gets English, and the answer is delivered once although several of the fetch's
 * listeners fire.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class HelpCenterLoaderTest {
    /**
     * Each test is a new device: WorkManager's and LeakCanary's instances outlive a test (the next
     * start would refuse second ones), AppHelper and the preferences manager keep the last test's
     * application and stores (the next start would not be a first open), and the double-tap filter
     * keeps the last tap.
     */
    @After
    fun forgetTheLastTest() {
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        LeakCanaryInternals.installedRefWatcher = null
        AppHelper::class.java.getDeclaredField("_context").apply { isAccessible = true }.set(null, null)
        val prefs = SharedPrefsManager::class.java
        prefs.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        prefs.getDeclaredField("defaultProxy").apply { isAccessible = true }.set(null, null)
        (prefs.getDeclaredField("proxyCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ClickFilter::class.java.getDeclaredField("lastViewId").apply { isAccessible = true }.set(null, View.NO_ID)
    }


    private fun load(lang: String): List<Pair<Int?, List<HelpCenterItem>?>> {
        val results = ArrayList<Pair<Int?, List<HelpCenterItem>?>>()
        HelpCenterLoader.fetchHelpCenter(lang, object : HelpCenterLoader.ResultCallback {
            override fun onResult(groupId: Int?, items: List<HelpCenterItem>?) {
                results += groupId to items
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return results
    }

    @Test
    fun aLanguageGetsItsOwnEntriesAndAnUnknownOneGetsEnglishOnce() {
        val spanish = load("es").single()
        assertEquals(1, spanish.first)
        assertEquals(3, spanish.second!!.size)

        val english = load("fr").single().second!!
        assertEquals(5, english.size)
        assertEquals("How do I save an edited photo?", english[0].title)
        assertFalse(english[4].isShowSolve)
    }
}
