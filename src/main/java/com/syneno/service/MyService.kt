/*
 * Handles alarm starts for horoscope and feature reminder notifications. When
 * PrizeWheel.isWheelShown is set, a start only reschedules the requested alarm a day later and
 * clears the flag; otherwise a background thread, locked on the service, posts a notification
 * chosen by the "notification" extra. The fields sentCount and maxCount persist across starts of
 * the same instance: a "day" alarm resets them, and the "noHoroscope" path raises sentCount for
 * each reminder it posts until maxCount is reached. Preference flags make each feature reminder go
 * out at most once.
 */
package com.syneno.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.android.absbase.utils.MiscUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.location.HoroscopeHelper
import com.syneno.function.ar.ui.HoroscopeInfoActivity
import com.syneno.function.ar.ui.PredictBabyActivity
import com.syneno.function.billing.Billing
import com.syneno.function.billing.PrizeWheel
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.ui.activity.GuideVideoActivity
import com.syneno.ui.activity.MainActivity
import com.syneno.utils.NotificationScheduler
import java.util.Calendar
import unnamed.AppHelper
import unnamed.SharedPrefsManager

class MyService : Service() {
    /**
     * Notifications counted as sent in the current round; "day" resets it to 1 and each posted
     * feature reminder adds one.
     */
    private var sentCount = 0
    /**
     * Cap checked against sentCount; "day" sets it to 2, or to 3 when it also schedules a year
     * alarm.
     */
    private var maxCount = 2

