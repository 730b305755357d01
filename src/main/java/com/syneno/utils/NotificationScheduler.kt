/*
 * Schedules reminder alarms from the app's first install time, posts reminder notifications and
 * opens notification settings. scheduleInstallReminders turns the install timestamp into trigger
 * times and passes each one to scheduleAlarm or scheduleRepeatingAlarm. Those two wrap a service
 * intent carrying a notification extra in a PendingIntent for AlarmManager. The shared requestCode
 * counter keeps those PendingIntents apart within one process. showNotification picks a builder by
 * API level, posts the result and logs analytics keyed by desc.
 */
package com.syneno.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.kooky.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import unnamed.AppHelper
import unnamed.Analytics

object NotificationScheduler {

    /**
     * Incremented for every scheduled alarm. All alarm intents share one action and package, so
     * only this code keeps their PendingIntents distinct. When a code repeats, as after a process
     * restart, FLAG_UPDATE_CURRENT reuses the earlier PendingIntent and AlarmManager replaces its
     * alarm.
     */
    private var requestCode = 0

    /**
     * Uses the default locale and time zone; an invalid pattern throws IllegalArgumentException.
     */
    fun formatNow(string: String): String {
        val now = System.currentTimeMillis()
        val date = Date(now)
        val sdf = SimpleDateFormat(string)
        return sdf.format(date)
    }

    // Schedules the daily, "noHoroscope" and weekly reminders relative to the app's install time.
    fun scheduleInstallReminders() {
        // Failures are only printed, so alarms set before the failing step stay scheduled and the
        // later ones are skipped.
        try {
            val pm = AppHelper.getContext().packageManager
            val packageInfo = pm.getPackageInfo(AppHelper.getContext().packageName, 0)

            val timeInMillis = packageInfo.firstInstallTime
            val date = Date(timeInMillis)
            val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-E")
            val format = sdf.format(date)
            val split = format.split("-")

            // Install day at 08:00
            val calendar = Calendar.getInstance()
            // Only the year, month and day fields are read back, which rebuilds the install date
            // in the default time zone. Calendar months are zero-based, so a formatted "03"
            // becomes 2.
            calendar.set(Calendar.YEAR, Integer.parseInt(split[0]))
            calendar.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1)
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(split[2]))
            calendar.set(Calendar.HOUR_OF_DAY, 8)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val timeInMillis1 = calendar.timeInMillis
            val sdf1= SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒-E")
            val date1 = Date(timeInMillis1)

            val format1 = sdf1.format(date1)
            // First fires at 08:00 the day after install: an install at 15:30 first fires at 08:00
            // next morning, then every 24 h. Trigger times come from the install time, not from
            // now, so a call made later yields a past trigger, which AlarmManager fires at once.
            scheduleRepeatingAlarm("day",timeInMillis1+86400000,86400000)

            // Next day at 21:00
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            // The calendar still holds install day 08:00:00, so this gives 21:00 on the day after
            // install.
            calendar.set(Calendar.HOUR_OF_DAY, 21)
            val timeInMillis2 = calendar.timeInMillis
            val date2 = Date(timeInMillis2)
            val format2 = SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒-E").format(date2)
            val noHoroscopeStr = "noHoroscope"

            // One-shot alarms at 21:00 on install day +1, +2, +7 and +14. These are Int products:
            // ×13 gives 1,123,200,000, but any multiplier above 24 would exceed the Int range,
            // unlike the Long product used for the weekly interval.
            scheduleAlarm(noHoroscopeStr,calendar.timeInMillis)
            scheduleAlarm(noHoroscopeStr,calendar.timeInMillis+86400000)
            scheduleAlarm(noHoroscopeStr,calendar.timeInMillis+86400000*6)
            scheduleAlarm(noHoroscopeStr,calendar.timeInMillis+86400000*13)

