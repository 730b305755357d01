package com.android.permissions.compat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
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

/**
 * Job 38: PermissionManager's helper asks for a permission and reports grant and denial.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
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
}