    /**
     * Returns the current Monday-to-Sunday week as "MM-dd~MM-dd".
     */
    private fun getWeekRange():String{
        val now = Calendar.getInstance()
        val day = now.get(Calendar.DAY_OF_WEEK)
        var start: String
        var end: String
        // Day 1 is Calendar.SUNDAY; the range then runs from six days back to today, since 6 *
        // 3600 * 24000L = 518,400,000 ms is six days.
        if (day == 1) {
            start = MiscUtils.formatDate(now.timeInMillis - 6 * 3600 * 24000L, "MM-dd")
            end = MiscUtils.formatDate(now.timeInMillis, "MM-dd")
        } else {
            // Monday is made the first day before the set calls, so that setting SUNDAY afterwards
            // moves to the end of the same week rather than to its start.
            now.firstDayOfWeek = Calendar.MONDAY
            // The Calendar is changed in place, so start must be read before it moves to Sunday.
            now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            start = MiscUtils.formatDate(now.timeInMillis, "MM-dd")
            now.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
            end = MiscUtils.formatDate(now.timeInMillis, "MM-dd")
        }
        return "$start~$end"
    }

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // While the wheel flag is set, no notification is shown; alarms other than "day" are
        // rescheduled 24 * 3600 * 1000 = 86,400,000 ms, one day, later.
        if(PrizeWheel.isWheelShown){
            // A null intent or an unknown extra matches no branch and only clears the flag.
            when(intent?.getStringExtra("notification")){
                "day"->{
                }
                "week"->{
                    NotificationScheduler.scheduleAlarm("week", System.currentTimeMillis() + 24 * 3600 * 1000)
                }
                "month"->{
                    NotificationScheduler.scheduleAlarm("month", System.currentTimeMillis() + 24 * 3600 * 1000)
                }
                "year"->{
                    NotificationScheduler.scheduleAlarm("year", System.currentTimeMillis() + 24 * 3600 * 1000)
                }
                "noHoroscope"->{
                    NotificationScheduler.scheduleAlarm("noHoroscope", System.currentTimeMillis() + 24 * 3600 * 1000)
                }
            }
            // The flag is cleared after one start, so the next alarm takes the notification path.
            PrizeWheel.isWheelShown = false
            return super.onStartCommand(intent, flags, startId)
        }else{
            // Runs on a new thread; synchronizing on the service serializes concurrent starts that
            // read and write sentCount and maxCount.
            Thread {
                synchronized(this@MyService) {
                // p is only a short name for SharedPrefsManager; the reminder flags below are read
                // and saved through it.
                val p = SharedPrefsManager
                // Only the "intent_alarm_service" action is handled, and only once AppHelper
                // reports it is initialized; any other start does nothing.
                if (intent?.action == "intent_alarm_service" && AppHelper.isInitialized) {
                    when (intent?.getStringExtra("notification")) {
                        "day" -> {
                            // The daily alarm starts a new round and counts itself as one sent
                            // notification.
                            sentCount = 1
                            maxCount = 2

                            // Splitting formatNow("MM-dd") gives the month at index 0 and the day
                            // at index 1.
                            val nowArray = NotificationScheduler.formatNow("MM-dd").split("-")
                            // On the first day of a month, a month alarm is set 60 * 60 * 1000 =
                            // 3,600,000 ms, one hour, ahead; if the month is also 01, a year alarm
                            // is set too and the cap rises to 3.
                            if (nowArray[1] == "01") {
                                NotificationScheduler.scheduleAlarm("month", System.currentTimeMillis() + 60 * 60 * 1000)
                                if (nowArray[0] == "01") {
                                    NotificationScheduler.scheduleAlarm("year", System.currentTimeMillis() + 60 * 60 * 1000)
                                    maxCount = 3
                                }
                            }

                            // With no stored birthday, the notification uses the plain title and
                            // opens MainActivity; with one, the title is prefixed by the
                            // constellation name and opens HoroscopeInfoActivity. The week, month
                            // and year branches follow the same pattern.
                            val sky = CloudManager.getBirthday()
                            if (sky == null) {
                                NotificationScheduler.showNotification(
                                    "${ResourceUtils.getString(R.string.day_horoscope_notification_title)}${
                                        NotificationScheduler.formatNow(
                                            "MM-dd"
                                        )
                                    }",
                                    ResourceUtils.getString(R.string.day_has_use_notification_desc),
                                    MainActivity::class.java,
                                    "day"
                                )
                            } else {
                                NotificationScheduler.showNotification(
                                    "${HoroscopeHelper.findConstellation(sky).name} ${ResourceUtils.getString(R.string.day_horoscope_notification_title)}${
                                        NotificationScheduler.formatNow(
                                            "MM-dd"
                                        )
                                    }",
                                    ResourceUtils.getString(R.string.day_has_use_notification_desc),
                                    HoroscopeInfoActivity::class.java,
                                    "day"
                                )
                            }
                        }
                        "week" -> {
                            // Week, month and year check the cap but do not raise sentCount, so
                            // they never use up the reminder budget.
                            if (sentCount < maxCount) {
                                val sky = CloudManager.getBirthday()
                                if (sky == null) {
                                    // The title ends with getWeekRange(), which joins Monday's and
                                    // Sunday's MM-dd with ~.
                                    NotificationScheduler.showNotification(
                                        "${ResourceUtils.getString(R.string.week_horoscope_notification_title)}${getWeekRange()}",
                                        ResourceUtils.getString(R.string.week_has_use_notification_desc),
                                        MainActivity::class.java,
                                        "week"
                                    )
                                } else {
                                    NotificationScheduler.showNotification(
                                        "${HoroscopeHelper.findConstellation(sky).name} ${ResourceUtils.getString(R.string.week_horoscope_notification_title)} ${getWeekRange()}",
                                        ResourceUtils.getString(R.string.week_has_use_notification_desc),
                                        HoroscopeInfoActivity::class.java,
                                        "week"
                                    )
                                }
                            }
                        }
                        "month" -> {
                            // Splitting "yyyy-MM" gives the year and month, which are joined back
                            // with - in the title.
                            val nowArray = NotificationScheduler.formatNow("yyyy-MM").split("-")
                            if (sentCount < maxCount) {
                                val sky = CloudManager.getBirthday()
                                if (sky == null) {
                                    NotificationScheduler.showNotification(
                                        "${nowArray[0]}-${nowArray[1]} ${ResourceUtils.getString(R.string.month_horoscope_notification_title)}",
                                        ResourceUtils.getString(R.string.month_has_use_notification_desc),
                                        MainActivity::class.java,
                                        "month"
                                    )
                                } else {
                                    NotificationScheduler.showNotification(
                                        "${HoroscopeHelper.findConstellation(sky).name} ${nowArray[0]}-${nowArray[1]} ${ResourceUtils.getString(R.string.month_horoscope_notification_title)}",
                                        ResourceUtils.getString(R.string.month_has_use_notification_desc),
                                        HoroscopeInfoActivity::class.java,
                                        "month"
                                    )
                                }
                            }
                        }
                        "year" -> {
                            // The year string appears in both the title and the body.
                            val year = NotificationScheduler.formatNow("yyyy")
                            if (sentCount < maxCount) {
                                val sky = CloudManager.getBirthday()
                                if (sky == null) {
                                    NotificationScheduler.showNotification(
                                        "$year ${ResourceUtils.getString(R.string.year_horoscope_notification_title)}",
                                        "${ResourceUtils.getString(R.string.year_has_use_notification_desc)} $year",
                                        MainActivity::class.java,
                                        "year"
                                    )
                                } else {
                                    NotificationScheduler.showNotification(
                                        "${HoroscopeHelper.findConstellation(sky).name} $year ${ResourceUtils.getString(R.string.year_horoscope_notification_title)}",
                                        "${ResourceUtils.getString(R.string.year_has_use_notification_desc)} $year",
                                        HoroscopeInfoActivity::class.java,
                                        "year"
                                    )
                                }
                            }
                        }
                        "noHoroscope" -> {
                            // Feature reminders go only to users whose openApp flag is set and who
                            // are not premium.
                            if (p.getBoolean("openApp", false) && Billing.isPremium().not()) {
                                // The four reminders are tried in a fixed order: future, baby,
                                // age, dynamic. Each needs room under maxCount and an unset
                                // hasSend flag; posting one adds to sentCount and sets that flag,
                                // so it is never sent again. For example, after a "day" alarm (1
                                // of 2), only the first unsent reminder goes out, raising
                                // sentCount to 2 and stopping the rest.
                                if (sentCount < maxCount && p.getBoolean("hasSendFuture", false).not()) {
                                    // The open flag picks the text: a used feature gets the
                                    // has-use text, and an unused one gets the no-use text that
                                    // opens GuideVideoActivity.
                                    if (p.getBoolean("openFuture", false)) {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.future_has_use_notification_title),
                                            ResourceUtils.getString(R.string.future_has_use_notification_desc),
                                            MainActivity::class.java,
                                            "future"
                                        )
                                    } else {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.future_no_use_notification_title),
                                            ResourceUtils.getString(R.string.future_no_use_notification_desc),
                                            GuideVideoActivity::class.java,
                                            "future"
                                        )
                                    }
                                    // The count and flag are updated right after posting, so the
                                    // next check in this same run sees the new count.
                                    sentCount++
                                    p.saveBoolean("hasSendFuture", true)
                                }

                                if (sentCount < maxCount && p.getBoolean("hasSendBaby", false).not()) {
                                    // When baby is used, its reminder opens PredictBabyActivity,
                                    // unlike the other has-use reminders.
                                    if (p.getBoolean("openBaby", false)) {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.baby_has_use_notification_title),
                                            ResourceUtils.getString(R.string.baby_has_use_notification_desc),
                                            PredictBabyActivity::class.java,
                                            "baby"
                                        )
                                    } else {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.baby_no_use_notification_title),
                                            ResourceUtils.getString(R.string.baby_no_use_notification_desc),
                                            GuideVideoActivity::class.java,
                                            "baby"
                                        )
                                    }
                                    sentCount++
                                    p.saveBoolean("hasSendBaby", true)
                                }

                                // The age reminder follows the same rules and opens MainActivity
                                // when the feature is used.
                                if (sentCount < maxCount && p.getBoolean("hasSendAge", false).not()) {
                                    if (p.getBoolean("openAge", false)) {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.age_has_use_notification_title),
                                            ResourceUtils.getString(R.string.age_has_use_notification_desc),
                                            MainActivity::class.java,
                                            "age"
                                        )
                                    } else {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.age_no_use_notification_title),
                                            ResourceUtils.getString(R.string.age_no_use_notification_desc),
                                            GuideVideoActivity::class.java,
                                            "age"
                                        )
                                    }
                                    sentCount++
                                    p.saveBoolean("hasSendAge", true)
                                }

                                // Dynamic is last, so it goes out only when the earlier reminders
                                // are already flagged or the cap still has room after them.
                                if (sentCount < maxCount && p.getBoolean("hasSendDynamic", false).not()) {
                                    if (p.getBoolean("openDynamic", false)) {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.dynamic_has_use_notification_title),
                                            ResourceUtils.getString(R.string.dynamic_has_use_notification_desc),
                                            MainActivity::class.java,
                                            "dynamic"
                                        )
                                    } else {
                                        NotificationScheduler.showNotification(
                                            ResourceUtils.getString(R.string.dynamic_no_use_notification_title),
                                            ResourceUtils.getString(R.string.dynamic_no_use_notification_desc),
                                            GuideVideoActivity::class.java,
                                            "dynamic"
                                        )
                                    }
                                    sentCount++
                                    p.saveBoolean("hasSendDynamic", true)
                                }
                            }
                        }
                    }
                }
                }
            }.start()
            // Returns at once with the default Service result; the notification work finishes
            // later on the thread started above.
            return super.onStartCommand(intent, flags, startId)
        }
    }

}
