package com.android.absbase.receiver

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AppHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SystemInstallBroadcastReceiverTest {

    @Test
    fun packageBroadcastsReachARegisteredListener() {
        val app = RuntimeEnvironment.getApplication()
        AppHelper.init(app)
        val seen = ArrayList<String?>()
        SystemInstallBroadcastReceiver.register(object : SystemInstallBroadcastReceiver.PackageChangeListener {
            override fun onPackageChanged(context: Context, action: String, pkgName: String?, intent: Intent) { seen.add(pkgName) }
        })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String?>("com.example.notes"), seen)
    }
}
