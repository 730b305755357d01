package com.syneno.function.billing

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import com.android.billing.compat.BillingManager
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.app.AppSettings
import com.syneno.ui.activity.MainActivity
import com.syneno.ui.fragment.PrizeWheelFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The prize wheel from the program's start: its alarm, its notification, its spin and its offer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class PrizeWheelJobTest {

    @Test
    fun alarmPostsThePrizeWheelNotificationWhoseWheelSpinsToAnOffer() {
        PlayStore.install()
        val app = RuntimeEnvironment.getApplication()
        // The user looked at the store an hour ago and bought nothing; the wheel was never shown.
        AppSettings.setKlstTime(System.currentTimeMillis() - 60 * 60 * 1000L)
        AppSettings.setLsrwtTime(-1)
        AppSettings.pwnCount = 0
        val home = Screens.home(ArrayList())
        assertEquals(null, (home as MainActivity).supportFragmentManager.findFragmentByTag(PrizeWheelFragment::class.java.name))
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single { it.triggerAtTime == AppSettings.klstTime + 4 * 60 * 60 * 1000L }

        // Four hours later the alarm fires.
        AppSettings.setKlstTime(System.currentTimeMillis() - 5 * 60 * 60 * 1000L)
        alarms.fireAlarm(alarm)
        Screens.idle()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.single()
        assertEquals(app.getString(R.string.prize_wheel_notify_title), shadowOf(notification).contentTitle)

        val wheelHome = Screens.open(shadowOf(notification.contentIntent).savedIntent) as MainActivity
        val wheel = wheelHome.supportFragmentManager.findFragmentByTag(PrizeWheelFragment::class.java.name)
        assertNotNull(wheel)
        PlayStore.waitFor("the wheel's prize") { wheel!!.view?.findViewById<TextView>(R.id.vip_title)?.isShown == true }
        Screens.show(wheelHome)
        val title = wheel!!.view!!.findViewById<TextView>(R.id.vip_title).text.toString()
        val prize = PrizeWheel.textResIds.indexOfFirst { app.getString(it) == title }
        assertTrue(title, PrizeWheel.getPrizeItem(prize)!!.probability > 0)
        val offer = BillingManager.getProductInfo(PrizeWheel.skus[prize])!!
        assertEquals("then " + offer.price, wheel.view!!.findViewById<TextView>(R.id.vip_price).text.toString())
    }
}
