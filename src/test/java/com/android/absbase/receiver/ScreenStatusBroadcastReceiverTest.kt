package com.android.absbase.receiver

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.android.absbase.browser.UrlActions
import com.android.absbase.browser.UrlHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AppHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenStatusBroadcastReceiverTest {

    @Test
    fun screenBroadcastsReachTheMatchingListenerMethods() {
        val app = RuntimeEnvironment.getApplication()
        AppHelper.init(app)
        val seen = ArrayList<String>()
        val listener = object : ScreenStatusBroadcastReceiver.ScreenStatusListener {
            override fun onScreenOn(context: Context, intent: Intent) { seen.add("on") }
            override fun onScreenOff(context: Context, intent: Intent) { seen.add("off") }
            override fun onUserPresent(context: Context, intent: Intent) { seen.add("present") }
        }
        ScreenStatusBroadcastReceiver.register(listener)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("off", "on", "present"), seen)

        ScreenStatusBroadcastReceiver.unregister(listener)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, seen.size)
    }

    @Test
    fun pageLinksStayInTheBrowserAndOtherAppsNeedATap() {
        val app = RuntimeEnvironment.getApplication()
        val actions = UrlActions.instance
        val handled = ArrayList<UrlActions.UrlAction>()
        val handler = UrlHandler.Builder()
            .withSupportedUrlActions(listOf(actions.customSchemeAction(), actions.ignoreAction(), actions.inAppBrowserAction(),
                actions.phoneAction(), actions.appStoreAction(), actions.nativeBrowserAction()))
            .withoutDefaultBrowser()
            .withListener(object : UrlHandler.UrlHandlerListener {
                override fun onSuccess(url: String, urlAction: UrlActions.UrlAction) { handled.add(urlAction) }
                override fun onFailure(url: String, lastFailedUrlAction: UrlActions.UrlAction) {}
            })
            .build()
        assertTrue(handler.handleUrl(app, "https://example.org/privacy", false, null))
        assertEquals(actions.inAppBrowserAction(), handled.last())
        assertFalse(handler.handleUrl(app, "market://details?id=x", false, null))
        assertTrue(handler.handleUrl(app, "market://details?id=x", true, null))
        assertEquals(actions.appStoreAction(), handled.last())
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }
}
