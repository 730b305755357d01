package unnamed

import android.os.Looper
import com.kooky.DeviceStart
import com.syneno.bean.HelpCenterItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
