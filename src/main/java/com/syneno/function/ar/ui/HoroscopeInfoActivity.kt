package com.syneno.function.ar.ui

import android.os.Bundle
import com.android.account.AccountManager
import com.syneno.app.Base2Activity
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.utils.AccountLauncher

/**
 * Target of the day/week/month/year horoscope reminders: opens the horoscope camera with the
 * reminder's name as the scene, or sign-in first (which then continues to the horoscope camera).
 */
class HoroscopeInfoActivity : Base2Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val notification = intent?.getStringExtra("notification") ?: "day"
        if (AccountManager.isAvailable()) {
            PhotoCaptureHelper.openCamera(this, 8, entrance = notification)
        } else {
            AccountLauncher.launchAccountPage(this, true, "LOGIN_SUCCESS_THEN_GO_HOROSCOPE_asdwq")
        }
        finish()
    }
}
