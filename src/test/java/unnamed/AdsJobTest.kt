package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.function.share.ui.ShareActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 35 from the program's start: the networks of the ad config, and a placement whose request
 * fails while its screen goes on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class AdsJobTest {

    @Test
    fun networksStartFromTheAdConfigAndTheShareScreenGoesOnWhenItsNativeAdFails() {
        val home = Screens.home(ArrayList())
        // At start every network of the ad config registered its interstitial type (mode 4):
        // Facebook, AdMob, MoPub, AppLovin, Amazon, the fun ad and InMobi among them.
        val interstitials = AdUnitLoader.getCreatorRegistry().getTypeIdsByMode()[4]!!
        assertTrue(interstitials.toString(), interstitials.containsAll(listOf(11, 21, 31, 41, 51, 131, 142)))

        val events = AnalyticsProbe.probe().events
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "shared.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ShareActivity.launch(home, Uri.fromFile(photo), 1, null, "age", "age_share", photo.path)
        val share = Screens.next(home)!!
        assertEquals(ShareActivity::class.java, share.javaClass)

        // The native ad of unit ad6 was asked for, found no source and failed: the slot stays empty
        // and the screen stays up with its share targets.
        assertTrue(events.toString(), events.any { it.first == "ad" && it.second["entrance"] == "ad6_request" })
        assertFalse(AdRequestCache.getInstance().hasValidAd("share_ad6_0"))
        assertEquals(0, share.findViewById<ViewGroup>(R.id.ad_content)!!.childCount)
        assertFalse(share.isFinishing)
        assertTrue(Screens.texts(share).isNotEmpty())
    }
}
