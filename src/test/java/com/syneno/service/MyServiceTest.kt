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
import unnamed.SharedPrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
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
    @Test
    fun reminderAlarmPostsANotificationThatOpensItsGuide() {
        Screens.home(ArrayList())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        val reminder = alarms.map { shadowOf(it.operation).savedIntent }
            .first { it.getStringExtra("notification") == "noHoroscope" }
        assertEquals(MyService::class.java.name, app.packageManager.resolveService(reminder, 0)!!.serviceInfo.name)

        Robolectric.buildService(MyService::class.java, reminder).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val babyTitle = app.getString(R.string.baby_no_use_notification_title)
        // The service posts from its own thread: the future reminder, then the baby one over it.
        for (i in 0 until 2400) {
            if (notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TITLE) == babyTitle }) break
            Thread.sleep(50)
        }
        val shown = notifications.allNotifications.single()
        assertEquals(babyTitle, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        val guide = Screens.open(shadowOf(shown.contentIntent).savedIntent)
        assertTrue(guide is GuideVideoActivity)
        assertTrue(Screens.texts(guide).contains(app.getString(R.string.future_baby_title)))
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun alarm(what: String) = Intent("intent_alarm_service").setPackage(app.packageName).putExtra("notification", what)

    /** Waits for the service's thread to post a notification with this title. */
    private fun awaitNotification(title: String): Notification {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        for (i in 0 until 2400) {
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

    @Test
    fun aDayReminderLeavesRoomForOneFeatureReminderAndItsTapAsksForSignIn() {
        Screens.home(ArrayList())
        val service = Robolectric.buildService(MyService::class.java).create().get()
        service.onStartCommand(alarm("day"), 0, 1)
        val day = awaitNotification(app.getString(R.string.day_horoscope_notification_title))
        service.onStartCommand(alarm("noHoroscope"), 0, 2)
        awaitNotification(app.getString(R.string.future_no_use_notification_title))
        for (i in 0 until 2400) {
            if (SharedPrefsManager.getBoolean("hasSendFuture", false)) break
            Thread.sleep(50)
        }
        assertTrue(SharedPrefsManager.getBoolean("hasSendFuture", false))
        assertFalse(SharedPrefsManager.getBoolean("hasSendBaby", false))

        // The horoscope reminder opens home, which sends a signed-out user to sign in first.
        val home = Screens.open(shadowOf(day.contentIntent).savedIntent)
        assertTrue(home is MainActivity)
        assertTrue(generateSequence { shadowOf(home).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name })
    }
}
