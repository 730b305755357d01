package com.android.absbase.browser

import android.app.Activity
import android.webkit.WebView
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.ui.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** About's privacy link opens in the in-app Browser, reached from the program's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class PrivacyLinkTest {

    @Test
    fun privacyLinkOpensInTheInAppBrowser() {
        val settings = openSettings()
        Screens.tap(settings, R.id.setting_about)
        val about = Screens.next(settings)!!
        Screens.tap(about, R.id.about_privacy)
        val browser = Screens.next(about) as Browser
        val url = browser.getString(R.string.privacy_policy_url)
        assertEquals(url, browser.url)
        assertEquals(url, shadowOf(browser.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    /** Home -> user icon -> sign-in screen (signed out) -> its settings gear -> the settings rows. */
    private fun openSettings(): Activity {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_user)
        val login = Screens.next(home)!!
        val signIn = Screens.next(login)!!
        Screens.tap(signIn, R.id.settings)
        val settings = Screens.next(signIn)!!
        assertEquals(SettingsActivity::class.java, settings.javaClass)
        return settings
    }
}
