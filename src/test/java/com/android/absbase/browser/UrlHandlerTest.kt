package com.android.absbase.browser

import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UrlHandlerTest {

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
