package com.android.absbase.receiver

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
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
}
