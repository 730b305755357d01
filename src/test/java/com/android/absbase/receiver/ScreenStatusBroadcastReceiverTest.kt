package com.android.absbase.receiver

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.kooky.DeviceStart
import com.kooky.Screens
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class ScreenStatusBroadcastReceiverTest {

    @Test
    fun screenBroadcastsReachTheMatchingListenerMethods() {
        Screens.home(ArrayList())
        val app = RuntimeEnvironment.getApplication()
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
