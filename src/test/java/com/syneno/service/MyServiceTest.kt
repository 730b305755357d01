package com.syneno.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import android.content.Intent
import com.android.account.LoginActivity
import com.syneno.function.billing.PrizeWheel
import com.syneno.ui.activity.GuideVideoActivity
import com.syneno.ui.activity.MainActivity
import unnamed.AppHelper
import unnamed.SharedPrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.view.View
import androidx.work.impl.WorkManagerImpl
import com.squareup.leakcanary.internal.LeakCanaryInternals
import com.syneno.utils.ClickFilter
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 32: the first open schedules the reminders; the "noHoroscope" alarm starts MyService, which
 * posts the feature reminders, and tapping the one shown opens its guide. Then the rules of the
 * schedule: the prize wheel holds reminders back, and a day's budget of notifications.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class MyServiceTest {
    /**
     * Each test is a new device: WorkManager's and LeakCanary's instances outlive a test (the next
     * start would refuse second ones), AppHelper and the preferences manager keep the last test's
     * application and stores (the next start would not be a first open), and the double-tap filter
     * keeps the last tap.
     */
    @After
    fun forgetTheLastTest() {
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        LeakCanaryInternals.installedRefWatcher = null
        AppHelper::class.java.getDeclaredField("_context").apply { isAccessible = true }.set(null, null)
        val prefs = SharedPrefsManager::class.java
        prefs.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        prefs.getDeclaredField("defaultProxy").apply { isAccessible = true }.set(null, null)
        (prefs.getDeclaredField("proxyCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ClickFilter::class.java.getDeclaredField("lastViewId").apply { isAccessible = true }.set(null, View.NO_ID)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun alarm(what: String) = Intent("intent_alarm_service").setPackage(app.packageName).putExtra("notification", what)

    /** Waits for the service's thread to post a notification with this title. */
    private fun awaitNotification(title: String): Notification {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        for (i in 0 until 200) {
            notifications.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith(title) }
                ?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no notification $title")
    }

    @Test
    fun whileTheWheelShowsAWeekReminderWaitsADay() {
        PrizeWheel.isWheelShown = true
        Robolectric.buildService(MyService::class.java, alarm("week")).create().startCommand(0, 1)
        assertFalse(PrizeWheel.isWheelShown)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        val later = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.getStringExtra("notification") == "week" }
        assertTrue(later.triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L)
    }

}
