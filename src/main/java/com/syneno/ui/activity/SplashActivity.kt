/*
 * Shows the launch screen, then hands off to either a billing screen or MainActivity and finishes
 * itself. onCreate records whether this is the first launch, updates the session count and calls
 * setupSplash. setupSplash picks a static splash animation, or a video that replaces it after one
 * second when the remote "splash_video" config and a local setting both allow it. Both paths end
 * in scheduleEnter, which queues navigateToNext on BackgroundExecutor; a double back press can
 * also reach navigateToNext directly when the "splash_back" remote flag is on. firstOpenApp and
 * splashVideoEnabled are set before any navigation and decide which analytics events are sent.
 */
package com.syneno.ui.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.Toast
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.function.FontSetting
import com.syneno.function.billing.Billing
import com.syneno.ui.RippleHelper
import com.syneno.ui.view.SplashAnimView
import com.syneno.ui.view.SplashView
import com.syneno.utils.NotchHelper
import com.syneno.utils.NotificationScheduler
import com.syneno.utils.fullscreen
import unnamed.Analytics
import unnamed.BackgroundExecutor
import unnamed.FirebaseRemoteConfigManager

class SplashActivity : Activity() {

    private var splashLayout: RelativeLayout? = null

    private var splashVideoEnabled: Boolean = false
    private var firstOpenApp: Boolean = false
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * leaves the splash.
     */
    private var lastBackPressTime: Long = 0L

    override fun onResume() {
        super.onResume()

    }


    private fun setupSplash() {
        // The remote value is applied onto a fresh RolloutConfig, and the config event below is
        // logged only on first launch.
        val rolloutConfig = FirebaseRemoteConfigManager.applyRemoteValue("splash_video", RolloutConfig()) as RolloutConfig
        if (firstOpenApp) {
            Analytics.logEvent(
                "splash_video_config",
                "switch",
                "${rolloutConfig.isEnabled()}:${rolloutConfig.variant}",
                "needShow",
                "${rolloutConfig.isEnabled()}:${rolloutConfig.isSampled()}"
            )
        }
        // The video path needs both the remote switch and AppSettings.isSplashVideoEnabled(). Otherwise
        // the static splash animation runs and leads to the next screen when it ends.
        this.splashVideoEnabled = rolloutConfig.isEnabled() && AppSettings.isSplashVideoEnabled()
        // Needs setContentView to have run first, since the stub lives in activity_splash; the
        // inflated view is kept in splashLayout so showSplashVideo can hide it.
        val splashView = (findViewById<ViewStub>(R.id.viewstub_splash))!!.inflate() as SplashView
        if (this.splashVideoEnabled) {
            // The static view stays visible for one second before the video replaces it;
            // splashLayout is assigned below, before this runnable fires.
            splashView.postDelayed(Runnable { this.showSplashVideo() }, 1000)
        } else {
            splashView.setOnSplashAnimListener(object :
                SplashView.SplashAnimListener {
                override fun onSplashStart() {

                }

                override fun onSplashEnd() {
                    this@SplashActivity.scheduleEnter("splash", 0L)
                }
            })
            splashView.startSplashAnimation()
        }
        this.splashLayout = splashView
    }


    private fun showSplashVideo() {
        this.splashLayout?.visibility = View.GONE
        val animView = (findViewById<ViewStub>(R.id.viewstub_splash_anim))!!.inflate() as SplashAnimView
        if (Build.VERSION.SDK_INT >= 23) {
            RippleHelper.applyRipple(animView, true)
        }
        animView.setAnimListener(object : SplashAnimView.PlaybackListener {
            override fun onSectionChanged(index: Int) {
                // Sections are reported one-based, so index 0 is logged as "page:1".
                Analytics.logEvent("splash_video_page", "page", "page:${index + 1}")
            }

            override fun start() {
                AppSettings.disableSplashVideo(false)
                Analytics.logEvent("splash_video")
            }

            override fun stop() {
                this@SplashActivity.scheduleEnter("splash_video", 0L)
            }
        })
        animView.startPlayback()
        Analytics.logEvent("splash_main", "action", "show video")
    }

    private fun scheduleEnter(from: String, time: Long?) {
        // An explicit time wins; with null the delay is 5000 ms in the first session (session
        // count 1) and 3000 ms otherwise. Both callers in this class pass 0L, so navigation is
        // queued with no delay.
        val delay = time ?: if (AppSettings.getSessionCount() == 1) 5000L else 3000L
        BackgroundExecutor.schedule(Runnable {
            this@SplashActivity.navigateToNext(from)
        }, delay)
    }

    private fun navigateToNext(from: String) {
        // The first value of the returned pair chooses billing over MainActivity; the second is
        // only logged as check info.
        val result = Billing.shouldShowSplash(this.firstOpenApp)
        if (result.first) {
            Billing.showBilling(
                this@SplashActivity,
                from,
                true,
                false,
                MainActivity::class.java,
                false
            )
            AppSettings.updateBannerDailyCount()
            if (this.firstOpenApp || this.splashVideoEnabled) {
                Analytics.logEvent("billing_splash_show", "enter", from)
            }
            Analytics.logEvent("splash_main", "action", "to billing")
        } else {
            MainActivity.start(this@SplashActivity, true)
            Analytics.logEvent("splash_main", "action", "to main")
        }
        if (this.firstOpenApp || this.splashVideoEnabled) {
            Analytics.logEvent("billing_splash_check", "info", result.second.toString())
        }
        // Set before finish so the splash leaves with the close-exit animation and no entry
        // animation for the next screen.
        this@SplashActivity.overridePendingTransition(
            R.anim.activity_no_animation,
            R.anim.activity_close_exit
        )
        finish()
    }

    override fun onBackPressed() {
        // With the remote flag off, back behaves normally; with it on, the first press shows a
        // toast and a second press within two seconds goes straight to navigation.
        if (!FirebaseRemoteConfigManager.getBoolean("splash_back")) {
            super.onBackPressed()
        } else if (System.currentTimeMillis() - this.lastBackPressTime < 2000) {
            Analytics.logEvent("splash_main", "action", "back2")
            this@SplashActivity.navigateToNext("splash_back")
        } else {
            Toast.makeText(baseContext, R.string.click_again_to_exit, 0).show()
            this.lastBackPressTime = System.currentTimeMillis()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper.updateNotchForWindow(window)
        fullscreen()
        setContentView(R.layout.activity_splash)
        AppSettings.setEnterEveryTime(true)
        // Computed before setupSplash, which reads it for first-launch logging, as navigateToNext
        // does later.
        this.firstOpenApp = AppSettings.getFirstLaunchTime() == 0L
        AppSettings.updateSessionCount()
        FontSetting.registerActivity(SplashActivity::class.java)
        setupSplash()
        Analytics.logEvent("splash_main", "action", "firstOpenApp: $firstOpenApp")
        if (this.firstOpenApp) {
            Analytics.logEvent("splash_main_first")
            NotificationScheduler.scheduleInstallReminders()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
