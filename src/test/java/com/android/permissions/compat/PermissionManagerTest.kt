package com.android.permissions.compat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.ListView
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 38: from the home screen, PermissionManager's helper asks for a permission and reports grant
 * and denial.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class PermissionManagerTest {
    private class Recorder : PermissionCallback {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
            granted += perms
        }

        override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
            denied += perms
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
    }

    @Test
    fun asksThroughTheActivityAndReportsGrantAndDenial() {
        val helper = PermissionManager.getHelper()
        val activity = Screens.home(ArrayList())
        assertFalse(helper.hasPermissions(activity, Manifest.permission.CAMERA))

        helper.requestPermissions(activity, "camera and microphone", 3, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(3, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions)

        val recorder = Recorder()
        helper.onRequestPermissionsResult(
            3, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED), recorder
        )
        assertEquals(listOf(Manifest.permission.CAMERA), recorder.granted)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), recorder.denied)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(PermissionManager.helper.hasPermission(activity, Manifest.permission.CAMERA))
    }

    @Test
    fun theListScreenAsksForTheBeansAndBroadcastsADenialAsCancel() {
        val camera = Screens.home(ArrayList())
        var cancelled = false
        PermissionManager.registerReceiver(camera, object : PermissionManager.PermissionBroadcastReceiver() {
            override fun onPermissionResult(context: Context, intent: Intent) {
                cancelled = intent.getBooleanExtra("action_permission_cancel", false)
            }
        })
        PermissionManager.helper.requestPermissions(camera, 1, "title", "desc", R.layout.activity_permission,
            R.layout.activity_permission_list_item, PermissionBean(0, permisson = Manifest.permission.CAMERA))

        val screen = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        assertEquals(1, screen.findViewById<ListView>(R.id.list_view).adapter.count)
        val request = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        screen.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        assertTrue(screen.isFinishing)
    }
}
