package com.syneno.ui.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.app.AppSettings
import com.syneno.function.gallery.common.KeyboardView
import com.syneno.function.gallery.ui.GalleryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The vault settings: the passcode is stored only once confirmed, and changed only after the old
 * one is given; hiding the vault locks the gallery's album switch.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class SecretVaultSettingActivityTest {

    // One test a sandbox, so no state of another test is left in the app's singletons.
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.passcodeisstored"])
    fun passcodeIsStoredOnlyWhenConfirmedAndChangedOnlyAfterTheOldOne() {
        val screen = Robolectric.buildActivity(SecretVaultSettingActivity::class.java).setup().get()
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.set_passcode)))

        Screens.tap(screen, R.id.setting_change_passcode)
        typeCode(screen, "1111")
        typeCode(screen, "2222")
        assertEquals("", AppSettings.vaultPasscode)
        typeCode(screen, "1111")
        assertEquals("1111", AppSettings.vaultPasscode)
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.change_passcode)))
        assertEquals(0, screen.findViewById<ViewGroup>(R.id.id_setting_secret_vault_pwd_container).childCount)

        Screens.tap(screen, R.id.setting_change_passcode)
        typeCode(screen, "4321")
        typeCode(screen, "4321")
        assertEquals("1111", AppSettings.vaultPasscode)
        typeCode(screen, "1111")
        typeCode(screen, "4321")
        typeCode(screen, "4321")
        assertEquals("4321", AppSettings.vaultPasscode)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.hidingthevault"])
    fun hidingTheVaultLocksTheGalleryAlbumSwitch() {
        val screen = Robolectric.buildActivity(SecretVaultSettingActivity::class.java).setup().get()
        Screens.tap(screen, R.id.setting_switch_hide_secret_vault)
        assertTrue(AppSettings.hideSecretVault)
        assertTrue(AppSettings.isAlbumSwitchLocked())
        // The first time, the gallery opens (with the vault guide) to show where the vault went.
        val gallery = shadowOf(screen).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertTrue(gallery.getBooleanExtra("form_secret_vault_setting", false))
        assertTrue(screen.isFinishing)
    }

    private fun typeCode(activity: Activity, code: String) {
        val pad = Screens.views(activity.window.decorView, KeyboardView::class.java).first { it.isShown }
        for (digit in code) {
            Screens.tap(Screens.views(pad, TextView::class.java).first { it.text == digit.toString() })
        }
        Screens.idle()
    }

}
