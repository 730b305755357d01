package com.android.absbase.receiver

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.kooky.DeviceStart
import com.kooky.Screens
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
import org.robolectric.shadows.ShadowNetworkInfo
import unnamed.AppHelper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class NetworkStateReceiverTest {

    @Test
    fun turningTheNetworkOffAndOnReachesTheListeners() {
        // The home screen starts the place lookup, which listens to the receiver.
        Screens.home(ArrayList())
        val app = RuntimeEnvironment.getApplication()
        val seen = ArrayList<String>()
        NetworkStateReceiver.getInstance().addListener(object : NetworkStateReceiver.NetworkListener {
            override fun onNetworkStateChanged(networkType: NetworkStateReceiver.NetworkType, networkState: NetworkStateReceiver.NetworkState) {
                seen.add("$networkType $networkState")
            }
            override fun onNetworkChanging() { seen.add("changing") }
            override fun onNetworkConnected() { seen.add("connected") }
        })
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        Screens.idle()
        assertFalse(AppHelper.isNetworkAvailable)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        Screens.idle()
        assertTrue(AppHelper.isNetworkAvailable)
        assertEquals(listOf("changing", "TYPE_UNKNOWN STATE_UNKNOWN", "changing", "connected", "TYPE_WIFI STATE_CONNECTED"), seen)
    }
}