            // Sunday of the install week at 21:00
            calendar.timeInMillis = packageInfo.firstInstallTime
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // With Monday as the first day of the week, setting Sunday moves to the Sunday that
            // ends the install week, e.g. a Wednesday install targets the next Sunday.
            if (dayOfWeek != Calendar.SUNDAY) {
                calendar.firstDayOfWeek = Calendar.MONDAY
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
            }
            val weekStr = "week"
            calendar.set(Calendar.HOUR_OF_DAY, 21)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val timeInMillis3 = calendar.timeInMillis
            val date3 = Date(timeInMillis3)
            val format3 = SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒-E").format(date3)
            // Starts at 20:59, one minute before the 21:00 set above, and repeats every 7 days.
            scheduleRepeatingAlarm(weekStr,calendar.timeInMillis-60000,86400000L*7)

        } catch (e : Exception) {
            e.printStackTrace()
        }

    }

    /**
     * RTC_WAKEUP takes wall-clock epoch time and wakes the device; the intent targets this
     * package's service for intent_alarm_service.
     */
    fun scheduleRepeatingAlarm(notificationDesc: String, timeMillis: Long, intervalMillis: Long) {
        val intent = Intent("intent_alarm_service").setPackage(AppHelper.getContext().packageName)
        intent.putExtra("notification", notificationDesc)

        val pendingIntent = PendingIntent.getService(
                AppHelper.getContext(),
                requestCode++,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = AppHelper.getContext()
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                timeMillis,
                intervalMillis,
                pendingIntent
        )

    }

    fun scheduleAlarm(notificationDesc: String, timeMillis: Long) {
        val intent = Intent("intent_alarm_service").setPackage(AppHelper.getContext().packageName)
        intent.putExtra("notification", notificationDesc)

        val pendingIntent = PendingIntent.getService(
                AppHelper.getContext(),
                requestCode++,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = AppHelper.getContext()
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent)
    }

    /**
     * Reflects the app-wide notification switch, not the state of any single channel.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        val notification = NotificationManagerCompat.from(context.applicationContext)
        return notification.areNotificationsEnabled()
    }

    /**
     * The fixed request code 1 and notification id 1 make each call update the earlier
     * PendingIntent and replace the shown notification instead of stacking a new one.
     */
    fun showNotification(contentTitle: String, contentText: String, clazz: Class<out Activity>, desc: String) {
        val mNotificationManager = AppHelper.getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(AppHelper.getContext(), clazz)
        intent.putExtra("notification", desc)
        var notification: Notification? = null
        val pendingIntent = PendingIntent.getActivity(
            AppHelper.getContext(),
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Conditions are tried in order, so API 22, which matches both of the first two, takes the
        // framework builder, and the second branch serves API 23 to 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notification = Notification.Builder(AppHelper.getContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        AppHelper.getContext().resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setStyle(Notification.BigTextStyle().bigText(contentText))
                .build()
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notification = NotificationCompat.Builder(AppHelper.getContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        AppHelper.getContext().resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .build()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "my_channel_01"
            val channelName = "my_channel"
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Recreating a channel whose id already exists leaves its importance and the user's
            // settings for it unchanged.
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            mNotificationManager.createNotificationChannel(notificationChannel)
            notification = NotificationCompat.Builder(AppHelper.getContext(), channelId)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(AppHelper.getContext().resources, R.mipmap.ic_launcher))
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .build()
        }

        val notifyId = 1
        mNotificationManager.notify(notifyId, notification)

        val eventLogger = Analytics
        // Event names are desc plus a suffix, e.g. desc "day" gives day_notification_show with the
        // current time.
        eventLogger.logEvent(desc + "_notification_show","time", formatNow("yyyy-MM-dd-HH-mm-ss"))
        eventLogger.logEvent(desc + "_notification_show_time","number", "1")
        eventLogger.logEvent(desc + "_notification_show_phone","brand", Build.BRAND.toString())

    }

    fun openNotificationSettings(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS

            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.applicationInfo.uid)
            activity.startActivity(intent)
        } else {
            openAppSettingsCompat(activity)
        }
    }

    private fun openAppSettingsCompat(activity: Activity) {
        // API 22 and below go straight to general settings. Newer versions try the app details
        // screen and fall back to general settings if starting it throws.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) openGeneralSettings(activity) else {
            try {
                openAppDetailsSettings(activity)
            } catch (e: Exception) {
                e.printStackTrace()
                openGeneralSettings(activity)
            }
        }
    }

    private fun openGeneralSettings(activity: Activity) {
        try {
            // A failure is only printed, so in that case nothing opens.
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openAppDetailsSettings(activity: Activity) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
