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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * The prize wheel from the program's start: its alarm, its notification, its spin and its offer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class PrizeWheelJobTest {

    @Test
    fun alarmPostsThePrizeWheelNotificationWhoseWheelSpinsToAnOffer() {
        PlayStore.install()
        val app = RuntimeEnvironment.getApplication()
        // The user's trial started an hour ago and was cancelled: nothing is owned now.
        AppSettings.lastPurchaseTime = System.currentTimeMillis() - 60 * 60 * 1000L
        val home = Screens.home(ArrayList()) as MainActivity
        assertEquals(null, home.supportFragmentManager.findFragmentByTag(PrizeWheelFragment::class.java.name))
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single { it.triggerAtTime == AppSettings.klstTime + 4 * 60 * 60 * 1000L }

        // The user looks at the store (its products load) and leaves it.
        Screens.tap(home, R.id.iv_crown)
        val store = Screens.next(home)!!
        PlayStore.waitFor("the store's prices") { Screens.texts(store).any { it.contains("$29.99") } }
        Screens.tap(store, R.id.btn_close)
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit))

        // Four hours later the alarm fires.
        // The wheel's lights pulse without end: frames come with the looper's clock, as on a device,
        // instead of each frame moving the clock on (the main looper would never be idle).
        ShadowChoreographer.setPaused(true)
        AppSettings.lastPurchaseTime = System.currentTimeMillis() - 5 * 60 * 60 * 1000L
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
        assertTrue(wheel.view!!.findViewById<TextView>(R.id.vip_price).text.toString().endsWith(offer.price!!))
    }
}
