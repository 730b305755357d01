package com.syneno.function.billing

import android.app.Activity
import android.view.ViewGroup
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.billing.BillingActivity
import com.syneno.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.RetainDialog

/**
 * The subscription store from the program's start, on a device whose Play Store is the billing stand-in
 * (it lists its catalogue and takes no payment).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class StoreJobTest {

    private fun shows(activity: Activity, text: String) = Screens.texts(activity).any { it.contains(text) }

    /** Closes the store as a user does: its close button, then "quit" in the retain dialog. */
    private fun closeStore(store: Activity) {
        Screens.tap(store, R.id.btn_close)
        val retain = ShadowDialog.getLatestDialog() as RetainDialog
        assertTrue(retain.isShowing)
        Screens.tap(retain.findViewById(R.id.btn_quit))
        assertTrue(store.isFinishing)
    }

    @Test
    fun crownOpensTheStoreWhosePurchaseEndsUnpaidAndTheSplashUpsellLeadsHome() {
        PlayStore.install()
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_crown)
        val store = Screens.next(home) as BillingActivity
        PlayStore.waitFor("the store's prices") { shows(store, "$29.99") }
        Screens.show(store)
        assertTrue(store.findViewById<ViewGroup>(R.id.rl_vip_container).getChildAt(0) is BillingView4)
        assertTrue(shows(store, "1 year $29.99"))
        assertTrue(shows(store, "1 month $4.99"))
        assertTrue(shows(store, "3 days free, then"))

        Screens.tap(store, R.id.btn_continue_layout)
        PlayStore.waitFor("the purchase's answer") { ShadowToast.getLatestToast() != null }
        assertEquals("Billing unavailable", ShadowToast.getTextOfLatestToast())
        assertFalse(Billing.isPremium())
        assertFalse(store.isFinishing)
        closeStore(store)

        // The next start is not the first: the splash offers the store, and closing it opens home.
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        val splash = Screens.open(launcher)
        val upsell = Screens.next(splash) as BillingActivity
        closeStore(upsell)
        val target = shadowOf(upsell).nextStartedActivity
        assertEquals(MainActivity::class.java.name, target.component!!.className)
        assertTrue(target.getBooleanExtra("ibr_fdkefkd", false))
    }
}
